package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Flags foreach arguments whose whole type lies within string, float, int and bool, none of which
 * foreach can iterate.
 */
public class PhpWrongForeachArgumentTypeInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        final PsiElement argument = foreach.getArgument();
        // An argument with no type information (not typed, or an empty type such as an unknown
        // variable's) is left alone, since nothing can be checked.
        if (argument instanceof PhpTypedElement) {
          argument.getProject();
          final PhpTypedElement typedElement = (PhpTypedElement)argument;
          final PhpType argType = typedElement.getGlobalType();
          // isSubType must hold for the whole type, so a mixed type such as array|string is not
          // reported; it holds for an empty type too, which is why that is skipped first.
          if (!argType.isEmpty() && PhpType.isSubType(argType, UNSUPPORTED_TYPE_SET)) {
            holder.registerProblem(argument,
                                   isOnTheFly
                                   ? PhpBundle.message("inspection.wrong.foreach.argument.type.problem", argType.toStringResolved())
                                   : getErrorBatch(), new LocalQuickFix[0]);
          }
        }
      }
    };
  }

  @InspectionMessage
  private static String getErrorBatch() {
    return PhpBundle.message("inspection.wrong.foreach.argument.type.problem.batch");
  }

  private static final PhpType UNSUPPORTED_TYPE_SET;
  static {
    UNSUPPORTED_TYPE_SET = new PhpType();
    UNSUPPORTED_TYPE_SET.add(PhpType.STRING);
    UNSUPPORTED_TYPE_SET.add(PhpType.FLOAT);
    UNSUPPORTED_TYPE_SET.add(PhpType.INT);
    UNSUPPORTED_TYPE_SET.add(PhpType.BOOLEAN);
  }
}
