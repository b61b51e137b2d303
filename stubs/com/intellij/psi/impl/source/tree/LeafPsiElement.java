// Stand-in for the IDE platform's LeafPsiElement: a token that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public  class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) { super(type, text); }

  @Override public PsiElement getPsi() { return this; }
  @Override public @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new IllegalStateException("the element is not in a file: " + this);
    return file.getProject();
  }
  @Override public @NotNull Language getLanguage() { return getElementType().getLanguage(); }
  @Override public PsiManager getManager() { return SharedImplUtil.getManagerByTree(this); }
  @Override public PsiElement @NotNull [] getChildren() { return SharedImplUtil.getChildren(this); }
  @Override public PsiElement getParent() { return SharedImplUtil.getParent(this); }
  @Override public PsiElement getFirstChild() { return SharedImplUtil.getFirstChild(this); }
  @Override public PsiElement getLastChild() { return SharedImplUtil.getLastChild(this); }
  @Override public PsiElement getNextSibling() { return SharedImplUtil.getNextSibling(this); }
  @Override public PsiElement getPrevSibling() { return SharedImplUtil.getPrevSibling(this); }
  @Override public PsiFile getContainingFile() { return SharedImplUtil.getContainingFile(this); }
  @Override public @Nullable PsiElement findElementAt(int offset) { return SharedImplUtil.findElementAt(this, offset); }
  @Override public int getTextOffset() { return getStartOffset(); }
  @Override public char @NotNull [] textToCharArray() { return getText().toCharArray(); }
  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }
  @Override public void acceptChildren(@NotNull PsiElementVisitor visitor) { SharedImplUtil.acceptChildren(this, visitor); }
  @Override public ASTNode getNode() { return this; }
  @Override public boolean isValid() { return getTreeParent() != null; }
  /** The element's name; an element that has none gives null. */
  public @Nullable String getName() { return null; }
  @Override public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }
}
