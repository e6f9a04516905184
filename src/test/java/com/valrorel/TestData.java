/*
 * Shared fixtures for the UI and chart tests. load resets the database from rows.sql and stores
 * CreditFlow.xml, encoded as GBK, as the saved diagram of both CreditFlow and EvaluateFlow.
 * openCreditFlow opens that diagram in a new editor, and the other helpers reach private fields,
 * find buttons and poll for windows. When the class loads, a daemon thread starts that closes each
 * showing option-pane dialog and records its message in messages, so tests can check the text
 * without anyone clicking OK.
 */
package com.valrorel;

import com.database.SQLConnector;
import com.velvora.are.sql.Transaction;
import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.JGraphpadDiagram;
import com.jgraph.pad.action.JGraphpadFileAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.h2.tools.RunScript;
import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;

/**
 * 测试数据（rows.sql，保存的流程图CreditFlow.xml以GBK存入viewfile）和界面测试的辅助方法
 */
public class TestData {
	/** 测试中弹出的提示框的内容，提示框由后台线程关闭 */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Scans every 50 ms. The check and the dispose run later on the event thread, where
		// isShowing is tested again because the dialog may have closed in between.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing())
						EventQueue.invokeLater(() -> {
							Container c = ((JDialog) w).getContentPane();
							// Only dialogs whose first content component is a JOptionPane are
							// closed; the other dialogs the tests inspect stay open.
							if (w.isShowing() && c.getComponentCount() > 0 && c.getComponent(0) instanceof JOptionPane) {
								messages.add(String.valueOf(((JOptionPane) c.getComponent(0)).getMessage()));
								w.dispose();
							}
						});
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon thread, its endless loop does not keep the JVM alive after the tests.
		closer.setDaemon(true);
		closer.start();
	}

	public static void load() throws Exception {
		Connection conn = SQLConnector.getConn().getConnection();
		RunScript.execute(conn, new InputStreamReader(TestData.class.getResourceAsStream("/rows.sql"), StandardCharsets.UTF_8));
		// Decodes the resource as UTF-8 and re-encodes it as GBK; viewfilelength is then the GBK
		// byte count, not the character count.
		byte[] view = new String(TestData.class.getResourceAsStream("/CreditFlow.xml").readAllBytes(), StandardCharsets.UTF_8).getBytes("GBK");
		PreparedStatement ps = conn.prepareStatement("update flow_catalog set viewfile = ?, viewfilelength = ? where flowno in ('CreditFlow', 'EvaluateFlow')");
		ps.setBytes(1, view);
		ps.setInt(2, view.length);
		ps.executeUpdate();
		ps.close();
		conn.commit();
		// Cleared last, so messages recorded before the reload do not reach the next test.
		messages.clear();
	}

	/** 记下经它打开的语句的连接 */
	public static Transaction tracked(List<Statement> opened) throws Exception {
		Connection conn = SQLConnector.getConn().getConnection();
		// Each Connection method is forwarded to the real connection, and any Statement it
		// returns, including prepared ones, is added to opened so the test can check isClosed
		// later.
		return new Transaction((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (proxy, m, args) -> {
			Object result = m.invoke(conn, args);
			if (result instanceof Statement)
				opened.add((Statement) result);
			return result;
		}));
	}

	/** 像设计器一样打开保存的CreditFlow流程图 */
	public static JGraphEditorDiagramPane openCreditFlow() throws Exception {
		JGraphEditor editor = new JGraphpad().createEditor(new Hashtable());
		JGraphpadFileAction.doOpenFileFromDB("CreditFlow", null, editor, null);
		// The editor's first file holds the opened flow, and its first child is the diagram.
		return editor.getFactory().createDiagramPane((JGraphpadDiagram) file(editor, 0).getChildAt(0));
	}

	public static JGraphEditorFile file(JGraphEditor editor, int index) {
		return (JGraphEditorFile) ((TreeNode) editor.getModel().getRoot()).getChildAt(index);
	}

	public static DefaultGraphCell cell(JGraph graph, String phaseNo) {
		return ToolBoxConfig.getCell(graph, phaseNo);
	}

	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field inherited from a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** 按文字找按钮 */
	public static AbstractButton button(Container c, String text) {
		// Depth-first in component order; returns the first match, or null if there is none.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** 等待条件成立（最多10秒），返回其结果 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = condition.call();
			// Both null and Boolean.FALSE mean keep waiting; 200 tries with 50 ms apart give about
			// 10 seconds.
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(50);
		}
		throw new AssertionError("等待超时");
	}

	/** 找到显示着的某类窗口 */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		// Returns the first showing window of the type, in Window.getWindows() order.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			return null;
		});
	}
}
