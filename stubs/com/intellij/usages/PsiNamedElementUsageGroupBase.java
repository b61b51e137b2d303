// Stand-in for the IDE platform's PsiNamedElementUsageGroupBase: groups usages by an enclosing named element (class, function).
package com.intellij.usages;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class PsiNamedElementUsageGroupBase<T extends PsiNamedElement & NavigationItem> implements UsageGroup {
  private final SmartPsiElementPointer<T> myElementPointer;
  private final String myName;
  private final Icon myIcon;

  public PsiNamedElementUsageGroupBase(@NotNull T element, @Nullable Icon icon) {
    myElementPointer = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    String name = element.getName();
    myName = name == null ? "<anonymous>" : name;
    myIcon = icon;
  }

  public PsiNamedElementUsageGroupBase(@NotNull T element) {
    this(element, element.getIcon(0));
  }

  public @Nullable T getElement() { return myElementPointer.getElement(); }

  @Override
  public @Nullable Icon getIcon() { return myIcon; }

  @Override
  public @NotNull String getPresentableGroupText() { return myName; }

  @Override
  public boolean isValid() {
    T element = getElement();
    return element != null && element.isValid();
  }

  @Override
  public void navigate(boolean requestFocus) {
    T element = getElement();
    if (element != null && element.canNavigate()) element.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() { return isValid(); }

  @Override
  public boolean canNavigateToSource() { return canNavigate(); }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PsiNamedElementUsageGroupBase)) return false;
    PsiElement mine = getElement();
    return mine != null && mine.equals(((PsiNamedElementUsageGroupBase<?>)o).getElement());
  }

  @Override
  public int hashCode() { return myName.hashCode(); }
}
