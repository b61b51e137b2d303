/*
 * Reports calls, `new` expressions and attributes that pass more arguments than the called
 * function, method or constructor declares. The visitor resolves each call site to its possible
 * targets and reports only when every target is over-supplied. It then highlights the surplus
 * arguments inside the argument list. Two public flags relax the check: a trailing parameter named
 * "_" and a body that reads arguments dynamically. The nested options panel's checkboxes write
 * straight into those flags, and the visitor reads them on every check.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodParametersCountMismatchInspection extends PhpInspection {
  /**
   * When true, a declaration whose last parameter is named "_" is never reported; the options
   * panel's first checkbox keeps this in sync.
   */
  public boolean DISABLE_FOR__PARAMETER = true;
  /**
   * When true, functions whose body PhpFuncGetArgUsageProvider detects as reading arguments
   * dynamically are never reported; bound to the second checkbox.
   */
  public boolean DISABLE_FOR_FUNC_ARG = true;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        // A null expression or a missing class reference both lead to the anonymous-class branch
        // below.
        ClassReference classReference = expression != null ? expression.getClassReference() : null;
        if (classReference == null) {
          // anonymous class: check the arguments against its constructor
          PhpClass phpClass = expression != null ? ObjectUtils.tryCast(expression.getFirstPsiChild(), PhpClass.class) : null;
          if (phpClass != null) {
            inspect(expression.getParameterList(), Collections.singleton(phpClass));
          }
        }
        else {
          // Named classes resolve through the reference, and argumentCountMismatch then maps each
          // resolved class to its constructor.
          inspect(expression.getClassReference(), expression.getParameterList());
        }
      }

      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        // Attribute arguments are checked against the constructor of the attribute class, just
        // like a `new` expression.
        inspect(attribute.getClassReference(), attribute.getParameterList());
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        inspect(reference, reference.getParameterList());
      }

      private void inspect(@Nullable final PhpReference reference, @Nullable final ParameterList parameterList) {
        if (reference == null || parameterList == null) return;
        // Every resolve candidate is kept, so an ambiguous call with several targets is judged
        // against all of them.
        inspect(parameterList, ContainerUtil.map(reference.multiResolve(false), ResolveResult::getElement));
      }

      private void inspect(@Nullable final ParameterList parameterList, Collection<PsiElement> resolved) {
        if (parameterList == null) return;

        // Unresolved references produce no report, because nothing is known to compare against.
        if (resolved.isEmpty()) return;

        // A report needs every candidate to be over-supplied; one target that accepts the
        // arguments (or is neither class nor function) suppresses it.
        if (ContainerUtil.all(resolved, element -> argumentCountMismatch(parameterList, element))) {
          int minParameterCount = resolved.stream()
            .mapToInt(element -> element instanceof Function ? ((Function)element).getParameters().length : 0).min().orElse(-1);

          PsiElement[] arguments = parameterList.getParameters();
          String message = PhpBundle.message("inspection.method.parameters.count.mismatch", arguments.length, minParameterCount);
          LocalQuickFix[] quickFixes = PhpChangeFunctionSignatureFromUsageQuickFix.getFixes(parameterList, isOnTheFly);

          // Guards the array index below: with 2 arguments and a minimum of 2 there is no surplus
          // argument to point at.
          if (arguments.length <= minParameterCount) {
            return;
          }

          // With 4 arguments and a minimum of 2, the surplus starts at arguments[2], the third
          // argument.
          PsiElement extraArgument = arguments[minParameterCount];
          PsiElement prevSiblingByCondition = PhpPsiUtil.getPrevSiblingByCondition(extraArgument, element -> {
            return PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOLON);
          });
          // If a colon token is found among the earlier siblings of the first surplus argument,
          // the highlight starts at that colon instead.
          if (prevSiblingByCondition != null) {
            extraArgument = prevSiblingByCondition;
          }

          // Offsets are relative to the parameter list, because registerProblem takes the range
          // relative to the element it is registered on; the range runs to the end of the last
          // argument.
          TextRange range = TextRange.create(extraArgument.getTextRangeInParent().getStartOffset(),
                                             arguments[arguments.length - 1].getTextRangeInParent().getEndOffset());

          holder.registerProblem(parameterList, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, range, quickFixes);
        }
      }

      // Returns false for anything other than a class or a function, which blocks the report in
      // the all-candidates check above.
      private boolean argumentCountMismatch(@NotNull final ParameterList parameterList, @Nullable PsiElement resolved) {
        if (resolved instanceof PhpClass) {
          // A class without a constructor passes null, which the overload below treats as
          // declaring zero parameters.
          return argumentCountMismatch(parameterList, ((PhpClass)resolved).getConstructor());
        }
        else if (resolved instanceof Function) {
          return argumentCountMismatch(parameterList, (Function)resolved);
        }
        return false;
      }

      // Each rule below can only lift a report, never add one, and all run only after the plain
      // count comparison has found too many arguments.
      private boolean argumentCountMismatch(@NotNull final ParameterList parameterList, @Nullable Function resolved) {
        int argumentCount =  parameterList.getParameters().length;

        Parameter[] declaredParams = resolved != null ? resolved.getParameters() : Parameter.EMPTY_ARRAY;
        int declaredCount = declaredParams.length;

        // Passing exactly as many arguments as declared, or fewer, is never a mismatch here.
        if (argumentCount <= declaredCount) return false;

        if (declaredCount > 0) {
          if (DISABLE_FOR__PARAMETER && declaredParams[declaredCount - 1].getName().equals("_")) {
            return false;
          }

          // A variadic last parameter accepts any number of extra arguments, so f($a, ...$rest)
          // called with 5 arguments is not reported.
          if (declaredParams[declaredCount - 1].isVariadic())
            return false;
        }

        if (DISABLE_FOR_FUNC_ARG && resolved != null && PhpFuncGetArgUsageProvider.containsGetArgFunctionUsage(resolved)) {
          return false;
        }

        return true;
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Method calls take the same path as plain function calls, so they share the same
        // resolution and checks.
        visitPhpFunctionCall(reference);
      }
    };
  }

  @Override
  public JComponent createOptionsPanel() {
    // A new panel is built each time; its listeners write into this inspection instance's fields.
    return new OptionsPanel().getComponent();
  }

  /**
   * Non-static so that its change listeners can assign the enclosing inspection's option fields
   * directly.
   */
  public class OptionsPanel {
    private JBCheckBox myDisableForLastParameter;
    private JPanel myPanel;
    private JBCheckBox myDisableForForFunctionContainingFuncNumCall;

    public OptionsPanel() {
      // Must run first: it creates the checkboxes that the following lines initialise and listen
      // to.
      setupUI();

      myDisableForForFunctionContainingFuncNumCall.setSelected(DISABLE_FOR_FUNC_ARG);
      myDisableForForFunctionContainingFuncNumCall.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DISABLE_FOR_FUNC_ARG = myDisableForForFunctionContainingFuncNumCall.isSelected();
        }
      });

      myDisableForLastParameter.setSelected(DISABLE_FOR__PARAMETER);
      myDisableForLastParameter.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DISABLE_FOR__PARAMETER = myDisableForLastParameter.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myPanel;
    }

    /**
     * Lays out a three-row, one-column grid: the underscore checkbox in row 0, the
     * dynamic-argument checkbox in row 1, and a growing vertical spacer in row 2 that keeps both
     * checkboxes at the top.
     */
    private void setupUI() {
      final JPanel panel = new JPanel();
      this.myPanel = panel;
      panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final Spacer spacer = new Spacer();
      panel.add(spacer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                            null, null, null, 0, false));
      final JBCheckBox underscoreCheckBox = new JBCheckBox();
      this.myDisableForLastParameter = underscoreCheckBox;
      loadButtonText(underscoreCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString(
                       "inspection.method.parameters.count.mismatch.option.ignore.underscore"));
      panel.add(underscoreCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
      final JBCheckBox funcGetArgCheckBox = new JBCheckBox();
      this.myDisableForForFunctionContainingFuncNumCall = funcGetArgCheckBox;
      loadButtonText(funcGetArgCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString(
                       "inspection.method.parameters.count.mismatch.option.ignore.func.get.arg"));
      panel.add(funcGetArgCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      // Returns the same panel as getComponent.
      return myPanel;
    }

    /**
     * Strips '&' mnemonic markers from a label. "Ignore &last" becomes "Ignore last" with mnemonic
     * 'l' at index 7, "A&&B" becomes "A&B", and a trailing '&' is dropped. Only the first marker
     * sets the mnemonic.
     */
    private void loadButtonText(final AbstractButton button, final String text) {
      final StringBuffer realText = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          // A doubled '&' falls through here and appends a single literal '&'.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = realText.length();
          }
        }
        realText.append(text.charAt(i));
      }
      button.setText(realText.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
