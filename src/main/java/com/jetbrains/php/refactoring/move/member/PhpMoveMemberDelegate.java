/*
 * Decides whether selected PHP elements are static class members that can be moved, and opens the
 * move dialog for them. canMove and tryToMove both turn a selected element into a member with
 * extractMemberToMove and accept it only when available says it is static and not an abstract
 * static method. doMove and tryToMove then both pass to doMoveInner. doMoveInner ticks the chosen
 * members in a PhpMemberInfoStorage of the source class, records the start for usage statistics
 * and shows PhpMoveMemberDialog. isValidTarget accepts only named, non-anonymous classes as drop
 * targets.
 */
package com.jetbrains.php.refactoring.move.member;

import com.intellij.core.CoreBundle;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveMemberDelegate extends MoveHandlerDelegate {
  /**
   * Feature id given to the usage collector when the move starts here and when the dialog is
   * cancelled.
   */
  public static final String MOVE_STATIC_MEMBERS_ID = "move.static.members";

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // Every element must resolve to a movable member, so one failing element rejects the whole
    // selection.
    for (PsiElement element : elements) {
      PhpClassMember member = extractMemberToMove(element);
      if (member == null || !available(member)) {
        return false;
      }
    }
    // With no target container the answer rests on the members alone; otherwise the base
    // delegate's check also has to pass.
    return targetContainer == null || super.canMove(elements, targetContainer, reference);
  }

  @Override
  public boolean isValidTarget(PsiElement targetElement, PsiElement[] sources) {
    return targetElement instanceof PhpClass && !((PhpClass)targetElement).isAnonymous();
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // Keeps only PhpClassMember elements, and the set drops repeats.
    Set<PhpClassMember> preselectedMembers = StreamEx.of(elements).select(PhpClassMember.class).toSet();
    // Returns silently unless every element is a distinct member. For example, three elements with
    // one non-member give a set of two, which does not match the length of three.
    if (preselectedMembers.isEmpty() || elements.length != preselectedMembers.size())
      return;

    doMoveInner(project, preselectedMembers);
  }

  private static void doMoveInner(@NotNull Project project, @NotNull Set<PhpClassMember> preselectedMembers) {
    // The source class is taken from the first member only. Preselected members of any other class
    // have no matching info in this storage, so they are not ticked.
    PhpClass fromClass = ContainerUtil.getFirstItem(preselectedMembers).getContainingClass();
    if (fromClass != null) {
      // Stops if the source class cannot be made writable.
      if (!CommonRefactoringUtil.checkReadOnlyStatus(project, fromClass)) {
        return;
      }
      PhpMemberInfoStorage memberInfoStorage = new PhpMemberInfoStorage(fromClass);
      // Marks the selected members as checked in the storage that is handed to the dialog.
      for (PhpMemberInfo memberIt : memberInfoStorage.getClassMemberInfos(fromClass)) {
        if (preselectedMembers.contains(memberIt.getMember())) {
          memberIt.setChecked(true);
        }
      }

      PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(project, MOVE_STATIC_MEMBERS_ID);
      new PhpMoveMemberDialog(project, fromClass, memberInfoStorage).show();
    }
  }

  protected static boolean available(final PsiElement element) {
    if (!(element instanceof PhpClassMember)) return false;
    final PhpClassMember member = (PhpClassMember)element;
    // Static fields, constants and methods qualify, but abstract static methods are excluded.
    return member.getModifier().isStatic() && !isAbstractAndStatic(member);
  }

  private static boolean isAbstractAndStatic(PhpClassMember member) {
    return member instanceof Method && ((Method)member).isStatic() && ((Method)member).isAbstract();
  }

  @Nullable
  private static PhpClassMember extractMemberToMove(@NotNull PsiElement element) {
    // Files, directories and non-PHP elements never resolve to a member.
    if (element instanceof PsiFileSystemItem || element.getLanguage() != PhpLanguage.INSTANCE) {
      return null;
    }
    PhpClassMember member = ObjectUtils.tryCast(element, PhpClassMember.class);
    if (member != null) {
      return member;
    }
    // An element whose previous sibling is a Field resolves to that field.
    Field field = ObjectUtils.tryCast(element.getPrevSibling(), Field.class);
    if (field != null) {
      return field;
    }
    // A field or constant declaration list resolves to a Field child it contains.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS)) {
      return PhpPsiUtil.getChildByCondition(element, Field.INSTANCEOF);
    }
    return null;
  }

  /**
   * Returns true whenever the element was handled, even when only a read-only hint is shown. It
   * returns false only for elements that are not movable members.
   */
  public boolean tryToMove(PsiElement element,
                           Project project,
                           DataContext dataContext,
                           @Nullable PsiReference reference,
                           Editor editor) {
    PsiFile file = element.getContainingFile();
    PhpClassMember method = extractMemberToMove(element);
    if (method == null || !available(method)) return false;
    // A read-only file shows an error hint instead of opening the dialog, and the element still
    // counts as handled.
    if (!file.isWritable()){
      String message = RefactoringBundle.getCannotRefactorMessage(CoreBundle.message("editing.read.only.file.hint"));
      CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), null);
      return true;
    }
    // Wraps the single member in a one-element set for the shared dialog path.
    doMoveInner(project, ContainerUtil.set(method));
    return true;
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @Nullable
  @Override
  public String getActionName(PsiElement @NotNull [] elements) { return PhpBundle.message("refactoring.move.member.action.name"); }

  @Override
  public boolean supportsLanguage(@NotNull Language language) {
    return language == PhpLanguage.INSTANCE;
  }

  @NlsContexts.DialogTitle
  public static String getRefactoringName() {
    return PhpBundle.message("refactoring.move.member.title");
  }
}
