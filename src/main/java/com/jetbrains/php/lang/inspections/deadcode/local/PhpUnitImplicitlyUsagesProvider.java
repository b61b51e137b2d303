/*
 * Counts every class, and every member of a class, as implicitly used when that class is a
 * runnable PHPUnit test class. isImplicitUsage resolves the element to its class. checkClass
 * caches the PhpUnitUtil verdict on that class until the next PSI change; reads and writes are
 * never implicit.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitImplicitlyUsagesProvider implements ImplicitUsageProvider {

  @NotNull
  private static final Key<CachedValue<Boolean>> CACHED_PHPUNIT_USAGE_KEY = Key.create("php.unused.local.symbol.reference.phpunit.key");

  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    if (!(element instanceof PhpClassMember || element instanceof PhpClass)) {
      return false;
    }

    // With strict set to false the search starts at the element itself, so a PhpClass maps to
    // itself and a member maps to its containing class; a member outside any class yields null,
    // and checkClass then returns false.
    PhpClass phpClass = PhpPsiUtil.getParentByCondition(element, false, PhpClass.INSTANCEOF);

    return checkClass(phpClass);
  }

  public boolean checkClass(@Nullable PhpClass phpClass) {
    // Caching on the class rather than on the member means all members of one class share a single
    // test-class check.
    return phpClass != null && CachedValuesManager.getCachedValue(
      phpClass, CACHED_PHPUNIT_USAGE_KEY,
      () -> CachedValueProvider.Result.create(PhpUnitUtil.isRunnableTestClass(phpClass), PsiModificationTracker.MODIFICATION_COUNT)
    );
  }

  @Override
  public boolean isImplicitRead(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public boolean isImplicitWrite(@NotNull PsiElement element) {
    return false;
  }
}
