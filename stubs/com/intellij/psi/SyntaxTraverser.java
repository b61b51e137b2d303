// Stand-in for the IDE platform's SyntaxTraverser: walks PSI trees (here: the sibling and parent chains).
package com.intellij.psi;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyntaxTraverser<T> extends JBIterable<T> {
  private static final Api PSI_API = new Api();
  private final T myRoot;
  private final com.intellij.util.Function<? super T, ? extends Iterable<? extends T>> myChildren;

  private SyntaxTraverser(@NotNull T root, @NotNull com.intellij.util.Function<? super T, ? extends Iterable<? extends T>> children,
                          @NotNull com.intellij.util.containers.TreeTraversal traversal) {
    super(() -> traversal.traverse(root, children).iterator());
    myRoot = root;
    myChildren = children;
  }

  /** Every element of the tree under the root (the root included, leaves too), parents before children. */
  public static <E extends PsiElement> @NotNull SyntaxTraverser<PsiElement> psiTraverser(@NotNull E root) {
    return new SyntaxTraverser<>(root, e -> JBIterable.generate(e.getFirstChild(), PsiElement::getNextSibling),
                                 com.intellij.util.containers.TreeTraversal.PRE_ORDER_DFS);
  }

  /** Every node of the syntax tree under the root, parents before children. */
  public static @NotNull SyntaxTraverser<com.intellij.lang.ASTNode> astTraverser(@NotNull com.intellij.lang.ASTNode root) {
    return new SyntaxTraverser<>(root, n -> JBIterable.generate(n.getFirstChildNode(), com.intellij.lang.ASTNode::getTreeNext),
                                 com.intellij.util.containers.TreeTraversal.PRE_ORDER_DFS);
  }

  public @NotNull JBIterable<T> traverse(@NotNull com.intellij.util.containers.TreeTraversal traversal) {
    return new SyntaxTraverser<>(myRoot, myChildren, traversal);
  }

  public @NotNull JBIterable<T> preOrderDfsTraversal() { return traverse(com.intellij.util.containers.TreeTraversal.PRE_ORDER_DFS); }

  public @NotNull JBIterable<T> postOrderDfsTraversal() { return traverse(com.intellij.util.containers.TreeTraversal.POST_ORDER_DFS); }

  public static @NotNull Api psiApi() { return PSI_API; }

  public static final class Api {
    /** The element and the siblings that follow it. */
    public @NotNull JBIterable<PsiElement> siblings(@Nullable PsiElement element) {
      return JBIterable.generate(element, PsiElement::getNextSibling);
    }

    /** The element's children, leaves included, in order. */
    public @NotNull JBIterable<PsiElement> children(@Nullable PsiElement element) {
      return element == null ? JBIterable.empty() : JBIterable.generate(element.getFirstChild(), PsiElement::getNextSibling);
    }

    /** The element and its parents up to the file. */
    public @NotNull JBIterable<PsiElement> parents(@Nullable PsiElement element) {
      return JBIterable.generate(element, e -> e instanceof PsiFile ? null : e.getParent());
    }
  }
}
