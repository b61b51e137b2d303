/*
 * Strips a leading PHP open tag and a trailing close tag from text pasted into a PHP file, and
 * leaves copying unchanged. This happens only with no selection, with the removal setting on, and
 * with the caret inside PHP code that is not in a string literal or a comment. The code regions
 * are found by pairing the file's open and close tag tokens in offset order. Expression code
 * fragments are excluded.
 */
package com.jetbrains.php.actions.copyPaste;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.TreeTraversal;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpOpenCloseTagsRemoveProcessor implements CopyPastePreProcessor {

  private static final String CLOSE_TAG = "?>";
  /**
   * The tags are tried in this order and the first non-null result wins. For "<?php", the shorter
   * "<?" would match at the same index but then fail, because 'p' is not whitespace.
   */
  private static final String[] ourOpenTags = {"<?php", "<?=", "<?"};
  public static final TokenSet OPEN_TAGS_TOKEN_SET =
    TokenSet.create(PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG);


  @Override
  public @Nullable String preprocessOnCopy(final PsiFile file,
                                           int[] startOffsets,
                                           int[] endOffsets,
                                           final String text) {
    return null;
  }

  @Override
  public @NotNull String preprocessOnPaste(final Project project,
                                           @NotNull final PsiFile file,
                                           final Editor editor,
                                           String text,
                                           final RawText rawText) {
    if (file instanceof PhpFile) {
      SelectionModel selection = editor.getSelectionModel();
      int pastePosition = selection.getSelectionStart() != selection.getSelectionEnd() ? selection.getSelectionStart()
                                                                                       : editor.getCaretModel().getOffset();
      PsiElement elementAtPasteOffset = file.findElementAt(pastePosition);

      // The selection test means the tag removal only happens on a plain caret paste, so
      // pastePosition is the caret offset whenever this branch is taken.
      if (!selection.hasSelection() &&
          PhpSmartKeysConfiguration.getInstance().isRemovePhpTagsWhilePastingByDefault() &&
          inSuitablePhpContext((PhpFile)file, elementAtPasteOffset, pastePosition)) {
        return removeOpenAndCloseTags(project, text);
      }
    }
    return text;
  }

  /**
   * Returns the text with the tags removed for the first open tag that qualifies, or the original
   * text if none does. Example: "<?php echo 1; ?>" becomes " echo 1; ".
   */
  public static @NotNull String removeOpenAndCloseTags(@NotNull Project project, @NotNull String requestedText) {
    for (String openTag : ourOpenTags) {
      String textWithRemovedTags = removeOpenAndCloseTags(requestedText, openTag);
      if (textWithRemovedTags != null) {
        return textWithRemovedTags;
      }
    }

    return requestedText;
  }

  private static @Nullable String removeOpenAndCloseTags(@NotNull String requestedText, @NotNull String phpOpenTag) {
    int phpOpeningTagIndex = requestedText.indexOf(phpOpenTag);
    // The open tag must have only whitespace before it and a whitespace character right after it.
    // So "<?=$a ?>" fails for "<?=", and for "<?" it is followed by '=', so the text stays
    // unchanged.
    if (phpOpeningTagIndex >= 0 &&
        StringUtil.isEmptyOrSpaces(requestedText.substring(0, phpOpeningTagIndex)) &&
        isWhiteSpace(requestedText, phpOpeningTagIndex + phpOpenTag.length())) {
      // A second copy of the same tag means the text holds several PHP blocks. Then nothing is
      // stripped and null lets the next tag be tried.
      boolean anotherOpenTagExists = requestedText.indexOf(phpOpenTag, phpOpeningTagIndex + phpOpenTag.length()) > phpOpeningTagIndex;
      if (!anotherOpenTagExists) {
        String textWithRemovedOpenTag = StringUtil
          .replaceSubstring(requestedText, TextRange.create(phpOpeningTagIndex, phpOpeningTagIndex + phpOpenTag.length()), "");
        return removeClosingTag(textWithRemovedOpenTag);
      }
    }
    return null;
  }

  private static @NotNull String removeClosingTag(@NotNull String requestedText) {
    // Only the last "?>" is considered. It is removed only if it is not at index 0, is followed by
    // nothing but whitespace, and is preceded by a whitespace character. Example: " echo 1; ?>\n"
    // becomes " echo 1; \n", while "$a?>" is left as is.
    int phpClosingTagIndex = requestedText.lastIndexOf(CLOSE_TAG);
    if (phpClosingTagIndex > 0 &&
        StringUtil.isEmptyOrSpaces(requestedText.substring(phpClosingTagIndex + CLOSE_TAG.length())) &&
        isWhiteSpace(requestedText, phpClosingTagIndex - 1)) {
      return StringUtil.replaceSubstring(requestedText,
                                         TextRange.create(phpClosingTagIndex, phpClosingTagIndex + CLOSE_TAG.length()),
                                         "");
    }
    return requestedText;
  }

  private static boolean isWhiteSpace(@NotNull String text, int index) {
    // An index outside the text counts as not whitespace, so a tag at the very start or end of the
    // text fails the check.
    return index >= 0 && index < text.length() && Character.isWhitespace(text.charAt(index));
  }

  /**
   * Each open tag is paired with the next close tag. Two open tags in a row, or a close tag with
   * no open tag, returns an empty list, so no paste offset qualifies. A final open tag with no
   * close tag yields a range running to Integer.MAX_VALUE.
   */
  private static @NotNull Collection<TextRange> collectRangesBetweenPhpTags(@NotNull PsiElement file) {
    List<TextRange> result = new SmartList<>();

    ASTNode currentOpenTag = null;
    for (ASTNode phpTag : getPhpTagsSortedByOffset(file.getNode())) {
      if (OPEN_TAGS_TOKEN_SET.contains(phpTag.getElementType())) {
        if (currentOpenTag == null) {
          currentOpenTag = phpTag;
        }
        else {
          return Collections.emptyList();
        }
      }
      else {
        if (currentOpenTag == null) {
          return Collections.emptyList();
        }

        result.add(getRangeBetweenTags(currentOpenTag, phpTag));
        currentOpenTag = null;
      }
    }

    if (currentOpenTag != null) {
      result.add(getRangeBetweenTags(currentOpenTag, null));
    }

    return result;
  }

  private static @NotNull TreeSet<ASTNode> getPhpTagsSortedByOffset(ASTNode node) {
    // Keyed only on start offset, so a node starting at the same offset as one already added is
    // dropped. In pre-order the ancestor is added first.
    TreeSet<ASTNode> phpTags = new TreeSet<>(Comparator.comparingInt(ASTNode::getStartOffset));
    if (node == null) return phpTags;

    for (ASTNode astNode : SyntaxTraverser.astTraverser(node).traverse(TreeTraversal.PRE_ORDER_DFS)) {
      if (OPEN_TAGS_TOKEN_SET.contains(astNode.getElementType()) || astNode.getElementType() == PhpTokenTypes.PHP_CLOSING_TAG) {
        phpTags.add(astNode);
      }
    }
    return phpTags;
  }

  private static @NotNull TextRange getRangeBetweenTags(@NotNull ASTNode openTag, @Nullable ASTNode closeTag) {
    int openPhpTagEndOffset = openTag.getTextRange().getEndOffset();
    // The range starts at the end of the open tag and ends at the start of the close tag. For
    // example, an open tag at 0..5 and a close tag at 20 give [5, 20].
    return closeTag == null ?
           TextRange.create(openPhpTagEndOffset, Integer.MAX_VALUE) :
           TextRange.create(openPhpTagEndOffset, closeTag.getTextRange().getStartOffset());
  }

  private static boolean inSuitablePhpContext(@NotNull PhpFile file, PsiElement element, int startOffset) {
    if (file instanceof PhpExpressionCodeFragment) {
      return false;
    }

    var literal = PsiTreeUtil.getParentOfType(element, StringLiteralExpression.class);
    // The paste position is inside the literal when its leaf starts after the literal's text
    // offset. A paste at the literal's first token is still allowed.
    if (literal != null && literal.getTextOffset() < element.getTextOffset()) {
      return false;
    }

    if (PhpPsiUtil.getParentByCondition(element, false, e -> e instanceof PsiComment, Statement.INSTANCEOF) != null) {
      return false;
    }

    // TextRange.containsOffset includes both ends, so a caret right after an open tag or right
    // before a close tag counts as inside PHP code.
    return collectRangesBetweenPhpTags(file)
      .stream()
      .anyMatch(range -> range.containsOffset(startOffset));
  }
}
