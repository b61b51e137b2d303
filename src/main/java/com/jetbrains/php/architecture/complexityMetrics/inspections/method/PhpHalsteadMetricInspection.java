/*
 * Reports PHP functions and methods whose Halstead complexity rises above the configurable
 * myComplexityThreshold. A HalsteadMetric computes the score after its visitor walks the function.
 * Both visitor entry points feed processFunction, which builds a new metric per function, so no
 * counts carry over between functions. Findings are placed on the function name with a plain
 * extract-method quick fix. The inner OptionsPanel shows one integer field bound to
 * myComplexityThreshold through a listener, so edits apply to functions processed after the
 * change.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.HalsteadMetric;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodQuickfix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHalsteadMetricInspection extends PhpInspection {
  /**
   * Starting threshold for each new inspection instance.
   */
  public static final int DEFAULT_COMPLEXITY_THRESHOLD = 50;
  /**
   * Mutable: the options panel listener assigns it, and processFunction reads it on every call.
   */
  public int myComplexityThreshold = DEFAULT_COMPLEXITY_THRESHOLD;

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethod(Method method) {
        // Methods are processed by the same routine as plain functions before the default
        // traversal continues.
        processFunction(method);
        super.visitPhpMethod(method);
      }

      @Override
      public void visitPhpFunction(Function function) {
        processFunction(function);
        super.visitPhpFunction(function);
      }

      private void processFunction(Function function) {

        // The threshold is handed to the metric as well as used for the comparison below.
        HalsteadMetric metric = new HalsteadMetric(myComplexityThreshold);

        // The metric's visitor gathers counts from the function tree; calculateComplexity has to
        // come after this walk so it has data to work from.
        function.accept(metric.getHalsteadVisitor());

        double complexity = metric.calculateComplexity();

        // Strict comparison on a double: with threshold 50, a score of 50.0 is silent and 50.5 is
        // reported.
        if (complexity > myComplexityThreshold) {
          PsiElement nameIdentifier = function.getNameIdentifier();

          // A function without a name identifier is skipped entirely, because nothing would be
          // highlighted.
          if (nameIdentifier != null) {
            holder.registerProblem(nameIdentifier,
                                   PhpArchitectureBundle.message("inspection.message.halstead.complexity.metrics.is.too.high.0",
                                                                 complexity),
                                   new PhpExtractMethodQuickfix());
          }
        }
      }
    };
  }

  /**
   * Inner class so the listener can write the enclosing inspection's threshold.
   */
  public class OptionsPanel {

    private IntegerField myHalsteadComplexityLimitField;

    private JPanel myPanel;

    public JComponent getComponent() {
      return myPanel;
    }

    public OptionsPanel() {
      setupUI();

      // Seeds the field with the current threshold before the listener is attached, so this
      // initial value does not pass through the listener.
      myHalsteadComplexityLimitField.setValue(myComplexityThreshold);

      myHalsteadComplexityLimitField.getValueEditor().addListener(integer -> myComplexityThreshold = myHalsteadComplexityLimitField.getValue());
    }

    private void setupUI() {
      myPanel = new JPanel();
      // Grid of two rows and three columns: label, field and a stretching spacer on top, and a
      // full-width vertical spacer underneath.
      myPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
      myHalsteadComplexityLimitField = new IntegerField();
      myPanel
        .add(myHalsteadComplexityLimitField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 null,
                                                                 null,
                                                                 null));
      final Spacer spacer1 = new Spacer();
      // Absorbs extra height so the input row stays at the top.
      myPanel
        .add(spacer1, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null,
                                          null));
      final JLabel label1 = new JLabel();
      // Bundle text goes through loadLabelText, which turns an ampersand marker into the label's
      // mnemonic.
      loadLabelText(label1, DynamicBundle.getBundle("messages/PhpArchitectureBundle", OptionsPanel.class)
        .getString("inspection.php.halstead.metric.option.halstead.metric.limit"));
      myPanel
        .add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                         GridConstraints.SIZEPOLICY_FIXED,
                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer2 = new Spacer();
      // Takes the remaining width, keeping the field beside the label on the left.
      myPanel
        .add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                          GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                          null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      // Same panel that getComponent returns.
      return myPanel;
    }

    /**
     * @noinspection ALL
     */
    private void loadLabelText(JLabel label1, String text) {
      // Builds the visible text by dropping ampersand markers. The first '&x' makes x the
      // mnemonic, '&&' stays as one '&', and an '&' at the very end is discarded. Example: 'Max
      // &value' displays 'Max value' with mnemonic 'v' at index 4.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // Moves past the marker; the character after it is what gets appended.
          i++;
          if (i == text.length()) break;
          // A second '&' right after the first is a literal, and only the first real marker sets
          // the mnemonic.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            // Recorded before the append, so it is the mnemonic's index in the result text.
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      label1.setText(result.toString());
      if (haveMnemonic) {
        label1.setDisplayedMnemonic(mnemonic);
        label1.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
