// Stand-in for the IDE platform's listCellRenderer builder: a list cell renderer from a block that sets the label's text (and icon).
@file:JvmName("ListCellRenderingKt")

package com.intellij.ui.layout

import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JList

fun <T> listCellRenderer(renderer: SimpleListCellRenderer<T>.(value: T, index: Int, isSelected: Boolean) -> Unit): SimpleListCellRenderer<T> {
  return object : SimpleListCellRenderer<T>() {
    override fun customize(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean) {
      if (value != null) renderer(this, value, index, selected)
    }
  }
}
