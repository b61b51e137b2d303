/*
 * Shared helpers for PHP quick fixes: finding the class behind a member reference's class part,
 * checking that a target class may be edited, reformatting after insertion, and reporting
 * failures. Resolution builds a global PhpType from the class reference, unwraps aliases and looks
 * each FQN up in PhpIndex. The error-reporting variant turns zero or several matches into a
 * message. Messages are scheduled with invokeLater as an editor hint when an attached editor
 * exists, and as a dialog otherwise. In unit test mode showErrorMessage throws
 * PhpErrorHintException instead.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpQuickFixBase implements LocalQuickFix {
  @Nullable
  private static Collection<PhpClass> resolveClasses(@NotNull MemberReference reference, boolean classesOnly) {
    Project project = reference.getProject();
    PhpIndex index = PhpIndex.getInstance(project);
    PhpExpression classReference = reference.getClassReference();
    // The type is made global for the project before alias unwrapping, so the index lookups below
    // receive fully qualified names.
    PhpType type = PhpHierarchyChecksInspection.unwrapAlias(new PhpType().add(classReference).global(project), project);

    // An anonymous class reached through $this is answered with the class containing the
    // reference. getOnlyItem is null unless exactly one type was inferred, and the list is empty
    // if there is no containing class.
    if (PhpType.isAnonymousClass(ContainerUtil.getOnlyItem(type.getTypes())) && PhpLangUtil.isThisReference(classReference)) {
      return ContainerUtil.createMaybeSingletonList(PhpClassImpl.getContainingClass(reference));
    }

    // When classesOnly is false the broader getAnyByFQN lookup is used, and select keeps only
    // PhpClass results. Several FQNs or several definitions of one FQN yield several entries.
    return StreamEx.of(type.getTypes())
      .flatMap(fqn -> classesOnly ? index.getClassesByFQN(fqn).stream() : index.getAnyByFQN(fqn).stream())
      .select(PhpClass.class).toList();
  }

  @Nullable
  public static PhpClass resolveClassWithErrorReporting(@NotNull Project project, @Nullable MemberReference reference, boolean classesOnly) {
    if (reference == null) {
      // With no element there is no editor to find, so outside tests the message appears as a
      // dialog.
      showErrorMessage(project, PhpBundle.message("quickfix.cannot.find.class.reference"), null);
    }
    else {
      Collection<PhpClass> classes = resolveClasses(reference, classesOnly);
      if (classes != null && !classes.isEmpty()) {
        // With several candidates nothing is picked. The first one's FQN is named in the message,
        // and the method falls through to return null.
        if (classes.size() > 1) {
          String fqn = PhpLangUtil.toPresentableFQN(StringUtil.notNullize(classes.iterator().next().getFQN()));
          showErrorMessage(project, PhpBundle.message("quickfix.multiple.target.class.resolve", fqn), reference);
        }
        else {
          return classes.iterator().next();
        }
      }
      else {
        showErrorMessage(project, PhpBundle.message("quickfix.cannot.find.target.class", reference.getText()), reference);
      }
    }

    return null;
  }

  @Nullable
  public static PhpClass resolveClass(@Nullable MemberReference reference, boolean classesOnly) {
    if (reference != null) {
      // The silent variant returns the class only when exactly one matched, and null for none or
      // many.
      return ContainerUtil.getOnlyItem(resolveClasses(reference, classesOnly));
    }

    return null;
  }

  protected static void reformat(PsiElement element) {
    // The offset is taken first so that, after postponed PSI operations are applied to the
    // document, a fresh leaf can be found at that position and reformatted together with its
    // parent.
    int pos = element.getTextOffset();
    PsiFile file = element.getContainingFile();

    CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(element.getProject());
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(element.getProject());
    Document doc = docManager.getDocument(element.getContainingFile());
    // The element must belong to a file that has a document, and there must be an element at the
    // saved offset.
    assert doc != null;
    docManager.doPostponedOperationsAndUnblockDocument(doc);

    if (file == null) {
      file = element.getContainingFile();
    }

    PsiElement elementToReformat = file.findElementAt(pos);
    assert elementToReformat != null;
    codeStyleManager.reformatNewlyAddedElement(elementToReformat.getParent().getNode(), elementToReformat.getNode());
  }

  @NlsContexts.HintText
  protected static String validateClass(@NotNull Project project, @Nullable PhpClass clazz) {
    if (clazz == null) {
      return PhpBundle.message("hint.text.can.not.find.target.class.for.modification");
    }

    if (!CommonRefactoringUtil.checkReadOnlyStatus(clazz)) {
      return PhpBundle.message("hint.text.target.class.not.writable",clazz.getName());
    }

    if (!ModuleUtilCore.projectContainsFile(project, clazz.getContainingFile().getVirtualFile(), false)) {
      return PhpBundle.message("hint.text.target.class.does.not.belong.to.project.can.not.be.modified",clazz.getName());
    }

    return null;
  }

  /**
   * Unlike showErrorMessage, this variant never throws in tests, uses a warning dialog, and names
   * the fix through getName.
   */
  protected void showIsInDumpModeMessage(@NotNull Project project, @Nullable PsiElement element) {
    String message = PhpBundle.message("quickfix.is.not.available.in.dump.mode", getName());
    Editor editor = element == null ? null : PsiEditorUtil.findEditor(element);
    ApplicationManager.getApplication().invokeLater(() -> {
      // The hint is shown only when the editor component is attached to a window; otherwise the
      // dialog is the fallback.
      if (editor != null && editor.getComponent().getRootPane() != null) {
        HintManager.getInstance().showErrorHint(editor, message);
      }
      else {
        Messages.showMessageDialog(project, message, PhpBundle.message("fix.not.available"), Messages.getWarningIcon());
      }
    });
  }

  public static void showErrorMessage(@NotNull Project project, @NotNull @NlsContexts.HintText @NlsContexts.DialogMessage String message, @Nullable PsiElement element) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // Throwing lets tests see the message synchronously instead of a UI popup that is never
      // shown.
      throw new PhpErrorHintException(message);
    }

    Editor editor = element == null ? null : PsiEditorUtil.findEditor(element);
    ApplicationManager.getApplication().invokeLater(() -> {
      if (editor != null && editor.getComponent().getRootPane() != null) {
        HintManager.getInstance().showErrorHint(editor, message);
      }
      else {
        Messages.showMessageDialog(project, message, CommonBundle.getErrorTitle(), Messages.getErrorIcon());
      }
    });
  }

  public static class PhpErrorHintException extends RuntimeException {
    public PhpErrorHintException(String message) {
      super(message);
    }
  }
}
