package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.RedundantSuppressionDetector;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInspectionSuppressor implements InspectionSuppressor, RedundantSuppressionDetector {
  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
    return PhpSuppressionUtil.isSuppressedFor(element, toolId);
  }

  @Override
  public SuppressQuickFix @NotNull [] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
    SuppressQuickFix[] suppressActions = PhpSuppressionUtil.getSuppressActions(element, toolId);
    return suppressActions;
  }

  @Nullable
  @Override
  public String getSuppressionIds(@NotNull PsiElement element) {
    // An element that is not a doc comment is passed on as null by tryCast. The ids found are
    // joined with commas, so ids A and B give "A,B".
    return PhpSuppressionUtil.getSuppressionsIds(ObjectUtils.tryCast(element, PhpDocComment.class)).collect(Collectors.joining(","));
  }

  @Nullable
  @Override
  public LocalQuickFix createRemoveRedundantSuppressionFix(@NotNull String toolId) {
    // Each call creates a new fix bound to the given tool id.
    return new RemoveRedundantSuppressionQuickFix(toolId);
  }

  @Override
  public boolean isSuppressionFor(@NotNull PsiElement elementWithSuppression, @NotNull PsiElement place, @NotNull String toolId) {
    PhpDocComment comment = ObjectUtils.tryCast(elementWithSuppression, PhpDocComment.class);
    // A comment counts only if it names the tool itself and is among the suppression doc
    // comments that cover the place.
    return comment != null && PhpSuppressionUtil.isSuppressedInComment(toolId, comment) &&
           PhpSuppressionUtil.getAllSuppressionDocComments(place).contains(elementWithSuppression);
  }

  /**
   * Removes the suppression for one tool id from the doc comment around the reported element.
   */
  private static final class RemoveRedundantSuppressionQuickFix implements LocalQuickFix {
    private final String myToolId;

    private RemoveRedundantSuppressionQuickFix(String toolId) {
      myToolId = toolId;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.redundant.suppression.quick.fix.family.name", myToolId);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Looks for the doc comment that encloses the reported element. If there is none, nothing is
      // removed.
      PhpDocComment docComment = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpDocComment.INSTANCEOF);
      if (docComment == null) return;
      if (PhpDocUtil.hasOnlyNoInspectionTag(docComment)) {
        docComment.delete();
        return;
      }
      PhpDocTag suppressionTag = ContainerUtil.find(docComment.getTagElementsByName("@noinspection"), tag -> SuppressionUtil
        .isInspectionToolIdMentioned(tag.getTagValue(), myToolId));
      assert suppressionTag != null;

      PsiElement adjacentLeadingAsterisk = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(suppressionTag, true);
      if (PhpPsiUtil.isOfType(adjacentLeadingAsterisk, PhpDocTokenTypes.DOC_LEADING_ASTERISK)) {
        PsiElement whitespaceBeforeAsterisk = adjacentLeadingAsterisk.getPrevSibling();
        docComment.deleteChildRange(whitespaceBeforeAsterisk, suppressionTag);
      }
      else {
        suppressionTag.delete();
      }
    }
  }
}
