/*
 * Runs popup actions inside an interaction marker when the action has a registered id, and
 * otherwise exactly as the base ActionPopupStep would. The constructor's super-prefixed arguments
 * go straight to ActionPopupStep, which builds and drives the popup list, so this class only
 * changes what happens when an item is chosen. On selection, performAction looks up the action's
 * id in the action manager, builds a marker from that id and the action, and hands the base
 * execution to the helper as a callback.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.util.Condition
import com.intellij.ui.popup.ActionPopupStep
import com.intellij.ui.popup.PopupFactoryImpl
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarkerFactory
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

import java.awt.event.InputEvent
import java.util.function.Supplier

internal class BeActionGroupPopupStep(
  private val companion: BeActionGroupPopup.Companion,
  private val items: List<*>,
  private val title: String?,
  private val dataContext: DataContext,
  private val actionPlace: String,
  private val showNumbers: Boolean,
  private val honorActionMnemonics: Boolean,
  private val preselectActionCondition: Condition<*>?,
  private val autoSelection: Boolean,
  private val showDisabledActions: Boolean,
  private val presentationFactory: PresentationFactory,
  superItems: List<PopupFactoryImpl.ActionItem>,
  superTitle: String?,
  superDataContextSupplier: Supplier<out DataContext>,
  superActionPlace: String?,
  superShowNumbers: Boolean,
  superPreselectActionCondition: Condition<in AnAction>?,
  superAutoSelectionEnabled: Boolean,
  superHonorActionMnemonics: Boolean,
  superPresentationFactory: PresentationFactory
) : ActionPopupStep(superItems, superTitle, superDataContextSupplier, superActionPlace, superShowNumbers, superPreselectActionCondition, superAutoSelectionEnabled, superHonorActionMnemonics, superPresentationFactory) {

  override fun performAction(action: AnAction, inputEvent: InputEvent?) {
    // Actions not registered with the action manager have no id, so they take the plain branch
    // below.
    val id = ActionManagerEx.getInstanceEx().getId(action)
    if (id != null) {
      // Run the action while the UI interaction marker for it is active
      val marker = ActionFeelLuckyUiMarkerFactory.createActionFeelLuckyUiMarker(id, action)
      // The base performAction is passed as a lambda, so the action itself still runs once,
      // wrapped by the helper's marker handling.
      BackendFeelLuckyUiHelper.getInstance().executeWithUiInteractionMarker(marker) { super.performAction(action, inputEvent) }
    }
    else {
      super.performAction(action, inputEvent)
    }
  }
}
