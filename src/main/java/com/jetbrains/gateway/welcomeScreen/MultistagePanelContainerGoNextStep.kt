/*
 * Runs the Next action as a suspend step: the current panel decides, with controls disabled,
 * whether it may be left, and only a true answer advances the stage. Past the last panel the
 * delegate is told done; otherwise onStageChanged enters the next stage going forward.
 */
package com.jetbrains.gateway.welcomeScreen

import kotlinx.coroutines.CoroutineScope

// Moves the container to the next stage if the current panel agrees to be left
internal class MultistagePanelContainerGoNextStep<D>(
  private val listener: MultistagePanelContainerNextButtonListener<D>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val container = listener.container
    val needsToLeave = container.tryWithCancellation({
      container.disableControlsOverride = true
      container.panels[container.stage].onGoingToLeave(container.panelContext, true)
    }) {
      container.disableControlsOverride = false
      container.updateButtonsEnabling()
    }

    if (true != needsToLeave) {
      return
    }

    if (container.stage < container.panels.size) {
      container.prevStage = container.stage
      container.stage += 1
    }

    // Example: three panels on stage 2 gives 3, stepped back to 2, so stage still indexes a real
    // panel.
    if (container.stage == container.panels.size) {
      container.stage -= 1
      container.tryWithCancellation { container.delegate.onMultistagePanelDone(container.panelContext) }
    }
    else {
      container.onStageChanged(true)
    }

    container.updateButtonsEnabling()
  }
}
