/*
 * Shows the start node of a flow: a fixed identifier label, a table of successor phases built by
 * TableStep with "target", and buttons to focus the selected successor or leave. It has the same
 * layout as FormSpecialPhaseProperties, but has no editable identifier and no subflow button.
 */
package com.valrorel;

import com.jgraph.editor.JGraphEditorFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;

public class FormStartPhaseProperties extends JDialog
{
	private JTable tableNextStep;
	private JLabel labFlowNoT;
	public JLabel labPhaseNameInfo;
	private JGraphEditorFile file;
	private JGraph graph;
	private TableStep tsNext;
	JScrollPane scrollPane_6;
	private String phaseno="";
	private String flowno="";
	private DefaultGraphCell curcell=null;
	public FormStartPhaseProperties(String FlowNo,DefaultGraphCell Cell,JGraph graph,JGraphEditorFile file)
	{
		super();
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.file=file;
		this.graph=graph;
		curcell=Cell;
		this.setBounds(0, 0, 500, 337);
		this.setResizable(false);
		this.setTitle("流程属性设置");
		this.phaseno=Phases.getPhaseNoByCell(curcell);
		this.flowno=FlowNo;
		getContentPane().setLayout(null);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(0, 0, 494, 308);
		getContentPane().add(tabbedPane);

	final JPanel panel = new JPanel();
	panel.setLayout(null);
	tabbedPane.addTab("阶段信息", null, panel, null);

	labFlowNoT = new JLabel();
	labFlowNoT.setFont(new Font("SimSun", Font.PLAIN, 12));
	// The start node has no editable identifier, so a fixed label stands in for the text field.
	labFlowNoT.setText("阶段标识： 启动节点");
	labFlowNoT.setBounds(10, 10, 144, 18);
	panel.add(labFlowNoT);

	labPhaseNameInfo = new JLabel();
	labPhaseNameInfo.setForeground(new Color(255, 0, 0));
	labPhaseNameInfo.setBounds(85, 68, 211, 18);
	panel.add(labPhaseNameInfo);

	final JLabel labPreStep = new JLabel();
	labPreStep.setFont(new Font("SimSun", Font.PLAIN, 12));
	labPreStep.setText("后续阶段：");
	labPreStep.setBounds(10, 34, 66, 18);
	panel.add(labPreStep);

	final JButton btnGo = new JButton();
	btnGo.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			// Acts only when a non-empty phase number is being edited in the table.
			if (tsNext.getEditingPhaseNo()!=null&&tsNext.getEditingPhaseNo().length()>0)
				tsNext.FocusCell(tsNext.getActiveCell(tsNext.getEditingPhaseNo()));
		}
	});
	btnGo.setText("转到选中的前置阶段");
	btnGo.setBounds(325, 35, 151, 18);
	panel.add(btnGo);

	scrollPane_6 = new JScrollPane();
	scrollPane_6.setBounds(10, 58, 466, 171);

	// Passes "target" where the special-phase dialog passes "source".
	tsNext=new TableStep(FlowNo,Cell,"target",graph,this);
	tableNextStep = tsNext.getTable();
	scrollPane_6.setViewportView(tableNextStep);
	panel.add(scrollPane_6);

	final JButton btnExitLink = new JButton();
	btnExitLink.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			FormStartPhaseProperties.this.dispose();
		}
	});
	btnExitLink.setText("离开");
	btnExitLink.setBounds(353, 245, 123, 20);
	panel.add(btnExitLink);
	// InitValue has an empty body, so this call has no effect.
	try {
		InitValue();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}


	public void InitValue() throws Exception{
	
	}
}
