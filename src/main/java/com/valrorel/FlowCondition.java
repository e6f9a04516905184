/*
 * Modal dialog for editing the condition on a graph edge between two phase cells. getInstance
 * checks the edge with ValidateCell, then builds and shows the dialog. The constructor calls
 * FlowInit in "load" mode to record the source and target cells and fill the expression area from
 * the source phase's matching post-script child. It then builds two TableStep tables from those
 * cells. The OK button reruns FlowInit in "save" mode, which writes the expression into the
 * phase's post-script list, relabels the edge and copies the text into both tables.
 */
package com.valrorel;

import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.pad.graph.JGraphpadBusinessObject;
import com.jgraph.pad.graph.JGraphpadRichTextValue;

import java.awt.BorderLayout;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class FlowCondition extends JDialog {
	private JTextField txtShowTitle;
	private JTextArea taExpression;
	/**
	 * Dialog built by the latest successful getInstance call; each such call replaces it.
	 */
	private static FlowCondition ins = null;
	private DefaultGraphCell sourceCell;
	private DefaultGraphCell targetCell;
	private JTable tableNextStep;
	private JTable tablePreStep;
	private TableStep tsPre;
	private TableStep tsNext;
	/**
	 * Phase number of the edge's source cell, set by FlowInit and used to look up the phase whose
	 * children hold the expression.
	 */
	private String prePhaseNo = "";
	private String flowNo = "";
	private DefaultEdge dedge;
	private JGraphEditorFile file;
	public JGraph graph;

	private FlowCondition(final String FlowNo,DefaultEdge edge,JGraph graph,JGraphEditorFile file) {
		this.dedge = edge;
		this.graph = graph;
		this.file = file;
		setBounds(0, 0, 500, 302);
		setResizable(false);
		setTitle("流转条件设置");

		final JTabbedPane tabbedPane = new JTabbedPane();
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		final JPanel panel = new JPanel();
		panel.setLayout(null);
		tabbedPane.addTab("条件", null, panel, null);

		final JScrollPane spExpression = new JScrollPane();
		spExpression.setBounds(94, 10, 337, 140);
		panel.add(spExpression);

		taExpression = new JTextArea();
		spExpression.setViewportView(taExpression);

		final JLabel labExpression = new JLabel();
		labExpression.setFont(new Font("SimSun", Font.PLAIN, 12));
		labExpression.setText("判断表达式:");
		labExpression.setBounds(15, 10, 73, 18);
		panel.add(labExpression);

		final JLabel labShowTitle = new JLabel();
		labShowTitle.setFont(new Font("SimSun", Font.PLAIN, 12));
		labShowTitle.setText("显示标题：");
		labShowTitle.setBounds(15, 166, 66, 18);
		panel.add(labShowTitle);

		txtShowTitle = new JTextField();
		txtShowTitle.setBounds(94, 165, 337, 22);
		panel.add(txtShowTitle);

		final JButton btnOK = new JButton();
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK reuses the flow number and edge recorded by the last FlowInit call, so the
				// save targets the edge this dialog was opened for.
				FlowInit(FlowCondition.this.flowNo, FlowCondition.this.dedge, "save");
			}
		});
		btnOK.setText("确定");
		btnOK.setBounds(94, 204, 106, 28);
		panel.add(btnOK);

		final JButton btnExit = new JButton();
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FlowCondition.this.dispose();
			}
		});
		btnExit.setText("离开");
		btnExit.setBounds(288, 204, 106, 28);
		panel.add(btnExit);

		final JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		tabbedPane.addTab("关联阶段", null, panel_1, null);

		final JLabel labPre = new JLabel();
		labPre.setFont(new Font("宋体", Font.PLAIN, 12));
		labPre.setText("前置阶段：");
		labPre.setBounds(10, 10, 75, 18);
		panel_1.add(labPre);

		final JButton btnGo = new JButton();
		btnGo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only jumps when the table reports a non-empty editing phase number; otherwise
				// the click does nothing.
				if (FlowCondition.this.tsPre.getEditingPhaseNo() != null
						&& FlowCondition.this.tsPre.getEditingPhaseNo().length() > 0)
					FlowCondition.this.tsPre.FocusCell(FlowCondition.this.tsPre.getActiveCell(FlowCondition.this.tsPre.getEditingPhaseNo()));
			}
		});
		btnGo.setText("转到选中的前置阶段");
		btnGo.setBounds(325, 10, 151, 18);
		panel_1.add(btnGo);

		final JLabel labNextStep = new JLabel();
		labNextStep.setFont(new Font("SimSun", Font.PLAIN, 12));
		labNextStep.setText("后续阶段：");
		labNextStep.setBounds(10, 105, 66, 18);
		panel_1.add(labNextStep);

		final JButton btnGo_1 = new JButton();
		btnGo_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (FlowCondition.this.tsNext.getEditingPhaseNo() != null
						&& FlowCondition.this.tsNext.getEditingPhaseNo().length() > 0)
					FlowCondition.this.tsNext.FocusCell(FlowCondition.this.tsNext.getActiveCell(FlowCondition.this.tsNext.getEditingPhaseNo()));
			}
		});
		btnGo_1.setText("转到选中的后续阶段");
		btnGo_1.setBounds(325, 105, 151, 18);
		panel_1.add(btnGo_1);

		// Must run before the TableStep objects are created, because it sets sourceCell and
		// targetCell, which are null until then; "load" mode does not touch tsPre or tsNext, which
		// are still null here.
		FlowInit(FlowNo,edge);

		final JScrollPane scrollPane_6 = new JScrollPane();
		scrollPane_6.setBounds(10, 40, 466, 44);
		// The previous-step table is built from targetCell with "source", and the next-step table
		// from sourceCell with "target".
		tsPre = new TableStep(FlowNo,targetCell, "source",graph,this,edge);
		tablePreStep = tsPre.getTable();
		scrollPane_6.setViewportView(tablePreStep);
		panel_1.add(scrollPane_6);

		final JScrollPane scrollPane_7 = new JScrollPane();
		scrollPane_7.setBounds(10, 130, 466, 44);
		tsNext = new TableStep(FlowNo,sourceCell, "target",graph,this,edge);
		tableNextStep = tsNext.getTable();
		scrollPane_7.setViewportView(tableNextStep);
		panel_1.add(scrollPane_7);

		final JButton btnExitLink = new JButton();
		btnExitLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FlowCondition.this.dispose();
			}
		});
		btnExitLink.setText("离开");
		btnExitLink.setBounds(243, 192, 123, 20);
		panel_1.add(btnExitLink);
		
		ToolBoxConfig.setCursorForText(this.taExpression, this);
		ToolBoxConfig.setCursorForText(this.txtShowTitle, this);
	}

	/**
	 * Returns "" when the edge may be edited, otherwise a message that getInstance shows. It
	 * checks a missing source port first, then a missing target port, then a source cell whose
	 * vertexShape attribute is "6".
	 */
	private static String ValidateCell(String FlowNo,DefaultEdge edge) {
		DefaultPort dpSource = (DefaultPort) edge.getSource();
		DefaultPort dpTarget = (DefaultPort) edge.getTarget();

		if (dpSource == null) {
			return "无法找到来源节点";
		} else if (dpTarget == null) {
			return "无法找到目标节点";
		}

		DefaultGraphCell source = (DefaultGraphCell) dpSource.getParent();
		// Assumes every source cell carries a vertexShape attribute, since its value is converted
		// with toString before the comparison.
		if (source.getAttributes().get("vertexShape").toString().equals("6")) {
			return "来源节点是启动节点，不需要设置流程属性";
		}
		return "";
	}

	public void FlowInit(String FlowNo,DefaultEdge edge) {
		FlowInit(FlowNo,edge, "load");
	}

	/**
	 * Type "load" (any letter case) only fills the expression area; any other value saves.
	 */
	public void FlowInit(String FlowNo,DefaultEdge edge, String Type) {
		this.flowNo = FlowNo;
		DefaultPort dpSource = (DefaultPort) edge.getSource();
		DefaultPort dpTarget = (DefaultPort) edge.getTarget();

		DefaultGraphCell source = (DefaultGraphCell) dpSource.getParent();
		DefaultGraphCell target = (DefaultGraphCell) dpTarget.getParent();

		this.sourceCell = source;
		this.targetCell = target;
		this.prePhaseNo = Phases.getPhaseNoByCell(source);
		String sTargetValue = Phases.getPhaseNoByCell(target);
		// For a target cell of type "1", the first character is dropped before the lookup, so
		// "A05" is looked up as "05".
		if (ToolBoxConfig.getCellType(this.targetCell).equals("1"))
			sTargetValue = sTargetValue.substring(1);
		Phase prePhase = Phases.getPhase(this.flowNo, this.prePhaseNo);

		// With no phase or no children list, both modes do nothing: no message appears and the
		// expression area is left as it was.
		if ((prePhase != null) && (prePhase.children != null)) {
			if (Type.equalsIgnoreCase("load")) {
				// A target with no matching child clears the expression area.
				taExpression.setText(prePhase.getChild(sTargetValue) != null ? prePhase.getChild(sTargetValue).action : "");
			} else {
				
				// Appends a new post-script entry for this target. Its sort number is one past the
				// current count, so with two existing children it gets "3".
				if (prePhase.getChild(sTargetValue) == null) {// 后置脚本中还没有这条连线
					PostScript ps = new PostScript();
					ps.postphaseno = sTargetValue;
					ps.sortno = String.valueOf(prePhase.children.size() + 1);
					prePhase.children.add(ps);
				}
				// Looks the child up again so that an entry appended just above is found by its
				// postphaseno.
				prePhase.getChild(sTargetValue).action = taExpression.getText();
				Phases.ResetPhasePostScript(prePhase);
				JGraphpadRichTextValue richTextValue = new JGraphpadRichTextValue(txtShowTitle.getText().trim());
				// Going through the layout cache replaces the edge label with the trimmed title
				// text and lets the view update.
				graph.getGraphLayoutCache().valueForCellChanged(edge, richTextValue);
				JOptionPane.showMessageDialog(null, "执行成功!");
				
				ToolBoxConfig.setSaveEnabled(file);
				// tsPre and tsNext exist here because saving is only reached from the OK button
				// after the constructor has finished. The expression goes into row 0, column 3 of
				// each table.
				if(this.tsPre.getTable() != null)
				{
					this.tsPre.getTable().setValueAt(this.taExpression.getText(), 0, 3);
				}
				if(this.tsNext.getTable() != null)
				{
					this.tsNext.getTable().setValueAt(this.taExpression.getText(), 0, 3);
				}
			}
		}
	}

	/**
	 * Returns null after showing the validation message. Because the dialog is set modal before
	 * setVisible(true), the call blocks and returns only once the dialog is no longer showing.
	 */
	public static synchronized FlowCondition getInstance(String FlowNo,DefaultEdge edge,JGraph graph_,JGraphEditorFile file) {
		String sResult = ValidateCell(FlowNo,edge);
		if (sResult.equals("")) {
			ins = new FlowCondition(FlowNo,edge,graph_,file);
			// The initial title is taken from the edge's user object, which must be a
			// JGraphpadBusinessObject.
			ins.txtShowTitle.setText(((JGraphpadBusinessObject) edge.getUserObject()).getValue().toString());
			ins.setModal(true);
			ins.graph = graph_;
			ins.setVisible(true);
			return ins;
		}
		JOptionPane.showMessageDialog(null, sResult);
		return null;
	}
}
