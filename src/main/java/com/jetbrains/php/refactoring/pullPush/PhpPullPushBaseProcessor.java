/*
 * Shared base for the pull-up and push-down processors. It holds the class that members move from
 * and the member infos the user selected. Subclasses use getSelectedMembers to turn those infos
 * into PSI members and getScopeHolder to find where use statements belong for a target class. The
 * platform may call refreshElements to swap in a fresh class element, so subclasses should read
 * myClass each time they need it.
 */
package com.jetbrains.php.refactoring.pullPush;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.pullPush.pushDown.PhpPushDownProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PhpPullPushBaseProcessor extends BaseRefactoringProcessor {
  protected static final Logger LOG = Logger.getInstance(PhpPushDownProcessor.class);

  protected final Collection<PhpMemberInfo> mySelectedMemberInfos;
  protected PhpClass myClass;

  public PhpPullPushBaseProcessor(Project project, PhpClass myClass,
                                  Collection<PhpMemberInfo> selectedMemberInfos) {
    super(project);
    this.myClass = myClass;
    this.mySelectedMemberInfos = selectedMemberInfos;
  }

  @Override
  protected void refreshElements(PsiElement @NotNull [] elements) {
    // Only an array holding exactly one class replaces myClass; any other array keeps the current
    // class.
    if (elements.length == 1 && elements[0] instanceof PhpClass) {
      myClass = (PhpClass)elements[0];
    }
  }

  /**
   * Looks up the scope that holds use-operator statements for the target class, and reports a
   * missing scope through the logger's assertion.
   */
  protected @NotNull PhpPsiElement getScopeHolder(@NotNull PhpClass targetClass){
    final PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);
    LOG.assertTrue(scopeHolder != null);
    return scopeHolder;
  }

  protected List<PhpClassMember> getSelectedMembers() {
    List<PhpClassMember> members = new ArrayList<>();
    // Keeps the iteration order of the selected infos and adds one member per info, so duplicates
    // are kept.
    for (PhpMemberInfo member : mySelectedMemberInfos) {
      members.add(member.getMember());
    }
    return members;
  }
}
