/*
 * Resolves a composite action id into one action to run. The ids it lists are looked up, reordered
 * by the promoters, and walked in that order until one counts as enabled. Two boolean masks from
 * the event, indexed like the ids, decide the check at each index. A delegating entry is checked
 * here through `update()`. Any other entry relies on the supplied enabled flag and is wrapped in
 * `BackendExecuteLocalAction`. The result records the chosen action, the promoted order and the
 * ids found disabled.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.util.SlowOperations
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.CompositeActionId

class BackendCompositeActionProvider : ActionProvider {

    override fun getAction(backendActionId: String, actionEvent: AnActionEvent?): AnAction? {
        if (actionEvent == null) return null
        // Ids that `CompositeActionId.from` cannot parse yield null instead of an action.
        val compositeActionId = CompositeActionId.from(backendActionId) ?: return null

        // A missing mask is treated as a broken event and throws, not as an empty mask.
        val delegatingMask = actionEvent.getData(BackendDataKeys.DELEGATING_MASK) ?: throw IllegalStateException(
            "No delegating mask: $compositeActionId"
        )
        val isEnabledMask = actionEvent.getData(BackendDataKeys.ENABLED_MASK) ?: throw IllegalStateException(
            "No enabled mask: $compositeActionId"
        )
        val resolvedActions: ActionPromotion? = resolve(
            compositeActionId.actionIds,
            actionEvent,
            delegatingMask,
            isEnabledMask
        )

        // A null promotion, where an enabled state was unknown, falls back to `NotResolvedAction`,
        // as does a null `chosenAction`.
        return resolvedActions?.chosenAction ?: NotResolvedAction()
    }

    companion object {
        private val logger = Logger.getInstance(BackendCompositeActionProvider::class.java)

        fun resolve(
            actionIds: List<String>, actionEvent: AnActionEvent,
            areDelegating: BooleanArray, areEnabled: BooleanArray
        ): ActionPromotion? {
            val project = actionEvent.project ?: throw IllegalStateException("No project: $actionIds")
            // Unresolved ids become `NotResolvedAction` placeholders, so this list stays
            // index-aligned with `actionIds` and both masks.
            val actions = actionIds.mapTo(mutableListOf()) { actionId ->
                ActionProvider.getAction(actionId, actionEvent) ?: NotResolvedAction().also {
                    if (logger.isTraceEnabled) logger.trace("Not resolved $actionId from $actionIds.")
                }
            }
            val promotedIndices = promote(actions, actionEvent.dataContext)
            val disabledActionIds: MutableList<String> = mutableListOf()
            var action: AnAction? = null

            // Calling `update()` on actions may be slow, so slow operations are allowed for the
            // whole loop.
            SlowOperations.allowSlowOperations("action.update").use {
                for (i in promotedIndices) {
                    // Example: delegating [false, true], enabled [false, x], order [0, 1]. Index 0
                    // is skipped without being recorded as disabled, and index 1 is updated and
                    // chosen only if its presentation is enabled.
                    if (!areDelegating[i]) {
                        if (areEnabled[i]) {
                            action = BackendExecuteLocalAction(actionIds[i])
                            break
                        }
                        continue
                    }

                    val currentAction = actions[i]
                    val isEnabled = isEnabled(currentAction, actionEvent, project)
                    when (isEnabled) {
                        false -> disabledActionIds += actionIds[i]
                        true -> {
                            action = currentAction
                            break
                        }
                        // The enabled state could not be determined, so nothing can be promoted
                        null -> return null
                    }
                }
            }

            return ActionPromotion(action, promotedIndices, disabledActionIds)
        }

        // Returns the indices of 'actions' in the order chosen by the promoters; actions not found are dropped
        private fun promote(actions: List<AnAction>, context: DataContext): List<Int> {
            val promoted = actions.toMutableList()
            Utils.rearrangeByPromoters(promoted, context)
            // `indexOf` maps each promoted action back to its first equal entry in the original
            // list.
            val result = promoted.map { promotedAction -> actions.indexOf(promotedAction) }
            return result.filter { index -> index >= 0 }
        }

        private fun isEnabled(action: AnAction, actionEvent: AnActionEvent, project: Project): Boolean? {
            try {
                // In dumb mode, actions that are not `DumbAware` count as disabled without
                // `update()` being called.
                if (action !is DumbAware && DumbService.isDumb(project)) return false
                action.update(actionEvent)
                return actionEvent.presentation.isEnabled
            } catch (e: TimestampUpgradeFailedException) {
                return null
            } catch (e: ProcessCanceledException) {
                // A cancelled update cancels the whole resolution
                throw e
            }
        }
    }
}
