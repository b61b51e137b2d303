/*
 * Reports PHP return values whose inferred type is not accepted by the function's native return
 * type merged with its PHPDoc return type. The visitor reaches checkReturnTypeCompatibility from
 * two places: each return statement, and the body of each short arrow function. The returned
 * expression is split into the branches that can be its value, and each branch is tested with
 * canAccept and reported with quick fixes. The public STRICT_TYPE_CHECKING flag is shared state:
 * it changes how nulls and scalars are compared, and the options panel's checkbox writes it. A
 * nested quick fix rewrites a return statement as `return null;`.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeReturnTypeQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpExtendReturnTypeQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.Deque;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIncompatibleReturnTypeInspection extends PhpInspection {
  /**
   * When false, null is filtered out of every inferred type before comparing, so nulls are never
   * reported; when true, declared types containing scalars are compared with
   * PhpStrictTypeCheckingInspection rules.
   */
  public boolean STRICT_TYPE_CHECKING = false;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        // The search for the enclosing function stops at a class or namespace, so a return outside
        // any function gets null here and is ignored.
        Condition<PsiElement> stopAt = Conditions.or(PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
        Function function = PhpPsiUtil.getParentByCondition(returnStatement, true, Function.INSTANCEOF, stopAt);

        if (function == null) return;
        // returns with a value in a function declared void are not checked here
        if (isVoidDeclaredType(function) && returnStatement.getArgument() != null) return;

        checkReturnTypeCompatibility(function, returnStatement.getArgument(), returnStatement);
      }

      @Override
      public void visitPhpFunction(Function function) {
        // Arrow functions have no return statement, so their body expression stands in as both the
        // returned value and the highlighted element; ordinary functions and closures are handled
        // through visitPhpReturn.
        if (!function.isClosure() || !FunctionImpl.isShortArrowFunction(function)) return;
        PsiElement returnArgument = FunctionImpl.getShortArrowFunctionArgument(function);
        if (returnArgument == null) return;
        checkReturnTypeCompatibility(function, returnArgument, returnArgument);
      }

      private void checkReturnTypeCompatibility(final Function function, @Nullable PsiElement returnArgument, @NotNull PsiElement elementToHighlight) {
        Project project = function.getProject();

        // Kept apart from the merged type because only the native declaration decides whether a
        // bare `return;` is a hard error.
        PhpType typeFromDeclaration = function.getDeclaredType();

        PhpType declaredType = new PhpType().add(typeFromDeclaration).add(function.getDocType()).globalLocationAware(function);

        List<PsiElement> arguments = collectArgumentsContributingToReturnType(returnArgument);

        // Each branch is checked on its own, so `return $c ? 1 : "x";` can register up to two
        // problems.
        for (PsiElement argument : arguments) {
          PhpType inferredType = null;
          if (argument instanceof PhpTypedElement) {
            inferredType = ((PhpTypedElement) argument).getGlobalType();

            // nulls are only checked in strict mode
            if (!STRICT_TYPE_CHECKING) {
              inferredType = inferredType.filterNull();
            }
          } else if (argument == null) { // return;
            inferredType = PhpType.VOID;
          }

          // Elements without a type, or with a partly unknown type, cannot be compared and are
          // skipped instead of reported.
          if (inferredType == null || inferredType.hasUnknown()) continue;

          if (canAccept(project, declaredType, inferredType)) continue;
          // Generator functions are skipped, since what they return is not the value of their
          // return statements.
          if (isGenerator(function, declaredType)) continue;

          final String ns = function.getNamespaceName();
          // A bare return in a function with a native return type is always an error; every other
          // mismatch uses the user-configurable severity.
          ProblemHighlightType highlightType = (argument == null && !typeFromDeclaration.isEmpty())
                                               ? ProblemHighlightType.ERROR
                                               : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
          // With several branches the offending branch itself is highlighted; with one branch, or
          // for a bare return, the whole return statement or arrow body is. For example, in strict
          // mode `return $c ? 1 : null;` into `int` highlights only the null literal.
          holder.registerProblem(arguments.size() != 1 && argument != null ? argument : elementToHighlight,
                                 isOnTheFly ? PhpBundle.message("inspection.incompatible.return.type", declaredType.toStringRelativized(ns), inferredType.toStringRelativized(ns))
                                            : PhpBundle.message("inspection.incompatible.return.type.batch"),
                                 highlightType,
                                 getQuickFixes(function, declaredType, inferredType, elementToHighlight));
        }
      }

      private boolean canAccept(@NotNull Project project, @NotNull PhpType declaredType, @NotNull PhpType inferredType) {
        // Strict comparison applies only when the declared type includes a scalar type.
        if (STRICT_TYPE_CHECKING && PhpType.intersects(declaredType, PhpType.SCALAR)) {
          // If either side consists only of scalars, the strict rules alone decide.
          if (PhpStrictTypeCheckingInspection.allScalar(declaredType) || PhpStrictTypeCheckingInspection.allScalar(inferredType)) {
            return PhpStrictTypeCheckingInspection.canAccept(declaredType, inferredType);
          }

          // Mixed types pass if the strict rules accept them, or if the non-scalar parts are
          // convertible once scalar primitives and unknowns are removed from both sides.
          return PhpStrictTypeCheckingInspection.canAccept(declaredType, inferredType) ||
                 declaredType.filterScalarPrimitives().filterUnknown().isConvertibleFrom(inferredType.filterScalarPrimitives().filterUnknown(), PhpIndex.getInstance(project));
        }

        // Outside strict mode, plain convertibility decides after unknown parts are dropped from
        // both sides.
        return declaredType.filterUnknown().isConvertibleFrom(inferredType.filterUnknown(), PhpIndex.getInstance(project));
      }

      private boolean isGenerator(@NotNull Function function, @NotNull PhpType declaredType) {
        // Counts as a generator if the declared type mentions Generator, or if it merely looks
        // like one and the function's inferred type includes Generator.
        return PhpType.intersects(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE, declaredType) ||
               PhpInconsistentReturnPointsInspection.isProbablyGenerator(declaredType) &&
               PhpType.intersects(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE, function.getInferredType());
      }

      private LocalQuickFix[] getQuickFixes(@NotNull Function function,
                                            @NotNull PhpType declaredType,
                                            @NotNull PhpType inferredType, PsiElement elementToHighlight) {
        List<LocalQuickFix> fixes = new SmartList<>();
        PhpDocComment phpDoc = function.getDocComment();
        // Extending the doc type is offered only when a @return tag exists; it proposes the
        // declared type united with the inferred one.
        if (phpDoc != null && phpDoc.getReturnTag() != null) {
          fixes.add(new PhpExtendReturnTypeQuickFix(declaredType, new PhpType().add(declaredType).add(inferredType)));
        }

        PhpType typesWithoutNull = inferredType.filterNull();
        // One non-null type can always become the return type; several need union types. For
        // example, inferred `int|string|null` leaves two types, so the fix appears only if the
        // project's language level supports unions.
        if (typesWithoutNull.size() == 1 ||
            (typesWithoutNull.size() > 1 && PhpLanguageFeature.UNION_TYPES.isSupported(function.getProject()))) { // several types need union types
          fixes.add(new PhpChangeReturnTypeQuickFix(function.getProject(), declaredType, inferredType));
        }
        // Fixes that edit a return statement are offered only when a real PhpReturn was
        // highlighted, not an arrow function body.
        if (elementToHighlight instanceof PhpReturn) {
          if (PhpType.VOID.equals(declaredType)) {
            PsiElement returnArgument = ((PhpReturn)elementToHighlight).getArgument();
            if (returnArgument != null) {
              fixes.add(new PhpDeleteElementQuickFix(returnArgument, PhpBundle.message("quickfix.delete.return.argument")));
            }
          }
          else {
            // Rewriting to `return null;` is offered only when a native return type exists and it
            // is nullable.
            if (!function.getDeclaredType().isEmpty() && function.getDeclaredType().isNullable()) {
              fixes.add(new PhpReplaceWithReturnNullQuickFix((PhpReturn)elementToHighlight));
            }
          }
        }
        return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
      }
    };
  }

  /**
   * Flattens parentheses, ternaries and `??` into their leaf expressions using an explicit stack.
   * The boolean says whether a literal null leaf is kept: a left `??` operand gets false because
   * its null falls through to the right side. For example, `return null ?? 5;` yields only `5`,
   * while `return $a ?? null;` yields `$a` and `null`.
   */
  public static @NotNull List<PsiElement> collectArgumentsContributingToReturnType(PsiElement returnArgument) {
    List<PsiElement> arguments = new SmartList<>();

    Deque<Pair<PsiElement, Boolean>> expressions = ContainerUtil.newLinkedList(Pair.create(returnArgument, true));
    while (!expressions.isEmpty()) {
      Pair<PsiElement, Boolean> element = expressions.pop();
      PsiElement expression = element.first;
      boolean shouldAddNull = element.second;

      if (expression instanceof ParenthesizedExpression) {
        PhpPsiElement unparenthesized = ((ParenthesizedExpression)expression).unparenthesize();
        // Only a result that is no longer parenthesized is pushed; anything else is dropped, so
        // the loop cannot spin on the same node.
        if (!(unparenthesized instanceof ParenthesizedExpression)) { // avoid endless recursion
          expressions.push(Pair.create(unparenthesized, shouldAddNull));
        }
      }
      else if (expression instanceof TernaryExpression) {
        expressions.push(Pair.create(((TernaryExpression)expression).getTrueVariant(), shouldAddNull));
        // The stack is LIFO, so the false branch is popped first and the result list is not in
        // source order.
        expressions.push(Pair.create(((TernaryExpression)expression).getFalseVariant(), shouldAddNull));
      }
      else if (PhpPsiUtil.isOfType(expression, PhpElementTypes.COALESCE_EXPRESSION)) {
        expressions.push(Pair.create(((BinaryExpression)expression).getLeftOperand(), false));
        expressions.push(Pair.create(((BinaryExpression)expression).getRightOperand(), shouldAddNull));
      }
      else if (shouldAddNull || !PhpCodeInsightUtil.isNull(expression)) {
        arguments.add(expression);
      }
    }
    return arguments;
  }

  public static boolean isVoidDeclaredType(@NotNull Function function) {
    if (!PhpLanguageFeature.RETURN_VOID.isSupported(function.getProject())) {
      return false;
    }
    PhpReturnType returnTypeElement = function.getTypeDeclaration();
    if (returnTypeElement == null) {
      return false;
    }
    return PhpType.VOID.equals(function.getDeclaredType());
  }

  /**
   * Inner, not static, so it can read and write the enclosing inspection's STRICT_TYPE_CHECKING.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myStrictTypeChecking;

    public OptionsPanel() {
      setupUi();
      // The listener is added after the initial selection, so initializing the checkbox does not
      // write the flag back.
      myStrictTypeChecking.setSelected(STRICT_TYPE_CHECKING);
      myStrictTypeChecking.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          STRICT_TYPE_CHECKING = myStrictTypeChecking.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void setupUi() {
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      // Two rows: the checkbox in row 0 and a spacer in row 1 below it.
      panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JBCheckBox checkBox = new JBCheckBox();
      myStrictTypeChecking = checkBox;
      loadButtonText(checkBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.incompatible.return.type.strict.type.checking"));
      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
      panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    // '&' marks the mnemonic character, "&&" stands for a literal '&'
    private void loadButtonText(AbstractButton button, String text) {
      // For example, "Strict &type checking" becomes "Strict type checking" with mnemonic 't' at
      // index 7; "A&&B" becomes "A&B"; a trailing lone '&' is dropped by the break. Only the first
      // marker sets the mnemonic.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      button.setText(result.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  public static class PhpReplaceWithReturnNullQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    public PhpReplaceWithReturnNullQuickFix(PhpReturn statement) {
      super(statement);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The whole statement is replaced, not just its argument, so a bare `return;` also becomes
      // `return null;`.
      startElement.replace(PhpPsiElementFactory.createReturnStatement(project, "null"));
    }

    @Override
    public @NotNull @Nls String getText() {
      final String snippet = "'return null;'";
      return PhpBundle.message("intention.family.name.replace.with", snippet);
    }

    @Override
    public @NotNull String getFamilyName() {
      // Family name and text are the same string, so fixes of this kind group together.
      return getText();
    }
  }
}
