// Stand-in for the IDE platform's MemberInfoTooltipManager: gives a member's tooltip through a provider.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public class MemberInfoTooltipManager<T extends PsiElement, M extends MemberInfoBase<T>> {
  private final TooltipProvider<T, M> myProvider;

  public MemberInfoTooltipManager(TooltipProvider<T, M> provider) {
    myProvider = provider;
  }

  public String getTooltip(M member) {
    return myProvider.getTooltip(member);
  }

  public interface TooltipProvider<T extends PsiElement, M extends MemberInfoBase<T>> {
    String getTooltip(M memberInfo);
  }
}
