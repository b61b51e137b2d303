package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports doc comments of functions and methods that describe some parameters with "@param" but not all of them.
 * The fix adds the missing tags; another removes the signature tags altogether.
 */
public class PhpDocSignatureIsNotCompleteInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        check(function);
      }

      @Override
      public void visitPhpMethod(Method method) {
        check(method);
      }

      private void check(@NotNull Function function) {
        PhpDocComment docComment = function.getDocComment();
        // A comment with no @param tag at all is not reported; only a partial parameter list
        // counts as incomplete.
        if (docComment == null || docComment.getTagElementsByName("@param").length == 0) return;
        for (Parameter parameter : function.getParameters()) {
          // Tags are matched by name, so a tag naming no existing parameter does not cover any
          // parameter.
          if (docComment.getParamTagByName(parameter.getName()) == null) {
            // The opening token is highlighted. The whole comment is the fallback when the comment
            // has no children.
            holder.registerProblem(docComment.getFirstChild() != null ? docComment.getFirstChild() : docComment,
                                   PhpBundle.message("inspection.message.phpdoc.signature.not.complete", parameter.getName()),
                                   ProblemHighlightType.WEAK_WARNING, new UpdatePhpDocQuickFix(), new RemovePhpDocSignatureTagsQuickFix());
            // At most one problem per comment: checking stops at the first undocumented parameter.
            return;
          }
        }
      }
    };
  }

  /** Removes the "@param" and "@return" tags of the doc comment, and the comment itself when nothing else is left. */
  public static class RemovePhpDocSignatureTagsQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.phpdoc.signature.tags");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The search is not strict, because the descriptor element may be the comment itself when it
      // had no first child.
      PhpDocComment docComment = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), PhpDocComment.class, false);
      if (docComment == null) return;
      for (String name : new String[]{"@param", "@return"}) {
        // Every tag is assumed to be a PhpDocTagImpl. Removing the leading asterisk too keeps an
        // empty " * " line from being left behind.
        for (PhpDocTag tag : docComment.getTagElementsByName(name)) ((PhpDocTagImpl)tag).deleteWithLeadingAsterisk();
      }
      // The comment goes only when nothing but its delimiters, asterisks and blanks remain.
      if (isEmptyPhpDoc(docComment)) docComment.delete();
    }

    /** Whether the doc comment holds neither text nor tags ("/** *&#47;" with only asterisks and blanks). */
    public static boolean isEmptyPhpDoc(@NotNull PhpDocComment docComment) {
      String text = docComment.getText();
      if (!text.startsWith("/**") || !text.endsWith("*/")) return false;
      String inner = text.substring(3, text.length() - 2);
      return inner.replace("*", "").isBlank();
    }
  }
}
