/*
 * Function object that cancels the popup of its RdJBPopupBaseShow4 parent.
 */
package com.jetbrains.rdserver.ui.popup

internal class RdJBPopupBaseCancelPopup(private val parent: RdJBPopupBaseShow4) : () -> Unit {

    override fun invoke() {
        parent.popup.cancel()
    }
}
