/*
 * Only the outermost `dirname()` of a nested chain is examined, so each chain gives a single
 * problem. `getDirNameInfo` descends through the first argument of each nested global `dirname()`
 * call, summing their level counts until it reaches the innermost argument that is not such a
 * call. If that total differs from the outer call's own level count, the problem is placed on the
 * function name. Its fix replaces the whole call with text built when the problem is found.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The inspection looks for nested <code>dirname()</code> calls like
 * <code>dirname(dirname(dirname($file)));</code> and suggests replacing them with a single call with a second
 * parameter, indicating the depth (e.g. <code>dirname($file, 3);</code>) since PHP 7.0.
 */
public class PhpNestedDirNameCallsCanBeReplacedWithLevelParameterInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // The search starts above this call and stops at the enclosing statement, so it finds the
        // nearest surrounding function call. In `dirname(foo(dirname($x)))` the inner `dirname()`
        // is still examined, because its nearest enclosing call is `foo`.
        PsiElement parentCall = PhpPsiUtil.getParentByCondition(reference, true, FunctionReference.INSTANCEOF,
                                                                Statement.INSTANCEOF);
        if (parentCall != null && isDirCall(parentCall)) {
          return;
        }
        DirnameInfo info = getDirNameInfo(reference);
        // A single `dirname($f, 3)` has depth 3, equal to its own levels, and is not reported;
        // `dirname(dirname($f))` has depth 2 against 1 level, giving "dirname($f, 2)".
        if (info != null && info.myDepth > 0 && info.myDepth != getLevels(reference)) {
          String dirnameText = String.format("dirname(%s, %d)", info.myArgument.getText(), info.myDepth);
          final ASTNode nameNode = reference.getNameNode();
          // No name node means there is no element to attach the problem to, so nothing is
          // reported.
          if (nameNode == null) return;
          PsiElement name = nameNode.getPsi();
          holder.registerProblem(name,
                                 PhpBundle.message("inspection.message.can.be.replaced.with", dirnameText),
                                 new PhpReplaceWithDirNameCallQuickFix(dirnameText));
        }
      }
    };
  }

  /**
   * Example: `dirname(dirname($f, 2))` gives depth 2 with argument `$f` for the inner call and
   * then 1 + 2 = 3 for the outer one. A level argument that is not an integer literal returns null
   * for that call. Its caller then treats that call as the innermost argument, so its depth equals
   * its own levels and nothing is reported.
   */
  private static @Nullable DirnameInfo getDirNameInfo(PsiElement reference) {
    if (reference instanceof FunctionReference && isDirCall(reference)) {
      PsiElement parameter = ((FunctionReference)reference).getParameter(0);
      if (parameter == null) return null;

      int levels = getLevels(((FunctionReference)reference));
      if (levels < 0) return null;

      DirnameInfo info = getDirNameInfo(parameter);
      return info != null ? new DirnameInfo(levels + info.myDepth, info.myArgument) : new DirnameInfo(levels, parameter);
    }
    return null;
  }

  /**
   * A missing second argument means one level; text that does not parse as an int gives -1, which
   * callers treat as unknown.
   */
  private static int getLevels(FunctionReference reference) {
    PsiElement levelsArgument = reference.getParameter(1);
    return levelsArgument != null ? StringUtil.parseInt(levelsArgument.getText(), -1) : 1;
  }

  /**
   * Holds the total levels of a chain and the innermost argument the reduced call will wrap.
   */
  private static class DirnameInfo {
    private final int myDepth;
    private final PsiElement myArgument;

    private DirnameInfo(int depth, PsiElement argument) {
      myDepth = depth;
      myArgument = argument;
    }
  }

  private static class PhpReplaceWithDirNameCallQuickFix implements LocalQuickFix {
    private final String myDirnameText;

    private PhpReplaceWithDirNameCallQuickFix(String dirnameText) {
      myDirnameText = dirnameText;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.dirname.call");
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("php.replace.with", myDirnameText);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the name, so its parent is the call; the entire outer call
      // is replaced by a call parsed from the stored text.
      descriptor.getStartElement().getParent().replace(PhpPsiElementFactory.createFunctionReference(project, myDirnameText));
    }
  }

  /**
   * Method calls named `dirname` are excluded, because a method reference is also a function
   * reference.
   */
  private static boolean isDirCall(PsiElement reference) {
    return reference instanceof FunctionReference && !(reference instanceof MethodReference) &&
           PhpCodeInsightUtil.isGlobalFunctionCallWithName(((FunctionReference)reference), "dirname");
  }

  /**
   * The level parameter needs PHP 7.0, so the inspection does not run at lower language levels.
   */
  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP700;
  }
}
