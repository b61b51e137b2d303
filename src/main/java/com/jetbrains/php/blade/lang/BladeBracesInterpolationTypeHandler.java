/*
 * Auto-closes Blade interpolation braces while typing, and steps over closing parentheses. After a
 * character is inserted, charTyped reads the characters just before the caret and inserts the
 * missing closing part of "{{ }}", "@{{ }}" or "{!! !!}". It uses getMatchingSubstring so that
 * text already after the caret is not duplicated, and it also pads spaces inside "{{ }}" when
 * typing in injected PHP. Before a ')' is inserted, beforeCharTyped moves the caret over an
 * existing closing parenthesis, either at the end of injected PHP or on a Blade directive's
 * closing token, and stops default handling.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandler;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.BladeFileViewProvider;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;

public class BladeBracesInterpolationTypeHandler extends TypedHandlerDelegate {
  @Override
  @NotNull
  public Result charTyped(char c,
                          @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if ((c == '{' || c == ' ' || c == '!') && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      if (file.getViewProvider() instanceof BladeFileViewProvider) {
        // charTyped runs after insertion, so the typed character sits at offset - 1 and offset - 2
        // is the character before it.
        int offset = editor.getCaretModel().getOffset();
        String chars = editor.getDocument().getText();
        // Every check below reads offset - 2, which needs at least one character in front of the
        // typed one.
        if (offset > 1) {
          // Typing '{' after '@' turns "@{" into "@{{ | }}", because the caret shift of 2 counts
          // from the start of the inserted text.
          if (c == '{' && chars.charAt(offset - 2) == '@') {
            insertMatchingPart(editor, offset, chars, "{  }}", 2);
            return Result.CONTINUE;
          }
          // This must be tested before the plain "{{" case, which would otherwise also match "@{{"
          // and give "@{{}}"; inserting "  }}" with shift 1 yields "@{{ | }}".
          if (c == '{' && offset > 2 && chars.charAt(offset - 2) == '{' && chars.charAt(offset - 3) == '@') {
            insertMatchingPart(editor, offset, chars, "  }}", 1);
            return Result.CONTINUE;
          }
          // The offset == 2 test keeps offset - 3 from reading before the document start; a third
          // '{' in front blocks completion, so "{{{" gets nothing.
          if (chars.charAt(offset - 2) == '{' && c == '{' && (offset == 2 || chars.charAt(offset - 3) != '{')) {
            insertMatchingPart(editor, offset, chars, "}}", 0);
            return Result.CONTINUE;
          }
          // '!' after '{' expands "{!" to "{!! | !!}".
          if (c == '!' && chars.charAt(offset - 2) == '{') {
            insertMatchingPart(editor, offset, chars, "!  !!}", 2);
            return Result.CONTINUE;
          }
          // When "{!!" is already typed, only "  !!}" is added, giving the same "{!! | !!}".
          if (c == '!' && offset > 2 && chars.charAt(offset - 2) == '!' && chars.charAt(offset - 3) == '{') {
            insertMatchingPart(editor, offset, chars, "  !!}", 1);
            return Result.CONTINUE;
          }
          // A space typed right after "{{" adds a second space behind the caret, so "{{|}}"
          // becomes "{{ | }}"; nothing is added when a space already follows the caret.
          if (c == ' ' && offset > 2 && chars.charAt(offset - 2) == '{' &&
              chars.charAt(offset - 3) == '{' && (offset == chars.length() || chars.charAt(offset) != ' ')) {
            EditorModificationUtil.insertStringAtCaret(editor, " ", true, 0);
            return Result.CONTINUE;
          }
        }
      }
      // A space typed inside PHP injected into "{{ }}" pads the closing side in the host editor
      if (c == ' ' && InjectedLanguageManager.getInstance(project).isInjectedFragment(file) && file.getLanguage() == PhpLanguage.INSTANCE) {
        PsiFile topFile = InjectedLanguageManager.getInstance(file.getProject()).getTopLevelFile(file);
        if (!(topFile instanceof BladeFileImpl)) {
          return Result.CONTINUE;
        }

        Editor top = InjectedLanguageUtil.getTopLevelEditor(editor);
        // An editor equal to its top-level editor means there is no separate host editor in which
        // to add the padding.
        if (top.equals(editor)) {
          return Result.CONTINUE;
        }

        int topOffset = top.getCaretModel().getOffset();
        String topChars = top.getDocument().getText();
        // In the host text, "{{" must precede the typed space and '}' must sit one past the caret,
        // so "{{ |}}" becomes "{{ | }}".
        if (topOffset > 2 && topChars.charAt(topOffset - 2) == '{' &&
            topChars.charAt(topOffset - 3) == '{' && topOffset + 1 < topChars.length() &&
            topChars.charAt(topOffset + 1) == '}') {
          EditorModificationUtil.insertStringAtCaret(top, " ", true, 0);
          return Result.CONTINUE;
        }
      }
    }

    return Result.CONTINUE;
  }

  /**
   * Inserts only the missing tail of match and leaves the caret shift characters past the
   * insertion start; nothing is inserted when the whole match already follows the caret.
   */
  private static void insertMatchingPart(@NotNull Editor editor, int offset, String chars, String match, int shift) {
    String toInsert = getMatchingSubstring(match, chars, offset);
    if (!toInsert.isEmpty()) {
      EditorModificationUtil.insertStringAtCaret(editor, toInsert, true, shift);
    }
  }

  /**
   * Returns the part of {@code toMatch} that is not already present right after the caret.
   */
  @NotNull
  private static String getMatchingSubstring(@NotNull String toMatch,
                                             String chars,
                                             int offset) {
    // len is capped by the text remaining after the caret, so at the document end it is 0 and the
    // whole of toMatch is returned.
    int len = Math.min(toMatch.length(), chars.length() - offset);
    // Shrinks len until the next len characters form a suffix of toMatch: with "}}" and "} x"
    // after the caret, len 2 fails, len 1 matches "}", and "}" is returned.
    while (len > 0 && !toMatch.endsWith(chars.substring(offset, offset + len))) {
      --len;
    }
    return toMatch.substring(0, toMatch.length() - len);
  }

  @Override
  @NotNull
  public Result beforeCharTyped(char c,
                                @NotNull
                                Project project,
                                @NotNull
                                Editor editor,
                                @NotNull
                                PsiFile file,
                                @NotNull
                                FileType fileType) {
    // Only ')' is handled here, and every other character gets the default behaviour.
    if (c != ')') {
      return super.beforeCharTyped(c, project, editor, file, fileType);
    }

    CaretModel caretModel = editor.getCaretModel();
    int offset = caretModel.getOffset();
    if (fileType == PhpFileType.INSTANCE) {
      InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(project);
      PsiLanguageInjectionHost host = injectedLanguageManager.getInjectionHost(file);
      if (!(host instanceof BladePsiLanguageInjectionHost)) {
        return super.beforeCharTyped(c, project, editor, file, fileType);
      }

      BladePsiLanguageInjectionHost bladeHost = (BladePsiLanguageInjectionHost)host;
      // The caret offset and the offset after it are both mapped into the host; a mappable caret
      // whose next offset does not map means the caret sits at the end of the injected PHP text.
      TextRange hostRange = bladeHost.convertInjectedRangeToInnerVisible(TextRange.create(offset, offset));

      TextRange nextHostRange = bladeHost.convertInjectedRangeToInnerVisible(TextRange.create(offset + 1, offset + 1));
      boolean leftBoundaryOfInjection = hostRange != null && nextHostRange == null;
      // The host caret is moved only after handleRParen reports that it handled the parenthesis in
      // the injected editor.
      if (leftBoundaryOfInjection && TypedHandler.handleRParen(editor, fileType, c)) {
        Editor topLevelEditor = InjectedLanguageUtil.getTopLevelEditor(editor);
        if (topLevelEditor != editor) {
          CaretModel topLevelEditorCaretModel = topLevelEditor.getCaretModel();
          int topLevelOffset = topLevelEditorCaretModel.getOffset();
          // At the end of the host document there is nothing to step over, so ')' is inserted with
          // the caret after it; otherwise the caret just skips the next character.
          if (topLevelOffset == topLevelEditor.getDocument().getTextLength()) {
            EditorModificationUtil.insertStringAtCaret(topLevelEditor, ")", true, 1);
          }
          else {
            topLevelEditorCaretModel.moveToOffset(topLevelOffset + 1);
          }

          // STOP keeps the platform from inserting another ')'.
          return Result.STOP;
        }
      }
    }

    if (fileType == BladeFileType.INSTANCE) {
      PsiFile bladeFile = file.getViewProvider().getPsi(BladeLanguage.INSTANCE);
      if (bladeFile != null) {
        PsiElement bladeElement = bladeFile.findElementAt(offset);
        // On a directive's closing parenthesis token, the caret steps over it instead of typing a
        // duplicate.
        if (bladeElement != null && bladeElement.getNode().getElementType() == BladeTokenTypes.DIRECTIVE_RBRACE) {
          caretModel.moveToOffset(offset + 1);
          return Result.STOP;
        }
      }
    }

    return super.beforeCharTyped(c, project, editor, file, fileType);
  }
}
