/*
 * Checks chart images and diagrams that call.Out and FlowGraphService build from an object's
 * FLOW_TASK rows. Each test reloads the data, and files are written to a per-test temporary
 * folder. Several tests skip the pixels and read the diagram that the builder leaves in
 * ToolBoxConfig.fileForOut for its editor. They read the first child of that entry and walk its
 * layout cache, counting edges and labelling the other non-port cells as phaseNo=label.
 */
package com.valrorel;

import static org.junit.Assert.*;

import call.Out;
import com.database.SQLConnector;
import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.task.Actions;
import com.velvora.workflow.graph.FlowGraphService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphLayoutCache;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 流程图图片：call.Out 和 FlowGraphService 按 FLOW_TASK 生成对象的流程图
 */
public class FlowChartTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestData.load();
	}

	@Test
	public void outWritesTheObjectsChart() throws Exception {
		File jpg = new File(dir.getRoot(), "chart.jpg");
		// The null second argument is the connection; everyQueryOfTheChartIsClosed passes a
		// tracking Transaction in that place instead.
		Out.GenFile("2009120200000041", null, jpg.getPath());
		BufferedImage img = ImageIO.read(jpg);
		boolean dark = false;
		for (int x = 0; x < img.getWidth() && !dark; x++)
			for (int y = 0; y < img.getHeight() && !dark; y++)
				dark = (img.getRGB(x, y) & 0xff) < 100;
		assertTrue("图片上画出了图元", dark);

		// 图片画的是该对象的任务链：三个阶段、两条连线，结束阶段为结束图形，还有分组标题
		GraphLayoutCache cache = ((com.jgraph.pad.JGraphpadDiagram) ToolBoxConfig.fileForOut.get(FormFlowCataLog.gEditor).getChildAt(0)).getGraphLayoutCache();
		List<String> labels = new ArrayList<String>();
		int edges = 0;
		for (Object cell : cache.getCells(cache.getAllViews())) {
			if (cell instanceof DefaultEdge)
				edges++;
			else if (!(cell instanceof DefaultPort))
				labels.add(Phases.getPhaseNoByCell((DefaultGraphCell) cell) + "=" + cell);
		}
		assertEquals(2, edges);
		assertTrue(labels.toString(), labels.containsAll(List.of("0010=申请", "0020=审批", "1000=批准", "GROUP_N_00=客户经理", "GROUP_N_01=审批岗")));
		// Type "7" is the end shape used for the final phase 1000, and "0" is used for the
		// ordinary phase 0020.
		assertEquals("7", ToolBoxConfig.getCellType(ToolBoxConfig.getCell(cache, "1000")));
		assertEquals("0", ToolBoxConfig.getCellType(ToolBoxConfig.getCell(cache, "0020")));
	}

	@Test
	public void everyQueryOfTheChartIsClosed() throws Exception {
		List<Statement> opened = new ArrayList<Statement>();
		Out.GenFile("2009120200000041", TestData.tracked(opened), new File(dir.getRoot(), "chart.png").getPath());
		SQLConnector.setConn(null);
		// More than four statements are expected; the check is that every one of them was closed.
		assertTrue(opened.size() > 4);
		for (Statement s : opened)
			assertTrue("语句没有关闭", s.isClosed());
	}

	/**
	 * Builds the diagram in a fresh editor and lists edges as "source->target" through their
	 * ports' parent cells, and every other non-port cell as phaseNo=label.
	 */
	private static List<String> chart(String objectNo, String flowNo) throws Exception {
		JGraphEditor editor = new JGraphpad().createEditor(new Hashtable());
		new FlowGraphService(null).openFlowGraph(objectNo, flowNo, editor);
		GraphLayoutCache cache = ((com.jgraph.pad.JGraphpadDiagram) ToolBoxConfig.fileForOut.get(editor).getChildAt(0)).getGraphLayoutCache();
		List<String> cells = new ArrayList<String>();
		for (Object cell : cache.getCells(cache.getAllViews()))
			if (cell instanceof DefaultEdge)
				cells.add(((DefaultPort) ((DefaultEdge) cell).getSource()).getParent() + "->" + ((DefaultPort) ((DefaultEdge) cell).getTarget()).getParent());
			else if (!(cell instanceof DefaultPort))
				cells.add(Phases.getPhaseNoByCell((DefaultGraphCell) cell) + "=" + cell);
		return cells;
	}

	@Test
	public void numbersWithQuotesAndTasksWithoutBeginTime() throws Exception {
		Statement st = SQLConnector.getConn().getConnection().createStatement();
		// Inside SQL literals, '' stands for one quote, so the flow number is Q'Flow and the
		// object number is O'1; the N1 tasks have a null begin time.
		st.executeUpdate("insert into flow_catalog (flowno, flowname, grouptitles) values ('Q''Flow', '引号流程', '岗位')");
		st.executeUpdate("insert into flow_task (serialno, objectno, flowno, phaseno, phasename, begintime, relativeserialno) values "
				+ "('Q1', 'O''1', 'Q''Flow', '0010', '申请', '2009/12/05 09:00:00', null), ('Q2', 'O''1', 'Q''Flow', '1000', '批准', '2009/12/05 10:00:00', 'Q1'), "
				+ "('N1', 'N1', 'CreditFlow', '0010', '申请', null, null), ('N2', 'N1', 'CreditFlow', '0020', '审批', null, 'N1')");
		st.getConnection().commit();
		assertEquals("引号流程", new FlowCatalogInfo("Q'Flow").getFlowName());
		List<String> cells = chart("O'1", "Q'Flow");
		assertTrue(cells.toString(), cells.containsAll(List.of("0010=申请", "1000=批准", "申请->批准", "GROUP_N_00=岗位")));
		cells = chart("N1", "CreditFlow");
		assertTrue(cells.toString(), cells.containsAll(List.of("0010=申请", "0020=审批", "申请->审批")));
	}

	@Test
	public void outWritesGifAndRefusesAnEmptyFileName() throws Exception {
		File gif = new File(dir.getRoot(), "chart.gif");
		Out.GenFile("2009120200000041", null, gif.getPath());
		// Every GIF file starts with the ASCII signature "GIF8", so the first four bytes show
		// which format was chosen from the ".gif" name.
		assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4, "ISO-8859-1"));
		try {
			Out.GenFile("2009120200000041", null, "");
			fail();
		} catch (Exception e) {
			assertEquals("filename为空", e.getMessage());
		}
	}

	@Test
	public void flowGraphServiceWritesLocalFilesAndImages() throws Exception {
		FlowGraphService fs = new FlowGraphService(null);
		String base = dir.getRoot().getPath() + File.separator;
		// The file is named flowNo_objectNo_index.JPG inside the base folder.
		fs.genLocalFlowGraph("2009120100000004", "EvaluateFlow", base, 3);
		assertNotNull(ImageIO.read(new File(base + "EvaluateFlow_2009120100000004_3.JPG")));
		fs.genLocalFlowGraph("", "EvaluateFlow", base, 4);
		// An empty object number writes no file, so only the first image is in the folder.
		assertEquals(1, dir.getRoot().list().length);

		BufferedImage img = fs.getFlowBufferedImage("2009120100000004", "EvaluateFlow");
		assertTrue(img.getWidth() > 120 && img.getHeight() > 100);
		// A null flow number returns null instead of an image.
		assertNull(fs.getFlowBufferedImage("2009120100000004", null));
	}

	@Test
	public void groupsComeFromTheTasksGroupInfo() throws Exception {
		JGraphEditor editor = new JGraphpad().createEditor(new Hashtable());
		new FlowGraphService(null).openFlowGraph("G1", "CreditFlow", editor);
		GraphLayoutCache cache = ((com.jgraph.pad.JGraphpadDiagram) ToolBoxConfig.fileForOut.get(editor).getChildAt(0)).getGraphLayoutCache();
		assertEquals("客户经理", ToolBoxConfig.getCell(cache, "GROUP_N_00").toString());
		// The lane's right border, GROUP_R_00, is 199 high for object G1.
		assertEquals(199, ((java.awt.geom.Rectangle2D) ToolBoxConfig.getCell(cache, "GROUP_R_00").getAttributes().get("bounds")).getHeight(), 0);
		assertNotNull(ToolBoxConfig.getCell(cache, "GROUP_T_00"));
	}

	@Test
	public void actionsFailWithoutAnEditor() {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("OBJECTNO", "2009120200000041");
		data.put("FLOWNO", "CreditFlow");
		Actions ac = new Actions("open", data);
		// Without an editor in the data, "open" fails and puts the reason in getError; "close"
		// fails too.
		assertFalse(ac.run());
		assertTrue(ac.getError(), ac.getError().contains("JGraphEditor对象不能为空"));
		assertFalse(new Actions("close", data).run());
	}
}
