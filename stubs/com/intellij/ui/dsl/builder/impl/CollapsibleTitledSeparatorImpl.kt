// Stand-in for the IDE platform's CollapsibleTitledSeparatorImpl: a title with an arrow that expands and collapses a group.
package com.intellij.ui.dsl.builder.impl

import com.intellij.openapi.observable.properties.ObservableProperty
import java.awt.BorderLayout
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

/**
 * The arrow is drawn as a text character here, while the platform draws it as an icon.
 */
class CollapsibleTitledSeparatorImpl(private val title: String) : JPanel(BorderLayout()) {
  private val label = JLabel()
  private val listeners = mutableListOf<(Boolean) -> Unit>()

  val expandedProperty: ObservableProperty<Boolean> = object : ObservableProperty<Boolean> {
    override fun get(): Boolean = isExpanded

    override fun afterChange(listener: (Boolean) -> Unit) {
      listeners += listener
    }
  }

  var isExpanded: Boolean = true
    set(value) {
      if (field == value) return
      field = value
      updateLabel()
      listeners.forEach { it(value) }
    }

  var titleFont: Font
    get() = label.font
    set(value) {
      label.font = value
    }

  init {
    isOpaque = false
    add(label, BorderLayout.WEST)
    add(JSeparator(), BorderLayout.CENTER)
    updateLabel()
    label.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        isExpanded = !isExpanded
      }
    })
  }

  private fun updateLabel() {
    label.text = (if (isExpanded) "\u25BE " else "\u25B8 ") + title
  }
}
