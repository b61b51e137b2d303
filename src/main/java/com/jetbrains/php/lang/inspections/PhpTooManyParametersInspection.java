/*
 * Reports functions, closures and methods that declare more parameters than a configurable limit.
 * Free functions and closures are checked when the visitor reaches them. Methods are skipped at
 * that point and checked instead by walking the methods of each visited class, where constructors
 * can be left out. The limit and the constructor switch are public fields that the options panel
 * writes through its listeners, and the visitor reads them. The same message text is used for
 * every report.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTooManyParametersInspection extends PhpInspection {
  private static final int DEFAULT_BRANCH_LIMIT = 5;
  /**
   * The comparison is strictly greater-than, so with the default of 5 a six-parameter function is
   * reported and a five-parameter one is not.
   */
  public int limit = DEFAULT_BRANCH_LIMIT;
  /**
   * Only the method path consults this flag, so a free function or closure is never exempted by
   * it.
   */
  public boolean ignoreConstructors = true;

  @Override
  public @Nullable JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        // Methods are reported from visitPhpClass instead, so returning here keeps each method
        // from being checked twice and lets the constructor option apply.
        if (function instanceof Method) {
          return;
        }

        if (function.getParameters().length > limit) {
          final PsiElement nameIdentifier = function.getNameIdentifier();
          if (nameIdentifier != null) {
            holder.registerProblem(nameIdentifier, getMessage());
          }
          else if (function.isClosure()) {
            final PsiElement kwFunction = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwFUNCTION);
            // The keyword is reported only when it lies in the file this holder inspects.
            if (kwFunction != null && kwFunction.getContainingFile() == holder.getFile()) {
              holder.registerProblem(kwFunction, getMessage());
            }
          }
        }
      }

      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Each method returned by getOwnMethods goes through the same limit check as functions,
        // plus the constructor filter.
        for (Method it : clazz.getOwnMethods()) {
          processMethod(it, holder);
        }
      }
    };
  }

  private void processMethod(Method method, ProblemsHolder holder) {
    if (ignoreConstructors && PhpRefactoringUtil.isElementConstructor(method)) {
      return;
    }

    if (method.getParameters().length > limit) {
      // A method without a name identifier is not reported, because unlike closures there is no
      // fallback anchor here.
      final PsiElement nameIdentifier = method.getNameIdentifier();
      if (nameIdentifier != null) {
        holder.registerProblem(nameIdentifier, getMessage());
      }
    }
  }

  /**
   * Being an inner class, the panel's listeners write straight into the enclosing inspection's
   * limit and ignoreConstructors fields.
   */
  public class OptionsPanel {
    private JBCheckBox myIgnoreConstructorCheckBox;
    private IntegerField myNumberOfParamsField;
    private JPanel myMainPanel;

    public OptionsPanel() {
      // setupUi must run first because it creates the components that the next lines initialise
      // and attach listeners to.
      setupUi();
      myNumberOfParamsField.setValue(limit);
      // Every edit copies the field's current value into limit, so the setting changes as the user
      // types.
      myNumberOfParamsField.getValueEditor().addListener(newValue -> limit = myNumberOfParamsField.getValue());

      myIgnoreConstructorCheckBox.setSelected(ignoreConstructors);
      // Listening on the button model updates ignoreConstructors on every toggle of the checkbox.
      myIgnoreConstructorCheckBox.getModel()
        .addChangeListener(e -> ignoreConstructors = myIgnoreConstructorCheckBox.isSelected());
    }

    public JComponent getComponent() {
      return myMainPanel;
    }

    private void setupUi() {
      JPanel panel = new JPanel();
      myMainPanel = panel;
      // Lays out a three-row grid: row 0 holds the parameter-count label and field, row 1 holds
      // the constructor label and checkbox, and row 2 holds only a spacer.
      panel.setLayout(new GridLayoutManager(3, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
      panel.add(new Spacer(), new GridConstraints(2, 0, 1, 3, 0, 2, 1, 6, null, null, null));
      panel.add(new Spacer(), new GridConstraints(0, 2, 1, 2, 0, 1, 6, 1, null, null, null));

      myIgnoreConstructorCheckBox = new JBCheckBox();
      panel.add(myIgnoreConstructorCheckBox, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));

      JLabel ignoreConstructorsLabel = new JLabel();
      // Bundle strings may contain '&' mnemonic markers, so the text goes through setLabelText
      // instead of being set directly.
      setLabelText(ignoreConstructorsLabel,
                   DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                     .getString("inspection.too.many.parameters.ignore.constructors"));
      panel.add(ignoreConstructorsLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

      JLabel maxParamsLabel = new JLabel();
      setLabelText(maxParamsLabel,
                   DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                     .getString("inspection.too.many.parameters.max.number.of.parameters"));
      panel.add(maxParamsLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

      myNumberOfParamsField = new IntegerField();
      panel.add(myNumberOfParamsField, new GridConstraints(0, 1, 1, 1, 0, 0, 3, 3, null, null, null));
    }

    // Strips '&' mnemonic markers from the text and applies the first marked character as the label's mnemonic.
    private void setLabelText(JLabel label, String text) {
      // A doubled "&&" yields one literal '&' because the second '&' is appended and cannot start
      // a mnemonic, so "A&&B" shows as "A&B". A trailing lone '&' is dropped.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            break;
          }
          // Only the first marked character becomes the mnemonic, and later markers are just
          // stripped.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            // The index is taken before appending, so it points at the mnemonic character in the
            // stripped text; for "Max &params" it is 4.
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      label.setText(result.toString());
      if (haveMnemonic) {
        label.setDisplayedMnemonic(mnemonic);
        label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @InspectionMessage
  public static String getMessage() {
    return PhpBundle.message("inspection.too.many.parameters");
  }
}
