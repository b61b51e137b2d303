/*
 * Runs the push-down. The usages are the direct subclasses of the source class, or only
 * sub-interfaces when the source is an interface. preprocessUsages collects source-class
 * conflicts, asks for confirmation when there are no inheritors, adds target conflicts for each
 * subclass, and shows them. performRefactoring then copies the selected members into every
 * subclass and removes them from the source.
 */
package com.jetbrains.php.refactoring.pullPush.pushDown;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.util.Ref;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.memberPushDown.PushDownUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseProcessor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PhpPushDownProcessor extends PhpPullPushBaseProcessor {
  private static final Logger LOG = Logger.getInstance(PhpPushDownProcessor.class);

  public PhpPushDownProcessor(final Project project, final PhpClass clazz, final Collection<PhpMemberInfo> selectedMemberInfos) {
    super(project, clazz, selectedMemberInfos);
  }

  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(final UsageInfo @NotNull [] usages) {
    // The descriptor depends only on the source class; the usages argument is ignored.
    return new PushDownUsageViewDescriptor(myClass);
  }

  protected UsageInfo @NotNull [] findUsages() {
    Collection<PhpClass> subClasses = PhpClassHierarchyUtils.getDirectSubclasses(myClass);
    // members of an interface are pushed down only into its sub-interfaces
    if(myClass.isInterface())
      subClasses = ContainerUtil.filter(subClasses, PhpClass::isInterface );

    // One UsageInfo per subclass, in the order the hierarchy lookup returned them.
    final UsageInfo[] result = new UsageInfo[subClasses.size()];
    ContainerUtil.map2Array(subClasses, result, phpClass -> new UsageInfo(phpClass));

    return result;
  }

  protected boolean preprocessUsages(@NotNull final Ref<UsageInfo[]> ref) {
    final UsageInfo[] usages = ref.get();
    final PhpPushDownConflicts conflicts = new PhpPushDownConflicts(myClass, mySelectedMemberInfos);
    // Source-class checks run before the empty-usage prompt, so their conflicts are still shown if
    // the user continues.
    conflicts.checkSourceClassConflicts();
    // With no inheritors the members would simply be removed, so the user must explicitly agree;
    // answering no cancels the refactoring.
    if (usages.length == 0) {
      final String message =
        PhpBundle.message("0.pushing.members.down.will.result.in.them.being.deleted", RefactoringBundle.message("class.0.does.not.have.inheritors", myClass.getName()));
      if (!MessageDialogBuilder.yesNo(PhpPushDownHandler.getRefactoringNameText(), message).asWarning().ask(myProject)) {
        return false;
      }
    }

    for (UsageInfo usage : usages) {
      final PhpClass clazz = (PhpClass)usage.getElement();
      LOG.assertTrue(clazz != null);
      // Each subclass is checked separately, and all messages accumulate in the same conflict set.
      conflicts.checkTargetClassConflicts(clazz);
    }
    // The outcome of the conflict display decides whether the refactoring proceeds.
    return showConflicts(conflicts.getConflicts(), usages);
  }

  protected void performRefactoring(final UsageInfo @NotNull [] usages) {
    // The same member list is copied into every target.
    final List<PhpClassMember> members = getSelectedMembers();

    for (UsageInfo usage : usages) {
      final PhpClass targetClass = (PhpClass)usage.getElement();
      LOG.assertTrue(targetClass != null);
      // Copying happens for every subclass before anything is removed, so each copy still has the
      // original members to read.
      PhpMoveClassMemberBase.getInstance(targetClass, false).move(members);
    }

    // Runs even with no targets, which is the deletion the user confirmed in preprocessUsages.
    PhpMoveClassMemberBase.removeMembers(members, true);
  }

  @NotNull
  protected String getCommandName() {
    return PhpPushDownHandler.getRefactoringNameText();
  }
}
