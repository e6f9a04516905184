/*
 * Launches a desktop flow viewer on a JGraphpad editor. With first argument "object" it asks for a
 * business object and flow. Otherwise it shows the modal flow catalog dialog, which is handed the
 * editor. A listener on the editor's model opens each inserted diagram in its own window, beside a
 * node tree. Graphs there are read-only, and double-clicking a cell opens a property dialog chosen
 * by the cell's type, with the file name used as the flow number.
 */
package test;

import com.valrorel.FlowCondition;
import com.valrorel.FlowObjectSelectDialog;
import com.valrorel.FormFlowCataLog;
import com.valrorel.FormSpecialPhaseProperties;
import com.valrorel.FormStartPhaseProperties;
import com.valrorel.NodeTree;
import com.valrorel.ShowFlowProperties;
import com.valrorel.ToolBoxConfig;
import com.velvora.workflow.graph.FlowGraphService;
import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.JGraphpadDiagram;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

/**
 * 流程设计器：选择流程（参数object时选择业务对象），在窗口中显示编辑器打开的流程图
 */
public class FormFLowInfo {

    public static void main(String[] args) {
        final JGraphEditor editor = new JGraphpad().createEditor(new Hashtable());
        // The listener must be attached before any dialog runs, since diagrams reach the viewer
        // only as insertion events on this model.
        editor.getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesInserted(final TreeModelEvent e) {
                // 流程图生成完成后再显示
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Object[] children = e.getChildren();
                        for (int i = 0; i < children.length; i++) {
                            // Only JGraphpadDiagram children open a window; the event's tree path
                            // ends at the owning file node.
                            if (children[i] instanceof JGraphpadDiagram)
                                showDiagram(editor, (JGraphEditorFile) e.getTreePath().getLastPathComponent(), (JGraphpadDiagram) children[i]);
                        }
                    }
                });
            }
            public void treeNodesChanged(TreeModelEvent e) {
            }
            public void treeNodesRemoved(TreeModelEvent e) {
            }
            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
        // In object mode the selection dialog is scheduled on the event thread and main returns
        // without showing the catalog.
        if (args.length > 0 && args[0].equals("object")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    openObject(editor);
                }
            });
            return;
        }
        FormFlowCataLog f = new FormFlowCataLog();
        // The catalog needs the editor assigned before it is shown, because the dialog is modal
        // and setVisible blocks main until it closes.
        f.editor = editor;
        f.setModal(true);
        f.setVisible(true);
        f.dispose();
    }

    /**
     * 选择业务对象和流程，打开该对象的流程图
     */
    static void openObject(JGraphEditor editor) {
        FlowObjectSelectDialog d = FlowObjectSelectDialog.getInstance();
        d.dispose();
        // The selection is read after dispose; an empty object number means nothing was chosen, so
        // no graph is opened.
        if (d.getObjectNo().equals(""))
            return;
        try {
            new FlowGraphService(null).openFlowGraph(d.getObjectNo(), d.getFlowNo(), editor);
        } catch (Exception e) {
            // A failure while opening the graph is only printed, so the viewer stays up with no
            // new window.
            e.printStackTrace();
        }
    }

    /**
     * 显示流程图和阶段树，双击图元打开其属性窗口（流程编号即文件名）
     */
    static void showDiagram(JGraphEditor editor, final JGraphEditorFile file, JGraphpadDiagram diagram) {
        JGraphEditorDiagramPane diagramPane = editor.getFactory().createDiagramPane(diagram);
        final JGraph graph = diagramPane.getGraph();
        // The file node's string form serves as the flow number, the frame title and the key
        // passed to every property dialog.
        final String flowNo = file.toString();
        graph.setEditable(false);// 双击打开属性窗口，不在图上编辑
        graph.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
                // Only a double click that lands on a cell opens properties; clicks on empty space
                // find null and do nothing.
                if (e.getClickCount() == 2 && cell != null)
                    showProperties(flowNo, cell, graph, file);
            }
        });
        NodeTree nodeTree = new NodeTree();
        nodeTree.setCurrentGraph(graph);
        JFrame frame = new JFrame(flowNo);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, nodeTree, diagramPane);
        // A 160-pixel divider keeps the node tree as a narrow left column in the 1000 by 700
        // frame.
        splitPane.setDividerLocation(160);
        frame.getContentPane().add(splitPane);
        frame.setSize(1000, 700);
        JGraphpad.center(frame);
        frame.setVisible(true);
    }

    static void showProperties(String flowNo, Object cell, JGraph graph, JGraphEditorFile file) {
        // Dispatches on the type string from ToolBoxConfig: edges open the condition dialog, type
        // 6, types 3 or 4, and types 0, 1 or 7 each open their own property window, and any other
        // type does nothing.
        String sType = ToolBoxConfig.getCellType(cell);
        if (sType.equals("edge"))
            FlowCondition.getInstance(flowNo, (DefaultEdge) cell, graph, file);
        else if (sType.equals("6"))
            new FormStartPhaseProperties(flowNo, (DefaultGraphCell) cell, graph, file).setVisible(true);
        else if (sType.equals("3") || sType.equals("4"))
            new FormSpecialPhaseProperties(flowNo, (DefaultGraphCell) cell, graph, file).setVisible(true);
        else if (sType.equals("0") || sType.equals("1") || sType.equals("7"))
            ShowFlowProperties.getInstance(flowNo, (DefaultGraphCell) cell, graph, file).setVisible(true);
    }
}
