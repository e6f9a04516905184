/*
 * Shows the flow catalog from the database in pages of pageSize rows and loads the flow the user
 * double-clicks into the editor. The navigation labels only change pageNo and then call ResetData.
 * ResetData rebuilds the table model from getData, which clamps pageNo, recomputes rsCount and
 * pageCount, and refreshes the page label as a side effect. After a load succeeds, the editor used
 * is kept in the static gEditor, which FormSpecialPhaseProperties reads when it opens a subflow.
 */
package com.valrorel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.database.SQLConnector;
import com.jgraph.JGraphEditor;
import com.jgraph.pad.action.JGraphpadFileAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class FormFlowCataLog extends JDialog
{
	/**
	 * Holds the current page; ResetData replaces its model on every page change.
	 */
	private JTable tableData;

	/**
	 * Read-only model over one page array with five fixed columns; the array is kept by reference,
	 * not copied.
	 */
	class TableDataTableModel extends AbstractTableModel
	{
		private final String[] COLUMNS =   {"序号","流程编号","流程名","流程类别","起始阶段编号"};
		private final String[][] CELLS;

		public TableDataTableModel(String[][] Data)
		{
			CELLS = Data;
		}

		public int getRowCount()
		{
			return CELLS.length;
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName(int column)
		{
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column)
		{
			// A row shorter than the column count yields a placeholder such as "3 - 0" for column
			// 3, row 0. getData always builds five-column rows, so its pages never show it.
			return CELLS[row].length > column ? CELLS[row][column] : column+" - "+row;
		}
	}
	
	/**
	 * Read at each getData call, so a new value takes effect on the next page change.
	 */
	public int pageSize=20;//每页显示记录数
	/**
	 * 1-based; the click handlers may push it out of range, and getData pulls it back.
	 */
	private int pageNo=1;
	/**
	 * Both are recomputed from the full query on every getData call.
	 */
	private int pageCount=0;
	private int rsCount=0;
	private JLabel labFirst ;
	private JLabel labPre ;
	private JLabel labNext ;
	private JLabel labLast;
	private JLabel labPageInfo;
	public JGraphEditor editor;
	/**
	 * Set only after a successful load; other dialogs open subflows into this editor.
	 */
	public static JGraphEditor gEditor = null;
	public FormFlowCataLog()
	{
		super();
		// Null layout, so every component below is placed by absolute bounds.
		getContentPane().setLayout(null);
		setBounds(0, 0, 767, 535);
		setResizable(false);
		setTitle("选择流程");
		
		JPanel panelPage = new JPanel();
		panelPage.setLayout(null);
		panelPage.setBounds(10, 437, 741, 25);
		getContentPane().add(panelPage);
			
		labPageInfo = new JLabel();
		labPageInfo.setText("0/0 共0条");
		labPageInfo.setBounds(10, 5, 79, 18);
		panelPage.add(labPageInfo);
			
		labFirst = new JLabel();
		labFirst.setText("第一页");
		labFirst.setBounds(437, 5, 66, 18);
		panelPage.add(labFirst);
		labFirst.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent event) {
				pageNo=1;
				ResetData();
			}
			public void mouseEntered(final MouseEvent e) {
				setCursorHand((Component)e.getSource());
			}
			public void mouseExited(final MouseEvent e) {
				setCursorDefault((Component)e.getSource());
			}
		});
			
		labPre = new JLabel();
		labPre.setText("上一页");
		labPre.setBounds(512, 5, 66, 18);
		panelPage.add(labPre);
		labPre.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent event) {
				// May reach 0 on the first page; getData raises it back to 1.
				pageNo--;
				ResetData();
			}
			public void mouseEntered(final MouseEvent e) {
				setCursorHand((Component)e.getSource());
			}
			public void mouseExited(final MouseEvent e) {
				setCursorDefault((Component)e.getSource());
			}
		});
			
		labNext = new JLabel();
		labNext.setText("下一页");
		labNext.setBounds(589, 5, 66, 18);
		panelPage.add(labNext);
		labNext.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent event) {
				// May pass the last page; getData clamps it back when there are rows.
				pageNo++;
				ResetData();
			}
			public void mouseEntered(final MouseEvent e) {
				setCursorHand((Component)e.getSource());
			}
			public void mouseExited(final MouseEvent e) {
				setCursorDefault((Component)e.getSource());
			}
		});
			
		labLast = new JLabel();
		labLast.setText("最后一页");
		labLast.setBounds(665, 5, 66, 18);
		panelPage.add(labLast);
		labLast.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent event) {
				// Uses pageCount from the last query; if that was 0, getData raises pageNo to 1.
				pageNo=pageCount;
				ResetData();
			}
			public void mouseEntered(final MouseEvent e) {
				setCursorHand((Component)e.getSource());
			}
			public void mouseExited(final MouseEvent e) {
				setCursorDefault((Component)e.getSource());
			}
		});
		
		final JPanel panelAction = new JPanel();
		panelAction.setBounds(10, 468, 741, 25);
		getContentPane().add(panelAction);
		
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 10, 741, 421);
		getContentPane().add(scrollPane);

		tableData = new JTable();
		tableData.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Single clicks only select; a double click loads the row.
				if (e.getClickCount() == 2)
				{
					int iCurRow = tableData.getSelectedRow();
					// Column 1 holds the flow number, per the row layout built in getData.
					String sFlowNo = tableData.getValueAt(iCurRow,1).toString();//拿到这个流程的编号
					FormFlowCataLog.this.setCursor(new Cursor (Cursor.WAIT_CURSOR));
					try
					{
						// On success the editor is remembered and the dialog closes; on failure an
						// error is shown and the dialog stays open.
						JGraphpadFileAction.doOpenFileFromDB(sFlowNo, null, editor, null);
						gEditor = editor;
						dispose();
					} 
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(null,"载入流程失败！","出错了",JOptionPane.ERROR_MESSAGE);
						System.out.println("选择流程事件出错：");
						ex.printStackTrace();
					}
					finally
					{
						// Restores the cursor whether the load succeeded or failed.
						FormFlowCataLog.this.setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
					}
				}
			}
		});

		// Fills the first page before the table is put into the scroll pane.
		ResetData();
		scrollPane.setViewportView(tableData);
	}
	/**
	 * Reads every catalog row, sorted by name descending, and keeps only the current page.
	 * pageCount is a ceiling division: 45 rows with pageSize 20 give (45+19)/20 = 3.
	 */
	public String[][] getData()
	{
		try
		{
			if(pageNo<1) pageNo=1;
			int iThisCount = pageSize;
			
			//搜索
			Transaction Sqlca = SQLConnector.getConn();
			String sql = "select flowno,flowname,flowtype,initphase from flow_catalog order by flowname desc";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			rsCount = rs.getRowCount();
			pageCount = (rsCount+pageSize-1)/pageSize;
			// Clamps only when rows exist; with none, pageNo stays 1 from the line above.
			if(pageNo>=pageCount && pageCount>0) pageNo = pageCount;
			
			// Moves the cursor past earlier pages, for example 40 rows for page 3.
			for (int i=0;i<(pageNo-1)*pageSize;i++)//第一页跳转0条，第二页跳转pagesize条。。。
			{
				rs.next();
			}
			// Sizes the last page: 45 - 2*20 = 5 rows. With no rows, pageCount is 0 and the size
			// is 0 - 0 = 0, an empty array.
			if(pageNo>=pageCount){
				iThisCount = rsCount-(pageNo-1)*pageSize;
			}
			
			labPageInfo.setText(pageNo+" / "+pageCount+" 共 "+rsCount+" 条");
			
			String[][] result = new String[iThisCount][5];
			int i=0;
			while(rs.next())
			{
				// Numbering restarts at 1 on every page, so it is not the overall row position.
				result[i][0] = String.valueOf(i+1);
				result[i][1] = rs.getString("flowno");
				result[i][2] = rs.getString("flowname");
				result[i][3] = rs.getString("flowtype");
				result[i][4] = rs.getString("initphase");
				// Stops after a full page, since the array holds at most pageSize rows.
				if(++i==pageSize) 
					break;
			}
			rs.getStatement().close();
			return result;
		} 
		catch(Exception e) 
		{
			System.out.println("获得流程数据列表出错:"+e.toString());
			e.printStackTrace();
			// On any error the table is left empty, and the page label may still show the previous
			// counts.
			return new String[0][5];
		}
	}
	/**
	 * Column widths are set again after every setModel, because the table rebuilds its columns for
	 * the new model.
	 */
	private void ResetData(){
		tableData.setModel(new TableDataTableModel(getData()));
		tableData.setCellEditor(null);
		tableData.getTableHeader().setReorderingAllowed(false);
		tableData.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The number column is fixed at 30 px and the start-phase column at 90 px.
		tableData.getColumnModel().getColumn(0).setMinWidth(30);
		tableData.getColumnModel().getColumn(0).setMaxWidth(30);
		tableData.getColumnModel().getColumn(4).setMinWidth(90);
		tableData.getColumnModel().getColumn(4).setMaxWidth(90);
		tableData.setRowHeight(20);
	}
	/**
	 * Changes the dialog's cursor, not the label's, and greys the hovered label; setCursorDefault
	 * undoes both.
	 */
	private void setCursorHand(Component curComponent){
		this.setCursor(new Cursor (Cursor.HAND_CURSOR));
		curComponent.setForeground(Color.GRAY);
	}
	private void setCursorDefault(Component curComponent){
		this.setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
		curComponent.setForeground(Color.black);
	}
}
