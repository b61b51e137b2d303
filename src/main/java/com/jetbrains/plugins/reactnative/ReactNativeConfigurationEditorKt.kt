/*
 * Top-level helpers used by the configuration editor. They build an enum-backed radio group,
 * detect the default React Native package for an interpreter, and create the package field. The
 * JvmName annotation fixes the class name these functions get on the JVM.
 */
@file:JvmName("ReactNativeConfigurationEditorKt")

package com.jetbrains.plugins.reactnative

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.project.Project
import com.intellij.util.ui.RadioButtonEnumModel

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.function.Supplier

import javax.swing.ButtonGroup
import javax.swing.JPanel
import javax.swing.JRadioButton

const val REACT_NATIVE_PACKAGE_NAME = "react-native"
const val REACT_NATIVE_CLI_PACKAGE_NAME = "react-native-cli"


/**
 * Each enum constant must implement Supplier<String>, which gives its button label. A constant
 * that does not implement it fails the cast with ClassCastException. Buttons are placed in one row
 * in constant order, and the panel must use GridBagLayout for the setConstraints cast.
 */
fun <T : Enum<T>> createRadioButtonGroup(enumClass: Class<T>, buttonPanel: JPanel): RadioButtonEnumModel<T> {
  // Each enum constant supplies its own button text
  @Suppress("UNCHECKED_CAST")
  val buttons = enumClass.enumConstants.map { JRadioButton((it as Supplier<String>).get()) }
  val buttonGroup = ButtonGroup()
  for ((index, button) in buttons.withIndex()) {
    buttonGroup.add(button)
    buttonPanel.add(button)
    val constraints = GridBagConstraints()
    constraints.gridx = index
    constraints.gridy = 0
    // Leaves a 20-pixel gap to the right of each button.
    constraints.insets = Insets(0, 0, 0, 20)
    constraints.anchor = GridBagConstraints.WEST
    // Only the last column takes extra width, so with three constants the buttons at x 0, 1 and 2
    // stay packed on the left.
    if (index == buttons.size - 1) {
      constraints.weightx = 1.0
    }
    (buttonPanel.layout as GridBagLayout).setConstraints(button, constraints)
  }
  // The returned model maps the group's buttons to enum constants, which relies on the buttons
  // being added in constant order.
  return RadioButtonEnumModel.bindEnum(enumClass, buttonGroup)
}

/**
 * The CLI package is tried first and react-native only when none is found; the result is null if
 * neither is found.
 */
fun Project.findReactNativePackage(nodeInterpreter: NodeJsInterpreter?): NodePackage? {
  return NodePackage.findDefaultPackage(this, REACT_NATIVE_CLI_PACKAGE_NAME, nodeInterpreter) ?:
         NodePackage.findDefaultPackage(this, REACT_NATIVE_PACKAGE_NAME, nodeInterpreter)
}

fun createReactNativePackageField(nodeInterpreterField: NodeJsInterpreterField): NodePackageField {
  // Both package names are accepted by the field, with the CLI name listed first.
  return NodePackageField(nodeInterpreterField, NodePackageDescriptor(REACT_NATIVE_CLI_PACKAGE_NAME, REACT_NATIVE_PACKAGE_NAME), null)
}
