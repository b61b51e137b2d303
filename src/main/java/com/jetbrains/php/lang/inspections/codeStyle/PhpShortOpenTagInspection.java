/*
 * Reports every PHP opening tag whose text is exactly `<?` and offers one quick fix that rewrites
 * all of them in the file to `<?php`. The visitor and the fix share the same recursive collector
 * and the same tag test, so the fix replaces exactly the set of tags the inspection reports. The
 * collector walks the file's first child and descends only through `Statement` nodes, so tags
 * nested inside other kinds of elements are not visited.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpShortOpenTagInspection extends PhpInspection {

  /**
   * One stateless fix instance is shared by every reported problem; it reads the file from the
   * descriptor each time it runs.
   */
  private static final LocalQuickFix QUICK_FIX = new PhpReplaceShortTagWithPhpTagQuickFix();

  @NotNull
  public static Collection<PsiElement> collectOpenTagsByCondition(@Nullable PsiFile file,
                                                                  @NotNull Condition<PsiElement> condition) {
    // An empty file, a null file or a file with no first child yields an empty, immutable list
    // rather than null.
    PsiElement groupStatement = file != null ? file.getFirstChild() : null;
    if (groupStatement == null) {
      return Collections.emptyList();
    }
    List<PsiElement> result = new SmartList<>();
    collectOpenTagsByCondition(groupStatement, result, condition);
    return result;
  }

  /**
   * Tests each child from left to right; a child that matches is collected and not searched
   * further, while a non-matching `Statement` is searched recursively, so results come back in
   * document order.
   */
  private static void collectOpenTagsByCondition(@NotNull PsiElement statement,
                                                 Collection<PsiElement> result,
                                                 Condition<PsiElement> condition) {
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (condition.value(child)) {
        result.add(child);
      }
      else if (child instanceof Statement) {
        collectOpenTagsByCondition(child, result, condition);
      }
    }
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile phpFile) {
        // `textMatches("<?")` compares the whole token text, so a `<?php` opening tag never
        // matches and only the short form is reported.
        collectOpenTagsByCondition(phpFile, e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.PHP_OPENING_TAG) && e.textMatches("<?"))
          .forEach(tag -> holder.registerProblem(tag, PhpBundle.message("inspection.php.short.open.tag.description"), QUICK_FIX));
      }
    };
  }

  @Nullable
  @Override
  protected ProblemHighlightType getPhp8CustomSeverity() {
    // Under PHP 8 this inspection's problems are highlighted as errors.
    return ProblemHighlightType.ERROR;
  }

  private static class PhpReplaceShortTagWithPhpTagQuickFix implements LocalQuickFix {
    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.all.occurrences.with.php");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The `<?php` token is built once and used as the replacement for every short tag found.
      PsiElement openingTag = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.PHP_OPENING_TAG, "<?php");

      // Although it is invoked from one reported tag, the fix collects again from the whole
      // containing file and replaces every short tag, matching the "replace all occurrences"
      // family name.
      collectOpenTagsByCondition(descriptor.getStartElement().getContainingFile(),
                                 e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.PHP_OPENING_TAG) && e.textMatches("<?"))
        .forEach(tag -> tag.replace(openingTag));
    }
  }
}
