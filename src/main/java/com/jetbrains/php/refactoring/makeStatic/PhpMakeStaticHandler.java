/*
 * Entry point for the make-static refactoring on PHP methods. Editor and element invocations
 * narrow the target to exactly one Method, then validateTarget rejects constructors, magic,
 * static, abstract and doc methods, methods with no class, and methods in anonymous classes.
 * invoke(Method) scans the body with processInternalUsages for non-static uses of the containing
 * class's fields, methods and $this. If that finds nothing to ask about, it runs
 * PhpMakeStaticProcessor directly with batch settings that add no parameters; otherwise it shows
 * PhpMakeStaticDialog. isAvailableForQuickList applies the same validation, so the action is
 * offered only for methods that would pass it.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.lang.ContextAwareActionHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.OrderedSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.ui.PhpUiUtil;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMakeStaticHandler implements RefactoringActionHandler, ContextAwareActionHandler {
  private static final Logger LOG = Logger.getInstance(PhpMakeStaticHandler.class);

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);

    if (element == null) {
      // Falls back to the element at the caret offset when the data context supplies no PSI
      // element.
      element = file.findElementAt(editor.getCaretModel().getOffset());
    }

    if (element == null){
      return;
    }

    // Anything other than a Method, including the caret fallback when it did not land on a Method,
    // gets an error hint and no refactoring.
    if (!(element instanceof Method)) {
      final String message = RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("error.wrong.caret.position.method.or.class.name"));
      CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), null);
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("MakeStaticHandler invoked");
    }
    invoke(project, new PsiElement[]{element}, dataContext);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    // Silently does nothing unless exactly one element is given and it is a Method.
    if (elements.length != 1 || !(elements[0] instanceof Method)) {
      return;
    }

    Method method = (Method)elements[0];
    // Stops if the method's file cannot be made writable.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, method)) return;
    final String errorMessage = validateTarget(method);
    if (errorMessage != null) {
      Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
      CommonRefactoringUtil.showErrorHint(project, editor, errorMessage, getRefactoringName(), null);
      return;
    }

    invoke(method);
  }

  @Override
  public boolean isAvailableForQuickList(@NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext dataContext) {
    // tryCast yields null for non-Method elements, so both lookups must fail or validation must
    // fail for the action to be hidden.
    Method method = ObjectUtils.tryCast(CommonDataKeys.PSI_ELEMENT.getData(dataContext), Method.class);
    if (method == null) method = ObjectUtils.tryCast(file.findElementAt(editor.getCaretModel().getOffset()), Method.class);
    return method != null && validateTarget(method) == null;
  }

  public static void invoke(Method member) {
    // The body scan runs before the containing-class check, so its result is discarded for a
    // method without a class.
    PhpMethodPreprocessedData data = processInternalUsages(member);
    PhpClass phpClass = member.getContainingClass();
    if (phpClass == null) {
       return;
    }


    // In the no-UI path, both passing options are off, so the processor adds neither an object nor
    // field parameters.
    if (!isUiNeeded(data)) {
       //do not call ui dialog when it is not needed to ask anything
       PhpMakeStaticSettingsBatch batch = new PhpMakeStaticSettingsBatch.MakeStaticSettingsBuilder()
                                                                  .setPassedByFields(false)
                                                                  .setPassedByObject(false).build();
       batch.setData(data);
       batch.setMethod(member);

       PhpMakeStaticProcessor makeStaticProcessor = new PhpMakeStaticProcessor(member.getProject(), member, batch);
       makeStaticProcessor.run();
     } else {
        PhpMakeStaticDialog dialog = PhpMakeStaticDialog.createForm(member, data);
        PhpUiUtil.show(dialog);
     }
  }

  public static boolean isUiNeeded(PhpMethodPreprocessedData data) {
     // True if the scan found any field parameter candidates or flagged that the object is needed
     // through method calls or $this.
     return data.getParameterInfo().length != 0 || data.isObjectIsNeeded();
  }


  //region Preprocessed data

  /**
   * Walks the method body and records dynamic usages of fields, methods and {@code $this} of the containing class.
   * From the field usages the parameters are built that will be added to the method
   * when it becomes static
   */
  @NotNull
  public static PhpMethodPreprocessedData processInternalUsages(Method method) {
    PhpMethodPreprocessedData result = new PhpMethodPreprocessedData();

    // Keeps first-seen order; whether repeated references to the same field collapse into one
    // entry depends on the equality of PhpMakeStaticParameterInfo.
    final Set<PhpMakeStaticParameterInfo> paramList = new OrderedSet<>();

    final Ref<Integer> anonymousArgumentNum = new Ref<>();
    anonymousArgumentNum.set(0);

    method.accept(new PhpRecursiveElementVisitor() {

      // Counts a reference only if its qualifier resolves to exactly the method's containing class
      // and the access is not static; a missing or unresolved qualifier gives false.
      private boolean isDynamicUsage(MemberReference reference) {
        PsiReference r = PhpMakeStaticProcessor.getClassReference(reference);
        if (r != null) {
          PsiElement element = r.resolve();
          return element != null && element.equals(method.getContainingClass()) && !reference.isStatic();
        }
        return false;
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        if (isDynamicUsage(reference)) {
          // A field reference becomes a parameter only if it has a variable-based access
          // instruction in the control flow and resolves to a Field.
          final PhpAccessFieldByVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(reference, PhpAccessFieldByVariableInstruction.class);
          final PsiElement resolve = reference.resolve();

          if (instruction != null  && resolve instanceof Field) {
            Integer argumentNumber = anonymousArgumentNum.get();

            PhpMakeStaticParameterInfo info = new PhpMakeStaticParameterInfo(
              -1, reference.getName(), true);

            info.field = (Field) resolve;
            info.fieldReferences.add(reference);
            paramList.add(info);

            result.setObjectIsNeeded(true);
            anonymousArgumentNum.set(argumentNumber + 1);
          }
        }
        // Calling super keeps the recursive visitor descending into the reference's children.
        super.visitPhpFieldReference(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        if (isDynamicUsage(reference)) {
          result.setObjectIsNeeded(true);
          // The recorded method references are what getCalls later returns to the processor.
          result.addMemberReference(reference);
        }
        super.visitPhpMethodReference(reference);
      }

      @Override
      public void visitPhpVariable(Variable variable) {
        if (variable.getName().equals("this")) {
          // Skips $this only where it is the qualifier of a member reference. Other uses, such as
          // a returned, assigned or passed $this, are recorded here.
          PsiElement parent = variable.getParent();
          if (!(parent instanceof MemberReference) || ((MemberReference)parent).getClassReference() != variable) {
            result.setObjectIsNeeded(true);
            result.addVariable(variable);
          }
        }
        super.visitPhpVariable(variable);
      }
    });

    // The array keeps the set's first-seen order, which becomes the row order in the dialog's
    // table.
    result.setParameterInfo(paramList.toArray(new PhpMakeStaticParameterInfo[0]));
    return result;
  }
  //endregion

  //region Utils

  /**
   * Errors in selected method
   *
   * @param method selected method
   * @return error message if some problems happened
   */
  @Nullable
  @NlsContexts.DialogMessage
  public static String validateTarget(Method method) {
    final PhpClass clazz = method.getContainingClass();
    final Method.MethodType type = method.getMethodType(false);

    // Checks run in a fixed order, and the first one that fails supplies the message; null means
    // the method can be refactored.
    if (type == Method.MethodType.CONSTRUCTOR) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("constructor.cannot.be.made.static"));
    }

    if (PhpLangUtil.isMagicMethod(method.getName())) {
      return RefactoringBundle.getCannotRefactorMessage(PhpBundle.message("refactoring.make.method.static.magic.method"));
    }

    if (method.getContainingClass() == null) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("this.member.does.not.seem.to.belong.to.any.class"));
    }

    if (method.isStatic()) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("member.is.already.static"));
    }

    if (method.isAbstract()) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("cannot.make.abstract.method.static"));
    }


    if (method instanceof PhpDocMethod) {
      return RefactoringBundle.getCannotRefactorMessage(PhpBundle.message("refactoring.make.method.static.doc.method.is.not.supported"));
    }

    // A method in an anonymous class is refused with the message used for inner classes.
    if (clazz != null && clazz.isAnonymous()) {
      return RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("inner.classes.cannot.have.static.members"));
    }

    return null;
  }
  //endregion

  @Nls
  static String getRefactoringName() {
   // Used as the title of error hints, error messages and the dialog.
   return PhpBundle.message("refactoring.make.method.static");
  }
}
