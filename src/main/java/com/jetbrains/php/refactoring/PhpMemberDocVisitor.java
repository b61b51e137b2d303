/*
 * Scans PHP doc types for "static" and records each hit as a conflict in a caller-supplied map, so
 * a member move can warn about late static binding written in doc comments.
 */
package com.jetbrains.php.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

public class PhpMemberDocVisitor extends PhpRecursiveElementVisitor {

  /**
   * Owned by the caller; this visitor only adds entries, keyed by the offending token.
   */
  private final MultiMap<PsiElement, String> myConflicts;

  public PhpMemberDocVisitor(MultiMap<PsiElement, String> conflicts) { myConflicts = conflicts; }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    final PsiElement firstChild = type.getFirstChild();
    // Matches only when the type's first token is a doc identifier spelled "static" in any letter
    // case, such as "@return Static".
    if (PhpPsiUtil.isOfType(firstChild, PhpDocTokenTypes.DOC_IDENTIFIER) && firstChild.getText().equalsIgnoreCase("static")) {
      myConflicts.putValue(firstChild, PhpBundle.message("refactoring.move.members.late.static.binding.detected.in.doc", RefactoringUIUtil.getDescription(type, true)));
    }
  }
}
