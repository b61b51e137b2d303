/*
 * Flags PHPUnit assertion calls in which the second argument looks like a literal expected value
 * but the first does not, such as assertEquals($actual, 'foo'). A quick fix swaps the two
 * arguments. A call qualifies only if its name starts with "assert", it is inside a test class and
 * implemented in PHPUnit's Assert class, and every method it resolves to takes a first parameter
 * named expected with the same type as the second. An argument looks like an expected value when
 * it is a string, number or constant reference, a unary expression over one of these, or an array
 * whose values all qualify.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitMisorderedAssertEqualsArgumentsInspection extends PhpInspection {
  /**
   * One shared fix array is passed with every problem.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpUnitFlipArgumentsQuickFix.INSTANCE};

  /**
   * The element types that count as literal-like expected values, e.g. 'a', 42, PHP_EOL or
   * Foo::BAR.
   */
  private static final IElementType[] EXPECTED_PARAMETER_TYPES = new IElementType[]{
    PhpElementTypes.STRING,
    PhpElementTypes.NUMBER,
    PhpElementTypes.CONSTANT_REF,
    PhpElementTypes.CLASS_CONSTANT_REFERENCE
  };

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // The name checks run first because they are cheap; resolution happens only if they pass.
        if (!isSuitableAssertMethod(reference)) {
          return;
        }

        if (!PhpUnitAssertUtil.isInsideTestClass(reference) || !PhpUnitAssertUtil.isImplementedInPhpUnitAssertClass(reference)) {
          return;
        }

        // Both arguments are fetched through the helper by parameter indexes 0 and 1. If either
        // one is missing, nothing is reported.
        PsiElement first = PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(reference, 0);
        PsiElement second = PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(reference, 1);
        if (first != null && second != null) {
          // A call is reported only when the order is reversed. assertEquals($x, 5) is flagged,
          // while assertEquals(5, 6) and assertEquals($a, $b) are not.
          if (!looksLikeExpectedArgument(first) && looksLikeExpectedArgument(second)) {
            // The problem is anchored on the method-name identifier, and the quick fix climbs back
            // up from it to the call.
            PsiElement methodIdentifier = PhpPsiUtil.getChildOfType(reference, PhpTokenTypes.IDENTIFIER);
            if (methodIdentifier != null) {
              holder.registerProblem(methodIdentifier,
                                     PhpBundle.message("inspection.phpunit.asserts.assertEquals.misordered.arguments", methodIdentifier.getText()),
                                     FIXES);
            }
          }
        }
      }
    };
  }

  private static boolean isSuitableAssertMethod(MethodReference reference) {
    String name = reference.getName();
    if (name == null || !name.startsWith("assert")) return false;
    // Names containing "less" or "greater" in any letter case are excluded, e.g. assertGreaterThan
    // or assertLessThanOrEqual.
    if (StringUtil.containsIgnoreCase(name, "less")) {
      return false;
    }
    if (StringUtil.containsIgnoreCase(name, "greater")) {
      return false;
    }

    // An unresolved call yields an empty collection and is rejected. When the call resolves to
    // several methods, all of them must qualify.
    Collection<Method> methods = reference.multiResolveStrict(Method.class);
    return !methods.isEmpty() && ContainerUtil.all(methods, PhpUnitMisorderedAssertEqualsArgumentsInspection::isSuitableAssertMethod);
  }

  private static boolean isSuitableAssertMethod(Method m) {
    Parameter firstParameter = m.getParameter(0);
    Parameter secondParameter = m.getParameter(1);
    // The first two parameters must have equal global types, so an assert whose second parameter
    // has a different type does not qualify.
    return firstParameter != null && secondParameter != null
           && PhpLangUtil.equalsParameterNames(firstParameter.getName(), "expected")
           && firstParameter.getGlobalType().equals(secondParameter.getGlobalType());
  }

  private static boolean looksLikeExpectedArgument(@NotNull PsiElement parameter) {
    // For an array, the check applies recursively to each of its elements.
    if (PhpPsiUtil.isOfType(parameter, PhpElementTypes.ARRAY_CREATION_EXPRESSION)) {
      return isExpectedValueArrayElements(parameter);
    }
    // A unary expression is judged by its operand. For -1, the operand 1 is a NUMBER, so -1 counts
    // as an expected value.
    if (parameter instanceof UnaryExpression) {
      PsiElement unaryExpressionValue = getUnaryExpressionValue(parameter);
      return unaryExpressionValue != null && looksLikeExpectedArgument(unaryExpressionValue);
    }
    return PhpPsiUtil.isOfType(parameter, EXPECTED_PARAMETER_TYPES);
  }

  private static boolean isExpectedValueArrayElements(@NotNull PsiElement parameter) {
    ArrayCreationExpression arrayCreationExpression = ObjectUtils.tryCast(parameter, ArrayCreationExpression.class);
    if (arrayCreationExpression == null) {
      return false;
    }

    // An empty array has no children and so returns true: [] counts as an expected value.
    for (PhpPsiElement element : ArrayCreationExpressionImpl.children(arrayCreationExpression)) {
      PhpPsiElement innerArrayElement;
      // For key => value entries only the value is tested; keys are ignored.
      if (element instanceof ArrayHashElement) {
        innerArrayElement = ((ArrayHashElement)element).getValue();
      }
      else {
        innerArrayElement = element.getFirstPsiChild();
      }

      if (innerArrayElement == null || !looksLikeExpectedArgument(innerArrayElement)) {
        return false;
      }
    }
    return true;
  }

  private static @Nullable PsiElement getUnaryExpressionValue(@NotNull PsiElement parameter) {
    UnaryExpression unaryExpression = ObjectUtils.tryCast(parameter, UnaryExpression.class);
    if (unaryExpression == null) {
      return null;
    }
    return unaryExpression.getValue();
  }

  private static class PhpUnitFlipArgumentsQuickFix extends PhpQuickFixBase {
    private static final PhpUnitFlipArgumentsQuickFix INSTANCE = new PhpUnitFlipArgumentsQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("quickfix.phpunit.assert.equals.flip.compared.arguments");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement methodIdentifier = descriptor.getPsiElement();
      // The fix applies only if the descriptor's element is still an identifier inside a method
      // reference; otherwise it does nothing.
      if (!PhpPsiUtil.isOfType(methodIdentifier, PhpTokenTypes.IDENTIFIER)) {
        return;
      }

      MethodReference reference = PhpPsiUtil.getParentByCondition(methodIdentifier, MethodReference.class::isInstance);
      if (reference == null) {
        return;
      }

      PsiElement first = PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(reference, 0);
      PsiElement second = PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(reference, 1);
      if (first == null || second == null) {
        return;
      }

      // The first argument is copied before it is replaced, because after first.replace(second)
      // the original element is no longer in the tree. The copy keeps its content so it can be
      // written into the second position.
      PsiElement tmp = first.copy();
      first.replace(second);
      second.replace(tmp);
    }
  }
}
