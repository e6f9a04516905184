/*
 * A Swing dialog edits one phase of a flow that is tied to a single graph cell. It has three tabs:
 * a basic tab for phase number, name and description, an action tab for three scripts, and a link
 * tab with two TableStep tables of predecessor and successor phases. The constructor builds a
 * fixed-position layout, then calls InitValue to load the Phase found by flow number and the
 * cell's phase number. Each tab saves on its own: SaveBase and SaveAction update the Phase record
 * in Phases, and Save commits both tables through SaveStep, which adds or updates PostScript
 * children, creates or removes graph edges and relabels cells. Every save path reads the shared
 * phaseno field, and SaveBase changes it from the number field, so saving the basic tab changes
 * which phase the other tabs write to.
 */
package com.valrorel;

import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.pad.graph.JGraphpadBusinessObject;
import com.jgraph.pad.graph.JGraphpadRichTextValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

public class ShowFlowProperties extends JDialog {
    private JTable tableNextStep;
    private JTable tablePreStep;
    private JTextField txtPhaseNO;
    private JTextArea taInitScript;
    private JTextArea taActionScript;
    private JTextArea taPreScript;
    private JTextField textPhaseName;
    private JLabel labPhaseName;
    private JLabel labFlowNoT;
    private JTextArea taPhaseDes;
    public JLabel labPhaseNoInfo;
    public JLabel labPhaseNameInfo;
    private JGraphEditorFile file;
    private JGraph graph;
    private TableStep tsPre, tsNext;
    /**
     * Dialogs keyed by flow number, filled by getInstance. A later dialog for the same flow
     * replaces the earlier entry.
     */
    public static HashMap<String, ShowFlowProperties> Instances = new HashMap<String, ShowFlowProperties>();
    /**
     * Phase number this dialog writes to. It starts as the cell's number and is replaced by the
     * trimmed number field on every SaveBase call, including calls that fail validation.
     */
    private String phaseno = "";
    /**
     * Flow number given to getInstance; every Phases lookup in this dialog is scoped by it.
     */
    private String flowno = "";


    /**
     * Create the dialog
     */
    private ShowFlowProperties(String FlowNo, DefaultGraphCell Cell, JGraph graph, JGraphEditorFile file) {
        super();
        // Closing the window disposes the dialog, the same as each 离开 (leave) button below.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.file = file;
        this.graph = graph;
        this.curcell = Cell;
        setBounds(0, 0, 500, 418);
        setResizable(false);
        setTitle("流程属性设置");
        // Read after curcell is assigned; InitValue later uses this number with FlowNo to find the
        // Phase to show.
        phaseno = Phases.getPhaseNoByCell(curcell);
        flowno = FlowNo;
        // With a null layout, every component below is placed by absolute setBounds coordinates,
        // so moving one means checking its neighbours by hand.
        getContentPane().setLayout(null);

        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setBounds(0, 0, 494, 386);
        getContentPane().add(tabbedPane);

        final JPanel panel = new JPanel();
        panel.setLayout(null);
        tabbedPane.addTab("基本信息", null, panel, null);

        labFlowNoT = new JLabel();
        labFlowNoT.setFont(new Font("SimSun", Font.PLAIN, 12));
        labFlowNoT.setText("阶段编号：");
        labFlowNoT.setBounds(10, 10, 60, 18);
        panel.add(labFlowNoT);

        labPhaseName = new JLabel();
        labPhaseName.setFont(new Font("宋体", Font.PLAIN, 12));
        labPhaseName.setText("阶段名：");
        labPhaseName.setBounds(10, 45, 66, 18);
        panel.add(labPhaseName);

        textPhaseName = new JTextField();
        // Entering the name field clears any red error text SaveBase wrote. labPhaseNameInfo is
        // created further down, but it exists before any focus event can fire.
        textPhaseName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                labPhaseNameInfo.setText("");
            }
        });
        textPhaseName.setBounds(85, 40, 349, 22);
        panel.add(textPhaseName);

        // labPhaseDes, btnBase, labPreScript, labActionScript and btnSaveAction are built by field
        // initializers, which run before this constructor body, so they already exist here.
        labPhaseDes.setText("阶段描述：");
        labPhaseDes.setFont(new Font("宋体", Font.PLAIN, 12));
        labPhaseDes.setBounds(10, 99, 66, 18);
        panel.add(labPhaseDes);

        final JScrollPane scrollPane_2 = new JScrollPane();
        scrollPane_2.setBounds(86, 98, 360, 82);
        panel.add(scrollPane_2);

        taPhaseDes = new JTextArea();
        scrollPane_2.setViewportView(taPhaseDes);

        // The listener for this button is attached further down and calls SaveBase.
        btnBase.setText("保存");
        btnBase.setBounds(74, 276, 106, 28);
        panel.add(btnBase);

        final JScrollPane scrollPane = new JScrollPane();
        tabbedPane.addTab("动作", null, scrollPane, null);

        final JPanel panel_1 = new JPanel();
        panel_1.setLayout(null);
        scrollPane.setViewportView(panel_1);

        labPreScript.setFont(new Font("宋体", Font.PLAIN, 12));
        labPreScript.setText("前置条件：");
        labPreScript.setBounds(10, 10, 66, 18);
        panel_1.add(labPreScript);

        final JScrollPane scrollPane_3 = new JScrollPane();
        scrollPane_3.setBounds(82, 10, 394, 94);
        panel_1.add(scrollPane_3);

        taPreScript = new JTextArea();
        scrollPane_3.setViewportView(taPreScript);

        labActionScript.setFont(new Font("宋体", Font.PLAIN, 12));
        labActionScript.setText("执行动作：");
        labActionScript.setBounds(10, 203, 66, 18);
        panel_1.add(labActionScript);

        final JScrollPane scrollPane_4 = new JScrollPane();
        scrollPane_4.setBounds(82, 203, 394, 94);
        panel_1.add(scrollPane_4);

        taActionScript = new JTextArea();
        scrollPane_4.setViewportView(taActionScript);

        final JLabel labInitScript = new JLabel();
        labInitScript.setFont(new Font("宋体", Font.PLAIN, 12));
        labInitScript.setText("初始化：");
        labInitScript.setBounds(10, 113, 66, 18);
        panel_1.add(labInitScript);

        final JScrollPane scrollPane_5 = new JScrollPane();
        scrollPane_5.setBounds(82, 111, 394, 86);
        panel_1.add(scrollPane_5);

        taInitScript = new JTextArea();
        scrollPane_5.setViewportView(taInitScript);

        btnSaveAction.setText("保存");
        btnSaveAction.setBounds(82, 315, 106, 28);
        panel_1.add(btnSaveAction);

        final JScrollPane scrollPane_1 = new JScrollPane();
        tabbedPane.addTab("关联", null, scrollPane_1, null);

        final JPanel panel_2 = new JPanel();
        panel_2.setLayout(null);
        scrollPane_1.setViewportView(panel_2);

        JLabel labPreStep = new JLabel();
        labPreStep.setFont(new Font("宋体", Font.PLAIN, 12));
        labPreStep.setText("前置阶段：");
        labPreStep.setBounds(10, 10, 66, 18);
        panel_2.add(labPreStep);

        JScrollPane scrollPane_6 = new JScrollPane();
        // For cell types other than "0" the successor section is never added, so the predecessor
        // table grows from 102 to 200 pixels high and uses that space.
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            scrollPane_6.setBounds(10, 34, 466, 102);
        } else {
            scrollPane_6.setBounds(10, 34, 466, 200);
        }
        panel_2.add(scrollPane_6);

        // Predecessor table. SaveStep checks for the "source" mode string to treat these rows as
        // phases that link into this cell.
        tsPre = new TableStep(FlowNo, Cell, "source", graph, this);
        tablePreStep = tsPre.getTable();
        scrollPane_6.setViewportView(tablePreStep);

        JLabel labNextStep = new JLabel();
        labNextStep.setFont(new Font("宋体", Font.PLAIN, 12));
        labNextStep.setText("后续阶段：");
        labNextStep.setBounds(10, 142, 66, 18);
        // The successor label, table and add/remove buttons are added only for cell type "0".
        // tsNext is still built for every type, and Save processes it either way.
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            panel_2.add(labNextStep);
        }

        JScrollPane scrollPane_7 = new JScrollPane();
        scrollPane_7.setBounds(10, 166, 466, 151);
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            panel_2.add(scrollPane_7);
        }

        tsNext = new TableStep(FlowNo, Cell, "target", graph, this);
        tableNextStep = tsNext.getTable();
        scrollPane_7.setViewportView(tableNextStep);

        JButton btnGo = new JButton();
        btnGo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The jump happens only when the table reports a non-empty editing phase number;
                // otherwise the click does nothing.
                if (tsPre.getEditingPhaseNo() != null && tsPre.getEditingPhaseNo().length() > 0) {
                    tsPre.FocusCell(tsPre.getActiveCell(tsPre.getEditingPhaseNo()));
                }

            }
        });
        btnGo.setText("转到选中的前置阶段");
        btnGo.setBounds(235, 10, 151, 18);
        panel_2.add(btnGo);

        JButton btnGo_1 = new JButton();
        btnGo_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (tsNext.getEditingPhaseNo() != null && tsNext.getEditingPhaseNo().length() > 0) {
                    tsNext.FocusCell(tsNext.getActiveCell(tsNext.getEditingPhaseNo()));
                }
            }
        });
        btnGo_1.setText("转到选中的后续阶段");
        btnGo_1.setBounds(235, 140, 151, 18);
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            panel_2.add(btnGo_1);
        }

        JButton btnSave = new JButton();
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Save();
            }
        });
        btnSave.setText("保存所有修改");
        btnSave.setBounds(113, 323, 123, 20);
        panel_2.add(btnSave);

        JButton btnExitLink = new JButton();
        btnExitLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ShowFlowProperties.this.dispose();
            }
        });
        btnExitLink.setText("离开");
        btnExitLink.setBounds(255, 323, 123, 20);
        panel_2.add(btnExitLink);

        JButton btnPreAdd = new JButton();
        btnPreAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds a row to the predecessor table only. Nothing reaches Phases or the graph
                // until Save runs.
                tsPre.AddRow();
            }
        });
        btnPreAdd.setText("+");
        btnPreAdd.setBounds(390, 10, 41, 17);
        panel_2.add(btnPreAdd);

        JButton btnPreMinus = new JButton();
        btnPreMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removal is delegated to the table. SaveStep later handles whatever cells the
                // table lists in allDeletedCell.
                DelSourceCell(tsPre);
            }
        });
        btnPreMinus.setText("-");
        btnPreMinus.setBounds(435, 10, 41, 17);
        panel_2.add(btnPreMinus);

        JButton btnNextAdd = new JButton();
        btnNextAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tsNext.AddRow();
            }
        });
        btnNextAdd.setText("+");
        btnNextAdd.setBounds(390, 140, 41, 17);
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            panel_2.add(btnNextAdd);
        }

        JButton btnNextMinus = new JButton();
        btnNextMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DelSourceCell(tsNext);
            }
        });
        btnNextMinus.setText("-");
        btnNextMinus.setBounds(435, 140, 41, 17);
        if (ToolBoxConfig.getCellType(curcell).equals("0")) {
            panel_2.add(btnNextMinus);
        }

        btnBase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SaveBase();
            }
        });

        btnSaveAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SaveAction();
            }
        });

        JButton btnhidebase = new JButton();
        btnhidebase.setText("离开");
        btnhidebase.setBounds(241, 276, 106, 28);
        panel.add(btnhidebase);
        btnhidebase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ShowFlowProperties.this.dispose();
            }
        });

        txtPhaseNO = new JTextField();
        // Entering the number field clears the red message SaveBase shows when the number is
        // blank.
        txtPhaseNO.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                labPhaseNoInfo.setText("");
            }
        });
        txtPhaseNO.setBounds(85, 5, 131, 22);
        panel.add(txtPhaseNO);

        JLabel labPhaseNo2 = new JLabel();
        // The red asterisks mark the two fields that SaveBase requires: phase number and phase
        // name.
        labPhaseNo2.setForeground(new Color(255, 0, 0));
        labPhaseNo2.setFont(new Font("宋体", Font.PLAIN, 12));
        labPhaseNo2.setText("*");
        labPhaseNo2.setBounds(222, 7, 16, 18);
        panel.add(labPhaseNo2);

        JLabel labPhaseNo2_1 = new JLabel();
        labPhaseNo2_1.setForeground(new Color(255, 0, 0));
        labPhaseNo2_1.setFont(new Font("SimSun", Font.PLAIN, 12));
        labPhaseNo2_1.setText("*");
        labPhaseNo2_1.setBounds(440, 41, 16, 18);
        panel.add(labPhaseNo2_1);

        labPhaseNoInfo = new JLabel();
        labPhaseNoInfo.setForeground(new Color(255, 0, 0));
        labPhaseNoInfo.setBounds(235, 7, 211, 18);
        panel.add(labPhaseNoInfo);

        labPhaseNameInfo = new JLabel();
        labPhaseNameInfo.setForeground(new Color(255, 0, 0));
        labPhaseNameInfo.setBounds(85, 68, 211, 18);
        panel.add(labPhaseNameInfo);

        JButton btnhideaction = new JButton();
        btnhideaction.setText("离开");
        btnhideaction.setBounds(241, 315, 106, 28);
        panel_1.add(btnhideaction);
        btnhideaction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ShowFlowProperties.this.dispose();
            }
        });

        ToolBoxConfig.setCursorForText(txtPhaseNO, this);
        ToolBoxConfig.setCursorForText(textPhaseName, this);
        ToolBoxConfig.setCursorForText(taPhaseDes, this);
        ToolBoxConfig.setCursorForText(taPreScript, this);
        ToolBoxConfig.setCursorForText(taInitScript, this);
        ToolBoxConfig.setCursorForText(taActionScript, this);

        // If loading fails, the stack trace is printed and the dialog is still built with empty
        // fields.
        try {
            InitValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the predecessor table first, then the successor table, and then shows the success
     * message and enables saving on the file. An exception thrown by SaveStep stops this before
     * the message appears.
     */
    public void Save() {
        try {
            // stopCellEditing pushes an in-progress cell edit into the model so that SaveStep
            // reads it. When no cell is being edited, JTable.getCellEditor returns null, the
            // resulting exception is swallowed, and the save goes on.
            tsPre.getTable().getCellEditor().stopCellEditing();
            tsPre.getModule().fireTableDataChanged();
        } catch (Exception ex) {

        }
        SaveStep(tsPre, "source");

        try {
            // The successor table gets the same commit before its rows are read.
            tsNext.getTable().getCellEditor().stopCellEditing();
            tsNext.getModule().fireTableDataChanged();
        } catch (Exception ex) {

        }
        SaveStep(tsNext, "target");

        JOptionPane.showMessageDialog(null, "信息保存成功");
        ToolBoxConfig.setSaveEnabled(file);
    }


    /**
     * These components are created when the object is constructed, before the constructor body
     * adds them to the tabs and attaches their listeners.
     */
    final JLabel labPhaseDes = new JLabel();
    final JButton btnBase = new JButton();
    final JLabel labPreScript = new JLabel();
    final JLabel labActionScript = new JLabel();
    final JButton btnSaveAction = new JButton();

    /**
     * Copies the Phase for flowno and phaseno into all six text fields. When there is no such
     * Phase, every field is blanked, including the number field, even though phaseno may be
     * non-empty.
     */
    public void InitValue() throws Exception {
        Phase p = Phases.getPhase(flowno, phaseno);
        if (p != null) {
            txtPhaseNO.setText(phaseno);
            textPhaseName.setText(p.phaseName);
            taPhaseDes.setText(p.phaseDesc);
            taPreScript.setText(p.preScript);
            taInitScript.setText(p.initScript);
            taActionScript.setText(p.actionScript);
        } else {
            txtPhaseNO.setText("");
            textPhaseName.setText("");
            taPhaseDes.setText("");
            taPreScript.setText("");
            taInitScript.setText("");
            taActionScript.setText("");
        }
    }

    /**
     * Builds a new dialog on every call and never reuses one from Instances. It stores the dialog
     * under FlowNo, replacing any earlier entry for that flow. Because the method is synchronized,
     * concurrent callers update the map one at a time.
     */
    public static synchronized ShowFlowProperties getInstance(String FlowNo, DefaultGraphCell cell, JGraph graph, JGraphEditorFile file) {
        ShowFlowProperties s = new ShowFlowProperties(FlowNo, cell, graph, file);
        Instances.put(FlowNo, s);
        return s;
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment of Cell
     * is the value that stays.
     */
    private DefaultGraphCell curcell = null;

    /**
     * Runs both required-field checks every time, so both messages can show at once. If either
     * field is blank it returns before touching Phases or the graph.
     */
    private void SaveBase() {
        boolean bValidate = true;
        // phaseno is replaced before validation, so even a rejected save changes the number that
        // SaveAction and Save use afterwards.
        phaseno = txtPhaseNO.getText().trim();
        if (phaseno.equals("")) {
            labPhaseNoInfo.setText("请先填写阶段编号");
            bValidate = false;
        } else {
            labPhaseNoInfo.setText("");
        }
        if (textPhaseName.getText().trim().equals("")) {
            labPhaseNameInfo.setText("请先填写阶段名");
            bValidate = false;
        } else {
            labPhaseNameInfo.setText("");
        }
        if (!bValidate) {
            return;
        }

        // A miss means the typed number has no phase in this flow: either the user renumbered the
        // cell's existing phase or the cell has no phase yet.
        Phase p = Phases.getPhase(flowno, phaseno);
        if (p == null) {// 改了阶段编号：原阶段连同脚本、连接和指向它的连接都改用新编号
            p = Phases.getPhase(flowno, Phases.getPhaseNoByCell(curcell));
            // Renumbering: each phase in this flow that has a child for the old number gets that
            // child's postphaseno set to the new number, and is then reset through
            // ResetPhasePostScript. For example, changing 10 to 20 re-points a predecessor's child
            // from 10 to 20. The loop does nothing when the cell had no phase.
            for (int i = 0; p != null && i < Phases.phases.size(); i++) {
                PostScript ps = flowno.equals(Phases.phases.get(i).flowNo) ? Phases.phases.get(i).getChild(p.phaseNo) : null;
                if (ps != null) {
                    ps.postphaseno = phaseno;
                    Phases.ResetPhasePostScript(Phases.phases.get(i));
                }
            }
        }
        // Still no phase means the cell had none. A new Phase is registered with only its flow
        // set, and the number, name and description are filled in just below.
        if (p == null) {
            p = new Phase();
            p.flowNo = flowno;
            Phases.addPhase(p);
        }
        p.phaseNo = phaseno;
        p.phaseName = textPhaseName.getText().trim();
        p.phaseDesc = taPhaseDes.getText();
        ((JGraphpadBusinessObject) curcell.getUserObject()).setFlowNo(p.phaseNo);

        JGraphpadRichTextValue richTextValue = new JGraphpadRichTextValue(p.phaseName);
        graph.getGraphLayoutCache().valueForCellChanged(curcell, richTextValue);

        JOptionPane.showMessageDialog(null, "保存成功");
        ToolBoxConfig.setSaveEnabled(file);
    }

    /**
     * Writes the three scripts to the Phase for the current phaseno. If that Phase is missing, one
     * is created with only flow and number. No fields are validated here.
     */
    private void SaveAction() {
        Phase p = Phases.getPhase(flowno, phaseno);
        if (p == null) {
            p = new Phase();
            p.flowNo = flowno;
            p.phaseNo = phaseno;
            Phases.addPhase(p);
        }
        p.preScript = taPreScript.getText();
        p.initScript = taInitScript.getText();
        p.actionScript = taActionScript.getText();
        JOptionPane.showMessageDialog(null, "保存成功");
        ToolBoxConfig.setSaveEnabled(file);
    }

    /**
     * Delegates to the given table, so the same handler serves both the predecessor and successor
     * minus buttons.
     */
    private void DelSourceCell(TableStep ts) {
        ts.DelSourceCell();
    }

    /**
     * Binds the static SaveStep to this dialog's flow, phase number, graph and cell.
     */
    private void SaveStep(TableStep ts, String type) {
        SaveStep(ts, flowno, phaseno, type, graph, curcell);
    }

    /**
     * Applies a link table to Phases and the graph. Each row gives the phase number (column 1),
     * name (column 2) and action (column 3). In "source" mode each row is a predecessor that owns
     * a PostScript pointing at this cell; any other type treats rows as successors owned by this
     * cell's phase. Rows are added or updated first, and then the cells in ts.allDeletedCell lose
     * their post script and edge. The cell's own number comes from getPhaseNoByCell and can differ
     * from phaseno after a renumber.
     */
    public static void SaveStep(TableStep ts, String flowno, String phaseno, String type, JGraph graph, DefaultGraphCell curCell) {

        for (int i = 0; i < ts.getTable().getRowCount(); i++) {
            String sPhaseNo = ts.getTable().getValueAt(i, 1).toString();
            // Blank rows and the 启动节点 (start node) row are skipped, so they never get post
            // scripts, edges or new labels.
            if (sPhaseNo.equals("") || sPhaseNo.equals("启动节点")) continue;
            DefaultGraphCell cell = ToolBoxConfig.getCell(graph, sPhaseNo);
            Phase phase = Phases.getPhase(flowno, sPhaseNo);

            Phase source = null;
            PostScript ps = null;

            if (type.equals("source")) {
                source = phase;
                if (source == null) continue;// 没有阶段记录的前置节点（特殊阶段）没有后置脚本
                // When phaseno differs from the cell's number, a child that the predecessor holds
                // under phaseno is re-pointed to the cell's number. The lookup just below then
                // finds it instead of adding a second child.
                if (!phaseno.equals(Phases.getPhaseNoByCell(curCell))) {
                    ps = source.getChild(phaseno);
                    if (ps != null) ps.postphaseno = Phases.getPhaseNoByCell(curCell);
                }

                ps = source.getChild(Phases.getPhaseNoByCell(curCell));
                // For a new link, postphaseno is phaseno and sortno is the child count plus one:
                // two existing children give "3". An edge from the row's cell to curCell is also
                // created. An existing link only has its action updated and gets no new edge.
                if (ps == null) {
                    ps = new PostScript();
                    if (source.children == null) {
                        source.children = new ArrayList<PostScript>();
                    }
                    ps.action = ts.getTable().getValueAt(i, 3).toString();
                    ps.postphaseno = phaseno;
                    ps.sortno = String.valueOf(source.children.size() + 1);
                    source.children.add(ps);
                    TableStep.CreateEdge(cell, curCell, graph);
                } else {
                    ps.action = ts.getTable().getValueAt(i, 3).toString();
                }

            } else {
                // Successor mode: this cell's phase owns the links. It is created on demand, so
                // links can be attached to a cell whose basic tab was never saved.
                source = Phases.getPhase(flowno, Phases.getPhaseNoByCell(curCell));
                if (source == null) {
                    source = new Phase();
                    source.flowNo = flowno;
                    source.phaseNo = Phases.getPhaseNoByCell(curCell);
                    Phases.addPhase(source);
                }
                ps = source.getChild(sPhaseNo);
                if (ps == null) {
                    ps = new PostScript();
                    if (source.children == null) {
                        source.children = new ArrayList<PostScript>();
                    }
                    ps.action = ts.getTable().getValueAt(i, 3).toString();
                    ps.postphaseno = sPhaseNo;
                    ps.sortno = String.valueOf(source.children.size() + 1);
                    source.children.add(ps);
                    // The edge runs from curCell to the row's cell, the opposite direction to the
                    // predecessor case.
                    TableStep.CreateEdge(curCell, cell, graph);
                } else {
                    ps.action = ts.getTable().getValueAt(i, 3).toString();
                }
            }


            // Column 2 renames the linked phase only when it has a record. The cell label is
            // updated from the same column either way.
            if (phase != null) {
                phase.phaseName = ts.getTable().getValueAt(i, 2).toString();
            }

            if (source != null) {
                // Called after every row, so the owner's post scripts are reset once for each row
                // that touches them.
                Phases.ResetPhasePostScript(source);
            }
            JGraphpadRichTextValue richTextValue = new JGraphpadRichTextValue(ts.getTable().getValueAt(i, 2).toString());
            graph.getGraphLayoutCache().valueForCellChanged(cell, richTextValue);
        }

        // For each deleted predecessor, removes its post script that targets phaseno, then removes
        // the edge from it to curCell. If no direct edge is found, getEdgeForVirtual is used
        // instead.
        if (type.equals("source")) {
            if (ts.allDeletedCell != null) {
                for (int j = 0; j < ts.allDeletedCell.size(); j++) {
                    DefaultGraphCell delCell = ts.allDeletedCell.get(j);
                    String sDelPhaseNo = Phases.getPhaseNoByCell(delCell);
                    Phases.RemovePhasePostScript(flowno, sDelPhaseNo, phaseno);

                    DefaultEdge ed = ToolBoxConfig.getEdge(graph, delCell, curCell);
                    if (ed == null) {
                        ed = ToolBoxConfig.getEdgeForVirtual(graph, delCell, curCell);
                    }
                    Object[] objs = new Object[]{ed};
                    graph.getGraphLayoutCache().remove(objs);
                }
            }
        } else {
            // Mirror case: the current phase loses its post script to each deleted successor, and
            // the edge from curCell to that cell is removed, with the same virtual-edge fallback.
            if (ts.allDeletedCell != null) {
                for (int j = 0; j < ts.allDeletedCell.size(); j++) {
                    DefaultGraphCell delCell = ts.allDeletedCell.get(j);
                    String sDelPhaseNo = Phases.getPhaseNoByCell(delCell);
                    Phases.RemovePhasePostScript(flowno, phaseno, sDelPhaseNo);

                    DefaultEdge ed = ToolBoxConfig.getEdge(graph, curCell, delCell);
                    if (ed == null) {
                        ed = ToolBoxConfig.getEdgeForVirtual(graph, curCell, delCell);
                    }
                    Object[] objs = new Object[]{ed};
                    graph.getGraphLayoutCache().remove(objs);
                }
            }
        }
    }
}
