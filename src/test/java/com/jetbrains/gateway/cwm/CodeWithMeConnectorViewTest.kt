package com.jetbrains.gateway.cwm

import com.intellij.openapi.application.impl.ApplicationImpl
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.JTextField

/** The Code With Me connector's view: its URL field keeps about the 40 columns it asks for beside its button where the row is narrower than it would like. */
class CodeWithMeConnectorViewTest {
    /**
     * doLayout lays out only one container, so the walk visits every child in turn.
     */
    private fun layOut(component: Component) {
        component.doLayout()
        if (component is Container) component.components.forEach { layOut(it) }
    }

    /**
     * Depth first. Returns the first JTextField found, or null if there is none.
     */
    private fun find(component: Component): JTextField? =
        component as? JTextField ?: (component as? Container)?.components?.firstNotNullOfOrNull { find(it) }

    @Test
    fun urlFieldKeepsItsColumnsWhenTheRowIsALittleNarrow() {
        ApplicationImpl.getOrCreate(false)
        val view = CodeWithMeConnector().getCustomView(GatewayCustomViewConnectorContextKind.WELCOME_SCREEN)
        // 10 pixels short of what the row asks for: they come off the resizable field, which does not fall to a sliver
        view.setSize(view.preferredSize.width - 10, view.preferredSize.height)
        layOut(view)
        val field = find(view)!!
        assertEquals(40, field.columns)
        assertEquals(field.preferredSize.width - 10, field.width)
    }
}
