package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts change signature on the PHP function or method at the caret (its declaration, or a call
 * of it); an overriding method is changed from the method it overrides.
 */
public class PhpChangeSignatureHandler implements ChangeSignatureHandler {

  public static String getRefactoringName() {
    return "Change Signature";
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // The data context's PSI element is preferred; otherwise the caret in the file is used. If
    // neither is available, the target is null and the error hint is shown.
    PsiElement element = dataContext == null ? null : CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    PsiElement target = element != null ? findTargetMember(element) : editor != null && file != null ? findTargetMember(file, editor) : null;
    invokeOnElement(project, editor, target instanceof Function ? (Function)target : null, null);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
    // Only one element is handled at a time; anything else is ignored without a message.
    if (elements.length != 1) return;
    Editor editor = dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext);
    PsiElement target = findTargetMember(elements[0]);
    invokeOnElement(project, editor, target instanceof Function ? (Function)target : null, null);
  }

  /**
   * Opens the change-signature dialog for the function (or the method it overrides).
   */
  public static void invokeOnElement(@NotNull Project project, @Nullable Editor editor, @Nullable Function function,
                                     @Nullable PsiElement defaultValueContext) {
    if (function == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(
        RefactoringBundle.message("error.wrong.caret.position.method.or.class.name")), getRefactoringName(), null);
      return;
    }
    // Starting from the deepest overridden method makes the overriding methods change together
    // with it.
    Function target = getSuperMethod(function);
    if (target == null) return;
    String error = target instanceof Method ? refactorStatus(project, (Method)target) : null;
    // The read-only check runs only when there is no error; if it fails, the handler stops without
    // a hint.
    if (error == null && !CommonRefactoringUtil.checkReadOnlyStatus(project, target)) return;
    if (error != null) {
      CommonRefactoringUtil.showErrorHint(project, editor, error, getRefactoringName(), null);
      return;
    }
    // Without a given context, default values are read in the target's own parameter list.
    PsiElement context = defaultValueContext != null ? defaultValueContext : PsiTreeUtil.getChildOfType(target, ParameterList.class);
    new PhpChangeSignatureDialog(project, new PhpMethodDescriptor(target), context).show();
  }

  /**
   * The method a change should start from: the deepest method the given one overrides, or the
   * function itself.
   */
  @Nullable
  public static Function getSuperMethod(@Nullable Function function) {
    if (!(function instanceof Method)) return function;
    Method method = (Method)function;
    boolean isConstructor = method.getMethodType(false) == Method.MethodType.CONSTRUCTOR;
    Method superMethod = PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(method, isConstructor);
    // A method that overrides nothing is its own starting point.
    return superMethod != null ? superMethod : method;
  }

  /**
   * Why the method's signature cannot be changed, or null when it can.
   */
  @Nullable
  public static String refactorStatus(@NotNull Project project, @NotNull Method method) {
    PhpClass clazz = method.getContainingClass();
    if (clazz == null) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("this.member.does.not.seem.to.belong.to.any.class"));
    }
    PsiFile file = method.getContainingFile();
    // A file without a virtual file is treated as read-only.
    if (file == null || file.getVirtualFile() == null || !file.getVirtualFile().isWritable()) {
      return RefactoringBundle.getCannotRefactorMessage(PhpBundle.message("change.signature.read.only", method.getName()));
    }
    return null;
  }

  @Override
  public @Nullable PsiElement findTargetMember(@NotNull PsiElement element) {
    // The walk goes upward to the file and the first match wins. A call that does not resolve is
    // passed over, so the enclosing function may be chosen instead.
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof Function) return e;
      if (e instanceof FunctionReference) {
        PsiElement resolved = ((FunctionReference)e).resolve();
        if (resolved instanceof Function) return resolved;
      }
      if (e instanceof NewExpression) {
        com.jetbrains.php.lang.psi.elements.ClassReference reference = ((NewExpression)e).getClassReference();
        PsiElement resolved = reference == null ? null : reference.resolve();
        // Whatever getConstructor returns ends the walk, including null.
        if (resolved instanceof PhpClass) return ((PhpClass)resolved).getConstructor();
      }
    }
    return null;
  }

  @Override
  public @Nullable String getTargetNotFoundMessage() {
    return RefactoringBundle.message("error.wrong.caret.position.method.or.class.name");
  }
}
