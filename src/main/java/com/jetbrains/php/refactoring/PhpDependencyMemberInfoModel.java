/*
 * Dependency model for choosing members of a PHP class, with the class's superclass passed to the
 * base model. Every member can be selected and none can be made abstract. Checked members always
 * report OK, and unchecked ones go through the base dependency check, adjusted by doCheck.
 */
package com.jetbrains.php.refactoring;

import com.intellij.refactoring.classMembers.AbstractUsesDependencyMemberInfoModel;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import org.jetbrains.annotations.NotNull;

public class PhpDependencyMemberInfoModel extends AbstractUsesDependencyMemberInfoModel<PhpClassMember, PhpClass, PhpMemberInfo> {

  public PhpDependencyMemberInfoModel(PhpClass clazz) {
    super(clazz, clazz.getSuperClass(), false);
  }

  @Override
  public boolean isMemberEnabled(PhpMemberInfo member) {
    return true;
  }

  @Override
  public boolean isAbstractEnabled(PhpMemberInfo member) {
    return false;
  }

  @Override
  public int checkForProblems(@NotNull PhpMemberInfo member) {
    // The dependency check runs only for unchecked members.
    return member.isChecked() ? OK : super.checkForProblems(member);
  }

  @Override
  protected int doCheck(@NotNull PhpMemberInfo memberInfo, int problem) {
    // a problem of level 2 on a static member is lowered to level 1
    if (problem == 2) {
      if (memberInfo.isStatic()) return 1;
    }
    return problem;
  }
}
