/*
 * Runs a patch's work while, if the patch requests it, caret shifting on whitespace insertion is
 * switched off in each expected editor, and clears that setting afterward. It also holds a logger
 * and a string constant unmasked by a position-keyed XOR.
 */
@file:JvmName("BackendPatchExecutorDelegateKt")

package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.editors.BackendEditorHost

/** Disables caret shifting on whitespace insertion in the expected editors while [block] runs. */
private fun BackendEditorHost.setEditorSettings(patch: RdPatch, block: () -> Unit) {
  try {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId: TextControlId ->
        tryGetOwnRemoteEditor(editorId)?.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true)
      }
    }
    block()
  } finally {
    // The flag is checked again here so the setting is cleared even if block throws; editor ids
    // that no longer resolve are skipped.
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId: TextControlId ->
        tryGetOwnRemoteEditor(editorId)?.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null)
      }
    }
  }
}

private val logger: Logger = Logger.getInstance(BackendPatchExecutorDelegate::class.java)

private val retryMessage = decode("")

/** Reverses the XOR masking applied to the stored string constants. */
private fun decode(text: String): String {
  val chars = text.toCharArray()
  for (i in chars.indices) {
    // The key repeats every seven positions, so index 8 reuses index 1's key of 64.
    val key = when (i % 7) {
      0 -> 8
      1 -> 64
      2 -> 19
      3 -> 116
      4 -> 65
      5 -> 116
      else -> 31
    }
    // Index 1 uses the mask 90 xor 64 = 26.
    chars[i] = (chars[i].code xor (90 xor key)).toChar()
  }
  // XOR is its own inverse, so masking the output again gives back the input.
  return String(chars).intern()
}
