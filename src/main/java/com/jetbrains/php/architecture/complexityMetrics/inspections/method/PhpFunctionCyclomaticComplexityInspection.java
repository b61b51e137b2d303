/*
 * Flags PHP functions and methods whose cyclomatic complexity exceeds the configurable limit
 * field, measuring each one by walking it with a CyclomaticComplexityVisitor. Each reported
 * function gets an extract-method quick fix. That fix's acceptance check re-measures a candidate
 * fragment with the same visitor against the same limit. The inner OptionsPanel builds a one-row
 * Swing form whose integer field writes straight back into limit, so an edit applies to every
 * later visit and quick-fix check.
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
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.CyclomaticComplexityVisitor;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodQuickfix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionCyclomaticComplexityInspection extends PhpInspection {
  /**
   * Default threshold; with it, a function must score 21 or more to be reported.
   */
  private final static int COMPLEXITY_LIMIT = 20;

  /**
   * Public and mutable because the options panel listener assigns it; the visitor and the
   * quick-fix check both read the current value each time they run.
   */
  public int limit = COMPLEXITY_LIMIT;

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
        // Methods take the same measuring path as plain functions, so both kinds share one
        // threshold and one message.
        visitPhpFunction(method);
      }

      @Override
      public void visitPhpFunction(Function function) {

        // A fresh visitor per function keeps one function's count out of the next; the quick-fix
        // check below reuses this same instance.
        CyclomaticComplexityVisitor visitor = new CyclomaticComplexityVisitor();
        function.accept(visitor);
        // Strict comparison: with limit 20, a score of 20 passes and 21 is reported.
        if (visitor.getValue() > limit) {
          PsiElement highlightedFunctionPart = function.getNameIdentifier();
          // When the function has no name identifier, the problem is anchored on its first child
          // so there is still something to highlight.
          if (highlightedFunctionPart == null) {
            highlightedFunctionPart = function.getFirstChild();
          }
          holder.registerProblem(highlightedFunctionPart,
                                 PhpArchitectureBundle.message("inspection.message.cyclomatic.complexity.is.too.high.0",
                                                               visitor.getValue()),
                                 new PhpExtractMethodQuickfix(
                                   (PhpExtractMethodBlockCodeFragment fragment) -> {
                                     // The visitor still holds the whole function's score; without
                                     // the reset, the fragment's count would be added on top of
                                     // it.
                                     visitor.reset();
                                     // The fragment text is wrapped in a synthetic function body
                                     // so it can be parsed and visited like any function; the
                                     // extraction is accepted only if that body scores at or below
                                     // the limit.
                                     PhpPsiElementFactory.createFunction(
                                       function.getProject(),
                                       "function f() {" + fragment.generateCodeText() + "}"
                                     ).accept(visitor);
                                     return visitor.getValue() <= limit;
                                   }
                                 ));
        }
        // Calling super lets the default traversal continue after measuring.
        super.visitPhpFunction(function);
      }
    };
  }

  /**
   * Non-static inner class so its listener can assign the enclosing inspection's limit.
   */
  public class OptionsPanel {
    private JPanel myPanel;
    private IntegerField myNumberOfCyclesField;

    public OptionsPanel() {
      setupUI();
      // The field starts from the current limit, and the listener copies every edited value back,
      // keeping panel and inspection in step.
      myNumberOfCyclesField.setValue(limit);
      myNumberOfCyclesField.getValueEditor().addListener(integer -> limit = myNumberOfCyclesField.getValue());
    }

    public JComponent getComponent() {
      return myPanel;
    }

    private void setupUI() {
      myPanel = new JPanel();
      // Two rows by three columns: row 0 holds the label, the field and a horizontal spacer; row 1
      // holds a spacer across all three columns.
      myPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
      myNumberOfCyclesField = new IntegerField();
      myPanel.add(myNumberOfCyclesField,
                  new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                      null, null, null));
      final Spacer spacer1 = new Spacer();
      // Fills vertically below the input row, keeping the label and field at the top of the panel.
      myPanel
        .add(spacer1, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null,
                                          null));
      final JLabel label1 = new JLabel();
      // The label text comes from the bundle and passes through loadLabelText, so an ampersand in
      // it becomes a keyboard mnemonic.
      loadLabelText(label1, DynamicBundle.getBundle("messages/PhpArchitectureBundle", OptionsPanel.class)
        .getString("inspection.php.complex.function.option.cyclomatic.complexity.limit"));
      myPanel
        .add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                         GridConstraints.SIZEPOLICY_FIXED,
                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer2 = new Spacer();
      // Takes the spare width to the right of the field.
      myPanel
        .add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                          GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                          null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      // Returns the same panel as getComponent.
      return myPanel;
    }

    /**
     * @noinspection ALL
     */
    private void loadLabelText(JLabel label1, String text) {
      // Strips ampersand markers from text. The first '&' followed by another character makes that
      // character the mnemonic at its position in the stripped text. A doubled '&&' yields one
      // literal '&', and a trailing '&' is dropped. For '&Limit' the label reads 'Limit' with
      // mnemonic 'L' at index 0; 'A&&B' reads 'A&B' with no mnemonic.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // Skips the marker itself so the following character is appended in its place.
          i++;
          if (i == text.length()) break;
          // Only the first marker counts; a doubled ampersand stays literal, and later markers
          // simply vanish.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            // Taken before the append, so the index points at the mnemonic character in the
            // result.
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
