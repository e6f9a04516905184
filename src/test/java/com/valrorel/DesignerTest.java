/*
 * Drives the designer's Swing windows against freshly loaded data: the flow catalogue, the saved
 * CreditFlow diagram, the phase, condition, special-phase and start-phase property dialogs, and
 * the object selection dialog. Before every test, TestData.load() resets the tables and a new
 * CreditFlow diagram pane is opened, and the cell helper searches that pane's graph by phase
 * number. After every test, all windows are disposed on the event thread, so window() and frame()
 * only find windows the current test opened. Message boxes are never handled here; assertions read
 * TestData.messages, which TestData's background thread fills as it closes them.
 */
package com.valrorel;

import static com.valrorel.TestData.*;
import static org.junit.Assert.*;

import com.database.SQLConnector;
import com.jgraph.JGraphpad;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.graph.JGraphpadBusinessObject;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import test.FormFLowInfo;

/**
 * 设计器：流程目录、流程图窗口、各属性窗口和业务对象选择（需要显示器，CI中在Xvfb下运行）
 */
public class DesignerTest {
	/**
	 * Diagram pane opened in setUp, and its JGraph, which the cell lookups and most assertions
	 * use.
	 */
	private JGraphEditorDiagramPane pane;
	private JGraph graph;

	@BeforeClass
	public static void needsDisplay() {
		// A failed assumption makes JUnit skip the whole class instead of failing it when no
		// display exists, because none of these windows can be created headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Before
	public void setUp() throws Exception {
		// Must run before openCreditFlow, because load rewrites the stored CreditFlow diagram that
		// the editor then opens.
		load();
		pane = openCreditFlow();
		graph = pane.getGraph();
	}

	@After
	public void closeWindows() throws Exception {
		// Runs on the event thread and waits, so every window is gone before the next setUp; a
		// window left showing would be matched by a later window() or frame() lookup.
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private DefaultGraphCell cell(String phaseNo) {
		return TestData.cell(graph, phaseNo);
	}

	private static void doubleClick(JComponent c, int x, int y) throws Exception {
		// Builds a MOUSE_CLICKED event with click count 2 at (x, y) in c's coordinates and
		// dispatches it on the event thread, so listeners see a double click without a real mouse.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 2, false)));
	}

	private static void click(AbstractButton b) throws Exception {
		// doClick fires the button's listeners on the event thread, and invokeAndWait returns once
		// they have run.
		EventQueue.invokeAndWait(b::doClick);
	}

	private static JFrame frame(String title) throws Exception {
		// Polls through waitFor, where null means keep waiting, so a frame that appears later is
		// still found; it fails after about 10 seconds.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
					return (JFrame) w;
			return null;
		});
	}

	private static JGraph graphOf(JFrame frame) {
		// Expects the first content component to be a JSplitPane with the diagram pane on its
		// right; the graph is that pane's viewport view, and any other layout ends in a
		// ClassCastException.
		JSplitPane split = (JSplitPane) frame.getContentPane().getComponent(0);
		return (JGraph) ((JGraphEditorDiagramPane) split.getRightComponent()).getViewport().getView();
	}

	private static List<String> column(JTable table, int column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++)
			values.add(String.valueOf(table.getValueAt(i, column)));
		return values;
	}

	@Test
	public void catalogueOpensAFlowIntoTheDesigner() throws Exception {
		List<Statement> opened = new ArrayList<Statement>();
		// The catalogue's queries go through the proxy, which records each statement it opens in
		// opened.
		SQLConnector.setConn(tracked(opened));
		// main runs on its own thread so this thread can drive the catalogue; it is joined further
		// down, with a 10 second limit, once a flow has been opened.
		Thread start = new Thread(() -> FormFLowInfo.main(new String[0]));
		start.start();
		FormFlowCataLog catalogue = window(FormFlowCataLog.class);
		JLabel pageInfo = (JLabel) field(catalogue, "labPageInfo");
		JTable table = (JTable) field(catalogue, "tableData");
		// 24 flows with 20 rows per page give 2 pages: page 1 shows 20 rows and page 2 shows 24 -
		// 20 = 4.
		assertEquals("1 / 2 共 24 条", pageInfo.getText());
		assertEquals(20, table.getRowCount());
		// Next goes to page 2, Pre back to page 1 and Last to page 2 again. Each link gets a
		// single MOUSE_PRESSED event at (1, 1).
		for (String link : new String[] { "labNext", "labPre", "labLast" }) {
			JLabel label = (JLabel) field(catalogue, link);
			EventQueue.invokeAndWait(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
		}
		assertEquals("2 / 2 共 24 条", pageInfo.getText());
		assertEquals(4, table.getRowCount());
		SQLConnector.setConn(null);
		// Four statements match one query for the first page plus one for each of the three
		// pressed links, and each must already be closed.
		assertEquals(4, opened.size());
		for (Statement s : opened)
			assertTrue("语句没有关闭", s.isClosed());

		// 没有保存流程图的流程
		int row = column(table, 1).indexOf("F1");
		table.setRowSelectionInterval(row, row);
		// Selects the F1 row and double-clicks it; F1 has no saved diagram, so an error message is
		// recorded and the catalogue stays open.
		doubleClick(table, 5, 5);
		assertTrue(messages.contains("载入流程失败！"));
		assertTrue(catalogue.isShowing());

		row = column(table, 1).indexOf("CreditFlow");
		table.setRowSelectionInterval(row, row);
		doubleClick(table, 5, 5);
		// Opening CreditFlow disposes the catalogue, and main's thread is given up to 10 seconds
		// to finish first.
		start.join(10000);
		assertFalse(catalogue.isDisplayable());

		JFrame designer = frame("CreditFlow");
		JGraph shown = graphOf(designer);
		// The left side of the same split pane is a NodeTree, and its viewport view is the phase
		// tree.
		JTree tree = (JTree) ((NodeTree) ((JSplitPane) designer.getContentPane().getComponent(0)).getLeftComponent()).getViewport().getView();
		assertEquals(7, tree.getRowCount());// 所有阶段和六个阶段（启动节点不列出）
		EventQueue.invokeAndWait(() -> tree.setSelectionRow(2));
		// Selecting a tree row selects the matching cell in the graph, so the node and the cell
		// have the same label.
		assertEquals(tree.getPathForRow(2).getLastPathComponent().toString(), shown.getSelectionCell().toString());

		Rectangle2D bounds = (Rectangle2D) ToolBoxConfig.getCell(shown, "0020").getAttributes().get("bounds");
		// Double-clicking the centre of cell 0020's bounds opens the phase property dialog for
		// that cell.
		doubleClick(shown, (int) bounds.getCenterX(), (int) bounds.getCenterY());
		ShowFlowProperties properties = window(ShowFlowProperties.class);
		assertEquals("审批", ((JTextField) field(properties, "textPhaseName")).getText());
		assertEquals("0020", ((JTextField) field(properties, "txtPhaseNO")).getText());
	}

	@Test
	public void phasePropertiesSaveNamesScriptsAndLinks() throws Exception {
		ShowFlowProperties d = ShowFlowProperties.getInstance("CreditFlow", cell("0020"), graph, null);
		JTextField name = (JTextField) field(d, "textPhaseName");
		// A blank name is rejected with a hint in the label and nothing is saved; the valid name
		// then updates the cell label, its business object and the Phases record.
		name.setText(" ");
		click((AbstractButton) field(d, "btnBase"));
		assertEquals("请先填写阶段名", ((JLabel) field(d, "labPhaseNameInfo")).getText());
		name.setText("终审");
		click((AbstractButton) field(d, "btnBase"));
		assertEquals("终审", cell("0020").toString());
		assertTrue(cell("0020").getUserObject() instanceof JGraphpadBusinessObject);
		assertEquals("终审", Phases.getPhase("CreditFlow", "0020").phaseName);

		((JTextArea) field(d, "taPreScript")).setText("pre()");
		((JTextArea) field(d, "taActionScript")).setText("act()");
		click((AbstractButton) field(d, "btnSaveAction"));
		assertEquals("pre()", Phases.getPhase("CreditFlow", "0020").preScript);
		assertEquals("act()", Phases.getPhase("CreditFlow", "0020").actionScript);

		TableStep next = (TableStep) field(d, "tsNext");
		JTable table = next.getTable();
		// In the next-phase table, column 1 holds the target phase number, column 2 its name and
		// column 3 the condition.
		assertEquals(List.of("8000", "1000", "0010"), column(table, 1));
		assertEquals("#PhaseAction=\"否决\"", table.getValueAt(0, 3));
		table.setRowSelectionInterval(0, 0);
		// Index 1 is the second "-" and "+" pair, which belongs to the next-phase table. Removing
		// row 0 (8000) leaves 1000 and 0010, and the new row lands at index 2.
		click(buttons(d, "-").get(1));
		click(buttons(d, "+").get(1));
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setValueAt("0030", 2, 1);
		model.setValueAt("复核", 2, 2);
		model.setValueAt("#PhaseAction=\"复核\"", 2, 3);
		click(button(d, "保存所有修改"));
		assertTrue(messages.contains("信息保存成功"));
		// The rebuilt script puts the conditioned targets first, 0010 on 退回 and 0030 on 复核, and
		// the unconditioned 1000 last as the final else. Saving also adds the 0020→0030 edge and
		// removes 0020→8000.
		assertEquals("IF(#PhaseAction=\"退回\",'0010',IF(#PhaseAction=\"复核\",'0030','1000'))", Phases.getPhase("CreditFlow", "0020").postScript);
		assertNotNull(ToolBoxConfig.getEdge(graph, cell("0020"), cell("0030")));
		assertNull(ToolBoxConfig.getEdge(graph, cell("0020"), cell("8000")));

		// 改阶段编号：阶段连同脚本和连接改用新编号
		((JTextField) field(d, "txtPhaseNO")).setText("0025");
		// Renumbering moves the record to 0025 with its scripts, and 0010's script, which pointed
		// at 0020, now names '0025'.
		click((AbstractButton) field(d, "btnBase"));
		assertNull(Phases.getPhase("CreditFlow", "0020"));
		assertEquals("act()", Phases.getPhase("CreditFlow", "0025").actionScript);
		assertEquals("IF(#PhaseAction=\"退回\",'0010',IF(#PhaseAction=\"复核\",'0030','1000'))", Phases.getPhase("CreditFlow", "0025").postScript);
		assertEquals("'0025'", Phases.getPhase("CreditFlow", "0010").postScript);
		assertEquals("终审", cell("0025").toString());
	}

	@Test
	public void linksOfCellsWithoutPhaseRecordsAreSaved() throws Exception {
		// Dropping 0030's record mimics a cell placed on the diagram but never saved. The edge
		// into it comes from the special phase EvaluateFlow.0010.
		Phases.phases.remove(Phases.getPhase("CreditFlow", "0030"));// 还没有保存的阶段
		TableStep.CreateEdge(cell("EvaluateFlow.0010"), cell("0030"), graph);// 特殊阶段连入
		ShowFlowProperties d = ShowFlowProperties.getInstance("CreditFlow", cell("0030"), graph, null);
		assertEquals(List.of("EvaluateFlow.0010"), column(((TableStep) field(d, "tsPre")).getTable(), 1));
		click(buttons(d, "+").get(1));
		((TableStep) field(d, "tsNext")).getTable().getModel().setValueAt("1000", 0, 1);
		((TableStep) field(d, "tsNext")).getTable().getModel().setValueAt("批准", 0, 2);
		click(button(d, "保存所有修改"));
		assertTrue(messages.contains("信息保存成功"));
		// The new record holds a single target with no condition, written as just the quoted
		// number.
		assertEquals("'1000'", Phases.getPhase("CreditFlow", "0030").postScript);
		assertNotNull(ToolBoxConfig.getEdge(graph, cell("0030"), cell("1000")));
	}

	/**
	 * Unlike TestData.button, which returns the first match, this collects every matching button
	 * depth-first in component order, so tests can choose one by index.
	 */
	private static List<AbstractButton> buttons(java.awt.Container c, String text) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				found.add((AbstractButton) child);
			if (child instanceof java.awt.Container)
				found.addAll(buttons((java.awt.Container) child, text));
		}
		return found;
	}

	@Test
	public void conditionIsWrittenIntoTheSourcesPostScript() throws Exception {
		DefaultEdge edge = ToolBoxConfig.getEdge(graph, cell("0020"), cell("8000"));
		// invokeLater lets this thread go on and find the dialog by polling while it is open.
		EventQueue.invokeLater(() -> FlowCondition.getInstance("CreditFlow", edge, graph, null));
		FlowCondition d = window(FlowCondition.class);
		assertEquals("#PhaseAction=\"否决\"", ((JTextArea) field(d, "taExpression")).getText());
		assertEquals("否决", ((JTextField) field(d, "txtShowTitle")).getText());
		((JTextArea) field(d, "taExpression")).setText("#PhaseAction=\"拒绝\"");
		((JTextField) field(d, "txtShowTitle")).setText("拒绝");
		click(button(d, "确定"));
		// Only the 8000 branch changes its condition; the order of the targets stays the same, and
		// the edge label takes the new display title.
		assertEquals("IF(#PhaseAction=\"退回\",'0010',IF(#PhaseAction=\"拒绝\",'8000','1000'))", Phases.getPhase("CreditFlow", "0020").postScript);
		assertEquals("拒绝", edge.toString());

		// 后置脚本中还没有的连线
		EventQueue.invokeAndWait(d::dispose);
		TableStep.CreateEdge(cell("0010"), cell("0030"), graph);
		EventQueue.invokeLater(() -> FlowCondition.getInstance("CreditFlow", ToolBoxConfig.getEdge(graph, cell("0010"), cell("0030")), graph, null));
		FlowCondition added = window(FlowCondition.class);
		((JTextArea) field(added, "taExpression")).setText("#PhaseAction=\"复核\"");
		click(button(added, "确定"));
		// 0010's script held only '0020'. The edge's new condition goes first for 0030, and '0020'
		// becomes the else.
		assertEquals("IF(#PhaseAction=\"复核\",'0030','0020')", Phases.getPhase("CreditFlow", "0010").postScript);

		// 启动节点连出的线没有条件
		EventQueue.invokeAndWait(d::dispose);
		DefaultEdge fromStart = ToolBoxConfig.getEdge(graph, cell("启动节点"), cell("0010"));
		// An edge leaving the start node gets no dialog: getInstance returns null and a message is
		// shown instead.
		EventQueue.invokeAndWait(() -> assertNull(FlowCondition.getInstance("CreditFlow", fromStart, graph, null)));
		assertTrue(messages.contains("来源节点是启动节点，不需要设置流程属性"));
	}

	@Test
	public void specialPhaseOpensItsSubFlow() throws Exception {
		// Replaces the shared static editor with a new one, so the opened sub-flow is that
		// editor's first file.
		FormFlowCataLog.gEditor = new JGraphpad().createEditor(new Hashtable());
		FormSpecialPhaseProperties d = new FormSpecialPhaseProperties("CreditFlow", cell("EvaluateFlow.0010"), graph, null);
		assertEquals("EvaluateFlow.0010", ((JTextField) field(d, "txtPhaseNO")).getText());
		click(button(d, "打开子流程"));
		assertEquals("EvaluateFlow", file(FormFlowCataLog.gEditor, 0).toString());
		assertFalse(d.isDisplayable());
		// For an ordinary phase such as 1000, the sub-flow button is hidden.
		assertFalse(button(new FormSpecialPhaseProperties("CreditFlow", cell("1000"), graph, null), "打开子流程").isVisible());
	}

	@Test
	public void startPhaseListsItsNextPhases() throws Exception {
		FormStartPhaseProperties d = new FormStartPhaseProperties("CreditFlow", cell("启动节点"), graph, null);
		JTable table = ((TableStep) field(d, "tsNext")).getTable();
		assertEquals(List.of("0010"), column(table, 1));
		assertEquals(List.of("申请"), column(table, 2));

		Phases.removePhases("CreditFlow");// 流程还没有阶段记录
		table = ((TableStep) field(new FormStartPhaseProperties("CreditFlow", cell("启动节点"), graph, null), "tsNext")).getTable();
		// With no phase records, the start node's table falls back to one row: row number "1",
		// phase number and name both "0010", and an empty condition.
		assertEquals(List.of("1", "0010", "0010", ""), List.of(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2), table.getValueAt(0, 3)));
	}

	@Test
	public void objectStartOpensTheChosenObjectsChart() throws Exception {
		// The "object" argument shows the object selection dialog instead of the catalogue.
		FormFLowInfo.main(new String[] { "object" });
		FlowObjectSelectDialog d = window(FlowObjectSelectDialog.class);
		JComboBox combo = (JComboBox) field(d, "flowNameComboBox");
		assertEquals(24, combo.getItemCount());
		assertEquals("授信流程", combo.getItemAt(0).toString());
		((JTextField) field(d, "objectNoTextField")).setText("2009120200000041");
		click(button(d, "确定"));
		JGraph chart = graphOf(frame("CreditFlow"));
		assertEquals("批准", ToolBoxConfig.getCell(chart, "1000").toString());
		// Phase 1000 is drawn with cell type "7".
		assertEquals("7", ToolBoxConfig.getCellType(ToolBoxConfig.getCell(chart, "1000")));
	}
}
