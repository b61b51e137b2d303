/*
 * Runs with a lead's lifetime and user model: when the lead is non-null, it colors four border
 * panes with that lead's background color, adds them to a layered pane, then recomputes their
 * bounds around a component. A null lead does nothing. A LeadTermination built from this instance
 * is registered on the lifetime's termination.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.getBackgroundColor
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.jvm.internal.Ref

internal class StartLeadShowBorders(val outer: StartLeadOuter, val le: Ref.IntRef) : Function2<Lifetime, RdUserModel?, Unit> {
  override fun invoke(leadLT: Lifetime, lead: RdUserModel?) {
    if (lead != null) {
      // SET BACKGROUND TO BORDERS
      outer.outer.outer.outer.top.background = getBackgroundColor(lead)
      outer.outer.outer.outer.bottom.background = getBackgroundColor(lead)
      outer.outer.outer.outer.left.background = getBackgroundColor(lead)
      outer.outer.outer.outer.right.background = getBackgroundColor(lead)
      // ATTACH BORDERS TO LAYERED PANE
      outer.outer.layeredPane.add(outer.outer.outer.outer.top, Integer(le.element))
      outer.outer.layeredPane.add(outer.outer.outer.outer.bottom, Integer(le.element++))
      outer.outer.layeredPane.add(outer.outer.outer.outer.left, Integer(le.element++))
      outer.outer.layeredPane.add(outer.outer.outer.outer.right, Integer(le.element++))
      outer.outer.outer.outer.updateBorderBounds(outer.outer.outer.component, outer.outer.layeredPane)
      leadLT.onTermination(LeadTermination(this, leadLT))
    }
  }
}
