package com.jetbrains.rdserver.ui.popup

internal class RdJBPopupBaseShowClosure4x1(private val parent: RdJBPopupBaseShow4) : () -> Unit {

    override fun invoke() {
        parent.popup.cancel()
    }
}
