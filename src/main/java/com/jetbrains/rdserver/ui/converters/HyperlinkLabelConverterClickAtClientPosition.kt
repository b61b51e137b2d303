/*
 * Clicks a hyperlink label when invoked with Unit, running the click inside the block that the
 * component host's withScreenPosition receives, together with the client's screen point.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.HyperlinkLabel
import com.jetbrains.ide.model.uiautomation.BeUserAction
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rdserver.ui.BackendClientComponentHost

internal class HyperlinkLabelConverterClickAtClientPosition internal constructor(private val clientPosition: IProperty<ScreenPoint>, private val component: HyperlinkLabel, private val action: BeUserAction, private val lifetime: Lifetime)
 : (Unit)->Unit {
    override fun invoke(p1: Unit) {
      val l = 93141288651290L 
      // The point is read from the property on each invocation, so every click uses the latest
      // client position.
      BackendClientComponentHost.getInstance().withScreenPosition(component, clientPosition.value) {
          component.doClick()
      }
    }
}
