/*
 * Builds a usage-view grouping rule that places each PSI usage under its nearest enclosing element
 * of a configured named, navigatable class. The stopAt classes bound the upward search and mark
 * elements that belong to the file level. A usage ends up ungrouped if it is not a PSI usage, has
 * no such parent below a stopAt element, or has a parent that is itself a stopAt type. The rule
 * created for each project reads only the two fields fixed in the constructor.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.PsiNamedElementUsageGroupBase;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.impl.FileStructureGroupRuleProvider;
import com.intellij.usages.rules.PsiElementUsage;
import com.intellij.usages.rules.SingleParentUsageGroupingRule;
import com.intellij.usages.rules.UsageGroupingRule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grouping Rule for Structure View: Group usages by php element tree
 */
public class PhpPsiElementParentGroupRuleProvider<T extends PsiNamedElement & NavigatablePsiElement> implements FileStructureGroupRuleProvider {
  /**
   * Element class whose nearest instance above a usage names the usage's group.
   */
  @NotNull private final Class<T> myParentClass;
  /**
   * Classes that end the parent search; an element of one of these types is never used as a group.
   */
  private final Class<? extends PsiElement> @NotNull [] myStopAt;

  /**
  * @param parentClass A parent class to search for usage group
  * @param stopAt Elements which map to current file and should not be grouped
  */
  public PhpPsiElementParentGroupRuleProvider(@NotNull Class<T> parentClass, Class<? extends PsiElement> @NotNull ... stopAt) {
    myParentClass = parentClass;
    myStopAt = stopAt;
  }

  @Override
  public UsageGroupingRule getUsageGroupingRule(@NotNull Project project) {
    return new SingleParentUsageGroupingRule() {

      @Nullable
      @Override
      protected UsageGroup getParentGroupFor(@NotNull Usage usage, UsageTarget @NotNull [] targets) {
        if (usage instanceof PsiElementUsage) {
          final PsiElement element = ((PsiElementUsage)usage).getElement();
          // Strict search, so a usage element is never its own group; the climb stops when an
          // element of a stopAt class is met.
          final T parent = PsiTreeUtil.getParentOfType(element, myParentClass, true, myStopAt);
          if (parent != null) {
            // A found parent that is also an instance of any stopAt class is left ungrouped,
            // keeping the rule that those elements map to the file itself.
            for (Class<? extends PsiElement> aClass : myStopAt) {
              if (aClass.isInstance(parent)) {
                return null;
              }
            }
            // The group is labelled and navigates through the parent's name and navigation
            // support.
            return new PsiNamedElementUsageGroupBase<>(parent);
          }
        }
        return null;
      }
    };
  }
}
