// Stand-in for the IDE platform's EntryPoint: a kind of element that the unused-declaration analysis counts as used.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class EntryPoint implements Cloneable {
  public abstract @Nls @NotNull String getDisplayName();

  public abstract boolean isEntryPoint(@NotNull RefElement refElement, @NotNull PsiElement psiElement);

  public abstract boolean isEntryPoint(@NotNull PsiElement psiElement);

  public abstract boolean isSelected();

  public abstract void setSelected(boolean selected);

  public void readExternal(org.jdom.Element element) { }

  public void writeExternal(org.jdom.Element element) { }

  public String @NotNull [] getIgnoreAnnotations() { return new String[0]; }

  @Override
  public EntryPoint clone() throws CloneNotSupportedException { return (EntryPoint)super.clone(); }
}
