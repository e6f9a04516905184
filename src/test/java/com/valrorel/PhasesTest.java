/*
 * Tests Phases' in-memory model of FLOW_MODEL. initPhases loads a flow's phases, and each
 * postScript is split into PostScript children holding sortno, action (the condition) and
 * postphaseno (the target). ResetPhasePostScript rebuilds the script from the children, and
 * RemovePhasePostScript drops one target and rebuilds. setUp reloads the data and the CreditFlow
 * phases before every test.
 */
package com.valrorel;

import static org.junit.Assert.*;

import com.basic.test_2;
import com.database.SQLConnector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * 阶段规则：从FLOW_MODEL加载阶段，拆分后置脚本，重建脚本，增删连接
 */
public class PhasesTest {
	/**
	 * 0010 on 退回, else 8000 on 否决, else 1000.
	 */
	private static final String NESTED = "IF(#PhaseAction=\"退回\",'0010',IF(#PhaseAction=\"否决\",'8000','1000'))";

	@Before
	public void setUp() throws Exception {
		TestData.load();
		Phases.initPhases("CreditFlow");
	}

	/**
	 * Renders each child as sortno:action->postphaseno; an unconditioned target shows an empty
	 * action.
	 */
	private static String targets(Phase p) {
		StringBuilder sb = new StringBuilder();
		for (PostScript ps : p.children)
			sb.append(ps.sortno).append(':').append(ps.action).append("->").append(ps.postphaseno).append(';');
		return sb.toString();
	}

	@Test
	public void startsPrintTheirParsedScripts() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is captured as UTF-8 and restored in finally even if a main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Phases.main(new String[0]);
			test_2.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String s = out.toString("UTF-8");
		assertTrue(s, s.contains("po0.postphaseno:!审批流程.发回阶段(#ObjectNo,#SerialNo)"));
		assertTrue(s, s.contains("#PhaseAction=\"退回OPS\",\"0020\""));
		assertTrue(s, s.contains(",0055"));
	}

	@Test
	public void loadsPhasesAndSplitsPostScripts() {
		Phase p = Phases.getPhase("CreditFlow", "0020");
		assertEquals("审批", p.phaseName);
		assertEquals(NESTED, p.postScript);
		assertEquals("1:#PhaseAction=\"退回\"->0010;2:#PhaseAction=\"否决\"->8000;3:->1000;", targets(p));
		assertEquals("1:->0020;", targets(Phases.getPhase("CreditFlow", "0010")));
		assertNull(Phases.getPhase("CreditFlow", "0030").children);
		assertNull(Phases.getPhase("EvaluateFlow", "0020"));
	}

	@Test
	public void rebuildsScriptsWithConditionsFirst() {
		Phase p = Phases.getPhase("CreditFlow", "0020");
		// Moving the plain target to the front still rebuilds NESTED, because conditioned targets
		// are always written first.
		PostScript plain = p.children.remove(2);
		p.children.add(0, plain);
		Phases.ResetPhasePostScript(p);
		assertEquals(NESTED, p.postScript);

		p.children.clear();
		PostScript call = new PostScript();
		call.postphaseno = "!CB.Check(#SerialNo,0060)";
		p.children.add(call);
		// A function-call target starting with "!" is written as it is, without quotes.
		Phases.ResetPhasePostScript(p);
		assertEquals("!CB.Check(#SerialNo,0060)", p.postScript);
	}

	@Test
	public void splitsAFunctionTarget() throws Exception {
		SQLConnector.getConn().getConnection().createStatement().executeUpdate(
				"update flow_model set postscript = 'IF(#PhaseAction=\"提交\",!CB.Check(#SerialNo,0060),''0040'')' where phaseno = '0030'");
		Phases.initPhases("CreditFlow");
		assertEquals("1:#PhaseAction=\"提交\"->!CB.Check(#SerialNo,0060);2:->0040;", targets(Phases.getPhase("CreditFlow", "0030")));
	}

	@Test
	public void removesLinks() {
		Phases.RemovePhasePostScript("CreditFlow", "0020", "8000");
		assertEquals("IF(#PhaseAction=\"退回\",'0010','1000')", Phases.getPhase("CreditFlow", "0020").postScript);
		Phases.RemovePhasePostScript("CreditFlow", "0020", "0010");
		Phases.RemovePhasePostScript("CreditFlow", "0020", "1000");
		assertEquals("", Phases.getPhase("CreditFlow", "0020").postScript);
		// Removing from a phase whose script is empty leaves it as an empty string.
		Phases.RemovePhasePostScript("CreditFlow", "0030", "1000");// 后置脚本为空的阶段
		assertEquals("", Phases.getPhase("CreditFlow", "0030").postScript);
	}
}
