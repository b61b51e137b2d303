/*
 * Holds one issue reported by a quality tool: its severity, message text, optional quick fixes and
 * the text range it covers in a file. The file comes either directly or from the message processor
 * that created the message. A line number given to a constructor is turned into a range at once,
 * inside read actions. A message built from a range derives its line number only when asked. The
 * processor later sets the display level and may rewrite the text through substitute.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class QualityToolMessage {
  public enum Severity {
    INTERNAL_ERROR,
    ERROR,
    WARNING,
  }

  /**
   * The value -1 means the message was built from a text range, so getLineNum computes the line
   * from that range instead.
   */
  private int lineNum = -1;
  /**
   * column is an offset added to the line start, and a positive length replaces the line end. Both
   * are read only when a range is computed from a line number.
   */
  public int column;
  public int length;
  private @InspectionMessage String messageText;
  private QualityToolMessageProcessor messageProcessor;

  private PsiFile myFile;
  private final TextRange myTextRange;

  @NotNull
  private final Severity severity;

  @NotNull
  private HighlightDisplayLevel displayLevel = HighlightDisplayLevel.ERROR;

  @NotNull
  public HighlightDisplayLevel getDisplayLevel() {
    return displayLevel;
  }

  void setDisplayLevel(@NotNull HighlightDisplayLevel displayLevel) {
    this.displayLevel = displayLevel;
  }

  public QualityToolMessage(final QualityToolMessageProcessor messageProcessor,
                            int lineNumber,
                            final Severity severity,
                            @InspectionMessage String message,
                            final IntentionAction ... quickFix) {
    this.lineNum = lineNumber;
    // Line numbers arrive one-based while documents count from zero, hence the minus one. column
    // and length are still zero at this point, so the range spans the whole line.
    myTextRange = lineNumberToRange(lineNumber - 1, messageProcessor);
    // A null severity falls back to WARNING, and every constructor applies the same rule.
    this.severity = severity != null ? severity : Severity.WARNING;
    this.messageText = message;
    this.messageProcessor = messageProcessor;
    this.quickFix = quickFix;
  }

  public QualityToolMessage(PsiFile file,
                            int lineNumber,
                            final Severity severity,
                            @InspectionMessage String message,
                            final IntentionAction ... quickFix) {
    this.myFile = file;
    this.lineNum = lineNumber;
    myTextRange = lineNumberToRange(lineNumber - 1, file);
    this.severity = severity != null ? severity : Severity.WARNING;
    this.messageText = message;
    this.quickFix = quickFix;
  }

  public QualityToolMessage(QualityToolMessageProcessor messageProcessor,
                            TextRange textRange,
                            final Severity severity,
                            @InspectionMessage String message,
                            final IntentionAction ... quickFix) {
    this.myTextRange = textRange;
    this.severity = severity != null ? severity : Severity.WARNING;
    this.messageText = message;
    this.messageProcessor = messageProcessor;
    this.quickFix = quickFix;
  }

  public QualityToolMessage(PsiFile file,
          TextRange textRange,
          final Severity severity,
          @InspectionMessage String message,
          final IntentionAction ... quickFix) {
    this.myFile = file;
    this.myTextRange = textRange;
    this.severity = severity != null ? severity : Severity.WARNING;
    this.messageText = message;
    this.quickFix = quickFix;
  }

  private TextRange lineNumberToRange(int lineNumber, QualityToolMessageProcessor processor) {
    return lineNumberToRange(lineNumber, processor.getFile());
  }

  /**
   * Returns EMPTY_RANGE when there is no file, the project is disposed, the file is invalid, no
   * document exists, or the line lies outside the document. Example: line index 2 whose start
   * offset is 40, with column 4 and length 0, gives a range from 44 to that line's end offset.
   */
  private TextRange lineNumberToRange(int lineNumber, PsiFile file) {
    if (file == null) {
      return TextRange.EMPTY_RANGE;
    }

    final Project project = file.getProject();
    if (project.isDisposed() || ReadAction.<Boolean, RuntimeException>compute(() -> !file.isValid())) {
      return TextRange.EMPTY_RANGE;
    }

    Document doc = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getDocument(file));
    if (doc == null || lineNumber < 0 || lineNumber >= doc.getLineCount()) {
      return TextRange.EMPTY_RANGE;
    }
    int start = doc.getLineStartOffset(lineNumber) + column;
    int end = length > 0 ? start + length : doc.getLineEndOffset(lineNumber);
    return TextRange.create(start, end);
  }

  private int rangeToLineNumber(final TextRange range) {
    final PsiFile file = messageProcessor != null ? messageProcessor.getFile() : myFile;
    final Project project = file.getProject();
    final Document doc = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getDocument(file));
    final int offset = range.getStartOffset();
    return doc != null && offset < doc.getTextLength() ? doc.getLineNumber(offset) : 0;
  }

  public int getLineNum() {
    return lineNum != -1 ? lineNum : rangeToLineNumber(myTextRange);
  }

  public TextRange getTextRange() {
    return myTextRange;
  }

  @InspectionMessage
  public String getMessageText() {
    String prefix = messageProcessor != null ? messageProcessor.getMessagePrefix() : "";
    // With a processor prefix P and text T the result is "P: T". A null prefix, which is the
    // processor default, returns T alone.
    return prefix == null ? messageText : prefix + ": " + messageText;
  }

  private IntentionAction[] quickFix;

  public boolean isInternalError() {
    return Severity.INTERNAL_ERROR.equals(severity);
  }

  public void substitute(@NlsSafe String from, @NlsSafe String to) {
    String messageString = messageText;
    // Replaces every occurrence of from in the raw text, which does not include the processor
    // prefix.
    if (messageString.contains(from)) {
      messageText = messageString.replace(from, to);
    }
  }

  @NotNull
  public Severity getSeverity() {
    return severity;
  }

  public IntentionAction @NotNull [] getQuickFix() {
    // Never returns null: a null array is replaced by the shared empty array.
    return ObjectUtils.notNull(quickFix, IntentionAction.EMPTY_ARRAY);
  }

  public void setQuickFix(IntentionAction @NotNull[] quickFix) {
    this.quickFix = quickFix;
  }
}
