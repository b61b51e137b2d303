package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.intellij.util.Processor;
import com.intellij.psi.PsiNameIdentifierOwner;
import javax.swing.Icon;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/**
 * A named PHP element: class, function, constant, field, variable and the like, with its name node, fully qualified name, namespace and doc comment.
 */
public interface PhpNamedElement extends PhpTypedElement, PsiNameIdentifierOwner {
  /**
   * Matches any element that implements this interface, including variables, references and trait
   * use rules that extend it.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpNamedElement;

  @Nullable ASTNode getNameNode();
  @NotNull CharSequence getNameCS();
  @Nullable PhpDocComment getDocComment();
  void processDocs(Processor<PhpDocComment> processor);
  @NotNull String getFQN();
  @NotNull String getNamespaceName();
  boolean isDeprecated();
  boolean isInternal();

  @Nullable Icon getIcon();
}
