/*
 * Keeps the phase model's successor records, the `postphaseno` of each `Phase` child, in step with
 * an edge that has been reconnected in the diagram. `ChangeLink` is the entry point: it checks
 * both ends' cell types and phase numbers and undoes the last graph edit when a check fails. It
 * then compares the ends with `ToolBoxConfig.OldSourceCell` and `OldTargetCell`, which must be
 * recorded before the edit, to decide whether the target end or the source end moved. A moved
 * target is handled by `ChangeTarget`, which rewrites a child's `postphaseno`. A moved source is
 * handled by `ChangeSource`, which moves the child record between phases. Both finish with
 * `Phases.ResetPhasePostScript` on each phase they changed.
 */
package com.valrorel;

import com.jgraph.editor.factory.JGraphEditorDiagramPane;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphUndoManager;

public class UpdatePostScriptForChangeLink {
	/**
	 * Only the first child of the source phase that points at the old target is redirected to the
	 * new target. With no match, nothing is changed, but the postscript is still reset; nothing at
	 * all happens if no old target was recorded.
	 */
	public static void ChangeTarget(String flowNo, DefaultGraphCell source, DefaultGraphCell newTarget) {
		DefaultGraphCell oldTarget = ToolBoxConfig.OldTargetCell;
		String sOldTargetValue = "";
		if (oldTarget == null) {
			return;
		}
		// 连接点发生变化，对连出修改
		sOldTargetValue = Phases.getPhaseNoByCell(oldTarget);

		String sNewTargetValue = Phases.getPhaseNoByCell(newTarget);
		String sSourceValue = Phases.getPhaseNoByCell(source);

		Phase p = Phases.getPhase(flowNo, sSourceValue);

		for (int i = 0; i < p.children.size(); i++) {
			if (sOldTargetValue.equals(p.children.get(i).postphaseno)) {
				p.children.get(i).postphaseno = sNewTargetValue;
				break;
			}
		}

		Phases.ResetPhasePostScript(p);
		oldTarget = null;
	}

	/**
	 * The first child of the old source phase that points at `target` is moved, as the same
	 * object, to the new source phase, whose list is created if null. Both phases then have their
	 * postscript reset.
	 */
	public static void ChangeSource(String flowNo, DefaultGraphCell source, DefaultGraphCell target) {
		DefaultGraphCell oldSource = ToolBoxConfig.OldSourceCell;
		String sOldSourceValue = "";
		if (oldSource == null) {
			return;
		}
		// 源头发生变化，对连入进行修改

		sOldSourceValue = Phases.getPhaseNoByCell(oldSource);

		String sNewSourceValue = Phases.getPhaseNoByCell(source);
		String sTargetValue = Phases.getPhaseNoByCell(target);

		Phase pOld = Phases.getPhase(flowNo, sOldSourceValue);

		for (int i = 0; i < pOld.children.size(); i++) {
			if (sTargetValue.equals(pOld.children.get(i).postphaseno)) {

				Phase pNew = Phases.getPhase(flowNo, sNewSourceValue);
				if (pNew.children == null) {
					pNew.children = new ArrayList<>();
				}
				pNew.children.add(pOld.children.get(i));
				Phases.ResetPhasePostScript(pNew);

				pOld.children.remove(i);
				Phases.ResetPhasePostScript(pOld);
				// Stopping here matters because `remove(i)` shifts the later children down one
				// index.
				break;
			}
		}

		oldSource = null;

	}

	/**
	 * Every rejection path undoes the last edit through the pane's undo manager: a null end, a
	 * source type other than "0" or "6", a target type other than "0" or "1", or an end with an
	 * empty phase number.
	 */
	public static void ChangeLink(String flowNo, DefaultGraphCell source, DefaultGraphCell target, JGraphEditorDiagramPane diagramPane) {
		if (source == null || target == null) {
			GraphUndoManager manager = diagramPane.getGraphUndoManager();
			GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
			manager.undo(cache);
			return;
		}
		System.out.println("Begin");
		if ((!ToolBoxConfig.getCellType(source).equals("0")) && (!ToolBoxConfig.getCellType(source).equals("6"))) {
			GraphUndoManager manager = diagramPane.getGraphUndoManager();
			GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
			manager.undo(cache);
			return;
		} else if ((!ToolBoxConfig.getCellType(target).equals("0")) && (!ToolBoxConfig.getCellType(target).equals("1")) && (!ToolBoxConfig.getCellType(target).equals("1"))) {
			GraphUndoManager manager = diagramPane.getGraphUndoManager();
			GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
			manager.undo(cache);
			return;
		} else if (Phases.getPhaseNoByCell(source) == null || Phases.getPhaseNoByCell(source).equals("")) {
			GraphUndoManager manager = diagramPane.getGraphUndoManager();
			GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
			manager.undo(cache);
			return;
		} else if (Phases.getPhaseNoByCell(target) == null || Phases.getPhaseNoByCell(target).equals("")) {
			GraphUndoManager manager = diagramPane.getGraphUndoManager();
			GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
			manager.undo(cache);
			return;
		}

		// An unchanged source means the target end moved; an unchanged target as well means
		// nothing to do.
		if (source.equals(ToolBoxConfig.OldSourceCell)) {// 说明是目标点连接发生变化
			if (ToolBoxConfig.OldTargetCell.equals(target)) {// 目标点未变化
				return;
			}

			// A type "1" cell, new or old target, is replaced by the cell whose phase number is
			// its own minus the first character ("A12" becomes "12"), so the model records that
			// phase.
			if (ToolBoxConfig.getCellType(target).equals("1")) {
				target = ToolBoxConfig.getCell(diagramPane.getGraph(), Phases.getPhaseNoByCell(target).substring(1));
			}

			if (ToolBoxConfig.getCellType(ToolBoxConfig.OldTargetCell).equals("1")) {
				ToolBoxConfig.OldTargetCell = ToolBoxConfig.getCell(diagramPane.getGraph(), Phases.getPhaseNoByCell(ToolBoxConfig.OldTargetCell).substring(1));
			}

			ChangeTarget(flowNo, source, target);
		}

		// An unchanged target means the source end moved; sources of type "1" are refused with a
		// dialog and undone.
		if (target.equals(ToolBoxConfig.OldTargetCell)) {// 说明是源头点连接发生变化。
			if (ToolBoxConfig.getCellType(source).equals("1")) {
				JOptionPane.showMessageDialog(null, "不允许从虚拟阶段连出", "设置错误", JOptionPane.ERROR_MESSAGE);
				GraphUndoManager manager = diagramPane.getGraphUndoManager();
				GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
				manager.undo(cache);
				return;
			}

			if (ToolBoxConfig.getCellType(target).equals("1")) {
				target = ToolBoxConfig.getCell(diagramPane.getGraph(), Phases.getPhaseNoByCell(target).substring(1));
			}

			// Sources whose "vertexShape" is "3", "7" or "1" are refused and the edit is undone
			// before the model is touched.
			if (source.getAttributes()!=null&&(source.getAttributes().get("vertexShape").toString().equals("3") || source.getAttributes().get("vertexShape").toString().equals("7") || source.getAttributes().get("vertexShape").toString().equals("1"))) {
				JOptionPane.showMessageDialog(null, "不允许从特殊阶段连出", "设置错误", JOptionPane.ERROR_MESSAGE);
				GraphUndoManager manager = diagramPane.getGraphUndoManager();
				GraphLayoutCache cache = diagramPane.getGraph().getGraphLayoutCache();
				manager.undo(cache);
				return;
			}
			ChangeSource(flowNo, source, target);
		}

	}

}
