/*
 * Builds the small popup panel shown during in-place method extraction, with a PhpDoc checkbox, a
 * link to the full dialog and a shortcut hint. The caller supplies two callbacks through the
 * setters. The checkbox updates generatePhpDoc and notifies the change listener. The link and the
 * extract-method shortcut both run the dialog action.
 */
package com.jetbrains.php.refactoring.extractMethod.inplace

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.refactoring.PhpRefactoringSettings
import javax.swing.LayoutFocusTraversalPolicy

class PhpExtractMethodPopupProvider {
  val panel by lazy {
    createPanel()
  }
  private val ACTION_EXTRACT_METHOD = "ExtractMethod"
  /**
   * Seeded once from saved settings; nothing here writes the toggled value back to them.
   */
  var generatePhpDoc = PhpRefactoringSettings.getInstance().EXTRACT_METHOD_GENERATE_PHPDOC
    private set


  /**
   * Callbacks start as no-ops and are read only when fired, so setters work before or after the
   * panel is built.
   */
  private var showDialogAction: (AnActionEvent?) -> Unit = {}

  private var changeListener: () -> Unit = {}

  fun setShowDialogAction(action: (AnActionEvent?) -> Unit) {
    showDialogAction = action
  }

  fun setChangeListener(listener: () -> Unit) {
    changeListener = listener
  }


  private fun createPanel(): DialogPanel {
    var hasFocusedElement = false
    // Only the first cell passed in receives the initial focus
    val focusIfEmpty: (Cell<*>) -> Unit = { cell ->
      if (!hasFocusedElement) {
        hasFocusedElement = true
        cell.focused()
      }
    }
    return panel {
      row {
        focusIfEmpty(
          checkBox(PhpBundle.message("PhpExtractMethodDialog.generate.php.doc.inplace"))
            .applyToComponent { isSelected = generatePhpDoc }
            .actionListener { _, checkBox ->
              generatePhpDoc = checkBox.isSelected
              changeListener()
            }
        )
      }
      row {
        link(PhpBundle.message("extract.method.link.label.more.options")) {
          showDialogAction(null)
        }.applyToComponent {
          // Makes the link reachable by keyboard focus traversal.
          isFocusable = true
        }
        comment(KeymapUtil.getFirstKeyboardShortcutText(ACTION_EXTRACT_METHOD))
      }
    }.apply {
      // Keeps Tab cycling inside the popup, in layout order.
      focusCycleRoot = true
      focusTraversalPolicy = LayoutFocusTraversalPolicy()
      // Pressing the extract-method shortcut again inside the popup opens the dialog with the key
      // event, whereas the link passes null.
      DumbAwareAction.create { showDialogAction(it) }.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts(ACTION_EXTRACT_METHOD), this)
    }
  }
}
