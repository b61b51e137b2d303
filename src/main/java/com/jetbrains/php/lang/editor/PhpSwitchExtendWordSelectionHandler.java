/*
 * When Extend Selection reaches a switch case, adds a range that grows backward over the preceding
 * fall-through cases that share its body. It builds on the inherited ranges and on the current
 * editor selection.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.inspections.probablyBug.PhpDuplicateSwitchCaseBodyInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpCase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpSwitchExtendWordSelectionHandler extends AbstractWordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e instanceof PhpCase;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e,
                                @NotNull CharSequence editorText,
                                int cursorOffset,
                                @NotNull Editor editor)
  {
    final List<TextRange> textRanges = super.select(e, editorText, cursorOffset, editor);
    // A null result from the inherited selection is passed through unchanged.
    if (textRanges == null) return null;
    final TextRange selectionRangeExpanded = TextRange.create(
      editor.getSelectionModel().getSelectionStart(),
      editor.getSelectionModel().getSelectionEnd()
    );
    if (e instanceof PhpCase) {
      PhpCase currentCase = (PhpCase)e;
      // The walk moves back one case at a time while the selection already covers the current
      // case. It stops at a sibling that is not a case, or at a previous case with its own body,
      // because that case does not belong to the shared group. Example: with `case 1: case 2:
      // foo();` and case 2 selected, bodiless case 1 is absorbed, and the loop ends because the
      // selection does not cover case 1.
      while (selectionRangeExpanded.contains(currentCase.getTextRange())) {
        PhpCase prevCase = ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(currentCase, true), PhpCase.class);
        if (prevCase == null || PhpDuplicateSwitchCaseBodyInspection.getBody(prevCase) != null) {
          break;
        }
        currentCase = prevCase;
      }
      // A range is added only when at least one earlier case was absorbed.
      if (currentCase != e) {
        // The range runs from the earliest absorbed case to the end of the original case and is
        // widened to whole lines, including blank ones.
        textRanges.addAll(expandToWholeLinesWithBlanks(
            editorText, TextRange.create(currentCase.getTextRange().getStartOffset(), e.getTextRange().getEndOffset())
          )
        );
      }
      return textRanges;
    };
    return textRanges;
  }
}
