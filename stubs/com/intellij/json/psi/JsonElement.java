// Stand-in for the IDE platform's JsonElement: any element of a JSON tree.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonElement extends ASTWrapperPsiElement {
  public JsonElement(@NotNull ASTNode node) { super(node); }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JsonElementVisitor) accept((JsonElementVisitor)visitor);
    else super.accept(visitor);
  }

  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitElement(this); }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode newNode = newElement.getNode();
    getNode().getTreeParent().replaceChild(getNode(), newNode);
    return newNode.getPsi();
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) {
    getNode().addChild(element.getNode());
    return element.getNode().getPsi();
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    getNode().addChild(element.getNode(), anchor == null ? getNode().getFirstChildNode() : anchor.getNode());
    return element.getNode().getPsi();
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    getNode().addChild(element.getNode(), anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
    return element.getNode().getPsi();
  }

  @Override
  public void delete() {
    getNode().getTreeParent().removeChild(getNode());
  }
}
