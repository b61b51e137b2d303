/*
 * Usage-view filter that hides $this, self and static references when every search target is a PHP
 * class. All usages stay visible when any target is not a PSI target holding a PhpClass. One
 * shared INSTANCE serves all callers.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usages.PsiElementUsageTarget;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.rules.PsiElementUsage;
import com.intellij.usages.rules.UsageFilteringRule;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpThisOrSelfFilteringRule implements UsageFilteringRule {
  public static final PhpThisOrSelfFilteringRule INSTANCE = new PhpThisOrSelfFilteringRule();

  @Override
  public boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets) {
    if (usage instanceof PsiElementUsage && allTargetArePhpClasses(targets)) {
      final PsiElement element = ((PsiElementUsage)usage).getElement();
      // A $this usage is hidden while searching for class usages.
      if (PhpLangUtil.isThisReference(element)) {
        return false;
      }
      // self and static written as class references are hidden as well. Other class references
      // stay visible.
      if (element instanceof ClassReference &&
          (PhpLangUtil.isSelfReference((ClassReference)element)  || PhpLangUtil.isStaticReference(element))) {
        return false;
      }
    }
    return true;
  }

  private static boolean allTargetArePhpClasses(UsageTarget @NotNull [] targets) {
    return ContainerUtil.and(targets, target -> {
      // A target that is not a PSI target fails the check, which keeps every usage visible.
      if (target instanceof PsiElementUsageTarget) {
        return ((PsiElementUsageTarget)target).getElement() instanceof PhpClass;
      }
      return false;
    });
  }
}
