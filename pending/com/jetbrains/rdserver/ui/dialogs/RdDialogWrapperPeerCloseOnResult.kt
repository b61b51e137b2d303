/*
 * Closes the peer's DialogWrapper when a result arrives for its BeDialog, turning the result into
 * a platform exit code; the object is itself a (DialogResult) -> Unit function.
 */
package com.jetbrains.rdserver.ui.dialogs

import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.DialogResult

internal class RdDialogWrapperPeerCloseOnResult(
    private val peer: RdDialogWrapperPeer,
    private val dialog: BeDialog,
) : (DialogResult) -> Unit {
    override fun invoke(result: DialogResult) {
        if (dialog.result.changing) return
        val dialogWrapper = peer.dialogWrapper

        val exitCode = when (result)
        {
            DialogResult.OK -> DialogWrapper.OK_EXIT_CODE
            // Only OK counts as acceptance; a dialog closed, cancelled or left with no result gets
            // the cancel exit code.
            DialogResult.CANCEL , DialogResult.CLOSE, DialogResult.NONE -> DialogWrapper.CANCEL_EXIT_CODE
        }

        dialogWrapper.close(exitCode)
    }
}
