/*
 * Converts between IntelliJ shortcut sets and the lists of key-stroke strings carried by the
 * BeContextActionShortcut and BeShortcutListener model types, and binds a shortcut set to a Swing
 * component so pressing it fires a listener's reaction. Strings are parsed with
 * KeyStroke.getKeyStroke. When building a set for a component, key strokes already bound in the
 * component's UI input maps are dropped unless overrideDefault is set.
 */
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/**
 * Keeps only keyboard shortcuts and only their first key stroke, so the second stroke of a
 * two-stroke chord is lost and mouse shortcuts are skipped.
 */
fun ShortcutSet.getStringPresentation(): List<String> {
  return shortcuts
    .filterIsInstance<KeyboardShortcut>()
    .map { it.firstKeyStroke.toString() }
    .filter { it.isNotEmpty() }
}

fun ShortcutSet.getContextActionShortcut(): BeContextActionShortcut {
  // A ProxyShortcutSet also passes its actionId, so the single-argument getShortcutSet can later
  // re-resolve the shortcuts from the active keymap.
  return when (this) {
    is ProxyShortcutSet -> BeContextActionShortcut(actionId, getStringPresentation())
    else -> BeContextActionShortcut(null, getStringPresentation())
  }
}

fun JComponent.registerShortcuts(shortcuts: ShortcutSet?, actionListener: BeActionListener) {
  // A null set registers nothing.
  shortcuts ?: return
  object : DumbAwareAction() {
    override fun actionPerformed(e: AnActionEvent) {
      actionListener.reaction.fire()
    }

    override fun displayTextInToolbar(): Boolean {
      return false
    }

    override fun update(e: AnActionEvent) {
    }
  }.registerCustomShortcutSet(shortcuts, this)
}

fun getShortcutSet(actionListener: BeShortcutListener, component: JComponent): ShortcutSet? {
  return getShortcutSet(actionListener.shortcuts, component, actionListener.overrideDefault)
}

fun getShortcutSet(shortcutsPresentation: List<String>, component: JComponent, overrideDefault: Boolean): ShortcutSet? {
  // mapNotNull silently drops strings that fail to parse or that conflict, so the result may hold
  // fewer shortcuts than requested; it is null only when none remain.
  val shortcutSet = shortcutsPresentation.mapNotNull {
    getShortcut(it, component, overrideDefault)
  }.toTypedArray()
  if (shortcutSet.isEmpty()) {
    return null
  }

  return CustomShortcutSet(*shortcutSet)
}

fun getShortcut(shortcutTextPresentation: String, component: JComponent, overrideDefault: Boolean): KeyboardShortcut? {
  val keyStroke = KeyStroke.getKeyStroke(shortcutTextPresentation)
  if (keyStroke == null) {
    return null
  }

  // With overrideDefault the conflict checks are skipped. Otherwise any binding in the focused,
  // ancestor or window UI input map rejects the key stroke.
  if (overrideDefault) {
    return KeyboardShortcut(keyStroke, null)
  }

  //check for conflict
  val whenFocusedShortcut = SwingUtilities.getUIInputMap(component, JComponent.WHEN_FOCUSED)?.get(keyStroke)
  if (whenFocusedShortcut != null) {
    return null
  }

  val whenAncestorShortcut = SwingUtilities.getUIInputMap(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)?.get(keyStroke)
  if (whenAncestorShortcut != null) {
    return null
  }

  val whenInFocusedWindowShortcut = SwingUtilities.getUIInputMap(component, JComponent.WHEN_IN_FOCUSED_WINDOW)?.get(keyStroke)
  if (whenInFocusedWindowShortcut != null) {
    return null
  }

  return KeyboardShortcut(keyStroke, null)
}

fun getShortcutSet(actionShortcut: BeContextActionShortcut): ShortcutSet? {
  // An action id takes precedence and the strings are ignored. A keymap with no shortcuts for it
  // yields an empty set rather than null.
  if (actionShortcut.shortcutActionId != null) {
    val activeKeymap = KeymapManager.getInstance().activeKeymap
    val shortcuts = activeKeymap.getShortcuts(actionShortcut.shortcutActionId)
    return CustomShortcutSet(*shortcuts)
  }
  else {
    val keyboardShortcuts = mutableListOf<KeyboardShortcut>()

    for (it in actionShortcut.shortcuts) {
      // Unlike the component variant, one unparseable string makes the whole result null.
      val keyStroke = KeyStroke.getKeyStroke(it) ?: return null
      keyboardShortcuts.add(KeyboardShortcut(keyStroke, null))
    }
    if (keyboardShortcuts.isEmpty()) {
      return null
    }

    return CustomShortcutSet(*keyboardShortcuts.toTypedArray())
  }

}
