/*
 * Starts the PHP extract-interface refactoring. Both invoke entry points resolve a target
 * PhpClass, either from the editor caret or from a single selected element, and pass it to
 * handleInvoke. handleInvoke rejects traits, read-only classes and classes without methods with an
 * error hint. For any other class it builds member infos and opens PhpExtractInterfaceDialog.
 */
package com.jetbrains.php.refactoring.extract.extractInterface;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpMemberInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractInterfaceHandler implements RefactoringActionHandler {
  private static final String HELP_ID = "refactoring.extractInterface";

  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    final int offset = editor.getCaretModel().getOffset();
    // findElementAt can return null at positions with no leaf; the method then does nothing and
    // shows no hint.
    PsiElement element = file.findElementAt(offset);
    if (element != null) {
      final PhpClass clazz = extractClassToMove(element);
      if (clazz == null) {
        CommonRefactoringUtil
          .showErrorHint(project, editor, PhpBundle.message("refactoring.extract.interface.invalid.caret.location"), getRefactoringName(),
                         HELP_ID);
        return;
      }
      handleInvoke(project, editor, clazz);
    }
  }

  /**
   * Accepts only a selection of exactly one PhpClass; any other selection, including several
   * classes, is ignored without a hint.
   */
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    if (elements.length == 1 && elements[0] instanceof PhpClass) {
      handleInvoke(project, null, (PhpClass)elements[0]);
    }
  }

  /**
   * The editor is null on the element-selection path and is passed to the hints as it is.
   */
  private static void handleInvoke(@NotNull Project project, @Nullable Editor editor, @NotNull PhpClass clazz) {
    if (clazz.isTrait()){
      CommonRefactoringUtil.showErrorHint(project, editor, PhpBundle.message("refactoring.extract.interface.invalide.extract.from.trait"),
                                          getRefactoringName(), HELP_ID);
      return;
    }
    // Returns without a hint of its own; the true argument asks the utility to notify the user
    // when the class can't be made writable.
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(project, Collections.singletonList(clazz), true)) return;

    Collection<Method> methods = clazz.getMethods();
    if (methods.isEmpty()) {
      CommonRefactoringUtil
        .showErrorHint(project, editor, PhpBundle.message("refactoring.extract.interface.no.methods"), getRefactoringName(), HELP_ID);
      return;
    }
    List<PhpMemberInfo> memberInfos = collectMemberInfos(clazz, methods);
    PhpExtractInterfaceDialog dialog = new PhpExtractInterfaceDialog(project, clazz, memberInfos);
    dialog.show();
  }

  /**
   * Builds one PhpMemberInfo per method, walking from last to first, so methods [a, b, c] give
   * infos in order [c, b, a]. setChecked is only called for non-magic, non-static regular methods
   * declared in clazz itself, and marks them checked exactly when they are public.
   */
  public static List<PhpMemberInfo> collectMemberInfos(@NotNull PhpClass clazz, @NotNull Collection<? extends Method> methods) {
    List<PhpMemberInfo> memberInfos = new ArrayList<>();
    ArrayList<Method> methodArrayList = new ArrayList<>(methods);
    for (int i = methodArrayList.size() - 1; i >= 0; i--) {
      Method method = methodArrayList.get(i);
      PhpMemberInfo memberInfo = new PhpMemberInfo(method);
      if (!PhpLangUtil.isMagicMethod(method.getNameCS()) && !method.isStatic() &&
          method.getMethodType(false) == Method.MethodType.REGULAR_METHOD) {
        final PhpClass containingClass = method.getContainingClass();
        // Identity comparison: methods whose containing class is another PhpClass instance, such
        // as inherited ones, never reach setChecked.
        if (containingClass == clazz) {
          memberInfo.setChecked(method.getAccess().isPublic());
        }
      }
      memberInfos.add(memberInfo);
    }
    return memberInfos;
  }

  /**
   * Returns the parent class only when the caret leaf is a direct child of a PhpClass and is its
   * name identifier or an immediate sibling of it. Anywhere else, including inside the class body,
   * gives null and the caller shows the invalid-caret hint.
   */
  @Nullable
  private static PhpClass extractClassToMove(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof PhpClass) {
      final PsiElement identifier = ((PhpClass)parent).getNameIdentifier();
      return identifier == element || identifier == element.getPrevSibling() || identifier == element.getNextSibling() ? (PhpClass)parent : null;
    }
    return null;
  }

  @NlsContexts.DialogTitle
  public static String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.interface.name");
  }
}
