package com.jetbrains.gateway.welcomeScreen

import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.rd.framework.util.launch
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.asCoroutineDispatcher
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

/**
 * The back button: runs the going-back step on the EDT.
 */
internal class MultistagePanelContainerBackButtonListener<D>(val container: MultistagePanelContainer<D>) : ActionListener {
  override fun actionPerformed(e: ActionEvent) {
    Lifetime.Eternal.launch(EdtExecutorService.getInstance().asCoroutineDispatcher(), CoroutineStart.UNDISPATCHED,
                            MultistagePanelContainerGoBackStep(this))
  }
}
