/*
 * Builds the options panel for PhpComplexFunctionInspection. There is one integer field per
 * threshold: lines of code, nesting depth, cyclomatic complexity and used variables. Each private
 * helper creates one field bounded to 0..Int.MAX_VALUE, seeds it from the matching inspection
 * property and adds a listener that writes each edit back. The inspection object is the only state
 * shared between the fields, and edits reach it with no separate apply step.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method

import com.intellij.ui.components.fields.IntegerField
import com.intellij.ui.components.fields.valueEditors.ValueEditor
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle
import com.intellij.codeInspection.ui.InspectionOptionsPanel
import javax.swing.JComponent

fun getOptionsPanel(inspection: PhpComplexFunctionInspection): JComponent {
  val panel = InspectionOptionsPanel()
  // The run block only scopes the local field variables.
  run {
    val linesOfCodeField = createLinesOfCodeField(inspection)
    val maxNestingDepthField = createMaxNestingDepthField(inspection)
    val cyclomaticComplexityField = createCyclomaticComplexityField(inspection)
    val numberOfUsedVariablesField = createNumberOfUsedVariablesField(inspection)

    // Rows appear in the order added. Each label comes from the bundle, so the keys must exist
    // there.
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.function.inspection.lines.of.code"), linesOfCodeField)
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.function.inspection.max.nesting.depth"), maxNestingDepthField)
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.function.inspection.cyclomatic.complexity"), cyclomaticComplexityField)
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.function.inspection.number.of.used.variables"), numberOfUsedVariablesField)
  }
  return panel
}

/**
 * Maps the field to myNumberOfUsedVariables. All four helpers share the same pattern, so a new
 * threshold can follow it.
 */
private fun createNumberOfUsedVariablesField(inspection: PhpComplexFunctionInspection): IntegerField {
  val numberOfUsedVariablesFeild = IntegerField(null, 0, Int.MAX_VALUE)
  numberOfUsedVariablesFeild.valueEditor.addListener(object : ValueEditor.Listener<Int> {
    override fun valueChanged(newValue: Int) {
      inspection.myNumberOfUsedVariables = newValue
    }
  })
  // The listener is attached before this assignment. If the assignment notifies it, it only stores
  // the value just read.
  numberOfUsedVariablesFeild.value = inspection.myNumberOfUsedVariables
  return numberOfUsedVariablesFeild
}

/**
 * Maps the field to myCyclomaticComplexityThreshold.
 */
private fun createCyclomaticComplexityField(inspection: PhpComplexFunctionInspection): IntegerField {
  val cyclomaticComplexityField = IntegerField(null, 0, Int.MAX_VALUE)
  cyclomaticComplexityField.valueEditor.addListener(object : ValueEditor.Listener<Int> {
    override fun valueChanged(newValue: Int) {
      inspection.myCyclomaticComplexityThreshold = newValue
    }
  })
  cyclomaticComplexityField.value = inspection.myCyclomaticComplexityThreshold

  return cyclomaticComplexityField
}

/**
 * Maps the field to myNestingDepth.
 */
private fun createMaxNestingDepthField(inspection: PhpComplexFunctionInspection): IntegerField {
  val maxNestingDepthField = IntegerField(null, 0, Int.MAX_VALUE)
  maxNestingDepthField.valueEditor.addListener(object : ValueEditor.Listener<Int> {
    override fun valueChanged(newValue: Int) {
      inspection.myNestingDepth = newValue
    }
  })
  maxNestingDepthField.value = inspection.myNestingDepth

  return maxNestingDepthField
}

/**
 * Maps the field to myLocThreshold.
 */
private fun createLinesOfCodeField(inspection: PhpComplexFunctionInspection): IntegerField {
  val linesOfCodeField = IntegerField(null, 0, Int.MAX_VALUE)
  linesOfCodeField.valueEditor.addListener(object : ValueEditor.Listener<Int> {
    override fun valueChanged(newValue: Int) {
      inspection.myLocThreshold = newValue
    }

  })
  linesOfCodeField.value = inspection.myLocThreshold

  return linesOfCodeField
}
