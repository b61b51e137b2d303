/*
 * Builds a Swing panel with one labeled severity chooser per map entry. Each chooser's initial
 * selection comes from the binding's getter, and every user choice is written back through the
 * setter as the severity's name. Names are resolved to severities through the inspection profile
 * manager's severity registrar. getProblemHighlightType turns such a name into a highlight type.
 * php8SeverityChooserPanel wires a single row to an inspection's PHP8_SEVERITY property.
 */
package com.jetbrains.php.lang.inspections.optionsPanels

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.NlsContexts
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.profile.codeInspection.ui.LevelChooserAction
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.inspections.PhpInspection
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * Returns null when the registrar has no severity with this name.
 */
fun getSeverity(name: String): HighlightSeverity? {
  val profileManager = InspectionProfileManager.getInstance()
  val severityRegistrar = profileManager.getSeverityRegistrar()
  return severityRegistrar.getSeverity(name)
}

fun getProblemHighlightType(name: String): ProblemHighlightType {
  return getProblemHighlightType(getSeverity(name))
}

/**
 * Only ERROR, WARNING and WEAK_WARNING map directly; null (an unknown name) or any other severity
 * becomes INFORMATION.
 */
private fun getProblemHighlightType(level: HighlightSeverity?): ProblemHighlightType {
  return when (level) {
    HighlightSeverity.ERROR -> ProblemHighlightType.GENERIC_ERROR
    HighlightSeverity.WARNING -> ProblemHighlightType.WARNING
    HighlightSeverity.WEAK_WARNING -> ProblemHighlightType.WEAK_WARNING
    else -> ProblemHighlightType.INFORMATION
  }
}

fun php8SeverityChooserPanel(inspection: PhpInspection) = phpSeverityChoosers(mapOf(
  PhpBundle.message("inspection.option.label.php8.severity") to
    PhpSeverityBinding(Supplier { inspection.PHP8_SEVERITY }) { inspection.PHP8_SEVERITY = it }
))

fun phpSeverityChoosers(labelToProperty: Map<@NlsContexts.Label String, PhpSeverityBinding>): JComponent = panel {
  // mapOf keeps insertion order, so the rows appear in the order the entries were given.
  for ((label, binding) in labelToProperty) {
    val profileManager = InspectionProfileManager.getInstance()
    val severityChooser = object : LevelChooserAction(profileManager.getSeverityRegistrar(), true) {
      override fun onChosen(severity: HighlightSeverity) {
        // Only the name is stored, so later reads must resolve it again through getSeverity.
        binding.setter.accept(severity.getName())
      }
    }
    // An unresolvable stored name skips setChosen, leaving the chooser as constructed.
    getSeverity(binding.getter.get())?.let {
      severityChooser.setChosen(it)
    }
    row(label) {
      cell(severityChooser.createCustomComponent(severityChooser.templatePresentation, "unknown"))
      // The filler cell takes the rest of the row width.
      placeholder().horizontalAlign(HorizontalAlign.FILL)
    }
  }
}
