/*
 * Handles a change of leader, and each call opens a new lifetime that ends whatever the previous
 * call registered. If the leader vanished while still a user and a component is marked, it sets
 * the stopped state and remembers that user for resuming. It then starts a five-second timer, the
 * state pane and ancestor and user-list listeners, all tied to that lifetime. Every other case
 * falls through to a full state re-check.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import javax.swing.JComponent
import javax.swing.Timer

internal class CodeWithMeEditorMarkServiceLeadListener(private val outer: CodeWithMeEditorMarkServiceOnStarted, private val leadSLT: SequentialLifetimes) : Function2<Maybe<RdUserModel>, RdUserModel?, kotlin.Unit>  {

  override operator fun invoke(pr: Maybe<RdUserModel>, curr: RdUserModel?) {
    // Calling next() ends the prior lifetime before anything new is registered, so earlier
    // listeners, timers and the pane do not pile up.
    val _definition: LifetimeDefinition = leadSLT.next()
    val previous: RdUserModel? = pr.asNullable
    // No current leader but a previous one: keep it for resuming
    if (curr == null && previous != null) {
      val service = outer.service
      if (service.userManager.users.contains(previous)) {
        val mc: JComponent? = service.markedComponent.value as JComponent?
        if (mc != null) {
          val following: Boolean = service.userManager.followers.contains(previous)
          if (following) {
            service.state.set(State.FULL_SYNC_STOPPED)
          } else {
            service.state.set(State.FOLLOWING_STOPPED)
          }

          outer.userForResume.set(previous)
          val timer: Timer = Timer(5000, CodeWithMeEditorMarkServiceSpecialInlinedRunLambda3x2x1(previous, service, this, previous, _definition))
          val ancestorListener = CodeWithMeEditorMarkServiceSpecialInlinedRunLambda3x2x2(previous, service, this, previous, _definition)
          mc.addAncestorListener(ancestorListener)
          _definition.onTermination(CodeWithMeEditorMarkServiceSpecialInlinedRunLambda3x2x3(mc, ancestorListener, timer, previous, service, this, previous, _definition))
          service.statePaneController.start(mc, _definition)
          timer.start()
          service.userManager.users.adviseAddRemove(_definition, CodeWithMeEditorMarkServiceSpecialInlinedRunLambda3x2x4(previous, service, this, previous, _definition))
          // Returning here skips the final re-check, so the stopped state set above is kept.
          return
        }
      }
    }

    // Reached when there is a current leader, no previous leader, a previous leader who left the
    // users, or no marked component.
    outer.service.checkState(true)
  }
}
