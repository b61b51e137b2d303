/*
 * Reports PHP 8 arithmetic, bitwise, shift and increment/decrement operations whose operand types
 * cannot all take part in math. The visitor sends binary, compound-assignment and unary
 * expressions into one check, passing the operator's token type, a lazily computed left type and
 * the right operand. The check gives up when either type may be mixed or is ambiguous, and it lets
 * array plus array through. It reports when the left or the right type has no overlap with the
 * allowed set.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArithmeticTypeCheckInspection extends PhpInspection {
  /**
   * Math, bit, shift and unary operators, minus logical not, clone and the casts, which are unary
   * tokens but not arithmetic.
   */
  private static final TokenSet TYPE_CHECKED_PHP8_OPERATORS = TokenSet.andNot(
    TokenSet.orSet(
      PhpTokenTypes.tsMATH_OPS,
      PhpTokenTypes.tsBIT_OPS,
      PhpTokenTypes.tsSHIFT_OPS,
      PhpTokenTypes.tsUNARY_POSTFIX_OPS,
      PhpTokenTypes.tsUNARY_PREFIX_OPS
    ),
    TokenSet.orSet(
      TokenSet.create(PhpTokenTypes.opNOT, PhpTokenTypes.kwCLONE),
      PhpTokenTypes.CAST_OPERATORS
    )
  );

  /**
   * Operand types accepted by the check; the \GMP class is listed alongside the scalars, null,
   * mixed and void.
   */
  private static final PhpType ALLOWED_FOR_MATH_IN_800 =
    new PhpType().add(PhpType.NUMBER).add(PhpType.FLOAT_INT).add(PhpType.BOOLEAN).add(PhpType.NULL).add(PhpType.STRING).add("\\GMP").
      add(PhpType.MIXED).add(PhpType.VOID);

  /**
   * `+` and `+=`, the two operators for which two array operands are allowed.
   */
  @NotNull
  public static final TokenSet ADDITIONS = TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opPLUS_ASGN);


  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
        // The operator token is passed through convertAssigmentOperations before matching. The
        // left type comes from the variable while ignoring this assignment itself, so `$a += 1` is
        // not typed by its own result.
        check(expression, expression.getOperation(), PhpCodeEditUtil.convertAssigmentOperations(expression.getOperationType()),
              () -> getTypeFromSelfAssignmentVariableWithoutCurrentExpression(expression.getVariable()), expression.getValue());
      }

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        check(expression, expression.getOperation(), expression.getOperationType(), () -> new PhpType().add(expression.getLeftOperand()),
              expression.getRightOperand());
      }

      @Override
      public void visitPhpUnaryExpression(UnaryExpression expression) {
        // Unary operators have a single operand, passed on the right; the left type is
        // PhpType.EMPTY.
        check(expression, expression.getOperation(), PsiUtilCore.getElementType(expression.getOperation()), () -> PhpType.EMPTY,
              expression.getValue());
      }

      private void check(@NotNull PhpExpression mark, @Nullable PsiElement operation,
                         @Nullable IElementType operationType,
                         Supplier<@NotNull PhpType> leftTypeSupplier, @Nullable PsiElement right) {

        if (TYPE_CHECKED_PHP8_OPERATORS.contains(operationType)) {
          Project project = holder.getProject();

          // The right type is tested for mixed first, so the left supplier, which may run type
          // inference, is called only when needed. Mixed is tested on the local types, before any
          // global resolution.
          PhpType rtNonGlobal = new PhpType().add(right);
          if (PhpType.intersects(rtNonGlobal, PhpType.MIXED)) return;

          PhpType ltNonGlobal = leftTypeSupplier.get();
          if (PhpType.intersects(ltNonGlobal, PhpType.MIXED)) return;

          // Only resolved global types are compared, and an ambiguous result on either side ends
          // the check without a report.
          PhpType lt = ltNonGlobal.global(project);
          if (lt.isAmbiguous()) return;

          PhpType rt = rtNonGlobal.global(project);
          if (rt.isAmbiguous()) return;

          // allowed `[] + []`
          if (ADDITIONS.contains(operationType) &&
              PhpHierarchyChecksInspection.streamOfTypes(lt).anyMatch(PhpType::isArray) &&
              PhpHierarchyChecksInspection.streamOfTypes(rt).anyMatch(PhpType::isArray)) {
            return;
          }

          // For `"a" * 2`, string and int both overlap the allowed set, so nothing is reported.
          // For `$arr - 1` with `$arr` typed as array, the left type has no overlap, so the
          // problem is registered.
          if (PhpType.intersects(ALLOWED_FOR_MATH_IN_800, lt) && PhpType.intersects(ALLOWED_FOR_MATH_IN_800, rt)) {
            return;
          }
          // The message quotes the operator text, so nothing is registered when there is no
          // operator element.
          if (operation != null) {
            holder.registerProblem(mark, PhpBundle.message("types.not.supported.as.operands.for.0.1.2",
                                                           operation.getText(), lt, rt));
          }
        }
      }
    };
  }

  @NotNull
  public static PhpType getTypeFromSelfAssignmentVariableWithoutCurrentExpression(@Nullable PsiElement variable) {
    if (variable == null) return PhpType.EMPTY;

    // Cached per variable and recomputed after any PSI modification.
    return CachedValuesManager.getCachedValue(variable, () -> CachedValueProvider.Result.create(
      PhpTypeInfo.getTypeFromAST(variable, new PhpTypeAnalyserVisitor() {
        /**
         * do not check current self assign expression
         */
        @Override
        public boolean addTypeFromExpression(@NotNull PhpExpression curAnchor) {
          // Returning false keeps this expression out of the analysis, so the type comes only from
          // other assignments.
          if (curAnchor == variable) return false;

          return super.addTypeFromExpression(curAnchor);
        }
      }), PsiModificationTracker.MODIFICATION_COUNT));
  }
}
