/*
 * Suppresses one inspection for the function that PhpSuppressionUtil.getTopmostFunction returns
 * around the problem. If a doc comment sits directly before that function, a tag is appended to it
 * through the doc-comment fix's helper. Otherwise a new doc comment holding only the tag is built
 * and inserted before the function. isAvailable also sets the displayed text, choosing method or
 * function wording based on the container.
 */
package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;

public class PhpSuppressForFunctionCommentFix extends AbstractPhpSuppressFix {

  @IntentionName
  public static final String FUNCTION_NAME = PhpBundle.message("suppress.for.function");

  @IntentionName
  public static final String METHOD_NAME = PhpBundle.message("suppress.for.method");

  public PhpSuppressForFunctionCommentFix(String toolId) {
    super(toolId, false);
  }

  @Override
  public PsiElement getContainer(PsiElement context) {
    return PhpSuppressionUtil.getTopmostFunction(context);
  }

  @Override
  protected void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException {
    // The cast relies on getContainer having returned a Function.
    Function function = (Function) container;
    // A doc comment is reused only when it is the function's immediately preceding PSI sibling.
    // Any other sibling yields null here, and a new comment is made instead.
    PhpDocComment comment = ObjectUtils.tryCast(function.getPrevPsiSibling(), PhpDocComment.class);
    if (comment != null) {
      PhpSuppressForDocCommentFix.addSuppressTagToComment(comment, getSuppressionTagText());
    } else {
      PhpDocTag docTag = PhpPsiElementFactory.createPhpDocTag(project, getSuppressionTagText());
      // The tag from createPhpDocTag sits inside a parsed doc comment, and that enclosing comment
      // is what gets inserted. Without one, nothing is inserted.
      PhpDocComment docComment = PhpPsiUtil.getParentByCondition(docTag, PhpDocComment.INSTANCEOF);
      if (docComment == null) return;

      PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(function, docComment);
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiElement context) {
    // Invalid PSI, or a context outside any function, makes the fix unavailable.
    if(!context.isValid()) {
      return false;
    }

    PsiElement container = getContainer(context);
    if(container == null) {
      return false;
    }

    // The text is set on each call, so a Method container shows the method label and any other
    // Function shows the function label.
    setText(container instanceof Method ? METHOD_NAME : FUNCTION_NAME);
    return true;
  }
}
