/*
 * Draws a case's task history for one flow as a jgraph diagram. GenViewFile first checks its
 * inputs, then registers a file and diagram with the editor model in CreateDocument. CreateCells
 * then walks flow_task rows from the root task down through child tasks, adding one vertex per row
 * and an edge from the vertex before it. Last, group bands are drawn either from the case's stored
 * groupinfo or from the catalog's group titles. Every cell goes into the graph field that
 * CreateDocument creates, so CreateDocument must run before any CreateCell or CreateEdge call. All
 * queries use the shared SQLConnector transaction through getASResultSet.
 */
package com.valrorel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.basic.Const;
import com.database.SQLConnector;
import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.editor.JGraphEditorModel;
import com.jgraph.pad.JGraphpadDiagram;
import com.jgraph.pad.JGraphpadFile;
import com.jgraph.pad.graph.JGraphpadBusinessObject;
import com.jgraph.pad.graph.JGraphpadRichTextValue;
import com.jgraph.pad.tool.JGraphpadEdgeTool;
import com.jgraph.pad.tool.JGraphpadVertexTool;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * 面向案件管理的自动视图生成器
 * AutoGenerator.java
 */
public class AutoGenerator {
	private FlowCatalogInfo flowcataloginfo;	//流程信息
	private String objectid;					//案件编号
	private JGraphEditor editor;				//编辑器对象
	public JGraphpadFile file;					//图形文件
	public JGraphpadDiagram diagram;			//流程图表
	public JGraph graph;						//图形对象
	private int CellCount = 0;
	/**
	 * 创建一个新的实例 AutoGenerator.
	 * @param flowcataloginfo	流程信息
	 * @param objectid			案件编号
	 * @param editor			编辑器
	 */
	public AutoGenerator(FlowCatalogInfo flowcataloginfo, String objectid, JGraphEditor editor) {
		super();
		this.flowcataloginfo = flowcataloginfo;
		this.objectid = objectid;
		this.editor = editor;
	}
	
	/**
	 * 生成视图文件
	 * @throws Exception 
	 */
	public void GenViewFile() throws Exception{
		if (flowcataloginfo == null){
			throw new Exception("FlowCatalogInfo对象不能为空");
		} else if (editor == null){
			throw new Exception("JGraphEditor对象不能为空");
		}
		// The order matters: CreateDocument sets graph, and CreateCells and the group builders
		// insert into it.
		CreateDocument();
		CreateCells();
		
		String sGroupInfo = "";
		//到数据库中加载一份分组的信息
		Transaction Sqlca = SQLConnector.getConn();
		// nvl maps a null groupinfo to a single space, so the trim check treats null and blank the
		// same; if there is no row, sGroupInfo stays empty.
		ASResultSet rs = getASResultSet(Sqlca, "select nvl(groupinfo,' ')as groupinfo from flow_task where objectno = ?", Arrays.asList(objectid));
		if (rs.next() && rs.getString(1).trim().length() > 0)
			sGroupInfo = rs.getString(1);
		rs.getStatement().close();
		
		// An empty value builds fresh bands from the catalog titles; a stored value restores each
		// band's saved bounds.
		if (sGroupInfo.equals(""))
			CreateGroup();
		else
			LoadGroup(sGroupInfo);
	}
	
	/**
	 * 装载分组信息
	 */
	private void LoadGroup(String groupinfo) {
		// Groups are split on '|'. Each group has '#'-separated parts: "id:title", title bounds,
		// right bounds and bottom bounds, each bounds part being "x:y:width:height". An entry with
		// fewer parts or fields throws an index or number-format exception.
		String[] aGroupInfo = groupinfo.split("\\|");
		for (int i=0; i < aGroupInfo.length; i++){
			String[] aInfo = aGroupInfo[i].split("#");
			String[] aTitle = aInfo[0].split("\\:");
			String[] aTitleRec = aInfo[1].split("\\:");
			String[] aRight = aInfo[2].split("\\:");
			String[] aBottom = aInfo[3].split("\\:");
			//标题
			CreateCell("","GROUP_N_"+aTitle[0],aTitle[1],Double.parseDouble(aTitleRec[0]), Double.parseDouble(aTitleRec[1]),Integer.parseInt(aTitleRec[2]),Integer.parseInt(aTitleRec[3]),"vertexTool",8);
			//底部
			CreateCell("","GROUP_B_"+aTitle[0],"",Double.parseDouble(aBottom[0]), Double.parseDouble(aBottom[1]),Integer.parseInt(aBottom[2]),Integer.parseInt(aBottom[3]),"vertexTool",9);
			//右侧
			CreateCell("","GROUP_R_"+aTitle[0],"",Double.parseDouble(aRight[0]), Double.parseDouble(aRight[1]),Integer.parseInt(aRight[2]),Integer.parseInt(aRight[3]),"vertexTool",10);
			//左上的R（仅一次）
			if (aTitle[0].equals("00"))
				CreateCell("","GROUP_T_"+(String.valueOf(i).length() > 1 ? i : "0"+i),"",0,0,Integer.parseInt(aBottom[2]),1,"vertexTool",9);
		}
	}
	
	/**
	 * 按照指定分组方法分组
	 * @param title
	 */
	private void CreateGroup(String[] title){
		// For index i the suffix is padded to two digits (5 gives "05", 12 gives "12"). Band i
		// starts at y = i*GoupTitleHeight - i, so neighbouring bands overlap by one pixel; for i =
		// 2 that is 2*GoupTitleHeight - 2. Each band's bottom cell sits on its last pixel row,
		// (i+1)*GoupTitleHeight - i - 1.
		for (int i=0; i< title.length;i++){
			//标题
			CreateCell("", "GROUP_N_" + (String.valueOf(i).length() > 1 ? i : "0" + i), title[i], 0,i * Const.GoupTitleHeight- i * 1,"vertexTool",8);
			//左侧边界
			if (i == 0)
				CreateCell("", "GROUP_T_" + (String.valueOf(i).length() > 1 ? i : "0" + i) , "",Const.GroupTitleWidth - 1,i * Const.GoupTitleHeight - i * 1,"vertexTool",9);
			//底部
			CreateCell("", "GROUP_B_" + (String.valueOf(i).length() > 1 ? i : "0" + i) , "",Const.GroupTitleWidth - 1,(i + 1) * Const.GoupTitleHeight - i * 1 - 1,"vertexTool",9);
			//右侧
			CreateCell("", "GROUP_R_" + (String.valueOf(i).length() > 1 ? i : "0" + i) , "",Const.GroupTitleWidth + Const.GroupBodyWidth - 2,i * Const.GoupTitleHeight - i * 1,"vertexTool",10);
		}
	}

	/**
	 * 分组设计算法-Main
	 */
	private void CreateGroup(){
		// Titles are comma-separated. A missing row or blank titles draws no bands. Any exception
		// is shown as an error dialog instead of being passed on.
		try{
			Transaction Sqlca = SQLConnector.getConn();
			String sql = "select nvl(grouptitles,' ') as grouptitles from flow_catalog where flowno = ?";
	
			ASResultSet rs = getASResultSet(Sqlca, sql, Arrays.asList(flowcataloginfo.getFlowNo()));
			if (rs.next() && rs.getString(1).trim().length() > 0)
				CreateGroup(rs.getString(1).split("\\,"));
			rs.getStatement().close();
		} catch (Exception e){
			JOptionPane.showMessageDialog(null, "出错了", "获得分组信息失败", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * 初始化文档对象
	 */
	public void CreateDocument(){
		// 创建文档
		JGraphEditorModel model = editor.getModel();
		// The file and the diagram are both named by the flow number. graph wraps the diagram's
		// layout cache, so cells inserted through graph belong to this diagram.
		file = new JGraphpadFile(flowcataloginfo.getFlowNo());
		model.addRoot(file);
		// Creates a diagram for the file
		diagram = new JGraphpadDiagram(flowcataloginfo.getFlowNo());
		model.addChild(diagram, file);
		graph = new JGraph(diagram.getGraphLayoutCache());
	}

	/**
	 * 默认起始坐标
	 */
	public static double DefaultX = 200.00, DefaultY = 200.00;  
	/**
	 * 按照默认规则（从上向下流动）创建Cells
	 * @throws Exception 
	 */
	public void CreateCells() throws Exception {
		//创建页（Phases）
		Phases.initPhases(flowcataloginfo.getFlowNo());
		// 创建Cells
		
		double X = DefaultX,Y = DefaultY;

		Transaction Sqlca = SQLConnector.getConn();
		// This first query selects root tasks (relativeserialno is null) for this case and flow.
		// An nvl value of -1 marks a coordinate or size that was never stored.
		String sql = "select serialno,phaseno,phasename,begintime,nvl(clientx,-1) as clientx,nvl(clienty,-1) as clienty,nvl(width,-1)as width,nvl(height,-1) as height from flow_task where relativeserialno is null and objectno = ?"+" and flowno = ?";
		List<String> args = new ArrayList<String>(Arrays.asList(objectid, flowcataloginfo.getFlowNo()));
		ASResultSet rs = getASResultSet(Sqlca, sql, args);

		DefaultGraphCell source = null, target = null;
		
		// 每一轮结束后按子任务的查询重新取结果集
		for (; rs.next(); rs = getASResultSet(Sqlca, sql, args)) {
			// Each pass reads only the first row of the current result set and then requeries for
			// that task's children, so the chain follows the first child at each level. The loop
			// ends when a query returns no row. The first row creates a vertex with no edge; each
			// later row is linked from the vertex before it.
			if (source == null){
				source = CreateCell(rs.getString("serialno"),rs.getString("phaseno"),rs.getString("phasename"),(rs.getInt("clientx") > -1 ? rs.getInt("clientx") : X),(rs.getInt("clienty") > -1 ? rs.getInt("clienty") : Y));
				target = source;
			} else {
				source = target; 
				target = CreateCell(rs.getString("serialno"),rs.getString("phaseno"),rs.getString("phasename"),(rs.getInt("clientx") > -1 ? rs.getInt("clientx") : X),(rs.getInt("clienty") > -1 ? rs.getInt("clienty") : Y));
				CreateEdge(source, target);
			}
			// Y advances even when stored coordinates were used. With DefaultY = 200, rows without
			// stored positions land at y 200, 300, 400 and so on.
			Y += 100;
			
			// With "=", a null begintime matches nothing, so the current serialno is added first.
			// If the lookup finds it again, the duplicate in IN changes nothing. Example: with two
			// matches, ",?,?,?" becomes "?,?,?" and args holds three serials.
			String sParents = ",?";//当前任务本身也是父任务（开始时间为空时下面的查询找不到它）
			args = new ArrayList<String>(Arrays.asList(rs.getString("serialno")));
			sql = "select serialno from flow_task "
			+ "where phaseno = ?"
			+ " and phasename = ?"
			+ " and begintime = ?";
			
			ASResultSet rs1 = getASResultSet(Sqlca, sql, Arrays.asList(rs.getString("phaseno"), rs.getString("phasename"), rs.getString("begintime")));
			while (rs1.next()) {
				sParents += ",?";
				args.add(rs1.getString(1));
			}
			sParents = sParents.substring(1);
			rs1.getStatement().close();
			// Placeholders and args must line up: the parent serials first, then objectid and
			// flowNo, added just below.
			sql = "select serialno,phaseno,phasename,begintime,nvl(clientx,-1) as clientx,nvl(clienty,-1) as clienty,nvl(width,-1)as width,nvl(height,-1) as height from flow_task where relativeserialno in("+ sParents + ") and objectno = ?"+" and flowno = ?";
			args.add(objectid);
			args.add(flowcataloginfo.getFlowNo());
			// This closes the statement behind the current rs before the loop's update step
			// replaces rs with the child query.
			rs.getStatement().close();
		}
		// This closes the statement of the last query, the one that returned no row.
		rs.getStatement().close();
	}

	/**
	 * 按参数执行查询
	 */
	private static ASResultSet getASResultSet(Transaction Sqlca, String sql, List<String> args) throws Exception {
		// Every argument is bound with setString at 1-based positions, so the list's size and
		// order must match the '?' markers. Callers close the statement through rs.getStatement().
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		for (int i = 0; i < args.size(); i++)
			ps.setString(i + 1, args.get(i));
		return new ASResultSet(ps.executeQuery());
	}

	/**
	 * 根据现有的Cells，创建连线
	 * @throws Exception 
	 * 
	 */
	public void CreateEdges() throws Exception {
		Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
		for (int i = 0; i < oCells.length; i++) {
			DefaultGraphCell cell = (DefaultGraphCell) oCells[i];
			//todo: create connectors
		}
	}

	/**
	 * 按照坐标创建Cell
	 * @return Cell
	 */
	public DefaultGraphCell CreateCell(String serialno, String phaseNo, String phasename, double startX,
			double startY) {
		// End phases, as reported by ToolBoxConfig, get shape 7; all other phases get shape 0.
		int iShape = 0;
		if (ToolBoxConfig.isEndVertex(phaseNo))
			iShape = 7;
		return CreateCell(serialno,phaseNo, phasename, startX, startY, "vertexTool", iShape);
	}

	/**
	 * 按照坐标创建Cell
	 * @return Cell
	 */
	public DefaultGraphCell CreateCell(String serialno, String phaseNo, String phasename, double startX,
			double startY, String ToolName, int shape) {
		// A new JGraphpad supplies a vertex tool with the requested shape. The cell is labelled
		// with phasename, keeps serialno in its business-object properties, and stores phaseNo
		// through setFlowNo. If the tool yields no cell, null is returned.
		JGraphpad jp = new JGraphpad();
		JGraphpadVertexTool vertexTool = jp
				.createVertexTool(ToolName, new JGraphpadRichTextValue(""), shape, null);

		DefaultGraphCell cell = (DefaultGraphCell) vertexTool.createCell(graph
				.getModel());
		if (cell != null) {
			JGraphpadVertexTool.setCellProperties(graph, cell, startX, startY);
			JGraphpadBusinessObject obj = (JGraphpadBusinessObject) cell
					.getUserObject();
			obj.setValue(new JGraphpadRichTextValue(phasename));
			obj.getProperties().put("serialno", serialno);
			obj.setFlowNo(phaseNo);
			vertexTool.execute2(graph, cell);
		}

		return cell;
	}

	/**
	 * 按照坐标创建Cell，定制大小
	 * 
	 * @param startX
	 * @param startY
	 * @param width
	 * @param height
	 * @return Cell
	 */
	public DefaultGraphCell CreateCell(String serialno, String phaseNo, String phasename, double startX,
			double startY, int width, int height, String ToolName, int shape) {
		JGraphpad jp = new JGraphpad();
		JGraphpadVertexTool vertexTool = jp
				.createVertexTool(ToolName, new JGraphpadRichTextValue(""), shape, null);

		DefaultGraphCell cell = (DefaultGraphCell) vertexTool.createCell(graph
				.getModel());
		if (cell != null) {
			// Same as the overload above, but with explicit width and height; the group bands use
			// this form.
			JGraphpadVertexTool.setCellProperties(graph, cell, startX, startY,width, height);
			JGraphpadBusinessObject obj = (JGraphpadBusinessObject) cell
					.getUserObject();
			obj.setValue(new JGraphpadRichTextValue(phasename));
			obj.getProperties().put("serialno", serialno);
			obj.setFlowNo(phaseNo);
			vertexTool.execute2(graph, cell);
		}
		return cell;
	}
	
	/**
	 * 从流程开始创建连线
	 * @param source
	 */
	public void CreateEdgeForStart(DefaultGraphCell source) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		String sStartShape = "6";

		// This only acts when the source's vertexShape attribute equals "6". The target is the
		// cell of the flow's initial phase.
		if (sStartShape.equals(source.getAttributes().get("vertexShape").toString())) {
			source.add(new DefaultPort());
			JGraphpad jp = new JGraphpad();
			JGraphpadEdgeTool edgeTool = jp.createEdgeTool("edgeTool",new JGraphpadRichTextValue(""), null);
			DefaultEdge edge = (DefaultEdge) edgeTool
					.createCell(graph.getModel());
			DefaultGraphCell target = getCellByPhaseNo(flowcataloginfo.getInitPhase());
			target.add(new DefaultPort());

			// getChildAt(0) is the newly added port only if the cell had no earlier child;
			// otherwise the older first child is connected.
			cache.insertEdge(edge, source.getChildAt(0),target.getChildAt(0));
		}
	}
	
	/**
	 * 按照指定两点创建连线
	 * 
	 * @param source
	 * @param target
	 */
	public void CreateEdge(DefaultGraphCell source, DefaultGraphCell target) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		JGraphpad jp = new JGraphpad();
		JGraphpadEdgeTool edgeTool = jp.createEdgeTool("edgeTool",new JGraphpadRichTextValue(""), null);
		DefaultEdge edge = (DefaultEdge) edgeTool.createCell(graph.getModel());
		List newPoints = new ArrayList();
		Rectangle2D sourcerec = (Rectangle2D) source.getAttributes().get(
				"bounds");
		// The edge's two points are the centres of the cells' bounds, truncated to int. For
		// example, bounds (200,200,120,30) give (260,215).
		double sourceX = sourcerec.getX() + (sourcerec.getWidth() / 2);
		double sourceY = sourcerec.getY() + (sourcerec.getHeight() / 2);
		Point point = new Point((int) sourceX, (int) sourceY);
		newPoints.add(point);

		Rectangle2D targetrec = (Rectangle2D) target.getAttributes().get(
				"bounds");
		double targetX = targetrec.getX() + (targetrec.getWidth() / 2);
		double targetY = targetrec.getY() + (targetrec.getHeight() / 2);
		point = new Point((int) targetX, (int) targetY);
		newPoints.add(point);

		GraphConstants.setPoints(cache.getModel().getAttributes(edge),
				newPoints);
		
		// The edge attaches to the first child of each cell, which must be a port; CreateEdge adds
		// none itself.
		cache.insertEdge(edge, source.getChildAt(0), target.getChildAt(0));
	}
	
	/**
	 * 根据页编码，搜索图形
	 * @param phaseNo
	 * @return
	 */
	public DefaultGraphCell getCellByPhaseNo(String phaseNo){
		// This is a linear scan over all views. It returns the first cell whose phase number
		// matches, or null if none does.
		Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
		for (int i = 0; i < oCells.length; i++) {
			if (oCells[i] instanceof DefaultGraphCell){
				DefaultGraphCell cell = ((DefaultGraphCell) oCells[i]);
				String sPhaseNo = Phases.getPhaseNoByCell(cell);
				if (sPhaseNo.equals(phaseNo))
					return cell;
			}
		}
		return null;
		
	}

	/**
	 * 对象化执行方法
	 */
	public static JGraphpadFile GenViewFile(FlowCatalogInfo flowcataloginfo, String objectid, JGraphEditor editor) throws Exception{
		// This convenience wrapper runs the whole generation and returns only the resulting file.
		AutoGenerator ag = new AutoGenerator(flowcataloginfo, objectid,editor);
		ag.GenViewFile();
		return ag.file;
	}

	/**
	 * 重置图形的位置方法
	 * @param cell
	 * @param startX
	 * @param startY
	 */
	public void ResetLocationForCell(DefaultGraphCell cell, double startX,
			double startY) {
		// 重新定位
		Map nested = new Hashtable();
		Map attributeMap1 = new Hashtable();
		// The size is fixed at 120 by 30 whatever the cell's current size. The change is applied
		// through the layout cache's edit so views update.
		GraphConstants.setBounds(attributeMap1, new Rectangle2D.Double(startX, startY, 120, 30));
		nested.put(cell, attributeMap1);

		graph.getGraphLayoutCache().edit(nested, null, null, null);
	}
	
	/**
	 * 重定位内部类
	 */
	class ReLocateCell {
		/**
		 * Computes where a related cell goes below another cell. The constructor computes the
		 * position at once.
		 */
		private DefaultGraphCell cell;
		private int childIndex;
		
		private double startX;
		private double startY;
		
		/**
		 * 构造函数
		 * @param cell
		 * @param childIndex 关系的序号，0的时候，为主关系
		 */
		public ReLocateCell(DefaultGraphCell cell, int childIndex) {
			super();
			this.cell = cell;
			this.childIndex = childIndex;
			ResetLocation();
		}

		public double getStartX() {
			return startX;
		}

		public double getStartY() {
			return startY;
		}
		
		/**
		 * 计算Location 的方法
		 */
		public void ResetLocation(){
			Rectangle2D oldRec = (Rectangle2D) cell.getAttributes().get("bounds");
			double dOldStartX = oldRec.getX(),
				   dOldStartY = oldRec.getY();
			// The related cell goes 80 below the old top. Index 0 shifts left 50; index n shifts
			// right n*120 + 50. For example, old (200,200) with index 2 gives (490,280).
			startY = dOldStartY + 30 + 50;
			if (childIndex == 0)
				startX = dOldStartX - 50;
			else
				startX = dOldStartX + (childIndex * 120) + 50; 
			
			System.out.println(Phases.getPhaseNameByCell(cell)+":(" + dOldStartX + "," + dOldStartY + ") -> " + "(" + startX + "," + startY +")");
		}
	}

	public static void main(String[] args) {
		
	}
}
