/*
 * Decides which completion item, if any, stands for an expected argument of a function parameter,
 * and checks whether a PSI element at the argument position matches such an argument. create
 * resolves the argument to its named element and picks a class-constant, global-constant or scalar
 * item. accept and createValidParameterPredicate test that the element under the caret has the
 * kind that argument would produce. isInsideStringLiteral feeds both paths, so scalar string
 * values can later be stripped of quotes when typed inside a string.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionConstantArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpExpectedFunctionArgumentLookupElement {

  /**
   * Matches PSI kinds that could themselves hold an expected argument value: constant and
   * class-constant references, variables, string literal expressions and NUMBER elements.
   */
  Condition<? super PsiElement> ELEMENT_CAN_BE_EXPECTED_ARGUMENT = e -> e instanceof ConstantReference ||
                                                                        e instanceof ClassConstantReference ||
                                                                        e instanceof Variable ||
                                                                        e instanceof StringLiteralExpression ||
                                                                        PhpPsiUtil.isOfType(e, PhpElementTypes.NUMBER);

  @Nullable
  static LookupElement create(Project project, PsiElement parameter, @NotNull PhpExpectedFunctionArgument argument) {
    // Resolved through the project; a null result passes neither of the first two checks, so only
    // a scalar argument still yields an item.
    PhpNamedElement element = argument.getNamedElement(project);

    // Constant Fields and enum cases both become class-constant items; the flag records whether
    // the parameter is already a ClassConstantReference, which makes the item use the bare member
    // name as its lookup string.
    if ((element instanceof Field && ((Field)element).isConstant()) ||
        element instanceof PhpEnumCase) {
      return new PhpExpectedFunctionClassConstantArgumentLookupElement((PhpClassMember)element, argument.getOrder(),
                                                                       parameter instanceof ClassConstantReference);
    }
    else if (element instanceof Constant) {
      return new PhpExpectedFunctionConstantArgumentLookupElement((Constant)element, argument.getOrder());
    }
    else if (argument instanceof PhpExpectedFunctionScalarArgument) {
      PhpExpectedFunctionScalarArgument scalarArgument = (PhpExpectedFunctionScalarArgument)argument;
      // Scalar items keep the raw stored value; the two string flags decide later whether quotes
      // are stripped, e.g. stored 'GET' completed inside a string literal becomes GET.
      return new PhpExpectedFunctionScalarArgumentLookupElement(argument.getValue(), argument.getOrder(), isInsideStringLiteral(parameter),
                                                                scalarArgument.isStringLiteral(), scalarArgument.getType());
    }
    // Reached for non-scalar arguments whose element is neither a class constant, an enum case nor
    // a global constant, including an unresolved one.
    return null;
  }

  int getOrder();

  static boolean accept(PhpExpectedFunctionArgument argument, PsiElement parameter) {
    // True for a STRING_LITERAL token within a string literal expression, for any
    // ConstantReference whatever the argument kind, or when the kind-specific predicate matches.
    return (isInsideStringLiteral(parameter) && PhpPsiUtil.isOfType(parameter, PhpTokenTypes.STRING_LITERAL)) ||
           parameter instanceof ConstantReference ||
           createValidParameterPredicate(argument).test(parameter);
  }

  private static boolean isInsideStringLiteral(PsiElement parameter) {
    // Passing false for strict lets the element itself count, so a StringLiteralExpression
    // parameter is treated as inside a string.
    return PsiTreeUtil.getParentOfType(parameter, StringLiteralExpression.class, false) != null;
  }

  static Predicate<PsiElement> createValidParameterPredicate(PhpExpectedFunctionArgument argument) {
    if (argument instanceof PhpExpectedFunctionScalarArgument) {
      boolean isStringLiteral = ((PhpExpectedFunctionScalarArgument)argument).isStringLiteral();
      // The flag is read once and captured; string-valued scalars match string literal
      // expressions, and all other scalars match only NUMBER elements, so a number argument is
      // rejected at a string position.
      return element -> isStringLiteral
                        ? element instanceof StringLiteralExpression
                        : PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER);
    }
    else if (argument instanceof PhpExpectedFunctionConstantArgument) {
      return element -> element instanceof ConstantReference;
    }
    else {
      // Fallback branch for class-constant arguments: the qualifier's fully qualified class name
      // is compared with the argument's class FQN through PhpLangUtil.equalsClassNames.
      return element -> {
        if (element instanceof ClassConstantReference) {
          PhpExpression reference = ((ClassConstantReference)element).getClassReference();
          if (reference instanceof ClassReference) {
            return PhpLangUtil.equalsClassNames(((ClassReference)reference).getFQN(),
                                                ((PhpExpectedFunctionClassConstantArgument)argument).getClassFqn());
          }
        }

        // Qualifiers that are not a ClassReference, and every element other than a
        // ClassConstantReference, are rejected.
        return false;
      };
    }
  }
}
