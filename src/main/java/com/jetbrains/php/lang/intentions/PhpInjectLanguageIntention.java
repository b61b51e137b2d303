/*
 * Adds a PHPDoc language tag before a PHP string literal so a language can be injected into it,
 * then selects the placeholder language name for the user to overwrite. getHost finds the string
 * literal around the caret. isAvailable offers the action only when that literal's doc comment
 * lacks a lang tag. invoke either inserts a new doc comment holding the tag before the literal or
 * adds the tag to the existing comment.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.injection.PhpInjectorBase;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLangTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInjectLanguageIntention extends PsiElementBaseIntentionAction {
  @IntentionName
  @IntentionFamilyName
  public static final String TEXT = PhpBundle.message("inject.language.using.phpdoc");
  private static final String LANGUAGE = "text"; //NON-NLS
  /**
   * Parsed as a whole doc comment or as a lone lang tag, depending on whether the host already has
   * a comment.
   */
  private static final String TEMPLATE = "/** @lang " + LANGUAGE + " */"; //NON-NLS


  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final PsiElement host = getHost(element);
    if (host != null) {
      final PhpDocComment phpDoc = PhpInjectorBase.getDocComment(host);
      final PsiElement added;
      if (phpDoc == null) {
        final PhpDocComment docComment = PhpPsiElementFactory.createFromText(project, PhpDocComment.class, TEMPLATE);
        assert docComment != null;
        // The new comment is placed as a sibling directly before the literal inside the literal's
        // parent.
        added = host.getParent().addBefore(docComment, host);
      }
      else {
        final PhpDocLangTag langTag = PhpPsiElementFactory.createFromText(project, PhpDocLangTag.class, TEMPLATE);
        assert langTag != null;
        // Inserting before the last child keeps the tag inside the existing comment, ahead of its
        // final element.
        added = phpDoc.addBefore(langTag, phpDoc.getLastChild());
      }

      int selectionPos = added.getText().indexOf(LANGUAGE);
      if (selectionPos >= 0) {
        final int selectionStart = added.getTextOffset() + selectionPos;
        final CaretModel caretModel = editor.getCaretModel();
        caretModel.moveToOffset(selectionStart);
        caretModel.moveCaretRelatively(LANGUAGE.length(), 0, true, false, false);
      }
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    final PsiElement host = getHost(element);
    if (host != null) {
      final PhpDocComment phpDoc = PhpInjectorBase.getDocComment(host);
      // Only a lang tag directly under the doc comment counts; other doc content still allows
      // adding one.
      final PsiElement lang = PhpPsiUtil.getChildByCondition(phpDoc, PhpDocLangTag.INSTANCEOF);
      return lang == null;
    }
    return false;
  }

  @Nullable
  private static PsiElement getHost(@NotNull PsiElement element) {
    // Works from the original element, takes the nearest enclosing string literal and passes it to
    // getLargestStringLiteral to pick the host.
    final PsiElement parent = element.getOriginalElement();
    return PhpInjectionUtil.getLargestStringLiteral(
      PhpPsiUtil.getParentByCondition(parent, StringLiteralExpression.INSTANCEOF)
    );
  }

  @Override
  @NotNull
  @IntentionFamilyName
  public String getFamilyName() {
    // The same message serves as both family name and display text.
    return TEXT;
  }

  @Override
  @NotNull
  @IntentionName
  public String getText() {
    return TEXT;
  }
}
