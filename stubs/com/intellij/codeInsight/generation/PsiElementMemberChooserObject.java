// Stand-in for the IDE platform's PsiElementMemberChooserObject: a member chooser entry for a PSI element, with its text and icon.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class PsiElementMemberChooserObject implements MemberChooserObject {
  private final PsiElement myPsiElement;
  private final String myText;
  private final Icon myIcon;

  public PsiElementMemberChooserObject(@NotNull PsiElement psiElement, @Nullable String text, @Nullable Icon icon) {
    myPsiElement = psiElement;
    myText = text == null ? "" : text;
    myIcon = icon;
  }

  public PsiElementMemberChooserObject(@NotNull PsiElement psiElement, @Nullable String text) {
    this(psiElement, text, null);
  }

  public @NotNull PsiElement getPsiElement() { return myPsiElement; }

  @Override
  public @NotNull String getText() { return myText; }

  public @Nullable Icon getIcon() { return myIcon; }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiElementMemberChooserObject && myPsiElement.equals(((PsiElementMemberChooserObject)o).myPsiElement);
  }

  @Override
  public int hashCode() { return myPsiElement.hashCode(); }

  @Override
  public String toString() { return myText; }
}
