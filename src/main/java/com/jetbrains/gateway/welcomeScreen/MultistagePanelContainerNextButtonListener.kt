/*
 * Handles a click on the next button: on the first stage it reports a usage event, then starts the
 * next-step coroutine for the container on the EDT.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.gateway.ssh.panels.ChooseHostPanel
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.rd.framework.util.launch
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Reports the click on the first stage, then runs the follow-up coroutine on the EDT.
 */
internal class MultistagePanelContainerNextButtonListener<D>(val container: MultistagePanelContainer<D>) : ActionListener {
  override fun actionPerformed(e: ActionEvent) {
    if (container.stage == 0) {
      // Only a ChooseHostPanel carries a newConnection flag, and any other first-stage panel is
      // reported as a new connection.
      val newConnection = if (container.panels[container.stage] is ChooseHostPanel) {
        (container.panels[container.stage] as ChooseHostPanel).newConnection
      }
      else {
        true
      }
      GatewayUsagesCollector.onCheckConnectionClick(newConnection)
    }

    // With UNDISPATCHED, the step runs in the calling thread until it first suspends. Under
    // Lifetime.Eternal, no lifetime end cancels it.
    Lifetime.Eternal.launch(EdtExecutorService.getInstance().asCoroutineDispatcher(), CoroutineStart.UNDISPATCHED,
                            MultistagePanelContainerGoNextStep(this))
  }
}
