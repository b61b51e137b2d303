/*
 * Runs when the editor mark service's started flag changes. On a true value it subscribes
 * listeners to the user manager's followers and lead and views the service's active property, all
 * bound to the given lifetime.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev

internal class CodeWithMeEditorMarkServiceOnStarted(
  internal val service: CodeWithMeEditorMarkService,
  internal val userForResume: Property<User?>
) : (Lifetime, Boolean) -> Unit {
  override fun invoke(lifetime: Lifetime, started: Boolean) {
    // A false value subscribes nothing. Whatever an earlier true call subscribed ends when that
    // call's lifetime ends.
    if (!started) return

    service.userManager.followers.advise(lifetime, CodeWithMeEditorMarkServiceFollowersListener(this))

    // Each new lead gets its own lifetime, ending the previous lead's one
    val lastActiveLeadLifetimes = SequentialLifetimes(lifetime)
    service.userManager.lead.adviseWithPrev(lifetime, CodeWithMeEditorMarkServiceLeadListener(this, lastActiveLeadLifetimes))

    service.active.view(lifetime, CodeWithMeEditorMarkServiceClosure3x3(this))
  }
}
