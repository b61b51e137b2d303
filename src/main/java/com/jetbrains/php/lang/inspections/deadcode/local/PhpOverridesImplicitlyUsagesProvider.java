/*
 * Treats a concrete class member as implicitly used when it overrides or implements a member of a
 * parent type, so such members are not reported as unused. isImplicitUsage skips members with no
 * containing class, interface and trait members, and abstract members. It then asks checkMember,
 * which caches the hierarchy result on the member; reads and writes are never implicit.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import org.jetbrains.annotations.NotNull;

public class PhpOverridesImplicitlyUsagesProvider implements ImplicitUsageProvider {
  @NotNull
  private static final Key<CachedValue<Boolean>> CACHED_OVERRIDES_USAGE_KEY = Key.create("php.unused.local.symbol.reference.overrides.key");

  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    if (element instanceof PhpClassMember) {
      PhpClassMember classMember = (PhpClassMember) element;
      PhpClass phpClass = classMember.getContainingClass();

      return phpClass != null
             && !phpClass.isInterface() && !phpClass.isTrait() && !classMember.getModifier().isAbstract()
             && checkMember(classMember);
    }

    return false;
  }

  /**
   * The value is recomputed after any PSI modification, since a change elsewhere can add or remove
   * a parent member.
   */
  public boolean checkMember(@NotNull PhpClassMember method) {
    return CachedValuesManager.getCachedValue(
      method, CACHED_OVERRIDES_USAGE_KEY,
      () -> CachedValueProvider.Result.create(isOverrides(method), PsiModificationTracker.MODIFICATION_COUNT)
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

  private static boolean isOverrides(@NotNull PhpClassMember member) {
    final Ref<Boolean> implementsSuperMembers = Ref.create(false);

    // The processor stops at the first super member it is given, so the result is true as soon as
    // one exists and stays false when the walk finds none.
    PhpClassHierarchyUtils.processSuperMembers(member, (classMember, subClass, baseClass) -> {
      implementsSuperMembers.set(true);
      return false;
    });

    return implementsSuperMembers.get();
  }
}
