// Stand-in for the IDE platform's ChangeUtil: copies syntax-tree nodes and carries out the PSI's write operations on the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.PsiToDocumentSynchronizer;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeUtil {
  private ChangeUtil() { }

  /** A deep copy of the node: nodes of the same types and text, without a parent. */
  public static @NotNull TreeElement copyElement(@NotNull TreeElement original) {
    // Unlike the platform's copyElement, which puts the copy under a dummy holder, this stub
    // leaves the copy without a parent.
    TreeElement copy;
    if (original instanceof FileElement) {
      copy = new FileElement(original.getElementType(), null);
    }
    else if (original instanceof LazyParseableElement) {
      // a lazily parsed node is copied as its text and parses it again when its children are asked for
      return original.getElementType() instanceof ILazyParseableElementType lazyType
             ? ASTFactory.lazy(lazyType, original.getChars())
             : new LazyParseableElement(original.getElementType(), original.getChars());
    }
    else if (original instanceof PsiErrorElementImpl error) {
      copy = new PsiErrorElementImpl(error.getErrorDescription());
    }
    else if (original instanceof CompositeElement) {
      copy = ASTFactory.composite(original.getElementType());
    }
    else {
      return ASTFactory.leaf(original.getElementType(), original.getChars());
    }
    for (TreeElement child = original.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ((CompositeElement)copy).rawAddChildren(copyElement(child));
    }
    return copy;
  }

  /** A copy of the element held in a file of its own (so that it has a project), or a copy of the whole file. */
  public static @NotNull PsiElement copy(@NotNull PsiElement element) {
    if (element instanceof PsiFile file) {
      PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), file.getText());
      if (copy == null) throw new IncorrectOperationException("the file cannot be copied: " + file);
      if (copy instanceof PsiFileImpl copyImpl) copyImpl.setOriginalFile(file);
      return copy;
    }
    TreeElement copy = copyElement(treeNode(element));
    PsiFile file = element.getContainingFile();
    PsiFile holder = file == null ? null : PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), "");
    if (holder instanceof PsiFileImpl holderImpl) {
      FileElement root = holderImpl.getTreeElement();
      for (TreeElement child = root.getFirstChildNode(); child != null; ) {
        TreeElement next = child.getTreeNext();
        child.rawRemove();
        child = next;
      }
      root.rawAddChildren(copy);
    }
    return copy.getPsi();
  }

  /** Adds a copy of the element to the parent before the anchor (at the end when there is none); returns the copy. */
  public static @NotNull PsiElement addBefore(@NotNull PsiElement parent, @NotNull PsiElement element, @Nullable PsiElement anchor) {
    CompositeElement parentNode = compositeNode(parent);
    TreeElement copy = copyElement(treeNode(element));
    parentNode.addChild(copy, anchor == null ? null : anchor.getNode());
    separateWords(parentNode, copy);
    postponeFormatting(copy);
    return copy.getPsi();
  }

  /** Adds a copy of the element to the parent after the anchor (at the start when there is none); returns the copy. */
  public static @NotNull PsiElement addAfter(@NotNull PsiElement parent, @NotNull PsiElement element, @Nullable PsiElement anchor) {
    CompositeElement parentNode = compositeNode(parent);
    TreeElement copy = copyElement(treeNode(element));
    parentNode.addChild(copy, anchor == null ? parentNode.getFirstChildNode() : anchor.getNode().getTreeNext());
    separateWords(parentNode, copy);
    postponeFormatting(copy);
    return copy.getPsi();
  }

  /** A space between an added node and a neighbour whose word would otherwise run into its own (a keyword added before a type name). */
  private static void separateWords(@NotNull CompositeElement parent, @NotNull TreeElement added) {
    String text = added.getText();
    if (text.isEmpty()) return;
    PsiElement before = com.intellij.psi.util.PsiTreeUtil.prevLeaf(added.getPsi());
    if (before != null && endsWord(before.getText()) && isWordChar(text.charAt(0))) {
      parent.addChild(new PsiWhiteSpaceImpl(" "), added);
    }
    PsiElement after = com.intellij.psi.util.PsiTreeUtil.nextLeaf(added.getPsi());
    if (after != null && !after.getText().isEmpty() && isWordChar(after.getText().charAt(0)) && endsWord(text)) {
      parent.addChild(new PsiWhiteSpaceImpl(" "), added.getTreeNext());
    }
  }

  private static boolean endsWord(@NotNull String text) {
    return !text.isEmpty() && isWordChar(text.charAt(text.length() - 1));
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  /** Adds copies of the siblings from first to last, both included, after the anchor; returns the first copy. */
  public static @Nullable PsiElement addRangeAfter(@NotNull PsiElement parent, @NotNull PsiElement first, @NotNull PsiElement last,
                                                   @Nullable PsiElement anchor) {
    PsiElement result = null;
    PsiElement previous = anchor;
    for (PsiElement element = first; element != null; element = element.getNextSibling()) {
      previous = addAfter(parent, element, previous);
      if (result == null) result = previous;
      if (element == last) break;
    }
    return result;
  }

  /** Puts a copy of the new element in the place of the element; returns the copy. */
  public static @NotNull PsiElement replace(@NotNull PsiElement element, @NotNull PsiElement newElement) {
    TreeElement node = treeNode(element);
    CompositeElement parent = node.getTreeParent();
    if (parent == null || element instanceof PsiFile) throw new IncorrectOperationException("an element without a parent cannot be replaced: " + element);
    TreeElement copy = copyElement(treeNode(newElement));
    parent.replaceChild(node, copy);
    postponeFormatting(copy);
    return copy.getPsi();
  }

  public static void delete(@NotNull PsiElement element) {
    TreeElement node = treeNode(element);
    CompositeElement parent = node.getTreeParent();
    if (parent == null || element instanceof PsiFile) throw new IncorrectOperationException("an element without a parent cannot be deleted: " + element);
    TreeElement prev = node.getTreePrev();
    TreeElement next = node.getTreeNext();
    parent.removeChild(node);
    removed(parent, prev, next);
  }

  /**
   * After children between prev and next were removed from the parent: the white space on both sides of the gap becomes one, the
   * one with fewer line breaks (none when the removed code began its parent), and the white space left is laid out later.
   */
  public static void removed(@NotNull ASTNode parent, @Nullable ASTNode prev, @Nullable ASTNode next) {
    boolean prevBlank = prev != null && prev.getPsi() instanceof com.intellij.psi.PsiWhiteSpace;
    if (next != null && next.getPsi() instanceof com.intellij.psi.PsiWhiteSpace && (prev == null || prevBlank)) {
      boolean keepPrev = prev == null || lineBreaks(prev) <= lineBreaks(next);
      ASTNode dropped = keepPrev ? next : prev;
      if (keepPrev) next = next.getTreeNext();
      parent.removeChild(dropped);
    }
    while (next != null && next.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) next = next.getTreeNext();
    if (next != null) com.intellij.psi.impl.source.PostprocessReformattingAspect.noteRemoved(next);
  }

  private static int lineBreaks(@NotNull ASTNode node) {
    return (int)node.getText().chars().filter(c -> c == '\n').count();
  }

  /** The added node is laid out by the formatter later, as the platform does with code that PSI operations generate. */
  private static void postponeFormatting(@NotNull TreeElement added) {
    com.intellij.psi.impl.source.PostprocessReformattingAspect.noteAdded(added);
  }

  private static @NotNull TreeElement treeNode(@NotNull PsiElement element) {
    if (element instanceof PsiFile) throw new IncorrectOperationException("a file cannot be put into a tree: " + element);
    ASTNode node = element.getNode();
    if (!(node instanceof TreeElement)) throw new IncorrectOperationException("the element has no syntax-tree node: " + element);
    return (TreeElement)node;
  }

  private static @NotNull CompositeElement compositeNode(@NotNull PsiElement parent) {
    ASTNode node = parent.getNode();
    if (!(node instanceof CompositeElement)) throw new IncorrectOperationException("the element cannot hold children: " + parent);
    return (CompositeElement)node;
  }

  /**
   * Called after the children of a node changed: tells the PSI of the node and of its parents, counts a PSI change
   * and writes the file's new text to its documents.
   */
  static void subtreeChanged(@NotNull TreeElement changed) {
    PsiFile file = null;
    for (TreeElement node = changed; node != null; node = node.myParent) {
      PsiElement psi = node instanceof CompositeElement composite ? composite.getCachedPsi() : null;
      if (psi instanceof ASTDelegatePsiElement delegate) delegate.subtreeChanged();
      if (node.myParent == null && psi instanceof PsiFile) file = (PsiFile)psi;
    }
    if (file == null) return;
    PsiModificationTracker.getInstance(file.getProject()).incCounter();
    PsiToDocumentSynchronizer.psiChanged(file);
  }
}
