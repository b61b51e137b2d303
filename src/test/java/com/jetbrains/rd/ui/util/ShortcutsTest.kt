package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import javax.swing.JPanel
import javax.swing.KeyStroke

/** Shortcuts sent to a thin client as key stroke texts and turned back into shortcut sets. */
class ShortcutsTest {
    @Test
    fun keyStrokeTextsBecomeShortcutsAndUnreadableOnesAreDropped() {
        // Texts that are not valid key strokes are dropped, and the rest keep their order.
        val set = getShortcutSet(BeShortcutListener(listOf("ctrl S", "no such stroke", "alt F7")), JPanel())
        assertNotNull(set)
        // Presentations use the KeyStroke text form, so "ctrl S" reads back as "ctrl pressed S".
        assertEquals(listOf("ctrl pressed S", "alt pressed F7"), set!!.getStringPresentation())
        // When no text survives, the result is null, not an empty set.
        assertNull(getShortcutSet(BeShortcutListener(listOf("no such stroke")), JPanel()))
        // With a null action id the result is null, even though "ctrl S" would parse.
        assertNull(getShortcutSet(BeContextActionShortcut(null, listOf("ctrl S", "no such stroke"))))
    }

    @Test
    fun actionShortcutsComeFromTheActiveKeymap() {
        val stroke = KeyStroke.getKeyStroke("ctrl shift F12")
        // The shortcut goes into the active keymap because ProxyShortcutSet resolves the action id
        // there.
        KeymapManager.getInstance().activeKeymap.addShortcut("ShortcutsTest.Maximize", KeyboardShortcut(stroke, null))
        val proxied = ProxyShortcutSet("ShortcutsTest.Maximize")

        val context = proxied.getContextActionShortcut()
        assertEquals("ShortcutsTest.Maximize", context.shortcutActionId)
        // Modifiers come out in KeyStroke's text order, so "ctrl shift" becomes "shift ctrl".
        assertEquals(listOf("shift ctrl pressed F12"), context.shortcuts)
        assertEquals(listOf(stroke), getShortcutSet(context)!!.shortcuts.map { (it as KeyboardShortcut).firstKeyStroke })
        // An action with no shortcuts gives an empty list, not null.
        assertEquals(emptyList<String>(), ProxyShortcutSet("ShortcutsTest.None").getContextActionShortcut().shortcuts)
    }
}
