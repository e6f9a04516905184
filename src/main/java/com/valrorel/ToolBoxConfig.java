/*
 * Static helpers for a JGraph-based flow diagram: they find vertices, views and edges by the phase
 * number that `Phases.getPhaseNoByCell` reads from a cell, classify cells by their "vertexShape"
 * attribute, and resize or gather cells when a group is moved. Static fields are shared with other
 * classes. `OldSourceCell` and `OldTargetCell` hold an edge's ends from before an edit and are
 * read by `UpdatePostScriptForChangeLink`. `getNeedMoveCellY` and `getNeedMoveCellX` record the
 * moved cell in `MovingGroup` and set `MoveType`. `ResetHeightForGroup` does nothing unless
 * `MovingGroup` has already been set this way.
 */
package com.valrorel;

import com.jgraph.JGraphEditor;
import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.editor.JGraphEditorResources;
import com.jgraph.editor.JGraphEditorTool;
import com.jgraph.editor.factory.JGraphEditorToolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.VertexView;

public class ToolBoxConfig {
	public static JGraphEditorToolbox toolbox;
	public static JGraphEditorTool tool;

	public static DefaultGraphCell OldTargetCell = null;// 连线修改前的目标节点

	public static DefaultGraphCell OldSourceCell = null;// 连线修改前的源节点

	/**
	 * Set by `getEdgeForVirtual` to the cell at the target end of the edge it returns; nothing
	 * here clears it.
	 */
	public static DefaultGraphCell tmpVirtualCell = null;

	public static String MoveType = "All";// 移动的类别,Y表示向下移动，X表示向右移动，ALL表示都需要移动

	/**
	 * The cell last passed to `getNeedMoveCellY` or `getNeedMoveCellX`; `ResetHeightForGroup`
	 * takes the group id from its phase number.
	 */
	public static DefaultGraphCell MovingGroup;

	public static Object tmpObj = null;

	public static HashMap<JGraphEditor, JGraphEditorFile> fileForOut = new HashMap<JGraphEditor, JGraphEditorFile>();

	/**
	 * A null file is ignored, and any exception from `setNew` is swallowed, so callers never see a
	 * failure.
	 */
	public static void setSaveEnabled(JGraphEditorFile file) {
		if (file == null)
			return;

		try {
			file.setNew(true);
		} catch (Exception e) {

		}
	}

	/**
	 * The cursor is changed on the dialog, not on the component: moving over the component shows
	 * the text cursor, and leaving it restores the default.
	 */
	public static void setCursorForText(final Component component, final JDialog dialog) {
		component.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseExited(java.awt.event.MouseEvent mouseEvent) {
				dialog.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
		});
		component.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent mouseEvent) {
				dialog.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
			}
		});
	}

	/**
	 * Delegates to the cache overload; `PhaseNo` must be non-null because `equals` is called on
	 * it.
	 */
	public static DefaultGraphCell getCell(JGraph graph, String PhaseNo) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		return getCell(cache, PhaseNo);
	}

	/**
	 * Linear scan that skips edges and ports and returns the first vertex whose phase number
	 * equals `PhaseNo`, or null if none does; with duplicate numbers, the first view in cache
	 * order wins.
	 */
	public static DefaultGraphCell getCell(GraphLayoutCache cache, String PhaseNo) {
		Object[] oCells = cache.getCells(cache.getAllViews());
		for (int i = 0; i < oCells.length; i++) {
			if (oCells[i] instanceof DefaultEdge) {
				continue;
			}
			if (oCells[i] instanceof DefaultPort) {
				continue;
			}
			DefaultGraphCell cell = (DefaultGraphCell) oCells[i];
			if (PhaseNo.equals(Phases.getPhaseNoByCell(cell))) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Unlike `getCell`, edges and ports are not skipped, so the matching view must be a vertex
	 * view for the cast to succeed. The cell's attributes are copied onto the view before it is
	 * returned so the view reflects the model.
	 */
	public static VertexView getVertexView(JGraph graph, String PhaseNo) {
		CellView[] cellViews = graph.getGraphLayoutCache().getAllViews();
		for (int i = 0; i < cellViews.length; i++) {
			DefaultGraphCell cell = (DefaultGraphCell) cellViews[i].getCell();
			if (PhaseNo.equals(Phases.getPhaseNoByCell(cell))) {
				VertexView vv = (VertexView) cellViews[i];
				vv.setAttributes(cell.getAttributes());
				return vv;
			}
		}
		return null;
	}

	/**
	 * Collects the view of every cell whose type string is "9", syncing each view's attributes
	 * from its cell; returns an empty list when there is none.
	 */
	public static ArrayList<VertexView> getBottomViews(JGraph graph) {
		CellView[] cellViews = graph.getGraphLayoutCache().getAllViews();
		ArrayList<VertexView> al = new ArrayList<VertexView>();
		for (int i = 0; i < cellViews.length; i++) {
			DefaultGraphCell cell = (DefaultGraphCell) cellViews[i].getCell();
			if (getCellType(cell).equals("9")) {
				VertexView vv = (VertexView) cellViews[i];
				vv.setAttributes(cell.getAttributes());
				al.add(vv);
			}
		}
		return al;
	}

	/**
	 * Returns the first edge running from `source` to `target`, comparing the parents of its
	 * ports, so direction matters. Edges with an unconnected end are skipped, and any exception is
	 * printed and yields null.
	 */
	public static DefaultEdge getEdge(GraphLayoutCache cache, DefaultGraphCell source, DefaultGraphCell target) {
		try {
			if (source == null) {
				return null;
			}
			if (target == null) {
				return null;
			}
			Object[] oCells = cache.getCells(cache.getAllViews());
			for (int i = 0; i < oCells.length; i++) {
				if (oCells[i] instanceof DefaultEdge) {
					DefaultEdge de = (DefaultEdge) oCells[i];
					DefaultPort dpSource = (DefaultPort) de.getSource();
					DefaultPort dpTarget = (DefaultPort) de.getTarget();
					if (dpSource == null) {
						continue;
					}
					if (dpTarget == null) {
						continue;
					}
					if (source.equals((DefaultGraphCell) dpSource.getParent()) && target.equals((DefaultGraphCell) dpTarget.getParent())) {
						return de;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("ToolBoxConfig.getEdge()方法出错");
			return null;
		}
		return null;
	}

	public static DefaultEdge getEdge(JGraph graph, DefaultGraphCell source, DefaultGraphCell target) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		return getEdge(cache, source, target);
	}

	/**
	 * The source is matched by identity, but the target is matched by phase number: the edge's
	 * target number with its first character removed must equal `target`'s number. For example, an
	 * edge ending at "A12" matches a `target` numbered "12". The cell actually found is left in
	 * `tmpVirtualCell`.
	 */
	public static DefaultEdge getEdgeForVirtual(JGraph graph, DefaultGraphCell source, DefaultGraphCell target) {
		try {
			if (source == null) {
				return null;
			}
			if (target == null) {
				return null;
			}

			Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
			for (int i = 0; i < oCells.length; i++) {
				if (oCells[i] instanceof DefaultEdge) {
					DefaultEdge de = (DefaultEdge) oCells[i];
					DefaultPort dpSource = (DefaultPort) de.getSource();
					DefaultPort dpTarget = (DefaultPort) de.getTarget();
					if (dpSource == null) {
						continue;
					}
					if (dpTarget == null) {
						continue;
					}
					if (source.equals((DefaultGraphCell) dpSource.getParent()) && Phases.getPhaseNoByCell(target).equals(Phases.getPhaseNoByCell((DefaultGraphCell) dpTarget.getParent()).substring(1))) {
						tmpVirtualCell = (DefaultGraphCell) dpTarget.getParent();
						return de;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("ToolBoxConfig.getEdge()方法出错");
			return null;
		}
		return null;
	}

	/**
	 * Ports give "port" and edges "edge"; any other cell gives its "vertexShape" attribute as a
	 * string. A missing attribute makes `toString` throw, which is caught and returns "".
	 */
	public static String getCellType(Object cell) {
		if (cell instanceof DefaultPort) {
			return "port";
		} else if (cell instanceof DefaultEdge) {
			return "edge";
		} else {
			DefaultGraphCell tmpCell = (DefaultGraphCell) cell;
			String sResult = "";
			try {
				sResult = tmpCell.getAttributes().get("vertexShape").toString();
				if (tmpCell.getAttributes() != null) {
					return sResult;
				} else {
					return "none";
				}
			} catch (Exception e) {
				return "";

			}
		}

	}

	/**
	 * Casts to `DefaultGraphCell`, so any other object throws `ClassCastException`.
	 */
	public static boolean isSubFlow(Object cell) {
		String sValue = Phases.getPhaseNoByCell((DefaultGraphCell) cell);
		return isSubFlow(sValue);
	}

	/**
	 * True only when the value contains "." and none of "#", "(" or ")": "1.2" is true, while
	 * "1.2#" and "12" are false; null and "" are false.
	 */
	public static boolean isSubFlow(String value) {
		if (value == null || value.equals("")) {
			return false;
		}
		if (value.indexOf(".") > -1 && value.indexOf("#") <= -1 && value.indexOf("(") <= -1 && value.indexOf(")") <= -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the value with each trimmed entry of the comma-separated "endvertex" resource,
	 * exactly and case-sensitively; with "A, B" configured, "B" matches and "b" does not. A
	 * missing or empty resource makes everything false.
	 */
	public static boolean isEndVertex(String str) {

		if (str == null || str.equals("")) {
			return false;
		}
		String sTmpEnd = JGraphEditorResources.getString("endvertex");
		if (sTmpEnd == null || sTmpEnd.length() <= 0) {
			return false;
		}

		String[] arr = sTmpEnd.split("\\,");
		for (int i = 0; i < arr.length; i++) {
			if (str.equals(arr[i].trim()))
				return true;
		}
		return false;
	}

	/**
	 * True only for a `DefaultGraphCell` whose type string is "9".
	 */
	public static boolean isGroupCell(CellView cellview) {
		if (cellview.getCell() instanceof DefaultGraphCell) {
			DefaultGraphCell cell = (DefaultGraphCell) cellview.getCell();
			if (getCellType(cell).equals("9"))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Every coordinate is truncated to an int: a height of 40.7 plus a dy of 5.6 gives (int) 46.3
	 * = 46. The view's attributes are then written back to the cell and the cache is updated so
	 * model and view agree.
	 */
	private static void ChangeBoundHeight(JGraph graph, VertexView view, double dy) {
		Rectangle2D oldBounds = view.getBounds();
		Rectangle2D newBounds = new Rectangle2D.Double((int) oldBounds.getX(), (int) oldBounds.getY(), (int) oldBounds.getWidth(), (int) (oldBounds.getHeight() + dy));
		view.setBounds(newBounds);
		((DefaultGraphCell) view.getCell()).setAttributes(view.getAllAttributes());
		graph.getGraphLayoutCache().update(view);
	}

	/**
	 * Same as `ChangeBoundHeight` but on the width, with the same int truncation of every
	 * coordinate.
	 */
	private static void ChangeBoundWidth(JGraph graph, VertexView view, double dx) {
		Rectangle2D oldBounds = view.getBounds();
		Rectangle2D newBounds = new Rectangle2D.Double((int) oldBounds.getX(), (int) oldBounds.getY(), (int) (oldBounds.getWidth() + dx), (int) oldBounds.getHeight());
		view.setBounds(newBounds);
		((DefaultGraphCell) view.getCell()).setAttributes(view.getAllAttributes());
		graph.getGraphLayoutCache().update(view);
	}

	/**
	 * Characters 8–9 of `MovingGroup`'s phase number are the group id; for "ABCDEFGH07", the views
	 * "GROUP_N_07" and "GROUP_R_07" both grow by dy. A number shorter than 10 characters shows an
	 * error dialog and leaves `sId` as the whole phase number.
	 */
	public static void ResetHeightForGroup(JGraph graph, double dy) {
		String sId = "";
		if (MovingGroup != null) {
			sId = Phases.getPhaseNoByCell(MovingGroup);
			try {
				sId = sId.substring(8, 10);
			} catch (Exception e) {
				javax.swing.JOptionPane.showMessageDialog(null, "分析组规则出错：ToolBoxConfig.ResetHeightForGroup()");
			}
			VertexView viewTitle = getVertexView(graph, "GROUP_N_" + sId);
			ChangeBoundHeight(graph, viewTitle, dy);
			VertexView viewRight = getVertexView(graph, "GROUP_R_" + sId);
			ChangeBoundHeight(graph, viewRight, dy);
		}

	}

	/**
	 * Widens every type "9" view by the same dx.
	 */
	public static void ResetWidthForGroup(JGraph graph, double dx) {
		ArrayList<VertexView> al = getBottomViews(graph);
		for (int i = 0; i < al.size(); i++) {
			ChangeBoundWidth(graph, al.get(i), dx);
		}
	}

	/**
	 * Gathers the visible vertices that must move down along with `cell`, adding each one's
	 * children too, then records `cell` in `MovingGroup` and sets `MoveType` to "Y". A child can
	 * appear twice if it also matches on its own.
	 */
	public static Object[] getNeedMoveCellY(JGraph graph, DefaultGraphCell cell) {
		GraphLayoutCache graphLayoutCache = graph.getGraphLayoutCache();
		Object[] Cells = graphLayoutCache.getVisibleCells(graphLayoutCache.getCells(graphLayoutCache.getAllViews()));
		ArrayList tmpCells = new ArrayList();

		Rectangle2D rec = (Rectangle2D) cell.getAttributes().get("bounds");
		for (int i = 0; i < Cells.length; i++) {
			if (Cells[i] instanceof DefaultPort || Cells[i] instanceof DefaultEdge) {
				continue;
			}
			DefaultGraphCell curCell = (DefaultGraphCell) Cells[i];

			Rectangle2D currec = (Rectangle2D) curCell.getAttributes().get("bounds");
			// Every type "8" vertex whose two-digit group number (characters 8–9) is greater than
			// `cell`'s is moved whatever its position; both phase numbers must have digits there,
			// or `parseInt`/`substring` throws.
			if (getCellType(curCell).equals("8") && Integer.parseInt(Phases.getPhaseNoByCell(curCell).substring(8, 10)) > Integer.parseInt(Phases.getPhaseNoByCell(cell).substring(8, 10))) {// 组号大于当前组的组连同子节点一起移动
				tmpCells.add(curCell);
				for (int j = 0; j < curCell.getChildCount(); j++) {
					tmpCells.add(curCell.getChildAt(j));
				}
				continue;
			}
			// The 2-unit tolerance catches vertices level with `cell`: with `cell` at y = 100, a
			// vertex at y = 98.5 is included but one at 97 is not.
			if (currec.getY() >= rec.getY() - 2) {
				tmpCells.add(curCell);
				for (int j = 0; j < curCell.getChildCount(); j++) {
					tmpCells.add(curCell.getChildAt(j));
				}
			}
		}
		MovingGroup = cell;
		MoveType = "Y";
		return tmpCells.toArray();
	}

	/**
	 * Position plays no part here: every visible type "10" vertex and its children are collected,
	 * then `MovingGroup` and `MoveType` ("X") are recorded.
	 */
	public static Object[] getNeedMoveCellX(JGraph graph, DefaultGraphCell cell) {
		GraphLayoutCache graphLayoutCache = graph.getGraphLayoutCache();
		Object[] Cells = graphLayoutCache.getVisibleCells(graphLayoutCache.getCells(graphLayoutCache.getAllViews()));
		ArrayList tmpCells = new ArrayList();

		Rectangle2D rec = (Rectangle2D) cell.getAttributes().get("bounds");
		for (int i = 0; i < Cells.length; i++) {
			if (Cells[i] instanceof DefaultPort || Cells[i] instanceof DefaultEdge) {
				continue;
			}
			if (getCellType(Cells[i]).equals("10")) {
				DefaultGraphCell curCell = (DefaultGraphCell) Cells[i];
				tmpCells.add(curCell);
				for (int j = 0; j < curCell.getChildCount(); j++) {
					tmpCells.add(curCell.getChildAt(j));
				}
			}
		}
		MovingGroup = cell;
		MoveType = "X";
		return tmpCells.toArray();
	}

	/**
	 * Builds an edge with a technical arrowhead whose two control points are the centres of the
	 * source and target bounds; bounds (10, 20, 40, 30) give the point (30, 35).
	 */
	public static DefaultEdge CreateCell(GraphLayoutCache cache, DefaultGraphCell source, DefaultGraphCell target) {
		DefaultEdge edge = new DefaultEdge();
		GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_TECHNICAL);

		List newPoints = new ArrayList();
		Rectangle2D sourcerec = (Rectangle2D) source.getAttributes().get("bounds");
		double sourceX = sourcerec.getX() + sourcerec.getWidth() / 2;
		double sourceY = sourcerec.getY() + sourcerec.getHeight() / 2;
		Point point = new Point((int) sourceX, (int) sourceY);
		newPoints.add(point);

		Rectangle2D targetrec = (Rectangle2D) target.getAttributes().get("bounds");
		double targetX = targetrec.getX() + targetrec.getWidth() / 2;
		double targetY = targetrec.getY() + targetrec.getHeight() / 2;
		point = new Point((int) targetX, (int) targetY);
		newPoints.add(point);
		GraphConstants.setPoints(cache.getModel().getAttributes(edge), newPoints);

		// Connects to the last child of each end, which for cells from `createCountVertex` is the
		// port added last; each cell needs at least one child.
		cache.insertEdge(edge, source.getChildAt(source.getChildCount() - 1), target.getChildAt(target.getChildCount() - 1));
		return edge;

	}

	/**
	 * Makes a fixed 20×20 yellow vertex, storing `index` under the "节点编号" attribute.
	 */
	public static DefaultGraphCell createCountVertex(String name, double x, double y, int index) {

		double w = 20;
		double h = 20;
		Color bg = Color.yellow;

		// Create vertex with the given name
		DefaultGraphCell cell = new DefaultGraphCell(name);
		cell.getAttributes().put("节点编号", index);
		// Places cells side by side from `index` 1: index 1 gives x + 10 and index 3 gives x + 50.
		x = x + w * (index - 1) + 10;
		// Set bounds
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(x, y, w, h));
		// Set gradient color
		if (bg != null) {
			GraphConstants.setGradientColor(cell.getAttributes(), bg);
			// Set opaque
			GraphConstants.setOpaque(cell.getAttributes(), true);
		}
		
		// Auto-size is turned off so the fixed bounds are kept; `addPort` supplies the child that
		// `CreateCell` connects to.
		GraphConstants.setAutoSize(cell.getAttributes(), false);
		cell.addPort();

		return cell;
	}

	public static void paint(Graphics g, JGraph graph) {
		// Only a double-buffered graph is painted, by copying its offscreen image at the origin;
		// otherwise nothing is drawn.
		if (graph.isDoubleBuffered()) { // Double Buffered Drawing
			g.drawImage(graph.getOffscreen(), 0, 0, graph);
		}

	}
}
