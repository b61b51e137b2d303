/*
 * Wraps saved remote caret data as a function that turns an editor caret into a RemoteCaretModel
 * marked local.
 */
package com.jetbrains.rd.platform.codeWithMe.carets

import com.intellij.openapi.editor.Caret
import com.jetbrains.codeWithMe.model.RemoteCaretData

internal class RemoteCaretHighlighterServiceLocalCaretModelFactory(private val remoteCaretData: RemoteCaretData) :
  (Caret) -> RemoteCaretModel {
  override fun invoke(it: Caret): RemoteCaretModel {
    // The stored data is left unchanged; only the copy passed on has isLocal set to true.
    return it.createRemoteCaretModel(remoteCaretData.copy(isLocal = true))
  }
}
