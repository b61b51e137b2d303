/*
 * Builds the title of a PHP namespace's documentation from the namespace's own source text.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceDocSource extends PhpNamedElementDocSource {
  private final PhpNamespace myNamespace;

  public PhpNamespaceDocSource(PhpNamespace element) {
    super(element);
    myNamespace = element;
  }

  @NotNull
  @Override
  public @NlsSafe String getTitle() {
    StringBuilder titleBuf = new StringBuilder();
    PsiElement childElement = myNamespace.getFirstChild();
    // Concatenates the text of the children up to the first GroupStatement child, so the body is
    // left out and only the trimmed header remains.
    while (childElement != null) {
      if (childElement instanceof GroupStatement) {
        break;
      }
      titleBuf.append(childElement.getText());
      childElement = childElement.getNextSibling();
    }
    return titleBuf.toString().trim();
  }
}
