// Stand-in for the IDE platform's PsiTreeElementBase: a structure tree node over a PSI element, its children made by getChildrenBase.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;

public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private final PsiElement myElement;

  protected PsiTreeElementBase(T psiElement) {
    myElement = psiElement;
  }

  @SuppressWarnings("unchecked")
  public final @Nullable T getElement() {
    return myElement != null && myElement.isValid() ? (T)myElement : null;
  }

  @Override
  public T getValue() { return getElement(); }

  @Override
  public @NotNull ItemPresentation getPresentation() { return this; }

  @Override
  public @Nullable String getLocationString() { return null; }

  /**
   * Always null in this stub; the platform's gives the element's own icon.
   */
  @Override
  public @Nullable Icon getIcon(boolean open) { return null; }

  public abstract @NotNull Collection<StructureViewTreeElement> getChildrenBase();

  @Override
  public final StructureViewTreeElement @NotNull [] getChildren() {
    T element = getElement();
    if (element == null) return EMPTY_ARRAY;
    return getChildrenBase().toArray(EMPTY_ARRAY);
  }

  @Override
  public @Nullable String getName() { return getPresentableText(); }

  @Override
  public void navigate(boolean requestFocus) {
    T element = getElement();
    if (element instanceof Navigatable) ((Navigatable)element).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    T element = getElement();
    return element instanceof Navigatable && ((Navigatable)element).canNavigate();
  }

  @Override
  public boolean canNavigateToSource() { return canNavigate(); }

  @Override
  public String toString() {
    String text = getPresentableText();
    return text == null ? String.valueOf(myElement) : text;
  }
}
