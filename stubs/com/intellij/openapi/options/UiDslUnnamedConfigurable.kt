// Stand-in for the IDE platform's UiDslUnnamedConfigurable: a settings form written with the UI builder; its bindings write straight into
// the settings, so applying has nothing left to do.
package com.intellij.openapi.options

import com.intellij.ui.dsl.builder.Panel
import javax.swing.JComponent

interface UiDslUnnamedConfigurable : UnnamedConfigurable {
  fun Panel.createContent()

  abstract class Simple : UiDslUnnamedConfigurable {
    private var component: JComponent? = null

    override fun createComponent(): JComponent? {
      if (component == null) component = com.intellij.ui.dsl.builder.panel { createContent() }
      return component
    }

    override fun isModified(): Boolean = false

    override fun apply() {
    }
  }
}
