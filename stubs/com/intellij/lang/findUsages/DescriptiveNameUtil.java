// Stand-in for the IDE platform's DescriptiveNameUtil: an element's name as its language's find usages provider describes it.
package com.intellij.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;

public final class DescriptiveNameUtil {
  private DescriptiveNameUtil() { }

  public static @NotNull String getDescriptiveName(@NotNull PsiElement element) {
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
    return provider != null ? provider.getDescriptiveName(element) : UsageViewUtil.getLongName(element);
  }
}
