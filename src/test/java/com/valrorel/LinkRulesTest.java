/*
 * Calls the link and lane rules that the editor uses, working directly on the opened CreditFlow
 * graph. UpdatePostScriptForChangeLink.ChangeLink handles a moved link end,
 * Phases.AddPhasePostScript handles a new link, and ToolBoxConfig's group helpers move and resize
 * lanes. ChangeLink reads the link's previous ends from the statics ToolBoxConfig.OldSourceCell
 * and OldTargetCell, so each test sets both before calling it.
 */
package com.valrorel;

import static org.junit.Assert.*;

import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.JGraphpadDiagram;
import com.velvora.workflow.graph.FlowGraphService;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.jgraph.JGraph;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.junit.Before;
import org.junit.Test;

/**
 * 编辑器调用的连线与布局规则
 */
public class LinkRulesTest {
	private JGraphEditorDiagramPane pane;
	private JGraph graph;

	@Before
	public void setUp() throws Exception {
		TestData.load();
		pane = TestData.openCreditFlow();
		graph = pane.getGraph();
	}

	private DefaultGraphCell cell(String phaseNo) {
		return TestData.cell(graph, phaseNo);
	}

	private String postScript(String phaseNo) {
		return Phases.getPhase("CreditFlow", phaseNo).postScript;
	}

	@Test
	public void movingALinksTargetRewritesTheSourcesPostScript() {
		ToolBoxConfig.OldSourceCell = cell("0020");
		ToolBoxConfig.OldTargetCell = cell("8000");
		// The old link was 0020→8000. Moving its target to 0030 keeps the 否决 condition in its
		// place and only swaps the target number.
		UpdatePostScriptForChangeLink.ChangeLink("CreditFlow", cell("0020"), cell("0030"), pane);
		assertEquals("IF(#PhaseAction=\"退回\",'0010',IF(#PhaseAction=\"否决\",'0030','1000'))", postScript("0020"));
	}

	@Test
	public void movingALinksSourceMovesItToTheNewSource() {
		ToolBoxConfig.OldSourceCell = cell("0010");
		ToolBoxConfig.OldTargetCell = cell("0020");
		// The target 0020 moves from 0010's script to 0030's, and 0010 is left with an empty
		// script.
		UpdatePostScriptForChangeLink.ChangeLink("CreditFlow", cell("0030"), cell("0020"), pane);
		assertEquals("'0020'", postScript("0030"));
		assertEquals("", postScript("0010"));
	}

	@Test
	public void aLinkFromAnEndPhaseIsUndone() {
		DefaultEdge edge = ToolBoxConfig.getEdge(graph, cell("0010"), cell("0020"));
		ConnectionSet cs = new ConnectionSet();
		// Reattaches the edge's source to 1000's first child, its port, the way a drag would.
		cs.connect(edge, cell("1000").getChildAt(0), true);
		graph.getGraphLayoutCache().edit(null, cs, null, null);
		assertSame(cell("1000"), ((DefaultPort) edge.getSource()).getParent());

		ToolBoxConfig.OldSourceCell = cell("0010");
		ToolBoxConfig.OldTargetCell = cell("0020");
		// A link leaving the end phase 1000 is undone: the edge returns to 0010, 0010's script is
		// unchanged and 1000 gets no targets.
		UpdatePostScriptForChangeLink.ChangeLink("CreditFlow", cell("1000"), cell("0020"), pane);
		assertSame(cell("0010"), ((DefaultPort) edge.getSource()).getParent());
		assertEquals("'0020'", postScript("0010"));
		assertNull(Phases.getPhase("CreditFlow", "1000").children);
	}

	@Test
	public void addingALinkAppendsToThePostScript() {
		Phases.AddPhasePostScript(null, cell("0030"), cell("1000"), "CreditFlow");
		assertEquals("'1000'", postScript("0030"));
		Phases.AddPhasePostScript(null, cell("0010"), cell("1000"), "CreditFlow");
		// 0010 already had the plain target '0020'. Adding 1000 turns it into a condition chain
		// with an empty condition, with the old target first and 1000 as the else.
		assertEquals("IF(,'0020','1000')", postScript("0010"));
		// 虚拟阶段（@编号）连到它所代表的阶段
		((com.jgraph.pad.graph.JGraphpadBusinessObject) cell("8000").getUserObject()).setFlowNo("@0020");
		// 8000's business object now names "@0020", so linking to that cell writes the phase it
		// stands for, 0020.
		Phases.AddPhasePostScript(null, cell("0030"), ToolBoxConfig.getCell(graph, "@0020"), "CreditFlow");
		assertEquals("IF(,'1000','0020')", postScript("0030"));
		Phases.AddPhasePostScript(null, cell("0030"), cell("启动节点"), "NewFlow");
		// NewFlow has no record for 0030, so one is created holding just the target.
		assertEquals("'启动节点'", Phases.getPhase("NewFlow", "0030").postScript);
	}

	@Test
	public void groupHelpersMoveAndResizeTheLanes() throws Exception {
		JGraphEditor editor = new JGraphpad().createEditor(new Hashtable());
		new FlowGraphService(null).openFlowGraph("2009120200000041", "CreditFlow", editor);
		JGraph chart = editor.getFactory().createDiagramPane((JGraphpadDiagram) ToolBoxConfig.fileForOut.get(editor).getChildAt(0)).getGraph();
		DefaultGraphCell bottom = ToolBoxConfig.getCell(chart, "GROUP_B_00");

		// Dragging the bottom border of lane 00 vertically moves that border, the cells below it
		// such as lane 01's name and phase 0010, but not lane 00's own name.
		List<Object> moveY = Arrays.asList(ToolBoxConfig.getNeedMoveCellY(chart, bottom));
		assertEquals("Y", ToolBoxConfig.MoveType);
		assertSame(bottom, ToolBoxConfig.MovingGroup);
		assertTrue(moveY.containsAll(Arrays.asList(bottom, ToolBoxConfig.getCell(chart, "GROUP_N_01"), ToolBoxConfig.getCell(chart, "0010"))));
		assertFalse(moveY.contains(ToolBoxConfig.getCell(chart, "GROUP_N_00")));

		List<Object> moveX = Arrays.asList(ToolBoxConfig.getNeedMoveCellX(chart, bottom));
		assertEquals("X", ToolBoxConfig.MoveType);
		// Moving horizontally takes the two right-hand borders and their ports.
		assertEquals(4, moveX.size());// 两个右侧边界及其端口
		assertTrue(moveX.contains(ToolBoxConfig.getCell(chart, "GROUP_R_01")));

		ToolBoxConfig.ResetHeightForGroup(chart, 50);
		// After ResetHeightForGroup with 50, lane 00's name and right border are 80 high while
		// lane 01's name is 30.
		assertEquals(80, height(chart, "GROUP_N_00"), 0);
		assertEquals(80, height(chart, "GROUP_R_00"), 0);
		assertEquals(30, height(chart, "GROUP_N_01"), 0);

		ToolBoxConfig.ResetWidthForGroup(chart, 40);
		assertEquals(160, ((Rectangle2D) ToolBoxConfig.getCell(chart, "GROUP_T_00").getAttributes().get("bounds")).getWidth(), 0);
		assertEquals(160, ((Rectangle2D) ToolBoxConfig.getCell(chart, "GROUP_B_01").getAttributes().get("bounds")).getWidth(), 0);
	}

	/**
	 * Height of the named cell's "bounds" attribute.
	 */
	private static double height(JGraph graph, String phaseNo) {
		return ((Rectangle2D) ToolBoxConfig.getCell(graph, phaseNo).getAttributes().get("bounds")).getHeight();
	}
}
