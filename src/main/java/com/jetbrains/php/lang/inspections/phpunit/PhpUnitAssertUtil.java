/*
 * Supplies two static filters for the assertion visitor. One tells whether an element sits inside
 * a class that extends PHPUnit's root test class. The other tells whether every method a call
 * resolves to belongs to PHPUnit's Assert class, under either the legacy underscore name or the
 * namespaced name.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUnitAssertUtil {

  private static final String PHPUNIT_ASSERT_FQN = "\\PHPUnit_Framework_Assert";
  private static final String PHPUNIT6_ASSERT_FQN = "\\PHPUnit\\Framework\\Assert";

  private PhpUnitAssertUtil() {}

  public static boolean isInsideTestClass(@Nullable PsiElement psiElement) {
    // Uses only the nearest enclosing class; code outside any class yields false.
    PhpClass currentClass = (PhpClass)PhpPsiUtil.getParentByCondition(psiElement, PhpClass.INSTANCEOF);
    return currentClass != null && PhpUnitUtil.extendsRootTestClass(currentClass);
  }

  public static boolean isImplementedInPhpUnitAssertClass(@NotNull MethodReference methodReference) {
    Set<PhpClass> classes = methodReference.multiResolveStrict(Method.class).stream()
      .map(PhpClassMember::getContainingClass)
      .filter(Objects::nonNull).collect(Collectors.toSet());
    // An unresolved call, or one whose methods have no containing class, gives an empty set and
    // false. If any candidate belongs to another class, such as an override in a test subclass,
    // the result is also false. Names are compared without regard to case.
    return !classes.isEmpty() && ContainerUtil.and(classes, c -> StringUtil.equalsIgnoreCase(PHPUNIT_ASSERT_FQN, c.getFQN()) ||
                                                                 StringUtil.equalsIgnoreCase(PHPUNIT6_ASSERT_FQN, c.getFQN()));
  }
}
