/*
 * Creates a PHP test class file through a dialog and then fills the new class with one test method
 * per class member the user picked. When run, the four-argument getDataProvider looks up the named
 * PHP element under the caret, opens a PhpNewTestDialog preset with it, and logs usage only when
 * the user confirms. When createFile receives that dialog as its data provider, it adds the
 * selected test methods after the base class has created the file. getOffset picks where the caret
 * lands in the new file. update may replace the menu text with a default test name for the class
 * at the caret.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.testIntegration.TestFinderHelper;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.actions.PhpNewBaseAction;
import com.jetbrains.php.actions.statistics.PhpNewClassUsageLogger;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import java.util.Collection;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply a framework-specific default through getDefaultTestCreateInfo; this base
 * version has none.
 */
public class PhpNewTestAction extends PhpNewBaseAction {
  public PhpNewTestAction() {
    this(PhpBundle.messagePointer("actions.new.test.class.action.name"),
         PhpBundle.messagePointer("actions.new.test.class.action.description"),
         PhpIcons.PHP_TEST_FILE);
  }

  protected PhpNewTestAction(@NotNull @NlsActions.ActionText String actionName,
                             @NotNull @NlsActions.ActionDescription String description,
                             @NotNull Icon icon) {
    super(actionName, description, icon);
  }

  /**
   * The Supplier overload lets the text be resolved only when it is needed; the no-argument
   * constructor passes bundle message pointers through it.
   */
  protected PhpNewTestAction(@NotNull Supplier<@NlsActions.ActionText String> actionName,
                             @NotNull Supplier<@NlsActions.ActionDescription String> description,
                             @NotNull Icon icon) {
    super(actionName, description, icon);
  }

  /**
   * The caret target is resolved before the dialog opens so the dialog can start from it.
   * Returning null on cancel means no dialog is handed on, and nothing is logged for a cancelled
   * dialog.
   */
  @Nullable
  @Override
  protected PhpNewTestDialog getDataProvider(@NotNull Project project,
                                             @NotNull PsiDirectory directory,
                                             @Nullable PsiFile file,
                                             @Nullable Editor editor) {
    PhpNamedElement targetElement = getTargetElement(file, editor);
    PhpNewTestDialog dialog = new PhpNewTestDialog(project, directory, file, getDefaultTestCreateInfo(project), targetElement);
    if (!dialog.showAndGet()) {
      return null;
    }
    PhpNewClassUsageLogger.logNewTest(project, this, dialog, targetElement);
    return dialog;
  }

  @Nullable
  private static PhpNamedElement getTargetElement(@Nullable PsiFile file, @Nullable Editor editor) {
    PsiElement targetElement = editor != null && file != null
                               ? TestFinderHelper.findSourceElement(PsiUtilCore.getElementAtOffset(file, editor.getCaretModel().getOffset()))
                               : null;
    return ObjectUtils.tryCast(targetElement, PhpNamedElement.class);
  }

  @Nullable
  protected PhpTestCreateInfo getDefaultTestCreateInfo(@NotNull Project project) {
    return null;
  }

  @Nullable
  @Override
  protected PsiFile createFile(@NotNull Project project, @NotNull PhpCreateFileFromTemplateDataProvider dataProvider) {
    PsiFile createdTestClassFile = super.createFile(project, dataProvider);

    // Methods are added only to a file that was actually created, and only when the provider is
    // the dialog, because only the dialog carries selected members. Any other provider yields a
    // plain file.
    if (createdTestClassFile != null && dataProvider instanceof PhpNewTestDialog) {
      addTestMethods(project, (PhpNewTestDialog)dataProvider, createdTestClassFile);
    }

    return createdTestClassFile;
  }

  /**
   * This three-argument form always returns null; the dialog is built only by the overload that
   * also takes the editor.
   */
  @Nullable
  @Override
  protected PhpCreateFileFromTemplateDataProvider getDataProvider(@NotNull Project project,
                                                                  @NotNull PsiDirectory directory,
                                                                  @Nullable PsiFile file) {
    return null;
  }

  /**
   * Returns without editing when no members were selected or the created file contains no PhpClass
   * (findChildOfType takes the first one found). The inserts run inside one write command, which
   * gives the PSI changes the write access they need.
   */
  private static void addTestMethods(@NotNull Project project,
                                     @NotNull PhpNewTestDialog dataProvider,
                                     @NotNull PsiFile file) {
    Collection<PhpClassMember> members = dataProvider.getSelectedClassMembers();
    if (members.isEmpty()) {
      return;
    }

    PhpClass testClass = PsiTreeUtil.findChildOfType(file, PhpClass.class);
    if (testClass == null) {
      return;
    }

    WriteCommandAction.runWriteCommandAction(project, () -> {
      PhpTestCreateInfo testCreateInfo = dataProvider.getSelectedTestCreateInfo();
      for (PhpClassMember member : members) {
        // The text comes from the framework info chosen in the dialog, built from the target class
        // FQN and the member name. For example, a member named save yields that framework's test
        // method text for save.
        Method testMethod = PhpPsiElementFactory.createMethod(project,
                                                              testCreateInfo
                                                                .getTestMethodText(project, dataProvider.getTargetClassFqn(), member.getName()));

        // The method is inserted together with its PHPDoc, so the doc comment created from the
        // template is kept.
        PhpCodeEditUtil.insertClassMemberWithPhpDoc(testClass, testMethod, testMethod.getDocComment());
      }
    });
  }

  @Override
  protected int getOffset(@Nullable PsiFile file) {
    if (file == null) {
      return -1;
    }

    PhpClass firstClass = ContainerUtil.getFirstItem(PhpPsiUtil.findAllClasses((PhpFile)file));
    if (firstClass != null) {
      Method firstMethod = ArrayUtil.getFirstElement(firstClass.getOwnMethods());
      return firstMethod != null ? firstMethod.getTextOffset() : firstClass.getTextOffset();
    }

    return 0;
  }

  @Override
  protected boolean requestFocus() {
    return true;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    Presentation presentation = e.getPresentation();
    // A hidden action needs no text, so the PSI lookup is skipped.
    if (!presentation.isVisible()) {
      return;
    }

    PsiFile data = getFile(e.getDataContext());

    PhpClass aClass = PsiTreeUtil.getParentOfType(getTargetElement(data, e.getDataContext().getData(CommonDataKeys.EDITOR)),
                                                  PhpClass.class, false);

    if (aClass == null) {
      return;
    }

    String name = aClass.getName();

    PhpTestCreateInfo testCreateInfo = getDefaultTestCreateInfo(aClass.getProject());
    if (testCreateInfo != null) {
      presentation.setText(testCreateInfo.getDefaultTestName(name));
    }
  }

  @Override
  public boolean isDumbAware() {
    return false;
  }
}
