/*
 * Refreshes a parameter-info hint when run as a Runnable. It first hides the hint or re-opens the
 * popup, depending on whether a highlighted or single candidate has a known parameter index.
 * Unless the controller is disposed or the hint is gone, it then rebuilds the UI context, notifies
 * every ParameterInfoListener extension and syncs the result to the thin client.
 */
package com.jetbrains.rdserver.codeInsight.hint

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.hint.ParameterInfoListener
import com.intellij.openapi.application.ApplicationManager

internal class BackendParameterInfoControllerHintUpdate(
    private val uiController: BackendParameterInfoControllerUpdateComponent,
) : Runnable {

  private val controller: BackendParameterInfoController
    get() = uiController.controller

  override fun run() {

    val dataContext = uiController.controller.myParameterInfoControllerData
    // The move to a nearest candidate is skipped when there is only one descriptor or one is
    // already highlighted; hasPrevOrNext also requires a current parameter index other than -1.
    val skipMoveToNearestCandidate = dataContext.descriptors.size == 1 || dataContext.getHighlighted() != null
    val hasPrevOrNext = skipMoveToNearestCandidate && dataContext.getCurrentParameterIndex() != -1

    if (controller.mySingleParameterInfo && !hasPrevOrNext &&
        controller.isHintShown(true)
    ) {
      controller.hideHint()
    }

    if (controller.isPreservedOnHintHidden() && hasPrevOrNext &&
        !controller.isHintShown(true)
    ) {
      AutoPopupController.getInstance(controller.myProject).autoPopupParameterInfo(controller.myEditor, null)
    }

    if (controller.myDisposed) {
      return
    }
    // Outside headless mode only a visible hint on a live editor is updated
    if (!controller.isHintShown(true) || controller.myEditor.isDisposed) {
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) return
    }

    // Project, range and editor are filled in after updateUi so that listeners and the thin-client
    // sync see a complete context.
    val context = controller.updateUi(uiController.controller.mySingleParameterInfo)
    context.project = controller.myProject
    context.range = controller.myParameterInfoControllerData.parameterOwner.textRange
    context.editor = controller.myEditor

    for (listener in ParameterInfoListener.EP_NAME.extensionList) {
      listener.hintUpdated(context)
    }

    controller.syncHintWithThinClient(context)
  }
}
