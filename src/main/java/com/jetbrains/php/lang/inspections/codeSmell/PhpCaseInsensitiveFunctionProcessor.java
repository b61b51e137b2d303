/*
 * Registers a case-mismatch problem on a function reference passed in by a caller, with a quick
 * fix that carries the resolved name. The fix finds the FunctionReference from the highlighted
 * element and hands it to the inherited doSimpleComittedReplace.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.quickfix.PhpCaseSensitiveQuickFix;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpCaseInsensitiveFunctionProcessor implements PhpCaseInsensitiveProcessor {
  /**
   * Set once at construction; every problem from process goes to this holder.
   */
  ProblemsHolder myHolder;

  public PhpCaseInsensitiveFunctionProcessor(ProblemsHolder problemsHolder) {
    myHolder = problemsHolder;
  }

  @Override
  public void process(PhpReference reference, String resolvedElementName) {
    PsiElement elementToRegister;

    ASTNode functionNameNode = reference.getNameNode();
    // The name token is preferred so only the name is highlighted. The whole reference is used
    // when no name node exists.
    if (functionNameNode != null) {
      elementToRegister = functionNameNode.getPsi();
    }
    else {
      elementToRegister = reference;
    }

    myHolder.registerProblem(elementToRegister,
                             PhpBundle.message("inspection.codeSmell.function.call.is.not.casesensitive"),
                             new PhpFunctionCaseInsensitiveQuickFix(resolvedElementName));
  }

  static class PhpFunctionCaseInsensitiveQuickFix extends PhpCaseSensitiveQuickFix {

    PhpFunctionCaseInsensitiveQuickFix(String resolvedName) {
      super(resolvedName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Usually the start element is the name token, whose parent is the reference. When the name
      // node was missing, the reference itself was registered.
      PsiElement problemElement = descriptor.getStartElement();
      FunctionReference functionReference;
      if (problemElement instanceof FunctionReference) {
        functionReference = (FunctionReference)problemElement;
      } else if (problemElement.getParent() instanceof FunctionReference){
        functionReference = (FunctionReference)problemElement.getParent();
      } else {
        // Any other element shape leaves the code unchanged.
        return;
      }
      doSimpleComittedReplace(project, functionReference);
    }

    @Override
    public @Nls @NotNull String getFamilyName() {
      // The family name is fixed, whatever name the fix carries.
      return PhpBundle.message("quickfix.case.sensitive.name", "function/method reference");
    }
  }
}
