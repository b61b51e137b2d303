/*
 * Gathers member infos for a PHP class and its hierarchy for the shared member-info storage. Each
 * class contributes its own methods, then its own fields minus renamable fake fields; no pair of
 * members is ever reported as conflicting. Direct subclasses found while building the subclass map
 * are kept and exposed through getClasses.
 */
package com.jetbrains.php.refactoring;

import com.intellij.refactoring.classMembers.AbstractMemberInfoStorage;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpMemberInfoStorage extends AbstractMemberInfoStorage<PhpClassMember, PhpClass, PhpMemberInfo> {
  /**
   * Stays null until buildSubClassesMap has run, and then holds only direct subclasses of the
   * class passed to it.
   */
  private Collection<PhpClass> myClasses;

  public PhpMemberInfoStorage(@NotNull PhpClass aClass) {
    // Uses an empty filter, so no member is filtered out.
    super(aClass, (MemberInfoBase.Filter<PhpClassMember>)new MemberInfoBase.EmptyFilter());
  }

  public PhpMemberInfoStorage(PhpClass aClass, MemberInfoBase.Filter<PhpClassMember> memberInfoFilter) {
    super(aClass, memberInfoFilter);
  }

  @Override
  protected boolean isInheritor(@NotNull PhpClass baseClass, @NotNull PhpClass aClass) {
    return PhpClassHierarchyUtils.isSuperClass(baseClass, aClass, true);
  }

  @Override
  protected void buildSubClassesMap(@NotNull PhpClass aClass) {
    myClasses = PhpClassHierarchyUtils.getDirectSubclasses(aClass);
  }

  @Override
  protected boolean memberConflict(PhpClassMember member1, PhpClassMember member) {
    // Never reports a conflict between members.
    return false;
  }

  @Override
  protected void extractClassMembers(@NotNull PhpClass aClass, @NotNull ArrayList<PhpMemberInfo> temp) {
    // Methods are listed before fields, which fixes their order in the collected list.
    for (Method m : aClass.getOwnMethods()) {
      temp.add(new PhpMemberInfo(m));
    }
    for (Field f : aClass.getOwnFields()) {
      // Renamable fake fields are skipped and get no member info.
      if (!(f instanceof PhpClassImpl.MyRenamableFakePsiElement)) {
        temp.add(new PhpMemberInfo(f));
      }
    }
  }

  public Collection<PhpClass> getClasses() {
    return myClasses;
  }
}
