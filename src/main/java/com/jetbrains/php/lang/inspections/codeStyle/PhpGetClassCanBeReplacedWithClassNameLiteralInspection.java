/*
 * Reports get_class calls with exactly one argument and offers to rewrite them as a class name
 * literal on that argument. The visitor matches the called name case-insensitively and checks the
 * argument count before registering the fix. The inspection declares PHP 8.0 as its minimum
 * language level, the version in which "::class" became usable on object expressions. The fix
 * re-reads the argument from the reported call and builds the replacement from the argument's
 * text.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGetClassCanBeReplacedWithClassNameLiteralInspection extends PhpInspection {
  private static final LocalQuickFix FIX = new PhpReplaceGetClassCallWithClassNameLiteral();


  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        ASTNode nameNode = reference.getNameNode();
        // PHP function names are case-insensitive, so "GET_CLASS" and "Get_Class" are matched too;
        // a call with no name node is skipped.
        if (nameNode == null || !nameNode.getText().equalsIgnoreCase("get_class")) {
          return;
        }
        ParameterList parameterList = reference.getParameterList();
        // A call with no arguments is not reported, and neither is one with two or more; only the
        // single-argument form has a direct "::class" equivalent here.
        if (parameterList == null || parameterList.getParameters().length != 1) return;

        holder.registerProblem(reference,
          PhpBundle.message("inspection.message.get.class.call.can.be.replaced.with.class.name.literal"),
          FIX);
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpReplaceGetClassCallWithClassNameLiteral implements LocalQuickFix {
    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.class.name.literal");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // tryCast gives null when the reported element is not a function call, and the fix then does
      // nothing.
      FunctionReference getClassCall = ObjectUtils.tryCast(descriptor.getStartElement(), FunctionReference.class);
      if (getClassCall == null) {
        return;
      }
      ParameterList parameterList = getClassCall.getParameterList();
      // The argument list is looked up again because the file may have changed since the problem
      // was registered; a missing list or first argument ends the fix without edits.
      if (parameterList == null) return;
      PsiElement parameter = parameterList.getParameter(0);
      if (parameter == null) return;
      if (parameter instanceof NewExpression) {
        // a new expression is wrapped in parentheses before appending ::class
        parameter = PhpCodeEditUtil.parenthesize(parameter);
      }
      // The argument text plus "::class" is parsed as a field reference; for example
      // "get_class($obj)" becomes "$obj::class" and "get_class(new Foo)" becomes "(new
      // Foo)::class".
      FieldReference classNameLiteral = PhpPsiElementFactory.createFromText(project, FieldReference.class, parameter.getText() + "::class");
      assert classNameLiteral != null;
      // The whole call expression is replaced, so anything around the call is left untouched.
      getClassCall.replace(classNameLiteral);
    }
  }
}
