/*
 * Provides a template for adding one doc tag to an owner element's doc comment, with subclasses
 * supplying the tag name, owner, comment and parsed tag. applyFix calls getOwner, getDocComment
 * and getTag in that order. It then takes the tag's leading asterisk and the line break before it
 * from the parsed template and chooses an anchor with findTagPlace. Next it inserts the line
 * break, asterisk and tag and turns fully qualified names into imports. Finally it commits
 * postponed document changes and reformats the comment found again at the recorded offset.
 * findTagPlace follows the generator's preferred tag order, then falls back to the last tag of the
 * same name, then to the comment end.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpAddTagBaseQuickFix<Owner extends PsiElement> implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    // The bundle message takes the tag name as its argument.
    return PhpBundle.message("php.add.tag.base.quick.fix.family.name", getTagName());
  }

  @NotNull
  protected abstract String getTagName();

  @NotNull
  public abstract Owner getOwner(@NotNull PsiElement element);

  @NotNull
  protected abstract PhpDocComment getDocComment(@NotNull PsiElement element);

  @NotNull
  public abstract PsiElement getTag(@NotNull Project project, @NotNull Owner owner, @NotNull PsiElement element);

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiFile psiFile = element.getContainingFile();
    Owner owner = getOwner(element);
    PhpDocComment docComment = getDocComment(element);
    PsiElement retTag = getTag(project, owner, element);
    PsiElement star = PhpPsiUtil.findPrevSiblingOfAnyType(retTag, PhpDocTokenTypes.DOC_LEADING_ASTERISK);
    assert star != null;
    // The sibling before the asterisk is the template's line break; it may be null.
    PsiElement lineFeed = star.getPrevSibling();
    PsiElement insertAfter = findTagPlace(docComment, owner);
    if (insertAfter == null) return;
    // The offset is taken before any edits, at the anchor's start inside the comment, so the
    // comment can be found again once the document is synced.
    int offset = insertAfter.getTextRange().getStartOffset();
    PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
    Document document = manager.getDocument(psiFile);

    PsiElement insertedLF = null;
    // When the anchor is whitespace with no newline, a line break is inserted first so the tag
    // starts on its own line.
    if (insertAfter instanceof PsiWhiteSpace && !insertAfter.textContains('\n') && lineFeed != null) {
      insertedLF = docComment.addAfter(lineFeed, insertAfter);
    }
    // The sequence after the anchor ends up as [line break], asterisk, tag, line break, because
    // the asterisk is added before the tag last.
    retTag = docComment.addAfter(retTag, insertedLF == null ? insertAfter : insertedLF);
    if (lineFeed != null) {
      docComment.addAfter(lineFeed, retTag);
    }
    docComment.addBefore(star, retTag);
    PhpDocUtil.replaceFqnsWithImports(retTag);

    // With no document, the PSI edits stay in place but no reformat happens.
    if (document != null) {
      // Postponed PSI operations must be flushed before the file can be searched by offset and
      // reformatted as text.
      manager.doPostponedOperationsAndUnblockDocument(document);
      final PsiElement comment = psiFile.findElementAt(offset);
      final PhpDocComment updatedComment = PsiTreeUtil.getParentOfType(comment, PhpDocComment.class);

      if (updatedComment != null) {
        TextRange reformatRange = updatedComment.getTextRange();
        CodeStyleManager.getInstance(project).reformatText(psiFile, reformatRange.getStartOffset(), reformatRange.getEndOffset());
      }
    }
  }

  @Nullable
  private PsiElement findTagPlace(@NotNull PhpDocComment docComment, @NotNull PsiElement function) {
    PsiElement anchor = null;
    Collection<PhpDocCommentGenerator.AnchorInfo> anchorInfoList = PhpDocCommentGenerator.getAnchorInfoList(function);
    boolean afterRetTag = false;
    // Tags listed before this tag's name are ignored. For an order A, @method, B, C, the method
    // searches for B and then C, and the first one present wins.
    for (PhpDocCommentGenerator.AnchorInfo anchorInfo : anchorInfoList) {
      if (getTagName().equals(anchorInfo.tagName)) {
        afterRetTag = true;
      } else if (afterRetTag) {
        anchor = findAnchorElement(docComment, anchorInfo.tagName);
        if (anchor != null)  break;
      }
    }
    if (anchor == null) {
      // Only "@method" is passed without its "@" to getTagElementsByName; other names are passed
      // as they stand.
      String tagName = "@method".equals(getTagName()) ? StringUtil.trimStart(getTagName(), "@") : getTagName();
      anchor = ArrayUtil.getLastElement(docComment.getTagElementsByName(tagName));
    }
    if (anchor == null) {
      anchor = PhpPsiUtil.getChildOfType(docComment, PhpDocTokenTypes.DOC_COMMENT_END);
    }
    // An asterisk or comment-end anchor is swapped for its previous sibling, so the insertion
    // lands before that token.
    if (PhpPsiUtil.isOfType(anchor, PhpDocTokenTypes.DOC_LEADING_ASTERISK, PhpDocTokenTypes.DOC_COMMENT_END)) {
      anchor = anchor.getPrevSibling();
    }
    return anchor;
  }

  private static PsiElement findAnchorElement(@NotNull PsiElement docComment, @NotNull String anchorText) {
    PsiElement anchor = null;
    String originalText = docComment.getText();
    // Only the first textual match counts, and a match at position 0 is ignored. Stepping one
    // character past the match puts the lookup inside the tag-name token. A match that is not a
    // tag name, for example text inside a description, yields null.
    final int anchorPos = originalText.indexOf(anchorText);
    if (anchorPos > 0) {
      anchor = docComment.findElementAt(anchorPos + 1);
      if (PhpPsiUtil.isOfType(anchor, PhpDocTokenTypes.DOC_TAG_NAME)) {
        anchor = anchor.getParent();
        if (anchor != null) {
          // Steps back from the tag past its preceding sibling and any whitespace, so insertion
          // happens before the tag's line.
          anchor = anchor.getPrevSibling();
        }
        if (anchor instanceof PsiWhiteSpace) {
          anchor = anchor.getPrevSibling();
        }
      } else {
        anchor = null;
      }
    }
    return anchor;
  }
}
