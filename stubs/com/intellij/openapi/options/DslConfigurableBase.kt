// Stand-in for the IDE platform's DslConfigurableBase: a settings form built with the UI builder; reset and apply go through the panel's bindings.
package com.intellij.openapi.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

abstract class DslConfigurableBase : UnnamedConfigurable {
  /** Lives while the form's component does; made before the panel is built. */
  var disposable: Disposable? = null
    private set

  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  /** The component that takes the focus when the form is shown (none by default). */
  open val preferredFocusedComponent: JComponent?
    get() = null

  override fun createComponent(): JComponent {
    panel?.let { return it }
    disposable = Disposer.newDisposable(javaClass.name)
    return createPanel().also { panel = it }
  }

  /** Whether a form exists whose input may differ from the settings (the bindings are written on apply). */
  override fun isModified(): Boolean = panel != null

  override fun reset() {
    panel?.reset()
  }

  override fun apply() {
    panel?.apply()
  }

  override fun disposeUIResources() {
    disposable?.let { Disposer.dispose(it) }
    disposable = null
    panel = null
  }
}
