// Stand-in for the IDE platform's CodeStyleManager: reformats files through the formatting model builder registered for their language.
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeStyleManager {
  private final Project myProject;

  protected CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    // This makes a new manager on every call, while the platform returns the project's one
    // service.
    return new CodeStyleManager(project);
  }

  public @NotNull Project getProject() { return myProject; }

  /** Lays out a freshly added node and the white space on both sides of it by its file's formatter (none: it stays as added). */
  public void reformatNewlyAddedElement(@NotNull ASTNode parent, @NotNull ASTNode addedElement) {
    PsiElement added = addedElement.getPsi();
    PsiFile file = added == null ? null : added.getContainingFile();
    if (file == null) return;
    com.intellij.openapi.util.TextRange range = addedElement.getTextRange();
    reformatText(file, Math.max(range.getStartOffset() - 1, 0), Math.min(range.getEndOffset() + 1, file.getTextLength()));
  }

  /** Reformats the element's range of its file; a language without a formatter keeps its layout. */
  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file != null) reformatText(file, element.getTextRange().getStartOffset(), element.getTextRange().getEndOffset());
    return element;
  }

  /** Runs the registered pre-format processors on the range, lays it out with the file's formatter, then runs the post-format processors. */
  public void reformatText(@NotNull PsiFile file, int startOffset, int endOffset) {
    // the formatter lays out the tree, so what the document holds is committed to it first
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(file);
    if (document != null) com.intellij.psi.PsiDocumentManager.getInstance(myProject).commitDocument(document);
    com.intellij.formatting.FormattingModelBuilder builder = com.intellij.lang.LanguageFormatting.INSTANCE.forContext(file);
    if (builder == null) return;
    CodeStyleSettings settings = com.intellij.application.options.CodeStyle.getSettings(file);
    com.intellij.openapi.util.TextRange range = new com.intellij.openapi.util.TextRange(startOffset, endOffset);
    for (var processor : com.intellij.psi.impl.source.codeStyle.PreFormatProcessor.EP_NAME.getExtensionList()) {
      range = processor.process(file.getNode(), range);
    }
    int length = file.getTextLength();
    com.intellij.formatting.FormattingModel model = builder.createModel(
      com.intellij.formatting.FormattingContext.create(file, range, settings, com.intellij.formatting.FormattingMode.REFORMAT));
    com.intellij.formatting.FormatterImpl.format(model, settings.getIndentOptionsByFile(file), range, settings.getRightMargin(file.getLanguage()));
    range = range.grown(file.getTextLength() - length);
    for (var processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.EP_NAME.getExtensionList()) {
      range = processor.processText(file, range, settings);
    }
  }

  public void reformatRange(@NotNull PsiElement element, int startOffset, int endOffset) {
    PsiFile file = element.getContainingFile();
    if (file != null) reformatText(file, startOffset, endOffset);
  }

  /** Re-indents the line holding the offset; gives the offset where the line's text now starts. */
  public int adjustLineIndent(@NotNull PsiFile file, int offset) {
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(file);
    if (document == null) return offset;
    int line = document.getLineNumber(offset);
    int lineStart = document.getLineStartOffset(line);
    com.intellij.formatting.FormattingModelBuilder builder = com.intellij.lang.LanguageFormatting.INSTANCE.forContext(file);
    String lineText = document.getText(new com.intellij.openapi.util.TextRange(lineStart, document.getLineEndOffset(line)));
    if (builder != null && lineText.isBlank()) {
      // a blank line has no block of its own: it gets the indent of a new child of the block around it
      CodeStyleSettings settings = com.intellij.application.options.CodeStyle.getSettings(file);
      com.intellij.formatting.FormattingModel model = builder.createModel(com.intellij.formatting.FormattingContext.create(
        file, new com.intellij.openapi.util.TextRange(lineStart, lineStart), settings, com.intellij.formatting.FormattingMode.ADJUST_INDENT));
      var options = settings.getIndentOptionsByFile(file);
      int columns = com.intellij.formatting.FormatterImpl.getNewLineIndent(model, options, lineStart + lineText.length());
      document.replaceString(lineStart, lineStart + lineText.length(), new com.intellij.formatting.IndentInfo(0, columns, 0).generateNewWhiteSpace(options));
      com.intellij.psi.PsiDocumentManager.getInstance(myProject).commitDocument(document);
      return document.getLineEndOffset(line);
    }
    // This reformats the whole line, while the platform changes only the line's indent.
    reformatText(file, lineStart, document.getLineEndOffset(line));
    CharSequence text = document.getCharsSequence();
    int start = document.getLineStartOffset(line);
    while (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\t')) start++;
    return start;
  }

  /** Re-indents the lines of the range. */
  public void adjustLineIndent(@NotNull PsiFile file, @NotNull com.intellij.openapi.util.TextRange rangeToAdjust) {
    reformatText(file, rangeToAdjust.getStartOffset(), rangeToAdjust.getEndOffset());
  }

  /** Reformats each range, the last one first so the earlier offsets stay right. */
  public void reformatText(@NotNull PsiFile file, @NotNull java.util.Collection<? extends com.intellij.openapi.util.TextRange> ranges) {
    java.util.List<com.intellij.openapi.util.TextRange> sorted = new java.util.ArrayList<>(ranges);
    sorted.sort((a, b) -> Integer.compare(b.getStartOffset(), a.getStartOffset()));
    for (com.intellij.openapi.util.TextRange range : sorted) reformatText(file, range.getStartOffset(), range.getEndOffset());
  }

  public int adjustLineIndent(@NotNull com.intellij.openapi.editor.Document document, int offset) {
    PsiFile file = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getPsiFile(document);
    return file == null ? offset : adjustLineIndent(file, offset);
  }

  /** The white space that starts the line holding the offset. */
  public @Nullable String getLineIndent(@NotNull PsiFile file, int offset) {
    // This reads the indent already in the text, while the platform works out the indent with the
    // formatter.
    String text = file.getText();
    if (text == null) return null;
    int start = text.lastIndexOf('\n', Math.max(0, Math.min(offset, text.length()) - 1)) + 1;
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(start, end);
  }
}
