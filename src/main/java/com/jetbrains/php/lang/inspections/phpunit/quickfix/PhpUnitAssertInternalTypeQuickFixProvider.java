package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.inspections.PhpDeprecationQuickFixesProvider;
import com.jetbrains.php.lang.inspections.phpunit.PhpUnitAssertUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitAssertInternalTypeQuickFixProvider implements PhpDeprecationQuickFixesProvider {
  private static final String PHPUNIT_ASSERT_INTERNAL_TYPE_FQN = "\\PHPUnit\\Framework\\Assert.assertInternalType";
  private static final String PHPUNIT_ASSERT_NOT_INTERNAL_TYPE_FQN = "\\PHPUnit\\Framework\\Assert.assertNotInternalType";
  /**
   * Type names accepted in the first argument; matching is exact and case-sensitive, so 'Int' or
   * 'double' yields no fix.
   */
  private static final Set<String> KNOWN_PHPUNIT_ASSERT_INTERNAL_TYPES = ContainerUtil.set(
    "array", "bool", "callable", "float", "int", "iterable", "numeric", "object", "resource", "scalar", "string"
  );

  @NotNull
  @Override
  public Collection<? extends LocalQuickFix> createFixes(@NotNull PsiElement deprecatedReference,
                                                         @NotNull PhpNamedElement deprecatedElement) {
    String methodNamePrefix;
    String deprecatedElementFQN = deprecatedElement.getFQN();
    // The FQN comparison ignores case, as PHP does for namespace and method names.
    if (StringUtil.equalsIgnoreCase(PHPUNIT_ASSERT_INTERNAL_TYPE_FQN, deprecatedElementFQN)) {
      methodNamePrefix = "assertIs";
    }
    else if (StringUtil.equalsIgnoreCase(PHPUNIT_ASSERT_NOT_INTERNAL_TYPE_FQN, deprecatedElementFQN)) {
      methodNamePrefix = "assertIsNot";
    }
    else {
      // Any other deprecated element gets no fix from this provider.
      return ContainerUtil.emptyList();
    }

    if (!PhpUnitAssertUtil.isInsideTestClass(deprecatedReference)) {
      return ContainerUtil.emptyList();
    }

    LocalQuickFix quickFix = getAlternativeAssertMethodQuickFix(deprecatedReference, methodNamePrefix);
    return quickFix != null ? ContainerUtil.newArrayList(quickFix) : ContainerUtil.emptyList();
  }

  @Nullable
  private static LocalQuickFix getAlternativeAssertMethodQuickFix(@NotNull PsiElement deprecatedReference, @NotNull String methodNamePrefix) {
    MethodReference methodReference = ObjectUtils.tryCast(deprecatedReference, MethodReference.class);
    if (methodReference == null) {
      return null;
    }

    PsiElement[] parameters = methodReference.getParameters();
    int parametersNumber = parameters.length;
    // Only calls with two or three arguments (the type, the value and an optional message)
    // qualify; any other count gives no fix.
    if (parametersNumber != 2 && parametersNumber != 3) {
      return null;
    }

    // The type must be a string literal so its contents can be checked; a variable or constant
    // there yields no fix.
    StringLiteralExpression firstStringParameter = ObjectUtils.tryCast(parameters[0], StringLiteralExpression.class);
    if (firstStringParameter == null) {
      return null;
    }
    String expectedType = firstStringParameter.getContents();
    if (!KNOWN_PHPUNIT_ASSERT_INTERNAL_TYPES.contains(expectedType)) {
      return null;
    }
    // For example, 'int' with the prefix assertIsNot gives assertIsNotInt. The original argument
    // count goes unchanged to the base fix.
    return new PhpUnitAssertInternalTypeQuickFix(methodNamePrefix + StringUtil.capitalize(expectedType), parametersNumber);
  }

  private static final class PhpUnitAssertInternalTypeQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {
    private PhpUnitAssertInternalTypeQuickFix(@NotNull String newMethodName, int parametersNumber) {
      super(newMethodName, parametersNumber);
    }

    @Override
    @Nullable
    protected PsiElement getMethodIdentifierFromProblemDescriptor(@NotNull ProblemDescriptor descriptor) {
      // The name to replace is the identifier token found directly under the reported element; the
      // result is null if there is none.
      PsiElement methodReference = descriptor.getPsiElement();
      return PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.IDENTIFIER);
    }

    @Override
    protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
      PsiElement[] newParametersArray = super.createNewParameters(parameters);
      if (newParametersArray == null) {
        return null;
      }
      // Drops the first element, the type string now carried by the method name, so ('int', $x,
      // 'msg') becomes ($x, 'msg') when the base returns the arguments unchanged.
      return Arrays.copyOfRange(newParametersArray, 1, newParametersArray.length);
    }
  }
}
