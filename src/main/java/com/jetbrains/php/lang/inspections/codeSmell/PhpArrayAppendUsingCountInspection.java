/*
 * Reports PHP assignments of the form $a[count($a)] = value where the array is a plain variable or
 * field reference and the assignment stands alone, and offers a quick fix rewriting them to $a[] =
 * value. The visitor checks each array access, confirms it is the assignment target, then hands
 * the index to isConvertibleCountCall, which uses isCountNormalMode for an optional second
 * argument. The quick fix builds its replacement text once when created and swaps the whole
 * assignment when invoked.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpRedundantAssignmentToPromotedFieldInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpStrFunctionsInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Detects usages of <code>count</code> function in an array access argument in an assignment.
 * <p><code>$foo[count($foo)] = $bar;</code>
 * <p>
 *  This method can be converted to an assignment to an automatic index <code>$foo[] = $bar</code>.
 */
public class PhpArrayAppendUsingCountInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression arrayAccessExpression) {
        // Only an array access that is the left-hand side of an assignment qualifies; tryCast
        // yields null for any other parent, such as a read inside an expression.
        AssignmentExpression assignment = ObjectUtils.tryCast(arrayAccessExpression.getParent(), AssignmentExpression.class);
        //variable and value are not empty
        if (assignment == null || assignment.getVariable() != arrayAccessExpression || assignment.getValue() == null) return;
        //only for single statements
        if (!PhpRedundantAssignmentToPromotedFieldInspection.isSingleStatement(assignment.getParent())) return;

        //check index
        ArrayIndex index = arrayAccessExpression.getIndex();
        // Without an index element there is no count call to inspect.
        if (index == null) return;
        //allowed: variable, $this->field
        PhpPsiElement array = arrayAccessExpression.getValue();
        // Other receivers, such as method calls or nested array accesses, are excluded, so the fix
        // only rewrites targets whose text is repeated before "[]".
        if (!(array instanceof Variable) && !(array instanceof FieldReference)) return;

        //do nothing in strict mode (if count mode is COUNT_RECURSIVE)
        FunctionReference arrayIndexValue = ObjectUtils.tryCast(index.getValue(), FunctionReference.class);
        // tryCast gives null when the index is a literal, a variable or any expression other than
        // a call, so those accesses are not reported.
        if (arrayIndexValue != null && isConvertibleCountCall(arrayIndexValue, array)) {
          holder.registerProblem(arrayAccessExpression, PhpBundle.message("inspection.message.count.used.as.array.index.to.append.element"),
                                 new PhpReplaceWithEmptyIndexOperator(assignment, array));
        }
      }
    };
  }

  /**
   * Return true if the expression is the call <code>count($foo)</code> or <code>count($foo, COUNT_NORMAL)</code>.
   */
  private static boolean isConvertibleCountCall(FunctionReference arrayIndexValue, PsiElement array) {
    // The call must be the global count function, and its first argument must be equivalent to the
    // indexed array, so $a[count($b)] = $x is not reported.
    if (PhpCodeInsightUtil.isGlobalFunctionCallWithName(arrayIndexValue, "count")) {
      PsiElement[] arguments = arrayIndexValue.getParameters();
      if (arguments.length == 1) {
        return PhpPsiUtil.areElementsEquivalent(arguments[0], array);
      }
      // With a mode argument, only normal counting is convertible; any other mode, such as
      // COUNT_RECURSIVE, returns false.
      if (arguments.length == 2) {
        return PhpPsiUtil.areElementsEquivalent(arguments[0], array) && isCountNormalMode(arguments[1]);
      }
    }
    // Reached for calls other than count and for count calls with no arguments or more than two.
    return false;
  }

  private static boolean isCountNormalMode(PsiElement mode) {
    // Accepts a literal 0 or a constant reference whose fully qualified name, including the
    // leading backslash, is \COUNT_NORMAL.
    return PhpStrFunctionsInspection.isNumber(mode, "0") || (mode instanceof ConstantReference && "\\COUNT_NORMAL".equals(((ConstantReference)mode).getFQN()));
  }

  /**
   * Replaces the reported assignment with the same assignment using an empty index.
   */
  private static class PhpReplaceWithEmptyIndexOperator extends LocalQuickFixOnPsiElement {
    private final @NotNull String myAssignmentText;

    private PhpReplaceWithEmptyIndexOperator(AssignmentExpression assignment, PsiElement array) {
      super(assignment);
      // The text is built when the fix is created, e.g. $this->items[count($this->items)] = $x
      // yields "$this->items[] = $x"; it is empty only for a null value, which the visitor already
      // rejects.
      myAssignmentText = assignment.getValue() == null
                         ? ""
                         : String.format("%s[] = %s", array.getText(), assignment.getValue().getText());
    }

    @Override
    public @NotNull String getText() {
      return PhpBundle.message("intention.family.name.replace.with", myAssignmentText);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.array.assignment");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement assignment, @NotNull PsiElement endElement) {
      // Holds because the visitor only creates this fix for assignments with a value.
      assert StringUtil.isNotEmpty(myAssignmentText);

      // Parses the stored text into a new AssignmentExpression and swaps it in for the assignment
      // element only, so the enclosing statement and its semicolon stay in place.
      assignment.replace(PhpPsiElementFactory.createPhpPsiFromText(project, AssignmentExpression.class, myAssignmentText));
    }
  }
}
