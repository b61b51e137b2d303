// Stand-in for the IDE platform's UI builder entry point and cell bindings.
@file:JvmName("BuilderKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.impl.PanelImpl
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

fun panel(init: Panel.() -> Unit): DialogPanel {
  val panel = PanelImpl()
  panel.init()
  return panel.component
}

private fun JTextComponent.onTextChange(action: (String) -> Unit) {
  document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = action(text)
    override fun removeUpdate(e: DocumentEvent) = action(text)
    override fun changedUpdate(e: DocumentEvent) = action(text)
  })
}

/** Two-way binding: the field shows the property and writes edits back into it. */
fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> {
  val field = component
  field.text = property.get()
  property.afterChange { if (field.text != it) field.text = it }
  field.onTextChange { if (property.get() != it) property.set(it) }
  return this
}

fun <T : JTextComponent> Cell<T>.bindIntText(property: ObservableMutableProperty<Int>): Cell<T> {
  val field = component
  field.text = property.get().toString()
  property.afterChange { if (field.text != it.toString()) field.text = it.toString() }
  field.onTextChange { text -> text.trim().toIntOrNull()?.let { if (property.get() != it) property.set(it) } }
  return this
}

/** The field is as wide as [columns] characters and the layout does not squeeze it narrower. */
fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  component.minimumSize = java.awt.Dimension(component.preferredSize.width, component.minimumSize.height)
  return this
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> {
  component.rows = rows
  return this
}

fun <T : AbstractButton> Cell<T>.actionListener(actionListener: (event: ActionEvent, component: T) -> Unit): Cell<T> {
  val button = component
  button.addActionListener { actionListener(it, button) }
  return this
}
