// Stand-in for the IDE platform's FakePsiElement: a PSI element with no text of its own, hanging from a real parent.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Built on UserDataHolderBase here; the platform's FakePsiElement extends PsiElementBase and also
 * serves as its own item presentation.
 */
public abstract class FakePsiElement extends UserDataHolderBase implements NavigatablePsiElement {
  @Override public abstract PsiElement getParent();

  @Override public @NotNull Project getProject() { return getParent().getProject(); }
  @Override public @NotNull Language getLanguage() { return getParent().getLanguage(); }
  @Override public PsiManager getManager() { return getParent().getManager(); }
  @Override public PsiElement @NotNull [] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiFile getContainingFile() { return getParent().getContainingFile(); }
  /** A fake element stands nowhere in the text. */
  @Override public TextRange getTextRange() { return null; }
  @Override public int getStartOffsetInParent() { return 0; }
  @Override public int getTextLength() { return 0; }
  @Override public @Nullable PsiElement findElementAt(int offset) { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return null; }
  @Override public char @NotNull [] textToCharArray() { return new char[0]; }
  @Override public boolean textMatches(@NotNull CharSequence text) { return false; }
  @Override public boolean textContains(char c) { return false; }
  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }
  @Override public void acceptChildren(@NotNull PsiElementVisitor visitor) { }
  @Override public ASTNode getNode() { return null; }
  @Override public boolean isValid() { PsiElement parent = getParent(); return parent != null && parent.isValid(); }
  @Override public boolean isPhysical() { return false; }
  @Override public @Nullable String getName() { return null; }
  /** The icon shown for the element in lists; a fake element has none of its own. */
  public @Nullable javax.swing.Icon getIcon(boolean open) { return null; }
  /** Where the element sits, shown next to its name in lists; a fake element has none of its own. */
  public @Nullable String getLocationString() { return null; }
}
