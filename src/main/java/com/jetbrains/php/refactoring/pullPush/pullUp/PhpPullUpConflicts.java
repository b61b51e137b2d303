/*
 * Collects conflicts for pulling selected members from a class up into a target superclass or
 * interface, building on the shared pull/push conflict checks. checkForConflicts visits each
 * selected member and runs a modifier check on it. Methods also have their internal references
 * checked, and the two overrides here supply the pull-up rules for static references and member
 * access. A constant moved into an interface is compared with same-named constants in every
 * subclass of that interface. Problems go into myConflicts, keyed by the offending element.
 */
package com.jetbrains.php.refactoring.pullPush.pullUp;

import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseConflicts;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPullUpConflicts extends PhpPullPushBaseConflicts {
  public PhpPullUpConflicts(PhpClass clazz, Collection<PhpMemberInfo> members) {
    super(clazz, members);
  }

  @Override
  protected String checkStaticReference(@NotNull final MemberReference reference, String className,
                                        final PhpClass referencedClass, final PhpClassMember resolved) {
    // Only a static-style reference such as Foo::bar() to a non-static method, naming the source
    // class itself, is flagged; every other case returns null.
    if (reference.isStatic()) {
      if (resolved instanceof Method && !((Method)resolved).isStatic() &&
          referencedClass != null && PhpLangUtil.equalsClassNames(className, referencedClass.getNameCS())) {
        return PhpBundle.message("refactoring.pull.up.static.reference.is.not.accessible.in.the.target.class", reference.getText());
      }
    }
    return null;
  }

  @Override
  protected @Nullable String checkMemberAccess(@NotNull String classRef, @NotNull PhpClassMember member) {
    // A parent:: reference always gets the "may not be accessible" message, whatever the member's
    // access.
    if (PhpLangUtil.equalsClassNames("parent", classRef)) {
      return PhpBundle.message("refactoring.pull.up.may.not.be.accessible.in.the.target.class", RefactoringUIUtil.getDescription(member, true));
    }
    else if (PhpLangUtil.equalsClassNames(classRef, myClazz.getNameCS()) && !member.getModifier().isPrivate()) {
      return null;
    }
    else {
      return PhpBundle.message("refactoring.pull.up.will.not.be.accessible.in.the.target.class", RefactoringUIUtil.getDescription(member, true));
    }
  }

  @Override
  public void checkForConflicts(@NotNull PhpClass targetClass) {
    // Each info is mapped to its member; the assert below then confirms it is a class member.
    List<PhpPsiElement> members = ContainerUtil.map(myMembers, it -> (PhpPsiElement)it.getMember());
    for (PhpPsiElement member : members) {
      assert member instanceof PhpClassMember;
      checkModifiers(((PhpClassMember)member), targetClass.isInterface());
      if (member instanceof Method) {
        checkInternalReferences((Method)member);
      } else if (member instanceof Field && ((Field)member).isConstant() && targetClass.isInterface()) {
        Collection<PhpClass> subclasses = PhpIndex.getInstance(targetClass.getProject()).getAllSubclasses(targetClass.getFQN());
        for (PhpClass subclass : subclasses) {
          Field field = subclass.findOwnFieldByName(member.getName(), true);
          // The identity check skips the constant being moved itself.
          if (field != null && field != member) {
            myConflicts.putValue(field, PhpBundle.message("refactoring.pull.up.conflict.duplicate.constant",
                                                          RefactoringUIUtil.getDescription(field, false),
                                                          RefactoringUIUtil.getDescription(subclass, false)));
          }
        }
      }
    }
  }

  private void checkModifiers(@NotNull PhpClassMember member, boolean moveToInterface) {
    // Each static method headed for an interface is recorded as a conflict on that member.
    if (moveToInterface && member instanceof Method && ((Method)member).isStatic()) {
      String message = PhpBundle.message(
        "refactoring.pull.up.validation.static.method.into.interface",
        RefactoringUIUtil.getDescription(member,false)
      );
      myConflicts.putValue(member, message);
    }
  }
}
