package com.jetbrains.rdserver.ui.dialogs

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
            DialogResult.OK -> 0
            DialogResult.CANCEL , DialogResult.CLOSE, DialogResult.NONE -> 1
        }

        dialogWrapper.close(exitCode)
    }
}
