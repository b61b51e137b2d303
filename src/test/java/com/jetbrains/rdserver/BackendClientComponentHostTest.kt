package com.jetbrains.rdserver

import com.intellij.openapi.application.impl.ApplicationImpl
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import javax.swing.JButton
import javax.swing.JPanel

class BackendClientComponentHostTest {
    @Test
    fun popupsOfAComponentTheClientWorksWithAreAnchoredAtTheClientsPosition() {
        ApplicationImpl.getOrCreate(false)
        val host = BackendClientComponentHost.getInstance()
        // Once getInstance has created the host, instanceIfCreated returns that same instance.
        assertSame(host, BackendClientComponentHost.instanceIfCreated)
        val widget = JPanel()
        val button = JButton("go").also { widget.add(it) }
        val elsewhere = JButton("other")

        val seen = host.withScreenPosition(widget, ScreenPoint(120, 40)) {
            // A component outside the widget's hierarchy gets no anchor.
            assertNull(host.getAnchorComponentAndScreenPosition(elsewhere))
            // A nested call for the same widget overrides the position only inside its block.
            host.withScreenPosition(widget, ScreenPoint(5, 6)) { assertEquals(widget to ScreenPoint(5, 6), host.getAnchorComponentAndScreenPosition(button)) }
            // After the nested block returns, the outer position (120, 40) applies again.
            host.getAnchorComponentAndScreenPosition(button)
        }

        assertEquals(widget to ScreenPoint(120, 40), seen)
        // Once the outer block ends, nothing is anchored any more.
        assertNull(host.getAnchorComponentAndScreenPosition(button))
    }
}
