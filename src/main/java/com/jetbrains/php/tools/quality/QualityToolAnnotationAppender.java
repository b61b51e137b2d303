/*
 * Turns a quality tool's messages for one file into editor annotations and limits how many appear
 * on the same text range. Each message increments a counter keyed by its text range. Internal
 * errors are always reported through a separate target call. Other messages are reported only if
 * their range fits in the document, and within the per-range limit. The caller supplies the
 * AnnotationTarget that actually creates the annotations.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class QualityToolAnnotationAppender {
  private static final int INITIAL_MESSAGE_COUNTERS_CAPACITY = 100;
  /**
   * For example, on one range the first five messages show their own text and the sixth shows a
   * "too many messages" note. The seventh and later are dropped.
   */
  private static final int MAX_MESSAGES_PER_LINE = 6;
  private final PsiFile myFile;
  private final AnnotationTarget myTarget;
  /**
   * Counts messages for each text range. It lives for the whole appender, so counts add up across
   * every apply call.
   */
  private final HashMap<TextRange, Integer> myMessageCounts;
  private static final Logger LOG = Logger.getInstance(QualityToolAnnotationAppender.class);

  public QualityToolAnnotationAppender(PsiFile file, final @NotNull AnnotationTarget target) {
    myMessageCounts = new HashMap<>(INITIAL_MESSAGE_COUNTERS_CAPACITY);
    myFile = file;
    myTarget = target;
  }

  public void apply(QualityToolMessageProcessor annotationResult) {
    // A null result is ignored, and nothing is annotated.
    if (annotationResult == null) {
      return;
    }
    annotationResult.getMessages().forEach(this::addAnnotation);
  }

  public void addAnnotation(final QualityToolMessage message) {
    final Document doc = PsiDocumentManager.getInstance(myFile.getProject()).getDocument(myFile);
    // Without a document there is nothing to check ranges against, so the message is skipped and
    // not counted.
    if (doc == null) return;

    TextRange textRange = message.getTextRange();

    Integer messageCount = myMessageCounts.getOrDefault(textRange, 0);
    // The count goes up before the message type is checked, so internal errors also use up the
    // limit for their range, even though they are never capped themselves.
    myMessageCounts.put(textRange, ++messageCount);

    if (message.isInternalError()) {
      myTarget.creteInternalErrorAnnotation(myFile, message.getTextRange(), message.getMessageText(), message.getQuickFix());
    }
    else if (textRange.getEndOffset() <= doc.getTextLength()) {
      if (messageCount > MAX_MESSAGES_PER_LINE) {
        return;
      }

      final String messageText = messageCount < MAX_MESSAGES_PER_LINE
                                 ? message.getMessageText()
                                 : PhpBundle.message("inspection.message.too.many.messages.per.line");

      myTarget.createAnnotation(message.getDisplayLevel(), textRange, messageText, message.getQuickFix());
    }
    else {
      LOG.warn("Text range " + textRange + " exceeds document length" + doc.getTextLength() + ", file: " + myFile.getVirtualFile().getPath());
    }
  }

  /**
   * Implemented by the caller to create the actual annotations. The appender only decides what to
   * report and with which text.
   */
  interface AnnotationTarget {
    void createAnnotation(HighlightDisplayLevel displayLevel,
                          TextRange textRange, @InspectionMessage String messageText, IntentionAction... quickFixes);

    void creteInternalErrorAnnotation(@NotNull PsiFile file,
                                      @NotNull TextRange textRange,
                                      @InspectionMessage @NotNull String messageText,
                                      IntentionAction... quickFixes);
  }
}
