package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.diagnostic.ControlFlowException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Leaves the current stage if the panel agrees, going back to the previous stage
 * or notifying the delegate when the first stage is left.
 */
internal class MultistagePanelContainerGoBackStep<D>(private val outer: MultistagePanelContainerBackButtonListener<D>)
  : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    with(outer.container) {
      val shouldLeave = try {
        // Controls stay disabled while the panel decides, and the finally block always re-enables
        // them, even on failure.
        disableControlsOverride = true
        panels[stage].onGoingToLeave(panelContext, false)
      }
      catch (e: Throwable) {
        // control-flow and cancellation exceptions are propagated, not logged
        if (e is ControlFlowException || e is CancellationException) throw e
        MultistagePanelContainer.LOG.error(e)
        null
      }
      finally {
        disableControlsOverride = false
        updateButtonsEnabling()
      }

      // Only an explicit false keeps the stage; a logged failure yields null and still leaves.
      if (shouldLeave == false) return

      if (stage >= 0) {
        prevStage = stage
        stage--
      }
      // Stepping back from stage 0 reaches -1, which is undone at once so stage never stays
      // negative, and the delegate handles leaving the first stage.
      if (stage == -1) {
        stage++
        try {
          delegate.onMultistagePanelBack(panelContext)
        }
        catch (e: Throwable) {
          if (e is ControlFlowException || e is CancellationException) throw e
          MultistagePanelContainer.LOG.error(e)
        }
      }
      else {
        onStageChanged(false)
      }
      updateButtonsEnabling()
    }
  }
}
