/*
 * Lists a graph's phase cells as one flat level under a root node and selects and scrolls to the
 * matching cell when a row is picked. setCurrentGraph rebuilds the cells list and a new tree
 * together, and tree row i+1 maps to cells.get(i). That mapping holds only while both come from
 * the same call. Right-clicking a selected row opens a popup whose single item has an empty
 * action.
 */
package com.valrorel;

import com.basic.StringMatch;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class NodeTree extends JScrollPane  {

	/**
	 * Kept in the same order as the tree rows below the root.
	 */
	private ArrayList<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
	private ArrayList<DefaultEdge> edges = new ArrayList<DefaultEdge>();
	private JGraph curGraph;
	/**
	 * Checks both press and release because the popup trigger comes on different events on
	 * different platforms; the menu shows only when a row is selected.
	 */
	private void addPopup(Component component, final JPopupMenu popup) {
	JTree tree = (JTree) component;
	component.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showMenu(e);
			}
		}
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showMenu(e);
			}
		}
		private void showMenu(MouseEvent e) {
			if (tree.getSelectionCount() > 0) {
			popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	});
	}
	//初始化图类型例表
	private void ResetCells(JGraph graph){
		edges.clear();
		cells.clear();
		// Gets the model cells behind every view in the layout cache.
		Object[] oCells = graph.getGraphLayoutCache().getCells(graph.getGraphLayoutCache().getAllViews());
		for (int i=0;i<oCells.length;i++){
			// Edges are collected apart, ports are skipped, and other cells are kept only if their
			// ToolBoxConfig type is one of the listed codes.
			if (oCells[i] instanceof org.jgraph.graph.DefaultEdge)
				edges.add((DefaultEdge)oCells[i]);
			else if (!(oCells[i] instanceof org.jgraph.graph.DefaultPort)){
				String[] arr={"0","1","3","4","7"};if (StringMatch.isStrInArr(arr,ToolBoxConfig.getCellType(oCells[i])))
				cells.add((DefaultGraphCell)oCells[i]);
			}
		}
	}
	public void setCurrentGraph(JGraph graph){
		// A null graph leaves the previous graph and tree in place.
		if (graph==null) return;
		curGraph = graph;
		ResetCells(graph);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("所有阶段");
		for (int i=0;i<cells.size();i++){
			DefaultMutableTreeNode eCell = new DefaultMutableTreeNode(Phases.getPhaseNameByCell(cells.get(i)));
			root.add(eCell);
		}
	    final JTree tree = new JTree(root);
	    tree.addTreeSelectionListener(new TreeSelectionListener() {
	        public void valueChanged(TreeSelectionEvent event) {
	          // Row 0 is the root, so row 3 maps to cells.get(2); selecting the root gives -1 and
	          // is ignored.
	          int iSelectedIndex = tree.getRowForPath(event.getPath())-1;
	          if (iSelectedIndex>=0){
	        	  curGraph.setSelectionCell(cells.get(iSelectedIndex));
	        	  curGraph.scrollCellToVisible(cells.get(iSelectedIndex));
	          }
	        }
	      });
	    JPopupMenu menu = new JPopupMenu("reset");
	    JMenuItem cellproperties = new JMenuItem("查看");
	    cellproperties.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent evt){
	    	}
	    });
	    menu.add(cellproperties);
	    addPopup(tree,menu);
	    // Replaces any tree from an earlier call.
	    this.setViewportView(tree);
	}
}
