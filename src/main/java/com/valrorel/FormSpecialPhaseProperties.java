/*
 * Shows one special phase: its identifier, its predecessor phases in a table built by TableStep
 * with "source", and buttons to focus a predecessor or leave. For a subflow phase, an extra button
 * opens the flow named in the phase number in the editor kept by FormFlowCataLog.gEditor. The
 * constructor first resolves phaseno from the cell, then builds the UI, then calls InitValue to
 * fill the field and decide whether the subflow button shows.
 */
package com.valrorel;

import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.pad.action.JGraphpadFileAction;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;

public class FormSpecialPhaseProperties extends JDialog
{
	private JTable tablePreStep;
	private JTextField txtPhaseNO;
	private JLabel labFlowNoT;
	public JLabel labPhaseNameInfo;
	private JButton btnSubFlow;
	private JGraphEditorFile file;
	private JGraph graph;
	/**
	 * Supplies the predecessor table and the focusing used by the go-to button.
	 */
	private TableStep tsPre;
	JScrollPane scrollPane_6;
	/**
	 * Resolved from the cell in the constructor; InitValue and the subflow button both read it.
	 */
	private String phaseno="";
	private String flowno="";
	private DefaultGraphCell curcell=null;
	public FormSpecialPhaseProperties(String FlowNo,DefaultGraphCell Cell,JGraph graph,JGraphEditorFile file)
	{
		super();
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.file=file;
		this.graph=graph;
		curcell=Cell;
		this.setBounds(0, 0, 500, 337);
		this.setResizable(false);
		this.setTitle("流程属性设置");
		this.phaseno=Phases.getPhaseNoByCell(curcell);
		this.flowno=FlowNo;
		getContentPane().setLayout(null);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(0, 0, 494, 308);
		getContentPane().add(tabbedPane);

	final JPanel panel = new JPanel();
	panel.setLayout(null);
	tabbedPane.addTab("阶段信息", null, panel, null);

	labFlowNoT = new JLabel();
	labFlowNoT.setFont(new Font("SimSun", Font.PLAIN, 12));
	labFlowNoT.setText("阶段标识：");
	labFlowNoT.setBounds(10, 10, 60, 18);
	panel.add(labFlowNoT);

	txtPhaseNO = new JTextField();
	txtPhaseNO.setBounds(85, 5, 361, 22);
	ToolBoxConfig.setCursorForText(txtPhaseNO,this);
	panel.add(txtPhaseNO);

	final JLabel labPhaseNo2 = new JLabel();
	labPhaseNo2.setForeground(new Color(255, 0, 0));
	labPhaseNo2.setFont(new Font("宋体", Font.PLAIN, 12));
	labPhaseNo2.setText("*");
	labPhaseNo2.setBounds(463, 10, 16, 18);
	panel.add(labPhaseNo2);

	labPhaseNameInfo = new JLabel();
	labPhaseNameInfo.setForeground(new Color(255, 0, 0));
	labPhaseNameInfo.setBounds(85, 68, 211, 18);
	panel.add(labPhaseNameInfo);

	final JLabel labPreStep = new JLabel();
	labPreStep.setFont(new Font("SimSun", Font.PLAIN, 12));
	labPreStep.setText("前置阶段：");
	labPreStep.setBounds(10, 34, 66, 18);
	panel.add(labPreStep);

	final JButton btnGo = new JButton();
	btnGo.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			// Acts only when a non-empty phase number is being edited in the table.
			if (tsPre.getEditingPhaseNo()!=null&&tsPre.getEditingPhaseNo().length()>0)
				tsPre.FocusCell(tsPre.getActiveCell(tsPre.getEditingPhaseNo()));
		}
	});
	btnGo.setText("转到选中的前置阶段");
	btnGo.setBounds(325, 30, 151, 18);
	panel.add(btnGo);

	scrollPane_6 = new JScrollPane();
	scrollPane_6.setBounds(10, 58, 466, 171);

	//自定义编辑器
	tsPre=new TableStep(FlowNo,Cell,"source",graph,this);
	tablePreStep = tsPre.getTable();
	scrollPane_6.setViewportView(tablePreStep);
	panel.add(scrollPane_6);

	final JButton btnExitLink = new JButton();
	btnExitLink.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			FormSpecialPhaseProperties.this.dispose();
		}
	});
	btnExitLink.setText("离开");
	btnExitLink.setBounds(211, 245, 123, 20);
	panel.add(btnExitLink);
	btnSubFlow = new JButton();
	btnSubFlow.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent event) {
			// Checks again at click time, although InitValue already hides the button for other
			// phases.
			if (ToolBoxConfig.isSubFlow(phaseno)){
				// Splits on a literal dot: the first part is the flow number and the second the
				// step value, so "F1.P2" gives "F1" and "P2". Any further parts are ignored.
				String sNewFLowNo = phaseno.split("\\.")[0];
				String sNewStepValue = phaseno.split("\\.")[1];
				
				FormSpecialPhaseProperties.this.setCursor(new Cursor (Cursor.WAIT_CURSOR));
				try {
					// Opens into the editor last loaded through FormFlowCataLog, not into this
					// dialog's graph.
					JGraphpadFileAction.doOpenFileFromDB(sNewFLowNo, null, FormFlowCataLog.gEditor,sNewStepValue);
				} catch (Exception e) {
					// After an error the cursor is still reset and the dialog still closes.
					JOptionPane.showMessageDialog(null,e.toString(),"出错了",JOptionPane.ERROR_MESSAGE);
				}
				FormSpecialPhaseProperties.this.setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
				FormSpecialPhaseProperties.this.dispose();
			}
		}
	});
	btnSubFlow.setText("打开子流程");
	btnSubFlow.setBounds(375, 245, 101, 20);
	panel.add(btnSubFlow);
	// A failure in InitValue is only printed, and the dialog is still shown.
	try {
		InitValue();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * Fills the identifier field and shows the subflow button only for subflow phase numbers; the
	 * result of Phases.getPhase is not kept.
	 */
	public void InitValue() throws Exception{
		Phases.getPhase(flowno,phaseno);
		txtPhaseNO.setText(phaseno);
		btnSubFlow.setVisible(ToolBoxConfig.isSubFlow(phaseno));
	}
	/**
	 * Rejects an empty identifier with a message and moves focus back to the field.
	 */
	private boolean isValidValue(){
		if (txtPhaseNO.getText().equals("")) {
			JOptionPane.showMessageDialog(null,"阶段标识不能为空！");
			txtPhaseNO.requestFocus();
			return false;
		}
		return true;
	}
}
