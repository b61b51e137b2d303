/*
 * Wraps a PSI element as a diagram node. Its tooltip is the text from PhpUmlUtil.getFQN for
 * classes and directories, and the localized "unknown" message for any other element.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.PsiDiagramNode;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClass;

public class PhpUmlNode extends PsiDiagramNode<PsiElement> {

  public PhpUmlNode(PsiElement phpClass, DiagramProvider<PsiElement> provider) {
    super(phpClass, provider);
  }

  @Override
  public String getTooltip() {
    final PsiElement psiElement = getElement();
    if (psiElement instanceof PhpClass || psiElement instanceof PsiDirectory) {
      return PhpUmlUtil.getFQN(psiElement);
    }
    return PhpBundle.message("unknown");
  }
}
