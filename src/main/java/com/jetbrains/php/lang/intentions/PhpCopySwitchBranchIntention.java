/*
 * Offers, on an empty switch case, to fill it with a copy of the body of the case that directly
 * follows it. `isAvailable` requires the caret's case to have a group-statement body with no
 * statements. The next non-whitespace sibling must be a case whose body explicitly breaks, as
 * decided by the duplicate-case-body inspection helper. `invoke` repeats the lookup and replaces
 * the empty body with a copy of the next case's body.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.probablyBug.PhpDuplicateSwitchCaseBodyInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpCase;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCopySwitchBranchIntention extends BaseElementAtCaretIntentionAction {
  @Nls
  public static final String NAME = PhpBundle.message("copy.switch.branch");

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PhpCase phpCase = PhpPsiUtil.getParentByCondition(element, false, PhpCase.INSTANCEOF);
    if (phpCase == null) {
      return false;
    }

    // For example, with `case 1: case 2: foo(); break;` and the caret in `case 1`, the intention
    // is offered.
    return hasEmptyBody(phpCase) && phpCaseWithExplicitBreak(PhpPsiUtil.getNextSiblingIgnoreWhitespace(phpCase, true));
  }

  private static boolean phpCaseWithExplicitBreak(PsiElement phpCase) {
    // The `instanceof` test also rejects a null sibling, which occurs when the case is the last
    // one in the switch.
    return phpCase instanceof PhpCase && PhpDuplicateSwitchCaseBodyInspection.explicitlyBreaks(getBody(phpCase));
  }

  private static boolean hasEmptyBody(@Nullable PhpCase phpCase) {
    GroupStatement gs = getBody(phpCase);
    // A case with no group-statement child counts as not empty here, so the intention is not
    // offered for it.
    return gs != null && gs.statements().isEmpty();
  }

  private static GroupStatement getBody(@Nullable PsiElement phpCase) {
    return PhpPsiUtil.getChildByCondition(phpCase, GroupStatement.INSTANCEOF);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpCase phpCase = PhpPsiUtil.getParentByCondition(element, false, PhpCase.INSTANCEOF);
    if (phpCase == null) {
      return;
    }

    // The next sibling is not checked again here for being a case that breaks; `invoke` relies on
    // `isAvailable` having checked it.
    PsiElement nextCaseWithNonEmptyBody = PhpPsiUtil.getNextSiblingIgnoreWhitespace(phpCase, true);
    if (nextCaseWithNonEmptyBody == null) {
      return;
    }

    GroupStatement body = getBody(nextCaseWithNonEmptyBody);
    if (body == null) {
      return;
    }

    // `copy()` leaves the following case's body in place, so both cases end up with the same
    // statements.
    getBody(phpCase).replace(body.copy());
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return NAME;
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }
}
