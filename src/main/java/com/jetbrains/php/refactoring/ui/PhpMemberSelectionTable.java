/*
 * Shows PHP class members in the platform's member selection table, passing null as the third
 * constructor argument. The abstract column yields null for every member and is read-only on every
 * row. setVisibilityIcon leaves the row icon untouched, so no visibility marker is added.
 */
package com.jetbrains.php.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.icons.RowIcon;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMemberSelectionTable extends AbstractMemberSelectionTable<PhpClassMember, PhpMemberInfo> {
  public PhpMemberSelectionTable(List<PhpMemberInfo> memberInfos, MemberInfoModel<PhpClassMember, PhpMemberInfo> model) {
    super(memberInfos, model, null);
  }

  @Nullable
  protected Object getAbstractColumnValue(PhpMemberInfo memberInfo) {
    return null;
  }

  /**
   * rowIndex is ignored, so every row is treated the same.
   */
  protected boolean isAbstractColumnEditable(int rowIndex) {
    return false;
  }

  @Override
  protected void setVisibilityIcon(PhpMemberInfo memberInfo, RowIcon icon) {
  }

  @Override
  protected Icon getOverrideIcon(@NotNull PhpMemberInfo memberInfo) {
    PsiElement member = memberInfo.getMember();
    Icon overrideIcon = EMPTY_OVERRIDE_ICON;
    if (member instanceof Method && memberInfo.getOverrides() != null && memberInfo.getOverrides()) {
    }
    return overrideIcon;
  }
}
