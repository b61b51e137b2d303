/*
 * Flags a member access whose qualifier chain has reached a depth of exactly 100, the same number
 * the message gives as the limit. The three visitor callbacks cover field accesses,
 * callable-method references and method references. Each passes the reference and its qualifier
 * expression to one shared check. That check reports the problem on the reference's name node.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * @see {@link MemberReferenceImpl#getDepth}
 */
public class PhpTooLongMemberReferenceChainInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        doCheck(fieldReference, fieldReference.getClassReference());
      }

      @Override
      public void visitPhpCallableMethod(PhpCallableMethod reference) {
        doCheck(reference, reference.getClassReference());
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        doCheck(reference, reference.getClassReference());
      }

      // Reports nothing when the reference has no name node, because the problem is anchored on
      // that node's PSI element.
      private void doCheck(PhpReference fieldReference, PhpExpression classReference) {
        ASTNode nameNode = fieldReference.getNameNode();
        // The depth is measured on the qualifier, not on the reference itself, and only a depth
        // equal to 100 triggers the report.
        if (nameNode != null &&
            MemberReferenceImpl.getDepth(classReference) == 100) {
          holder.registerProblem(
            nameNode.getPsi(),
            PhpBundle.message("inspection.message.call.chain.too.long.to.analyse.break.it.into.fragments.up.to.calls",
                              100));
        }
      }
    };
  }
}
