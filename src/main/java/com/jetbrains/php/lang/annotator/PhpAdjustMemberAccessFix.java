/*
 * Offers to change the visibility of the class member that a PHP member reference resolves to,
 * setting it to a chosen access level. The constructor keeps a smart pointer to the reference, the
 * target access, the reference's name for display, and a visibility-change intention picked by
 * access. When invoked, the reference is read back through the pointer and resolved. A resolved
 * method or field is then handed to that intention. The fix is always offered, and the platform is
 * told not to start a write action before invoking it.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpMakePrivateIntention;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpMakeProtectedIntention;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpMakePublicIntention;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpAdjustMemberAccessFix implements IntentionAction {
  private final String myName;
  /**
   * A smart pointer lets the reference be found again after PSI edits made between creating the
   * fix and running it; it yields null once the element is gone.
   */
  private final SmartPsiElementPointer<PhpBaseMemberReference> myReference;
  private final PhpModifier.Access myAccess;
  private final PhpChangeVisibilityIntentionBase myDelegate;

  public PhpAdjustMemberAccessFix(@NotNull PhpBaseMemberReference reference,
                                  @NotNull PhpModifier.Access access) {
    myReference = SmartPointerManager.createPointer(reference);
    myAccess = access;
    // A null name becomes an empty string, so getText never formats null into the message.
    myName = StringUtil.notNullize(reference.getName());
    myDelegate = getDelegate(access);
  }

  /**
   * Any access other than PUBLIC or PROTECTED, PRIVATE included, maps to the make-private
   * intention.
   */
  public static PhpChangeVisibilityIntentionBase getDelegate(@NotNull PhpModifier.Access access) {
    return switch (access) {
      case PUBLIC -> new PhpMakePublicIntention();
      case PROTECTED -> new PhpMakeProtectedIntention();
      default -> new PhpMakePrivateIntention();
    };
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    return PhpBundle.message("make.0.1", myName, myAccess.toString());
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
    return PhpBundle.message("change.member.access");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Offered unconditionally; invoke checks that the reference still exists and resolves to a
    // class member.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PhpBaseMemberReference reference = myReference.getElement();
    if (reference == null) {
      return;
    }

    // tryCast yields null when resolution fails or finds something other than a class member, and
    // the fix then does nothing.
    PhpClassMember field = ObjectUtils.tryCast(reference.resolve(), PhpClassMember.class);
    if (field == null) {
      return;
    }

    // Methods use the overload that also takes project and editor; any other member is handed over
    // as a Field.
    if (field instanceof Method) {
      myDelegate.changeAccess(project, editor, (Method)field);
    }
    else {
      myDelegate.changeAccess((Field)field);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps the platform from wrapping invoke in a write action.
    return false;
  }
}
