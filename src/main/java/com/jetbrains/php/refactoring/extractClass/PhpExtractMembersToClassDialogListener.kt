/*
 * Keeps the extract-members dialog's signature preview current by asking the dialog to redraw it
 * whenever the member table reports a change.
 */
package com.jetbrains.php.refactoring.extractClass

import com.intellij.psi.PsiElement
import com.intellij.refactoring.classMembers.MemberInfoBase
import com.intellij.refactoring.classMembers.MemberInfoChange
import com.intellij.refactoring.classMembers.MemberInfoChangeListener
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.refactoring.PhpMemberInfo

internal class PhpExtractMembersToClassDialogListener<T : PsiElement, M : MemberInfoBase<T>>(
  private val dialog: PhpExtractMembersToClassDialog,
) : MemberInfoChangeListener<PhpClassMember, PhpMemberInfo> {
  /**
   * The event's contents are ignored, so any kind of change, including a checkbox toggle, triggers
   * a full preview refresh.
   */
  override fun memberInfoChanged(event: MemberInfoChange<PhpClassMember, PhpMemberInfo>) {
    this.dialog.updateSignaturePreview()
  }
}
