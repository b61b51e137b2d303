// Stand-in for the IDE platform's PsiElement2UsageTargetAdapter: a PSI element as the target of a usage search.
package com.intellij.find.findUsages;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.usages.PsiElementUsageTarget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiElement2UsageTargetAdapter implements PsiElementUsageTarget {
  private final SmartPsiElementPointer<PsiElement> myPointer;

  public PsiElement2UsageTargetAdapter(@NotNull PsiElement element, boolean highlightUsages) {
    myPointer = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public PsiElement2UsageTargetAdapter(@NotNull PsiElement element) {
    this(element, true);
  }

  public static PsiElement2UsageTargetAdapter @NotNull [] convert(PsiElement @NotNull [] elements) {
    PsiElement2UsageTargetAdapter[] targets = new PsiElement2UsageTargetAdapter[elements.length];
    for (int i = 0; i < elements.length; i++) targets[i] = new PsiElement2UsageTargetAdapter(elements[i]);
    return targets;
  }

  @Override
  public @Nullable PsiElement getElement() { return myPointer.getElement(); }

  @Override
  public @Nullable String getName() {
    PsiElement element = getElement();
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    PsiElement element = getElement();
    return element instanceof NavigationItem ? ((NavigationItem)element).getPresentation() : null;
  }

  @Override
  public boolean isValid() {
    PsiElement element = getElement();
    return element != null && element.isValid();
  }

  @Override
  public void navigate(boolean requestFocus) {
    PsiElement element = getElement();
    if (element instanceof NavigationItem) ((NavigationItem)element).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    PsiElement element = getElement();
    return element instanceof NavigationItem && ((NavigationItem)element).canNavigate();
  }

  @Override
  public boolean canNavigateToSource() { return canNavigate(); }
}
