/*
 * Watches a BeDialog list and, when the given dialog is removed, ends its lifetime and marks the
 * callback done; the Boolean result is true only for that removal.
 */
package com.jetbrains.rdserver.ui.dialogs

import com.intellij.openapi.util.ActionCallback
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList

internal class RdDialogWrapperPeerDoneOnRemove(
    private val dialog: BeDialog,
    private val lifetime: LifetimeDefinition,
    private val actionCallback: ActionCallback,
) : (IViewableList.Event<BeDialog>) -> Boolean {
    override fun invoke(event: IViewableList.Event<BeDialog>): Boolean {
        if (event !is IViewableList.Event.Remove) return false
        if (event.oldValue != dialog) return false

        // The lifetime ends before the callback is marked done, so code run on completion finds
        // the lifetime already terminated.
        lifetime.terminate()
        actionCallback.setDone()
        return true
    }
}
