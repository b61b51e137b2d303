package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev

internal class CodeWithMeEditorMarkServiceClosure3(
  internal val service: CodeWithMeEditorMarkService,
  internal val userForResume: Property<User?>
) : (Lifetime, Boolean) -> Unit {
  override fun invoke(lifetime: Lifetime, started: Boolean) {
    if (!started) return

    service.userManager.followers.advise(lifetime, CodeWithMeEditorMarkServiceClosure3x1(this))

    // Each new lead gets its own lifetime, ending the previous lead's one
    val lastActiveLeadLifetimes = SequentialLifetimes(lifetime)
    service.userManager.lead.adviseWithPrev(lifetime, CodeWithMeEditorMarkServiceClosure3x2(this, lastActiveLeadLifetimes))

    service.active.view(lifetime, CodeWithMeEditorMarkServiceClosure3x3(this))
  }
}
