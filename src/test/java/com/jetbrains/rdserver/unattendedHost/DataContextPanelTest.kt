package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.actionSystem.DataProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.awt.FlowLayout
import javax.swing.JPanel

class DataContextPanelTest {
    /**
     * A panel that answers data requests from a fixed map.
     */
    private class Provider(private val data: Map<String, Any>) : JPanel(), DataProvider {
        override fun getData(dataId: String): Any? = data[dataId]
    }

    @Test
    fun theParentsDataWinsAndTheAdditionalComponentFillsTheGaps() {
        val outer = Provider(mapOf("project" to "outer project"))
        val parent = Provider(mapOf("file" to "a.php")).also { outer.add(it) }
        val additional = Provider(mapOf("file" to "b.php", "editor" to "editor of b.php"))
        // Lookup order is the parent first, then the parent's ancestors (outer answers "project"),
        // then the additional component for keys that are still missing.
        val panel = DataContextPanel(parent, additional, FlowLayout())

        assertEquals("a.php", panel.getData("file"))
        assertEquals("outer project", panel.getData("project"))
        assertEquals("editor of b.php", panel.getData("editor"))
        assertNull(panel.getData("caret"))
        // the additional component is not asked twice when it is the parent itself
        assertNull(DataContextPanel(parent, parent, FlowLayout()).getData("editor"))
        // With neither component, every key is null.
        assertNull(DataContextPanel(null, null, FlowLayout()).getData("file"))
    }
}
