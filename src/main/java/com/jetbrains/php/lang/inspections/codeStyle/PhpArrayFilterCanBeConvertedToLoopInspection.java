package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpConvertArrayFilterToLoopQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers to write an array_filter() call with a callback as the loop it stands for. The call is reported as
 * information only: the rewrite is a matter of taste.
 */
public class PhpArrayFilterCanBeConvertedToLoopInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Only in the editor: the report is INFORMATION, a hint rather than a problem.
    if (!isOnTheFly) return PsiElementVisitor.EMPTY_VISITOR;
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // A method named array_filter is not the built-in function; the name is compared ignoring
        // case, as PHP does.
        if (reference instanceof MethodReference || !"array_filter".equalsIgnoreCase(reference.getName())) return;
        PsiElement[] arguments = reference.getParameters();
        // Exactly the array and a callback; a callback must be a closure or a name or variable
        // that can be called as is.
        if (arguments.length != 2 || !(arguments[1] instanceof Function || canBeCalledAsLambda(arguments[1]))) return;
        holder.registerProblem(reference, PhpBundle.message("inspection.message.loop.can.be.replaced.with.0", "foreach"),
                               ProblemHighlightType.INFORMATION, PhpConvertArrayFilterToLoopQuickFix.INSTANCE);
      }
    };
  }

  /** Whether the callback is given by name (a string naming a function) or by a variable, so it is called as is. */
  public static boolean canBeCalledAsLambda(@Nullable PsiElement callback) {
    if (callback instanceof StringLiteralExpression) {
      String name = ((StringLiteralExpression)callback).getContents();
      // "Foo::bar" strings are excluded; the pattern allows an optional leading backslash and
      // namespace separators, as in "\strlen" or "App\check".
      return !name.isEmpty() && !name.contains("::") && name.matches("\\\\?[A-Za-z_][A-Za-z0-9_\\\\]*");
    }
    // A variable holding the callback is called as is.
    return callback instanceof Variable;
  }
}
