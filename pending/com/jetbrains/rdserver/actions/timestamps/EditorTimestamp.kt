/*
 * Captures the caret state of one editor and later checks it against the live editor. upgrade
 * finds the editor through BackendEditorHost and upgrades each stored caret timestamp against the
 * given set. It compares each upgraded caret with the live caret at the same list position. Only
 * when every caret matches does it return a new EditorTimestamp.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.EditorTimestampModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.actions.ActionTimestampSet
import com.jetbrains.rdserver.actions.TimestampUpgradeResult
import com.jetbrains.rdserver.actions.UpgradableTimestamp
import com.jetbrains.rdserver.editors.BackendEditorHost

class EditorTimestamp(id: TextControlId, private val project: Project, private val caretTimestamps: List<CaretTimestamp>) : UpgradableTimestamp<EditorTimestampModel>(NAME, EditorTimestampModel(id, caretTimestamps.map { it.model })) {
  companion object {
    /**
     * The key reuses the name of the standard editor data key.
     */
    val NAME = ActionTimestampKey<EditorTimestamp, EditorTimestampModel>(CommonDataKeys.EDITOR.name)
  }

  override fun getData(): Editor? {
    val editorId = this.model.editorId
    val editor = BackendEditorHost.getInstance(project).tryGetOwnRemoteEditor(editorId)
    return editor
  }

  override fun upgrade(actualSet: ActionTimestampSet): TimestampUpgradeResult {
    // If the editor id no longer resolves to an editor on this host, the upgrade fails outright.
    val editor = getData() ?: return TimestampUpgradeResult.Failure("")

    val caretModel = editor.caretModel
    // Carets are paired by index, so the counts must agree. For example, 2 stored carets against 3
    // live ones is a failure, not a retry.
    if (caretTimestamps.size != caretModel.caretCount) {
      return TimestampUpgradeResult.Failure("")
    }

    val caretTimestamps = mutableListOf<CaretTimestamp>()
    val logicalCarets = caretModel.allCarets
    // Every caret must still match its upgraded timestamp, otherwise the upgrade is retried
    for ((index, timestamp) in this.caretTimestamps.withIndex()) {
      val result = timestamp.upgrade(actualSet)
      // The first caret whose upgrade fails or asks for a retry ends the loop, and its result is
      // returned unchanged.
      if (result !is TimestampUpgradeResult.Success) {
        return result
      }
      val upgradedTimestamp = result.timestamp as CaretTimestamp
      val caret = logicalCarets[index]
      if (caret.offset != upgradedTimestamp.model.offset.offset) {
        return TimestampUpgradeResult.RetryRequest("")
      }
      val (rangeStart, rangeEnd) = upgradedTimestamp.model.selection.range

      if (caret.selectionStart != rangeStart || caret.selectionEnd != rangeEnd) {
        return TimestampUpgradeResult.RetryRequest("")
      }
      caretTimestamps.add(upgradedTimestamp)
    }
    // The new timestamp keeps the original editor id and holds the upgraded carets.
    return TimestampUpgradeResult.Success(EditorTimestamp(model.editorId, project, caretTimestamps))
  }
}
