/*
 * Answers a diff folding description request for a two-sided viewer by computing the reply inside
 * an application read action.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx
import com.jetbrains.rd.ide.model.DiffFoldingDescriptionReply
import com.jetbrains.rd.ide.model.DiffFoldingDescriptionRequest
import com.jetbrains.rdserver.core.GuestProjectSession

/**
 * Keeps both editors and the guest session as public properties, and each request hands this
 * handler itself to the read-action closure.
 */
internal class TwoSideRemoteDiffViewerFoldingDescriptionHandler(val editor1: EditorEx, val editor2: EditorEx, val session: GuestProjectSession) :
  (DiffFoldingDescriptionRequest) -> DiffFoldingDescriptionReply? {
  override fun invoke(request: DiffFoldingDescriptionRequest): DiffFoldingDescriptionReply? {
    // The reply is computed under the read lock and returned as is, so a null from the closure
    // reaches the caller unchanged.
    return ApplicationManager.getApplication().runReadAction<DiffFoldingDescriptionReply?>(TwoSideRemoteDiffViewerSpecialInlinedRunReadActionClosure2x1(this, request))
  }
}
