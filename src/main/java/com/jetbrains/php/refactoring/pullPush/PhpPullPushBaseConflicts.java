package com.jetbrains.php.refactoring.pullPush;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.move.member.PhpAbstractMemberConflicts;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conflicts of moving members up or down a hierarchy: references in the moved methods to members
 * that stay behind and would not be reachable any more, and members the target already has.
 */
public abstract class PhpPullPushBaseConflicts extends PhpAbstractMemberConflicts {
  protected final PhpClass myClazz;
  protected final Collection<PhpMemberInfo> myMembers;

  protected PhpPullPushBaseConflicts(PhpClass clazz, Collection<PhpMemberInfo> members) {
    myClazz = clazz;
    myMembers = members;
  }

  /**
   * A problem with a static call ("Name::member") in a moved method, or null.
   */
  @Nullable
  protected abstract String checkStaticReference(@NotNull MemberReference reference, String className, PhpClass referencedClass,
                                                 PhpClassMember resolved);

  /**
   * A problem with reaching the member through the class reference ("self", "parent", "$this",
   * a class name) once the method has moved, or null.
   */
  @Nullable
  protected abstract String checkMemberAccess(@NotNull String classRef, @NotNull PhpClassMember member);

  /**
   * Checks the moved methods' references against the target.
   */
  public void checkForConflicts(@NotNull PhpClass targetClass) {
    for (PhpMemberInfo info : myMembers) {
      if (info.getMember() instanceof Method) checkInternalReferences((Method)info.getMember());
    }
  }

  /**
   * A member moved into the target class when it already declares one by that name.
   */
  public void checkTargetClassConflicts(@NotNull PhpClass targetClass) {
    for (PhpMemberInfo info : myMembers) {
      PhpClassMember member = info.getMember();
      PhpClassMember existing = member instanceof Method ? targetClass.findOwnMethodByName(member.getName())
                                                         : targetClass.findOwnFieldByName(member.getName(), member instanceof Field && ((Field)member).isConstant());
      // A member found in the target that is the member itself is no conflict.
      if (existing != null && existing != member) {
        myConflicts.putValue(existing, RefactoringBundle.message("0.already.contains.a.1", RefactoringUIUtil.getDescription(targetClass, false),
                                                                 RefactoringUIUtil.getDescription(member, false)));
      }
    }
  }

  protected boolean isMoved(@Nullable PsiElement element) {
    for (PhpMemberInfo info : myMembers) {
      if (info.getMember().equals(element)) return true;
    }
    return false;
  }

  /**
   * Each member reference in the method to a member that is not moved with it is checked through
   * the class reference it is made with.
   */
  public void checkInternalReferences(@NotNull Method method) {
    method.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        check(reference);
        // Calling super keeps the visit going into nested references, such as arguments that are
        // themselves calls.
        super.visitPhpMethodReference(reference);
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        check(reference);
        super.visitPhpFieldReference(reference);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        check(reference);
        super.visitPhpClassConstantReference(reference);
      }

      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        processClassReference(classReference);
        super.visitPhpClassReference(classReference);
      }

      private void check(@NotNull MemberReference reference) {
        PsiElement resolved = reference.resolve();
        // Unresolved references and references to members that move along with the method cannot
        // break.
        if (!(resolved instanceof PhpClassMember) || isMoved(resolved)) return;
        PhpClassMember member = (PhpClassMember)resolved;
        PhpExpression classReference = reference.getClassReference();
        // A variable gets "$" back, so that "$this" is recognised below.
        String classRef = classReference == null ? null : classReference instanceof Variable ? "$" + classReference.getName()
                                                                                            : classReference.getName();
        // A reference without a class reference cannot be checked and is skipped.
        if (classRef == null) return;
        PhpClass referencedClass = member.getContainingClass();
        String message = checkStaticReference(reference, classRef, referencedClass, member);
        // Access is checked only when the static check found nothing and the reference goes
        // through "$this", "self", "parent", "static" or the source class's own name.
        if (message == null && (PhpLangUtil.isThisReference(classRef) || "self".equalsIgnoreCase(classRef) ||
                                "parent".equalsIgnoreCase(classRef) || "static".equalsIgnoreCase(classRef) ||
                                myClazz != null && PhpLangUtil.equalsClassNames(classRef, myClazz.getNameCS()))) {
          // "$this" is passed on as the source class name, so checkMemberAccess sees a class name.
          message = checkMemberAccess(PhpLangUtil.isThisReference(classRef) && myClazz != null ? myClazz.getName() : classRef, member);
        }
        // Only the first message for a reference is kept.
        if (message != null && myConflicts.get(reference).isEmpty()) myConflicts.putValue(reference, message);
      }
    });
  }
}
