// Stand-in for the IDE platform's FormattingModelProvider: makes a formatting model that writes to a file's document.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class FormattingModelProvider {
  private FormattingModelProvider() {
  }

  public static @NotNull FormattingModel createFormattingModelForPsiFile(@NotNull PsiFile file, @NotNull Block rootBlock,
                                                                         @NotNull CodeStyleSettings settings) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) throw new IllegalStateException("no document for " + file.getName());
    return new FormattingModel() {
      @Override public @NotNull Block getRootBlock() { return rootBlock; }
      @Override public @NotNull CharSequence getText() { return document.getImmutableCharSequence(); }

      @Override
      public @NotNull TextRange replaceWhiteSpace(@NotNull TextRange textRange, @NotNull String whiteSpace) {
        document.replaceString(textRange.getStartOffset(), textRange.getEndOffset(), whiteSpace);
        return new TextRange(textRange.getStartOffset(), textRange.getStartOffset() + whiteSpace.length());
      }

      @Override
      public void commitChanges() { PsiDocumentManager.getInstance(file.getProject()).commitDocument(document); }
    };
  }
}
