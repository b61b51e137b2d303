/*
 * Starts the push-down refactoring from a single PSI element. It resolves the element to its
 * class, stops with an error hint when the class has no members to offer, preselects the member
 * under the caret if there is one, and opens PhpPushDownDialog. The name, help id and caret error
 * message are supplied to the shared pull/push base.
 */
package com.jetbrains.php.refactoring.pullPush.pushDown;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseHandler;

import org.jetbrains.annotations.NotNull;

public class PhpPushDownHandler extends PhpPullPushBaseHandler {
  public static final String HELP_ID = "members.push.down";

  private static final Logger LOG = Logger.getInstance(PhpPushDownHandler.class);

  @Override
  public void invoke(@NotNull final Project project, final PsiElement @NotNull [] elements, final DataContext dataContext) {
    // Any call with zero or several elements does nothing at all.
    if (elements.length != 1) {
      return;
    }
    PsiElement element = elements[0];

    final PhpClass aClass = extractClass(element);
    // The assertion only logs when no class is found; the code continues regardless.
    LOG.assertTrue(aClass != null);
    final PhpMemberInfoStorage memberInfoStorage = new PhpMemberInfoStorage(aClass);
    if (memberInfoStorage.getClassMemberInfos(aClass).isEmpty()) {
      // myEditor is inherited state, so the hint is shown in the editor the action was invoked
      // from.
      CommonRefactoringUtil.showErrorHint(project, myEditor, PhpBundle.message("no.members.to.push.down.found"), getRefactoringNameText(), getHelpId());
      return;
    }

    for (final PhpMemberInfo member : memberInfoStorage.getClassMemberInfos(aClass)) {
      // Invoked on a member rather than the class, that member starts ticked; the loop stops at
      // the first equivalent one.
      if (aClass.getManager().areElementsEquivalent(member.getMember(), element)) {
        member.setChecked(true);
        break;
      }
    }

    final PhpPushDownDialog dialog = new PhpPushDownDialog(project, aClass, memberInfoStorage);
    dialog.show();
  }

  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  @Override
  protected String getRefactoringName() {
    return getRefactoringNameText();
  }

  @Override
  protected String getErrorMessageForCaretPosition() {
    return RefactoringBundle.message("the.caret.should.be.positioned.inside.a.class.to.push.members.from");
  }

  @NlsContexts.DialogTitle
  public static String getRefactoringNameText() {
    return RefactoringBundle.message("push.members.down.title");
  }
}
