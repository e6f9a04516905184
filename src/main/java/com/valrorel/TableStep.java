/*
 * Builds a four-column Swing table of the graph cells linked to one cell, on the incoming side
 * (type "source") or the outgoing side, and lets the user add, delete and edit rows. UIInit stores
 * the context, fills allLinkedCell from the graph's edges (or from one given edge), then builds
 * the model from that list through getData. Edits in the phase-number column are checked by
 * setPhaseName against Phases and the graph. Cells of removed rows collect in allDeletedCell, and
 * validRowCount separates loaded rows from added ones, which are the only editable rows.
 * Double-clicking a row closes the parent dialog and selects the matching cell.
 */
package com.valrorel;

import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.pad.graph.JGraphpadRichTextValue;
import com.jgraph.pad.tool.JGraphpadEdgeTool;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class TableStep {
	public com.jgraph.JGraphEditor editor;

	private DefaultGraphCell cell;

	private String flowNo = "";
	private String phaseNo = "";
	private JGraph graph;
	private String type = "source";
	private JDialog parentDialog = null;
	private String editingPhaseNo = "";
	private DefaultEdge edge;
	/**
	 * Index of the first row added by AddRow. Starting at MAX_VALUE keeps every loaded row
	 * read-only until the first AddRow lowers it.
	 */
	public int validRowCount = Integer.MAX_VALUE;

	private JTable table;

	/**
	 * Cells at the other end of each link, in the order the edges were found; table rows follow
	 * this order.
	 */
	private ArrayList<DefaultGraphCell> allLinkedCell = new ArrayList<DefaultGraphCell>();
	/**
	 * Filled by DelSourceCell with the cell for each removed row's phase number, which may be null
	 * if no cell matches.
	 */
	public ArrayList<DefaultGraphCell> allDeletedCell = new ArrayList<DefaultGraphCell>();

	public String getEditingPhaseNo() {
		return editingPhaseNo;
	}

	public ArrayList<DefaultGraphCell> getAllLinkedCell() {
		return allLinkedCell;
	}

	public ArrayList<DefaultGraphCell> getAllDeletedCell() {
		return allDeletedCell;
	}

	/**
	 * With an edge, only the cell at that edge's matching end is listed, and the model makes no
	 * cell editable.
	 */
	public TableStep(String flowNo, DefaultGraphCell cell, String type, JGraph graph, JDialog parentDialog, DefaultEdge edge) {
		this.edge = edge;

		UIInit(flowNo, cell, type, graph, parentDialog);

	}

	public TableStep(String flowNo, DefaultGraphCell cell, String type, JGraph graph, JDialog parentDialog) {
		UIInit(flowNo, cell, type, graph, parentDialog);

	}

	/**
	 * The fields must be set before setAllLinkedCell reads graph, cell and type, and allLinkedCell
	 * must be filled before ResetData builds rows from it.
	 */
	public void UIInit(String flowNo, DefaultGraphCell cell, String type, JGraph graph, JDialog parentDialog) {
		this.flowNo = flowNo;
		this.cell = cell;
		this.type = type;
		this.phaseNo = Phases.getPhaseNoByCell(cell);

		this.graph = graph;
		this.parentDialog = parentDialog;

		table = new JTable();
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click reads the phase number in column 1 of the selected row and
				// focuses the linked cell that carries it.
				if (e.getClickCount() == 2) {
					int iCurRow = table.getSelectedRow();
					String sPhaseNo = table.getValueAt(iCurRow, 1).toString();
					if (sPhaseNo != null && !sPhaseNo.equals("")) {
						FocusCell(getActiveCell(sPhaseNo));
					}

				}

			}

		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				int iCurRow = table.getSelectedRow();

				// Skips intermediate events while the selection is still moving, so only the final
				// row is recorded.
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Keeps the phase number of the last selected row for callers of
				// getEditingPhaseNo; with no selection the model's getValueAt yields an empty
				// string.
				editingPhaseNo = table.getValueAt(iCurRow, 1).toString();

			}
		});
		setAllLinkedCell();
		ResetData();

		// When an edit ends, JTable fires a property change whose old value is the cell editor, so
		// the non-null check lets that case through while the start of an edit (old value null) is
		// ignored.
		table.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				JTable curTable = (JTable) event.getSource();
				if (curTable.getSelectedRow() == -1)
					return;
				if (event.getOldValue() == null)
					return;

				if (!(curTable.getSelectedColumn() == 1))
					return;

				// Reads through the model so the value is the one the editor just committed.
				String sChangedValue = curTable.getModel().getValueAt(curTable.getSelectedRow(), curTable.getSelectedColumn()).toString();
				if (sChangedValue == null || sChangedValue.equals(""))
					return;
				setPhaseName(curTable.getSelectedRow(), sChangedValue);

			}
		});

	}

	/**
	 * A null cell (no match) leaves the dialog open; otherwise the dialog closes first, then the
	 * graph scrolls to the cell and selects it.
	 */
	public void FocusCell(DefaultGraphCell curCell) {
		if (curCell == null)
			return;
		parentDialog.dispose();

		graph.scrollCellToVisible(curCell);
		graph.setSelectionCell(curCell);
	}

	/**
	 * A known phase fills column 2 with its name; otherwise the number must match a cell in the
	 * graph, and the start node is refused on either side. Every refusal shows an error and clears
	 * columns 1 and 2.
	 */
	private void setPhaseName(int rowIndex, String changedValue) {
		if (changedValue == null || changedValue.equals("")) {
			return;
		}
		Phase p = Phases.getPhase(flowNo, changedValue);

		if (p == null) {
			// Neither a phase nor a graph cell carries this number, so the entry is rejected.
			if (getCellFromGraph(changedValue) == null) {
				JOptionPane.showMessageDialog(null, "您输入的阶段不存在", "出错了", JOptionPane.ERROR_MESSAGE);
				// If no editor is active the call throws and the catch returns, but the finally
				// block still clears columns 1 and 2.
				try {
					table.getCellEditor().cancelCellEditing();
				} catch (Exception e) {
					return;
				} finally {
					table.setValueAt("", rowIndex, 1);
					table.setValueAt("", rowIndex, 2);
				}

			} else {
				// On the source side every matching cell without a phase is refused, with a
				// message that depends on whether it is the start node.
				if (this.type.equals("source")) {
					if (!changedValue.equals("启动节点")) {
						JOptionPane.showMessageDialog(null, "不允许从特殊阶段连出", "出错了", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(null, "不能再设置启动节点为起始阶段", "出错了", JOptionPane.ERROR_MESSAGE);
					}
					try {
						table.getCellEditor().cancelCellEditing();
					} catch (Exception e) {
						return;
					} finally {
						table.setValueAt("", rowIndex, 1);
						table.setValueAt("", rowIndex, 2);
					}

				} else {
					// On the target side such a cell is accepted unless it is the start node, and
					// its number doubles as its name in column 2.
					if (changedValue.equals("启动节点")) {
						JOptionPane.showMessageDialog(null, "不能连接到启动节点", "出错了", JOptionPane.ERROR_MESSAGE);
						try {
							table.getCellEditor().cancelCellEditing();
						} catch (Exception e) {
							return;
						} finally {
							table.setValueAt("", rowIndex, 1);
							table.setValueAt("", rowIndex, 2);
						}
					} else {
						table.setValueAt(changedValue, rowIndex, 2);
					}
				}
			}
		} else {

			// The cell with this number is looked up to read its type; type "7" is refused, any
			// other type takes the phase name.
			if (ToolBoxConfig.getCellType(this.getCellFromGraph(changedValue)).equals("7")) {
				JOptionPane.showMessageDialog(null, "不允许从结束阶段连出", "出错了", JOptionPane.ERROR_MESSAGE);
				table.setValueAt("", rowIndex, 1);
				table.setValueAt("", rowIndex, 2);
			} else {
				table.setValueAt(p.phaseName, rowIndex, 2);
			}

		}
	}

	/**
	 * Adds a port to each cell, makes an edge with a JGraphpad edge tool, and gives it points at
	 * the centres of both cells' bounds. Example: bounds x=10, y=20, w=40, h=30 give the point
	 * (30, 35).
	 */
	public static void CreateEdge(DefaultGraphCell source, DefaultGraphCell target, JGraph graph) {
		source.addPort();
		target.addPort();
		JGraphpad jp = new JGraphpad();
		JGraphpadEdgeTool edgeTool = jp.createEdgeTool("edgeTool", new JGraphpadRichTextValue(""), null);
		DefaultEdge edge = (DefaultEdge) edgeTool.createCell(graph.getModel());
		List newPoints = new ArrayList();
		Rectangle2D sourcerec = (Rectangle2D) (source.getAttributes().get("bounds"));
		double sourceX = sourcerec.getX() + (sourcerec.getWidth() / 2);
		double sourceY = sourcerec.getY() + (sourcerec.getHeight() / 2);
		AttributeMap.SerializablePoint2D point = new AttributeMap.SerializablePoint2D(sourceX, sourceY);
		newPoints.add(point);
		Rectangle2D targetrec = (Rectangle2D) (target.getAttributes().get("bounds"));
		double targetX = targetrec.getX() + (targetrec.getWidth() / 2);
		double targetY = targetrec.getY() + (targetrec.getHeight() / 2);
		point = new AttributeMap.SerializablePoint2D(targetX, targetY);
		newPoints.add(point);
		GraphConstants.setPoints(graph.getGraphLayoutCache().getModel().getAttributes(edge), newPoints);

		// Taking the last child relies on addPort having appended the new port, so the edge joins
		// the ports made above.
		graph.getGraphLayoutCache().insertEdge(edge, source.getChildAt(source.getChildCount() - 1), target.getChildAt(target.getChildCount() - 1));

	}

	/**
	 * Replaces the model with a fresh one from getData, so table edits not stored elsewhere are
	 * dropped. Column 0 is then fixed at 30 pixels.
	 */
	private void ResetData() {
		table.setModel(getModule());
		table.getTableHeader().setReorderingAllowed(false);
		// 单行选择
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setMinWidth(30);
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(15);
		table.setRowHeight(20);
	}

	/**
	 * One row per linked cell: sequence number, phase number, phase name and the action of the
	 * PostScript between the two phases. For type "1" cells the first character of the phase
	 * number is dropped before lookup. The start node and numbers unknown to Phases show the
	 * number as the name.
	 */
	private String[][] getData() {
		if (cell == null) {
			return null;
		}
		String[][] arr = new String[allLinkedCell.size()][4];
		for (int i = 0; i < allLinkedCell.size(); i++) {
			String sPhaseNo = Phases.getPhaseNoByCell(allLinkedCell.get(i));
			if (ToolBoxConfig.getCellType(allLinkedCell.get(i)).equals("1")) {
				sPhaseNo = sPhaseNo.substring(1);
			}
			Phase p = Phases.getPhase(flowNo, sPhaseNo);
			if (sPhaseNo.equals("启动节点")) {
				p = null;
			}
			if (p == null) {
				arr[i][0] = String.valueOf(i + 1);
				arr[i][1] = sPhaseNo;
				arr[i][2] = sPhaseNo;

				// With no phase for the linked cell, the source side has no action, and the target
				// side looks up this cell's phase child with the linked number.
				if (this.type.equalsIgnoreCase("source")) {
					arr[i][3] = "";
				} else {
					Phase pre = Phases.getPhase(this.flowNo, this.phaseNo);
					PostScript ps = pre == null ? null : pre.getChild(sPhaseNo);
					arr[i][3] = ps == null ? "" : ps.action;
				}
			} else {
				arr[i][0] = String.valueOf(i + 1);
				arr[i][1] = p.phaseNo;
				arr[i][2] = p.phaseName;

				// On the source side the linked phase leads into this one, so its child entry for
				// this cell's phase (leading '@' removed) holds the action. On the target side
				// this cell's phase holds the child for the linked phase.
				if (this.type.equalsIgnoreCase("source")) {
					PostScript ps;
					if (this.phaseNo.substring(0, 1).equals("@")) {
						ps = p.getChild(this.phaseNo.substring(1));
					} else {
						ps = p.getChild(this.phaseNo);
					}
					if (ps != null) {
						arr[i][3] = ps.action;
					} else {
						arr[i][3] = "";
					}
				} else {
					Phase pre = Phases.getPhase(this.flowNo, this.phaseNo);
					if (pre != null) {
						PostScript ps = pre.getChild(p.phaseNo);
						if (ps != null) {
							arr[i][3] = ps.action;
						} else {
							arr[i][3] = "";
						}
					} else {
						arr[i][3] = "";
					}
				}
			}

		}
		return arr;
	}

	/**
	 * Scans every view, skipping edges and ports, and returns the first vertex whose phase number
	 * equals the argument exactly, or null.
	 */
	private DefaultGraphCell getCellFromGraph(String PhaseNo) {
		Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
		for (int i = 0; i < oCells.length; i++) {
			if (oCells[i] instanceof DefaultEdge) {
			} else if (oCells[i] instanceof DefaultPort) {
			} else if (oCells[i] instanceof DefaultGraphCell) {
				DefaultGraphCell curCell = (DefaultGraphCell) oCells[i];
				String sCurValue = Phases.getPhaseNoByCell(curCell);
				if (PhaseNo.equals(sCurValue)) {
					return curCell;
				}

			}
		}
		return null;
	}

	/**
	 * Without an edge, each graph edge is checked: for "source" it collects the source cell of
	 * edges ending at this cell, otherwise the target cell of edges starting here. A type "1" cell
	 * whose number minus its first character equals this cell's counts as this cell. Entries are
	 * appended, so a second call duplicates them.
	 */
	public void setAllLinkedCell() {

		if (this.edge == null) {
			Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
			for (int i = 0; i < oCells.length; i++) {
				if (oCells[i] instanceof DefaultEdge) {
					DefaultEdge edge = (DefaultEdge) oCells[i];
					if (this.type.equalsIgnoreCase("source")) {
						DefaultPort port = (DefaultPort) edge.getTarget();
						DefaultGraphCell oCell = (DefaultGraphCell) port.getParent();
						if (oCell.equals(this.cell)) {// 说明有节点指向当前的cell
							allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getSource()).getParent()));
						} else {
							if (ToolBoxConfig.getCellType(oCell).equals("1")) {
								if (Phases.getPhaseNoByCell(oCell).substring(1).equals(Phases.getPhaseNoByCell(this.cell))) {
									allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getSource()).getParent()));
								}
							}

						}
					} else {
						DefaultPort port = (DefaultPort) edge.getSource();
						DefaultGraphCell oCell = (DefaultGraphCell) port.getParent();
						if (oCell.equals(this.cell)) {// 说明当前的cell指向其他节点
							allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getTarget()).getParent()));
						} else {
							if (ToolBoxConfig.getCellType(oCell).equals("1")) {
								if (Phases.getPhaseNoByCell(oCell).substring(1).equals(Phases.getPhaseNoByCell(this.cell))) {
									allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getTarget()).getParent()));
								}
							}
						}
					}
					// Scroll and selection run once for every edge in the graph, matching or not.
					graph.scrollCellToVisible(this.cell);
					graph.setSelectionCell(this.cell);
				}

			}
		} else {
			if (this.type.equals("source")) {
				allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getSource()).getParent()));
			} else {
				allLinkedCell.add((DefaultGraphCell) (((DefaultPort) edge.getTarget()).getParent()));
			}
		}

	}

	/**
	 * Matches the exact phase number, or, for type "1" cells, the number without its first
	 * character as getData shows it; the first match in list order wins.
	 */
	public DefaultGraphCell getActiveCell(String sPhaseNo) {
		for (int i = 0; i < allLinkedCell.size(); i++) {
			String sCellPhaseNo = Phases.getPhaseNoByCell(allLinkedCell.get(i));// 类别1的节点在表中显示去掉首字符的编号
			if (sPhaseNo.equals(sCellPhaseNo) || ToolBoxConfig.getCellType(allLinkedCell.get(i)).equals("1") && sPhaseNo.equals(sCellPhaseNo.substring(1))) {
				return allLinkedCell.get(i);
			}
		}
		return null;

	}

	public JTable getTable() {
		return this.table;
	}

	/**
	 * validRowCount drops to the row count before the append, so this row and all later ones count
	 * as new. Example: with 3 loaded rows it becomes 3 and the new row, index 3, is editable.
	 */
	public void AddRow() {
		int iRowCount = table.getRowCount();
		this.validRowCount = Math.min(this.validRowCount, iRowCount);
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		String[] rowData = { String.valueOf(iRowCount + 1), "", "", "" };
		model.addRow(rowData);
	}

	/**
	 * Removing a loaded row shifts validRowCount down so added rows stay editable. Example:
	 * validRowCount 3 and row 1 deleted gives 2, and added rows now start at index 2.
	 */
	public void DelSourceCell() {

		JTable table = this.getTable();
		if (table.getSelectedRow() == -1) {
			return;

		}
		int iCurRow = table.getSelectedRow();
		String sPhaseNo = table.getValueAt(iCurRow, 1).toString();
		DefaultGraphCell cell = ToolBoxConfig.getCell(graph, sPhaseNo);
		if (!sPhaseNo.equals("")) {
			allDeletedCell.add(cell);

		}

		DefaultTableModel model = (DefaultTableModel) table.getModel();

		model.removeRow(iCurRow);
		// Renumbers column 0 so sequence numbers stay consecutive from 1 after the removal.
		ResetTableLine(table);
		if (iCurRow < this.validRowCount)
			this.validRowCount--;
		table.updateUI();
	}

	private void ResetTableLine(JTable table) {
		if (table == null) {
			return;
		}
		for (int i = 0; i < table.getRowCount(); i++) {
			table.getModel().setValueAt(String.valueOf(i + 1), i, 0);
		}

	}

	/**
	 * Every column holds strings. With no edge, rows at or past validRowCount are editable except
	 * column 0 and earlier rows never are; with an edge, no cell is editable.
	 */
	public DefaultTableModel getModule() {
		return new DefaultTableModel(getData(), new String[] { "序号", "阶段编号", "阶段名", "判断表达式" }) {
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false, false, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (TableStep.this.edge == null) {
					if (rowIndex >= validRowCount) {// 添加后的新行可编辑
						if (columnIndex > 0) {
							return true;
						} else {
							return false;
						}
					} else {
						return canEdit[columnIndex];
					}
				} else {
					canEdit[3] = false;
					return canEdit[columnIndex];
				}

			}

			@Override
			public String getValueAt(int row, int column) {

				// Out-of-range indexes return an empty string, so a lookup with no selected row
				// (index -1) yields "" instead of throwing.
				if (row <= -1) {
					return "";
				}

				if (column <= -1 || column > 4) {
					return "";
				}
				return getDataVector().get(row).get(column).toString();
			}

		};
	}
}
