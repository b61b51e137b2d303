// Stand-in for the IDE platform's RenameableFakePsiElement: a named fake element that stands for something its parent declares implicitly.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class RenameableFakePsiElement extends FakePsiElement implements PsiNamedElement {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(@Nullable PsiElement parent) { myParent = parent; }

  @Override public PsiElement getParent() { return myParent; }

  /** The file of the parent given at creation, whatever a subclass returns as its parent. */
  @Override public PsiFile getContainingFile() { return myParent.getContainingFile(); }

  @Override public abstract @Nullable String getName();

  /** What kind of thing the element is, as shown to the user. */
  public abstract @Nullable String getTypeName();

  public abstract @Nullable Icon getIcon();

  /** The element has no text to change; the name stays what the subclass computes. */
  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return null;
  }
}
