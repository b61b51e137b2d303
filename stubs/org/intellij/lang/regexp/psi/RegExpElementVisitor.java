// Stand-in for the IDE platform regexp plug-in's RegExpElementVisitor: visits the nodes of a parsed regular expression.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Only character classes get their own visit method in this stub; the plug-in's visitor has one
 * for each kind of node.
 */
public class RegExpElementVisitor extends PsiElementVisitor {
  public void visitRegExpElement(RegExpElement element) {
    visitElement(element);
  }

  public void visitRegExpClass(RegExpClass regExpClass) {
    visitRegExpElement(regExpClass);
  }
}
