/*
 * Collects move-members conflict messages keyed by PSI element in one MultiMap, which callers read
 * through getConflicts. processClassReference adds a late static binding message for a class
 * reference named "static" that resolves to a PHP class, keyed by that reference's static keyword
 * token. createMessage picks one message from a list.
 */
package com.jetbrains.php.refactoring.move.member;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhpAbstractMemberConflicts {
  protected final MultiMap<PsiElement, String> myConflicts =new MultiMap<PsiElement, String>();

  @Nullable
  public static String createMessage(List<String> messages) {
    String message = null;
    for (String item : messages) {
      // The first non-null entry wins: [null, "a", "b"] gives "a", while an empty or all-null list
      // gives null.
      if (item != null && message == null) message = item;
    }
    return message;
  }

  public void processClassReference(ClassReference classRef) {
    PsiElement element = classRef.resolve();
    final String classReferenceName = classRef.getName();
    // The name check ignores case, so "STATIC" also matches.
    if (element != null && element instanceof PhpClass && classReferenceName != null && classReferenceName.equalsIgnoreCase("static")) {
      final PsiElement statement = classRef.getParent();
      final String statementText = statement != null ? statement.getText() : "";
      final PsiElement staticKeyWord = PhpPsiUtil.getChildOfType(classRef, PhpTokenTypes.kwSTATIC);
      // Only one message is stored per keyword token, so visiting the same reference again adds no
      // duplicate.
      if (getConflicts().get(staticKeyWord).isEmpty()) {
        getConflicts().putValue(
          staticKeyWord,
          PhpBundle.message(
            "refactoring.move.members.late.static.binding.detected", (statement != null ? statementText : ""), RefactoringUIUtil.getDescription(classRef, true)
          )
        );

      }
    }

  }

  public MultiMap<PsiElement, String> getConflicts() { return myConflicts; }
}
