/*
 * Builds the options panel for PhpComplexClassInspection. It has three numeric threshold fields,
 * and each field reads its start value from the inspection and writes every edit straight back to
 * it through a listener.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz

import com.intellij.ui.components.fields.IntegerField
import com.intellij.ui.components.fields.valueEditors.ValueEditor
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle
import com.jetbrains.php.architecture.complexityMetrics.ui.DoubleField
import com.intellij.codeInspection.ui.InspectionOptionsPanel
import javax.swing.JComponent

fun getOptionsPanel(inspection: PhpComplexClassInspection): JComponent {
  val panel = InspectionOptionsPanel()
  run {
    // TCC takes a double from 0.0 to 2.0. The value is set before the listener is attached.
    val tccThresholdField = DoubleField(null, 0.0, 2.0)
    tccThresholdField.value = inspection.myTccThreshold
    tccThresholdField.valueEditor.addListener(object : ValueEditor.Listener<Double> {
      override fun valueChanged(newValue: Double) {
        inspection.myTccThreshold = newValue
      }

    })
    // WMC and ATFD accept any non-negative int.
    val wmcThresholdField = IntegerField(null, 0, Int.MAX_VALUE)
    wmcThresholdField.valueEditor.addListener(object : ValueEditor.Listener<Int> {
      override fun valueChanged(newValue: Int) {
        inspection.myWmcThreshold = newValue
      }
    })
    // The listener is attached first. If this assignment notifies it, it only writes back the
    // value just read.
    wmcThresholdField.value = inspection.myWmcThreshold

    val atfdThresholdField = IntegerField(null, 0, Int.MAX_VALUE)
    atfdThresholdField.valueEditor.addListener(object : ValueEditor.Listener<Int> {
      override fun valueChanged(newValue: Int) {
        inspection.myAtfdThreshold = newValue
      }
    })
    atfdThresholdField.value = inspection.myAtfdThreshold

    // Rows appear in the order added, with labels taken from the bundle keys.
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.class.tcc.threshold"), tccThresholdField)
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.class.wmc.threshold"), wmcThresholdField)
    panel.addLabeledRow(PhpArchitectureBundle.message("inspection.php.complex.class.atfd.threshold"), atfdThresholdField)
  }
  return panel
}
