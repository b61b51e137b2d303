/*
 * Finds PHP constructs that turn a value into a string: echo, print, concatenation, .=, (string)
 * casts, \strval, arguments matched by %s in format functions, variables embedded in string
 * literals, and variables nested in variables. Each candidate goes through
 * checkToStringImplementation, which skips nulls and string literals and hands the rest to the
 * abstract checkImplementation a subclass provides. getToStringElementType gives subclasses the
 * type to test and treats the target of .= separately.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersHandlerFactory;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersUsagesHandler;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.type.PhpArithmeticTypeCheckInspection;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpToStringImplementationVisitor extends PhpElementVisitor {
  @Override
  public void visitPhpEchoStatement(PhpEchoStatement echoStatement) {
    for (PhpPsiElement argument : echoStatement.getArguments()) {
      checkToStringImplementation(argument);
    }
  }

  @Override
  public void visitPhpPrint(PhpPrintExpression printExpression) {
    checkToStringImplementation(printExpression.getArgument());
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    // Only the concatenation operator converts its operands, and both sides are checked.
    if (expression.getOperationType() == PhpTokenTypes.opCONCAT) {
      checkToStringImplementation(expression.getLeftOperand());
      checkToStringImplementation(expression.getRightOperand());
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    if (PhpPsiUtil.isOfType(expr.getOperation(), PhpTokenTypes.opSTRING_CAST)) {
      checkToStringImplementation(expr.getValue());
    }
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    // Method calls are excluded, so only the global \strval function matches by FQN; its first
    // argument is checked.
    if (!(reference instanceof MethodReference) && "\\strval".equals(reference.getFQN())) {
      checkToStringImplementation(reference.getParameter(0));
    }
    // Runs for every function or method call, because the format-string position comes from the
    // handler factory rather than from the name.
    checkFormatFunctionParameters(reference);
  }

  private void checkFormatFunctionParameters(FunctionReference reference) {
    int formatStringIndex = PhpHighlightFormatStringParametersHandlerFactory.getFormatStringIndex(reference.getProject(), reference);
    PsiElement[] parameters =
      PhpStrictTypeCheckingInspection.unwrapSpreadOperator(reference.getParameters()).toArray(PsiElement.EMPTY_ARRAY);
    // A negative index means the call takes no format string, and the upper bound ensures the
    // format argument exists.
    if (formatStringIndex >= 0 && formatStringIndex < parameters.length) {

      List<StringLiteralExpression> literals = PhpHighlightFormatStringParametersUsagesHandler.getLiterals(parameters[formatStringIndex]);
      // Maps argument indices to conversion specifications; a null map means the format could not
      // be parsed into indices, and nothing is checked.
      MultiMap<Integer, PhpConversionSpecificationParser.ConversionSpecification> specificationsWithIndices =
        PhpHighlightFormatStringParametersUsagesHandler.getSpecificationsWithIndices(literals);

      if (specificationsWithIndices != null) {
        for (Map.Entry<Integer, Collection<PhpConversionSpecificationParser.ConversionSpecification>> e : specificationsWithIndices
          .entrySet()) {
          Integer index = e.getKey();
          // Several specifications may share one index, as with positional references; one of type
          // 's' is enough to check that argument.
          if (ContainerUtil.exists(e.getValue(), c -> c.getType() == 's')) {
            PsiElement parameter = PhpHighlightFormatStringParametersUsagesHandler.getParameter(parameters, index);

            // An unpacked argument stands for many values, so it is skipped.
            if (parameter != null && !PhpPsiUtil.isArgumentUnpacking(parameter)) {
              checkToStringImplementation(parameter);
            }
          }
        }
      }
    }
  }


  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression selfAssignmentExpression) {
    PsiElement operation = selfAssignmentExpression.getOperation();
    // .= converts both the existing variable and the appended value, so both are checked.
    if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
      checkToStringImplementation(selfAssignmentExpression.getVariable());
      checkToStringImplementation(selfAssignmentExpression.getValue());
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    for (PsiElement variable : PhpPsiUtil.getChildren(expression, Variable.INSTANCEOF)) {
      checkToStringImplementation(variable);
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    // Child Variables, as in variable variables, are converted to strings to form the name.
    for (PsiElement child : variable.getChildren()) {
      if (child instanceof Variable) {
        checkToStringImplementation(child);
      }
    }
  }

  private void checkToStringImplementation(@Nullable PsiElement element) {
    // Literals are already strings, and null comes from a missing operand or argument.
    if (element instanceof StringLiteralExpression || element == null) return;
    checkImplementation(element);
  }

  protected abstract void checkImplementation(@NotNull PsiElement element);

  @NotNull
  protected PhpType getToStringElementType(@NotNull PsiElement toStringElement) {
    // For a variable that is the target of .=, the type comes from a dedicated helper rather than
    // from the variable itself; any other element contributes its own type through PhpType.add.
    PhpType type =
      PhpVariableInferredTypeAnalyzerProcessor.isSelfAssignmentVariable(toStringElement, PhpTokenTypes.opCONCAT_ASGN)
      ? PhpArithmeticTypeCheckInspection.getTypeFromSelfAssignmentVariableWithoutCurrentExpression(toStringElement)
      : new PhpType().add(toStringElement);
    return type;
  }
}
