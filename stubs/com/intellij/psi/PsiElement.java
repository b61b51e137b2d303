// Stand-in for the IDE platform's PsiElement: an element of a file's program structure, backed by a syntax-tree node.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder, com.intellij.openapi.util.Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull Project getProject();
  @NotNull Language getLanguage();
  PsiManager getManager();
  PsiElement @NotNull [] getChildren();
  PsiElement getParent();
  PsiElement getFirstChild();
  PsiElement getLastChild();
  PsiElement getNextSibling();
  PsiElement getPrevSibling();
  PsiFile getContainingFile();
  TextRange getTextRange();
  int getStartOffsetInParent();
  int getTextLength();
  @Nullable PsiElement findElementAt(int offset);
  int getTextOffset();
  String getText();
  char @NotNull [] textToCharArray();
  boolean textMatches(@NotNull CharSequence text);
  default boolean textMatches(@NotNull PsiElement element) { return textMatches(element.getText()); }
  boolean textContains(char c);
  void accept(@NotNull PsiElementVisitor visitor);
  void acceptChildren(@NotNull PsiElementVisitor visitor);
  ASTNode getNode();
  boolean isValid();

  default TextRange getTextRangeInParent() { return TextRange.from(getStartOffsetInParent(), getTextLength()); }
  default PsiElement getNavigationElement() { return this; }
  default PsiElement getOriginalElement() { return this; }
  default PsiElement getContext() { return getParent(); }
  default boolean isPhysical() { return true; }
  default boolean isWritable() { return true; }
  default @Nullable PsiReference getReference() { return null; }
  /** The element's references: its one reference, if it has one (elements with several override this). */
  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }
  default boolean isEquivalentTo(PsiElement another) { return this == another; }
  /** The reference at the offset (relative to this element): of the leaf there or of the nearest parent that has one covering it. */
  default @Nullable PsiReference findReferenceAt(int offset) {
    PsiElement leaf = findElementAt(offset);
    int base = getTextRange().getStartOffset();
    for (PsiElement e = leaf; e != null; e = e == this ? null : e.getParent()) {
      int inElement = base + offset - e.getTextRange().getStartOffset();
      for (PsiReference reference : e.getReferences()) {
        TextRange range = reference.getRangeInElement();
        if (range.getStartOffset() <= inElement && inElement <= range.getEndOffset()) return reference;
      }
      if (e instanceof PsiFile) break;
    }
    return null;
  }
  /** The icon to show for the element; elements without one give null. */
  default @Nullable javax.swing.Icon getIcon(int flags) { return null; }
  /** Where the element can be used: every file of its project. */
  default @NotNull com.intellij.psi.search.SearchScope getUseScope() { return com.intellij.psi.impl.ResolveScopeManager.getElementUseScope(this); }

  /** A copy of the element in a file of its own (a file copies as a whole). */
  default PsiElement copy() { return com.intellij.psi.impl.source.tree.ChangeUtil.copy(this); }
  /** Adds a copy of the element as the last child; returns the copy. */
  default PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException { return com.intellij.psi.impl.source.tree.ChangeUtil.addBefore(this, element, null); }
  /** Adds a copy of the element before the anchor child (as the last child when there is none); returns the copy. */
  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException { return com.intellij.psi.impl.source.tree.ChangeUtil.addBefore(this, element, anchor); }
  /** Adds a copy of the element after the anchor child (as the first child when there is none); returns the copy. */
  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException { return com.intellij.psi.impl.source.tree.ChangeUtil.addAfter(this, element, anchor); }
  /** Adds copies of the siblings from first to last, both included, before the anchor; returns the first one added. */
  default PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable PsiElement anchor) throws IncorrectOperationException {
    PsiElement result = null;
    for (PsiElement element = first; element != null; element = element.getNextSibling()) {
      PsiElement added = addBefore(element, anchor);
      if (result == null) result = added;
      if (element == last) break;
    }
    return result;
  }
  /** Adds copies of the siblings from first to last, both included, after the anchor; returns the first one added. */
  default PsiElement addRangeAfter(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable PsiElement anchor) throws IncorrectOperationException { return com.intellij.psi.impl.source.tree.ChangeUtil.addRangeAfter(this, first, last, anchor); }
  /** Removes the children from first to last, both included. */
  default void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    ASTNode node = getNode();
    if (node == null) throw new IncorrectOperationException("no syntax tree to delete from: " + this);
    ASTNode current = first.getNode();
    ASTNode end = last.getNode();
    ASTNode before = current.getTreePrev();
    ASTNode after = end.getTreeNext();
    while (current != null) {
      ASTNode next = current.getTreeNext();
      node.removeChild(current);
      if (current == end) break;
      current = next;
    }
    com.intellij.psi.impl.source.tree.ChangeUtil.removed(node, before, after);
  }
  /** Takes the element out of its parent. */
  default void delete() throws IncorrectOperationException { com.intellij.psi.impl.source.tree.ChangeUtil.delete(this); }
  /** Puts a copy of the new element in this element's place; returns the copy. */
  default PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException { return com.intellij.psi.impl.source.tree.ChangeUtil.replace(this, newElement); }
}
