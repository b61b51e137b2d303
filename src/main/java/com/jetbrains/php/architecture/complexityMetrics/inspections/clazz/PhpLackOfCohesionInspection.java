/*
 * Reports a named, non-abstract class that has more own methods and more own fields than the
 * configured minimums and whose LCOM4 value exceeds the threshold. It offers the same
 * extract-class quick fix. The options panel edits the three public settings directly.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.InspectionOptionsPanel;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.fields.IntegerField;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.calculators.LCOM4MetricsCalculator;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports non-abstract classes with many fields and methods whose LCOM metric exceeds the threshold.
 */
public class PhpLackOfCohesionInspection extends PhpInspection {
  /**
   * With the default of 1, any LCOM of 2 or more is reported.
   */
  private static final int METRIC_THRESHOLD = 1;
  private static final int NUMBER_OF_FIELDS = 10;
  private static final int NUMBER_OF_METHODS = 10;
  public int myLcomThreshold = METRIC_THRESHOLD;
  public int myMinimumNumberOfFields = NUMBER_OF_FIELDS;
  public int myMinimumNumberOfMethods = NUMBER_OF_METHODS;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // For abstract classes, and classes without a name identifier such as an anonymous class,
        // the metric is neither computed nor reported.
        if (!clazz.isAbstract() && clazz.getNameIdentifier() != null) {
          // The metric is computed before the size checks, even for classes too small to be
          // reported.
          int lcom = new LCOM4MetricsCalculator(clazz).getLcom();

          // Strict comparisons: with the defaults a class needs at least 11 own methods and 11 own
          // fields, so exactly 10 of either is not enough.
          if (clazz.getOwnMethods().length > myMinimumNumberOfMethods &&
              clazz.getOwnFields().length > myMinimumNumberOfFields &&
              lcom > myLcomThreshold) {
            // The name identifier was checked to be non-null above.
            holder.registerProblem(Objects.requireNonNull(clazz.getNameIdentifier()),
                                   PhpArchitectureBundle.message("inspection.message.class.has.lack.cohesion.metric", clazz.getName(), lcom),
                                   new PhpExtractClassQuickFix(clazz));
          }
        }
        // Calls the default visiting behaviour, whether or not a problem was registered.
        super.visitPhpClass(clazz);
      }
    };
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    InspectionOptionsPanel panel = new InspectionOptionsPanel();
    // The threshold field accepts only values from 0 to 2.
    IntegerField lcomThresholdField = new IntegerField(null, 0, 2);
    lcomThresholdField.setValue(myLcomThreshold);
    // Each listener writes edits straight into the inspection's public field, which the visitor
    // reads on its next run.
    lcomThresholdField.getValueEditor().addListener(value -> myLcomThreshold = value);

    // Minimums may range from 0 up to Integer.MAX_VALUE. A minimum of 0 only requires at least one
    // field or method.
    IntegerField minimumNumberOfFieldsField = new IntegerField(null, 0, Integer.MAX_VALUE);
    minimumNumberOfFieldsField.getValueEditor().addListener(value -> myMinimumNumberOfFields = value);
    minimumNumberOfFieldsField.setValue(myMinimumNumberOfFields);
    IntegerField minimumNumberOfMethodsField = new IntegerField(null, 0, Integer.MAX_VALUE);
    minimumNumberOfMethodsField.getValueEditor().addListener(value -> myMinimumNumberOfMethods = value);
    minimumNumberOfMethodsField.setValue(myMinimumNumberOfMethods);
    panel.addRow(new JLabel(PhpArchitectureBundle.message("inspection.php.lack.of.cohesion.metric.options.metric.LCOM.threshold")),
                 lcomThresholdField);
    panel.addRow(new JLabel(PhpArchitectureBundle.message("inspection.php.lack.of.cohesion.metric.options.minimal.number.of.fields")),
                 minimumNumberOfFieldsField);
    panel.addRow(new JLabel(PhpArchitectureBundle.message("inspection.php.lack.of.cohesion.metric.options.minimal.number.of.methods")),
                 minimumNumberOfMethodsField);
    return panel;
  }
}
