/*
 * Hides usages that lie inside a PHP use statement, while keeping those inside trait imports.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.rules.ImportFilteringRule;
import com.intellij.usages.rules.PsiElementUsage;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;

public class PhpImportFilteringRule extends ImportFilteringRule {
  @Override
  public boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets) {
    // Usages not backed by a PSI element are never filtered out.
    if (!(usage instanceof PsiElementUsage)) {
      return true;
    }

    // Walks up from the usage element to the nearest enclosing PhpUse; null means the usage is not
    // inside a use statement.
    PhpUse parentUse = PhpPsiUtil.getParentByCondition(((PsiElementUsage)usage).getElement(), PhpUse.INSTANCEOF);

    return parentUse == null || parentUse.isTraitImport();
  }
}
