/*
 * Hosts a list of stage panels and shows one at a time above a Back/Next bar, with one context
 * object of type D shared by every stage. Construction hands each panel this container, then calls
 * init with a callback that stores canGoBack/canGoForward and refreshes the buttons, and finally
 * enters the first stage that does not skip. Button listeners move stage and prevStage and call
 * back into onStageChanged and updateButtonsEnabling. Panel and delegate calls are wrapped in
 * tryWithCancellation.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import java.util.concurrent.CancellationException
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.event.AncestorEvent

/**
 * Shows a sequence of panels one stage at a time, with "Back" and "Next" navigation buttons below them.
 */
class MultistagePanelContainer<D> internal constructor(
  internal val panels: List<MultistagePanel<D>>,
  internal val panelContext: D,
  internal val delegate: MultistagePanelDelegate<D>
) : BorderLayoutPanel() {
  companion object {
    val LOG = logger<MultistagePanelContainer<*>>()
  }

  private val DIVIDER_COLOR = JBColor(0xD9D9D9, 0x515151)

  init {
    for (panel in panels) {
      panel.provideParentContainer(this)
    }
  }

  /**
   * Index of the stage on screen; onStageChanged can move it to -1 or panels.size before handing
   * off to the delegate.
   */
  internal var stage: Int = 0

  /**
   * Stage shown before the last forward move, set by the Next step before it advances.
   */
  internal var prevStage: Int = 0

  internal var canGoBack = true
  internal var canGoForward = true
  /**
   * While true, both buttons stay disabled whatever canGoBack and canGoForward say; the Next step
   * sets it during onGoingToLeave.
   */
  internal var disableControlsOverride = false

  private val goNextButton: JButton = JButton(GatewayBundle.message("multistagePanel.nextButton")).apply {
    isOpaque = false
    addActionListener(MultistagePanelContainerNextButtonListener(this@MultistagePanelContainer))
  }
  private val goBackButton: JButton = JButton(GatewayBundle.message("multistagePanel.backButton")).apply {
    isOpaque = false
    addActionListener(MultistagePanelContainerBackButtonListener(this@MultistagePanelContainer))
  }

  private val navigationPanel =
    BorderLayoutPanel().addToRight(JPanel().apply {
      add(goBackButton)
      add(goNextButton)
      isOpaque = false
      border = BorderFactory.createEmptyBorder(4, 0, 4, 0)
    })
      .apply {
        border = JBUI.Borders.customLine(DIVIDER_COLOR, 1, 0, 0, 0)
      }
  private val contentPanel = BorderLayoutPanel().apply { isOpaque = false }

  init {
    isOpaque = false
    border = BorderFactory.createEmptyBorder()
    addToCenter(contentPanel)
    addToBottom(navigationPanel)

    for (panel in panels) {
      tryWithCancellation {
        panel.init(panelContext) { newCanGoBack, newCanGoForward ->
          canGoBack = newCanGoBack
          canGoForward = newCanGoForward
          updateButtonsEnabling()
        }
      }
    }

    // make "Next" a default button so it listens to Enter key
    addAncestorListener(object : AncestorListenerAdapter() {
      override fun ancestorAdded(event: AncestorEvent?) {
        super.ancestorAdded(event)
        // The root pane exists only once the container is attached, so Enter is bound to Next here
        // rather than in the constructor.
        SwingUtilities.getRootPane(goNextButton)?.defaultButton = goNextButton
        requestFocusInWindow(true)
      }
    })

    // A null direction counts as forward, so the first stage that does not skip is entered, or the
    // delegate is told done if every stage skips.
    onStageChanged(null)
    updateButtonsEnabling()
  }

  internal fun updateButtonsEnabling() {
    // Back ignores canGoBack on stage 0 and Next ignores canGoForward on the last stage; there
    // only the override disables them.
    goBackButton.isEnabled = when (stage) {
      0 -> !disableControlsOverride
      else -> canGoBack && !disableControlsOverride
    }
    goNextButton.isEnabled = when (stage) {
      (panels.size - 1) -> !disableControlsOverride
      else -> canGoForward && !disableControlsOverride
    }
  }

  internal fun onStageChanged(isForward: Boolean?) {
    contentPanel.removeAll()
    val isForwardNotNull = isForward ?: true
    // skip stages if needed
    while ((if (isForwardNotNull) stage < panels.size else stage > -1) &&
           tryWithCancellation { panels[stage].shouldSkip(panelContext, isForwardNotNull) } != false) {
      stage += if (isForwardNotNull) 1 else -1
    }

    // Leaving past either end reports to the delegate and returns with the content area left
    // empty.
    if (stage == panels.size) {
      tryWithCancellation { delegate.onMultistagePanelDone(panelContext) }
      return
    }
    if (stage == -1) {
      tryWithCancellation { delegate.onMultistagePanelBack(panelContext) }
      return
    }

    tryWithCancellation {
      isOpaque = false

      // onEnter runs before the component and button texts are read from the panel.
      panels[stage].onEnter(panelContext, isForwardNotNull)
      val contentComponent = panels[stage].getComponent(panelContext)
      goBackButton.text = panels[stage].backButtonText()
      goNextButton.text = panels[stage].forwardButtonText()

      contentPanel.addToCenter(contentComponent)
      contentComponent.background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
      navigationPanel.background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    }

    // Children were replaced while the container may already be showing, so layout and painting
    // must be redone.
    revalidate(); repaint()
  }

  /**
   * Refreshes the labels for the current stage without entering it again.
   */
  internal fun updateButtonsText() {
    tryWithCancellation {
      goBackButton.text = panels[stage].backButtonText()
      goNextButton.text = panels[stage].forwardButtonText()
    }

    revalidate(); repaint()
  }

  internal inline fun <T> tryWithCancellation(action: () -> T): T? = tryWithCancellation(action) {}

  // logs failures of the action, except for cancellation, and always runs onFinally afterwards
  internal inline fun <T> tryWithCancellation(action: () -> T, onFinally: () -> Unit): T? = try {
    action.invoke()
  }
  catch (e: Throwable) {
    when {
      e is ControlFlowException -> throw e
      e is CancellationException -> throw e
      else -> LOG.error(e)
    }
    // Callers that compare the result with true or false treat this null as neither.
    null
  }
  finally {
    onFinally.invoke()
  }
}
