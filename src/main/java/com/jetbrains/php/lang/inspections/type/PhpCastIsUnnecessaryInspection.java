/*
 * Flags PHP casts whose operand already has the target type, from two sources: cast operators,
 * which the PSI models as unary expressions, and calls to the global conversion functions listed
 * in the table below. Both visitor methods hand the highlighted element, the cast type and the
 * operand to one shared check. That check resolves the operand's global type, gives up on unknown
 * types and on untyped parameters, and compares the two types with `sameTypes`. On a match it
 * reports the operator or function name, highlighted like an unused symbol, with the string-cast
 * quick fix attached.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpUnnecessaryStringCastInspection;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Map;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCastIsUnnecessaryInspection extends PhpInspection {
  /**
   * Maps each conversion function name to the type it returns; `floatval` and `doubleval` both map
   * to FLOAT.
   */
  private static final Map<String, PhpType> CAST_FUNCTIONS_TYPES = Map.of(
    "strval", PhpType.STRING,
    "boolval", PhpType.BOOLEAN,
    "intval", PhpType.INT,
    "floatval", PhpType.FLOAT,
    "doubleval", PhpType.FLOAT
  );

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        PsiElement operation = expr.getOperation();
        if (operation == null) return;
        IElementType operationType = PsiUtilCore.getElementType(operation);
        // An empty type is treated as "not a cast operator", so other unary operators stop here.
        PhpType type = PhpTypeAnalyserVisitor.getCastOperationType(operationType);
        if (type.isEmpty()) return;

        PhpPsiElement value = expr.getValue();
        doCheck(operation, type, value);
      }

      // `elementToRegisterError` is the part that gets highlighted: the cast token or the function
      // name, not the whole expression.
      private void doCheck(PsiElement elementToRegisterError, PhpType castType, PsiElement value) {
        if (value == null) return;

        // A parameter without a declared type is skipped, because its docblock type is not
        // binding.
        if (parameterWithoutRealType(value)) return; //php doc can change any types of incoming parameters

        // The type is resolved globally against the project; if any part stays unresolved, the
        // comparison would be unreliable, so nothing is reported.
        PhpType valueType = new PhpType().add(value).global(value.getProject());
        if (valueType.hasUnknown()) return;

        if (sameTypes(castType, valueType)) {
          holder.registerProblem(
            elementToRegisterError,
            PhpBundle.message("inspection.message.cast.redundant"),
            ProblemHighlightType.LIKE_UNUSED_SYMBOL,
            PhpUnnecessaryStringCastInspection.QUICK_FIX
          );
        }
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // Only the first argument is checked; a call with no arguments returns here.
        PsiElement argument = reference.getParameter(0);
        if (argument == null) return;

        // Yields null when the call is not a global call to any of the mapped names, and the early
        // return below then ends the check.
        PhpType castType = EntryStream.of(CAST_FUNCTIONS_TYPES)
                                      .filterKeys(name -> PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, name))
                                      .values()
                                      .findFirst()
                                      .orElse(null);

        if (castType == null) return;
        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) return;
        doCheck(nameNode.getPsi(), castType, argument);
      }
    };
  }

  /**
   * Arrays match any array type, and booleans match through `isBoolean`. Every other type needs
   * exact equality, so `intval` on an `int|string` value is not INT and is not reported.
   */
  private static boolean sameTypes(PhpType castType, PhpType valueType) {
    if (castType.equals(PhpType.ARRAY)) {
      //integer array means typed array
      return PhpType.isArray(valueType);
    }
    if (castType.equals(PhpType.BOOLEAN)) {
      return valueType.isBoolean();
    }

    return valueType.equals(castType);
  }

  /**
   * True only for a variable that resolves locally to at least one parameter with no type
   * declaration; null or a non-variable gives false.
   */
  @Contract("null -> false")
  public static boolean parameterWithoutRealType(@Nullable PsiElement value) {
    return value instanceof Variable &&
           ContainerUtil.exists(((Variable)value).resolveLocal(), element -> element instanceof Parameter &&
                                                                             ((Parameter)element).getTypeDeclaration() == null);
  }
}
