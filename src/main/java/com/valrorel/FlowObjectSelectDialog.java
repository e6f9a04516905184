/*
 * Modal dialog that asks for a business object number and lets the user pick a flow read from the
 * FLOW_CATALOG table. The constructor sets the dialog modal, and initialize then calls
 * setVisible(true), so construction itself blocks until the dialog is hidden or disposed.
 * Afterwards callers read getObjectNo and getFlowNo, which stay "" unless OK was pressed with a
 * flow selected.
 */
package com.valrorel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.database.SQLConnector;
import com.jgraph.JGraphpad;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 业务对象选择对话框
 */
public class FlowObjectSelectDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel objectNoLabel = null;
	private JTextField objectNoTextField = null;
	private JLabel flowNameLabel = null;
	private JComboBox flowNameComboBox = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Both values stay empty strings until the OK handler fills them.
	 */
	private String objectNo = "";
	private String flowNo = "";

	/**
	 * This is the default constructor
	 */
	public FlowObjectSelectDialog() {
		super();
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		initialize();
	}

	/**
	 * Each call creates a new dialog and returns only after that dialog stops showing.
	 */
	public static FlowObjectSelectDialog getInstance() {
		return new FlowObjectSelectDialog();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(400, 250);
		this.setTitle("业务对象选择");
		this.setContentPane(getJContentPane());
		JGraphpad.center(this);
		// Blocks here because the constructor set the dialog modal first.
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Builds the panel only once; later calls return the same instance.
		if (jContentPane == null) {
			objectNoLabel = new JLabel();
			objectNoLabel.setBounds(new Rectangle(23, 28, 130, 30));
			objectNoLabel.setText("请输入业务对象编号：");
			objectNoTextField = new JTextField();
			objectNoTextField.setBounds(new Rectangle(157, 28, 190, 30));
			flowNameLabel = new JLabel();
			flowNameLabel.setBounds(new Rectangle(23, 72, 130, 30));
			flowNameLabel.setText("请选择业务流程名称：");
			// The list is filled by a database query during construction; if the query fails, the
			// combo box is left empty.
			flowNameComboBox = new JComboBox(getFlowNames());
			flowNameComboBox.setBounds(new Rectangle(157, 72, 190, 30));
			okButton = new JButton();
			okButton.setBounds(new Rectangle(70, 134, 75, 30));
			okButton.setText("确定");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With an empty list, nothing can be selected, so OK leaves both values
					// unchanged.
					if (flowNameComboBox.getSelectedItem() == null)
						return;
					objectNo = objectNoTextField.getText().trim();
					flowNo = ((ProcessDefine) flowNameComboBox
							.getSelectedItem()).getFlowNo();
					FlowObjectSelectDialog.this.getParent().setVisible(false);
				}
			});
			cancelButton = new JButton();
			cancelButton.setBounds(new Rectangle(216, 134, 75, 30));
			cancelButton.setText("取消");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FlowObjectSelectDialog.this.dispose();
				}
			});
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(objectNoLabel, null);
			jContentPane.add(objectNoTextField, null);
			jContentPane.add(flowNameLabel, null);
			jContentPane.add(flowNameComboBox, null);
			jContentPane.add(okButton, null);
			jContentPane.add(cancelButton, null);
		}
		return jContentPane;
	}

	/**
	 * Each row becomes a ProcessDefine, in ascending FlowName order. On any exception the error is
	 * printed and the rows read so far are returned.
	 */
	public Vector<ProcessDefine> getFlowNames() {
		Vector<ProcessDefine> flowNames = new Vector<ProcessDefine>();
		Transaction Sqlca = null;
		String sql = "select FlowNo,FlowName from FLOW_CATALOG order by FlowName ASC";
		try {
			Sqlca = SQLConnector.getConn();
			ASResultSet rs = Sqlca.getASResultSet(sql);
			while (rs.next()) {
				ProcessDefine pd = new ProcessDefine();
				pd.setFlowNo(rs.getString("FlowNo"));
				pd.setFlowName(rs.getString("FlowName"));
				flowNames.add(pd);
			}
			rs.getStatement().close();
			Sqlca.conn.close();
		} catch (Exception e) {
			System.out.println("获取流程名称出错.");
			e.printStackTrace();
		} finally {
			// Runs on every path and ignores any error raised while closing the connection.
			try {
				if (Sqlca != null)
					Sqlca.conn.close();
			} catch (Exception e) {
			}
		}
		return flowNames;
	}

	public String getObjectNo() {
		return objectNo;
	}

	public void setObjectNo(String objectNo) {
		this.objectNo = objectNo;
	}

	public String getFlowNo() {
		return flowNo;
	}

	/**
	 * Stores the given value in flowNo, which getFlowNo returns.
	 */
	public void setFlowName(String flowNo) {
		this.flowNo = flowNo;
	}

}
