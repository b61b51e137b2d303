/*
 * Reads PHP_CodeSniffer's XML report and turns each error or warning element into a quality-tool
 * message. The inherited processor uses getMessageStart and getMessageEnd to find each element's
 * bounds in the output lines. It then passes the element to a PhpCsXmlMessageHandler, whose
 * parseTag records the severity, line, sniff source and fixability. Warnings get the highlight
 * level configured in the inspection, and fixable messages get the reformat-file quick fix. When
 * showSniffNames is set, each message text is prefixed with its sniff name.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolMessage;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.QualityToolXmlMessageProcessor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;

public class PhpCSXmlMessageProcessor extends QualityToolXmlMessageProcessor {

  private static final String ERROR_MESSAGE_START = "<error";
  @NonNls private static final String ERROR_MESSAGE_END = "</error>";
  private static final String ERROR_TAG = "error";

  private static final String WARNING_MESSAGE_START = "<warning";
  @NonNls private static final String WARNING_MESSAGE_END = "</warning>";
  private static final String WARNING_TAG = "warning";

  @NonNls private static final String LINE_NUMBER_ATTR = "line";
  @NonNls private static final String SNIFF_NAME_ATTR = "source";
  @NonNls private static final String FIXABLE_NAME_ATTR = "fixable";

  /**
   * One shared action instance, reused as the quick fix for every fixable message.
   */
  public static final PhpCSBeautifierReformatFileAction REFORMAT_FILE_ACTION = new PhpCSBeautifierReformatFileAction();

  private final HighlightDisplayLevel myWarningsHighlightLevel;
  private final boolean myShowSniffNames;

  protected PhpCSXmlMessageProcessor(QualityToolAnnotatorInfo info, boolean showSniffNames) {
    super(info);
    // The cast requires the annotator info to carry a PhpCSValidationInspection. The level is
    // resolved once here, so a setting changed later in the run is not picked up.
    myWarningsHighlightLevel = ((PhpCSValidationInspection)info.getInspection()).getWarningLevel();
    myShowSniffNames = showSniffNames;
  }

  @Override
  protected XMLMessageHandler getXmlMessageHandler() {
    return new PhpCsXmlMessageHandler();
  }

  @Override
  public int getMessageStart(@NotNull String line) {
    // Errors are searched first, so a line containing both an error start and a warning start
    // yields the error's index; -1 means neither was found.
    int messageStart = line.indexOf(ERROR_MESSAGE_START);
    if (messageStart < 0) {
      messageStart = line.indexOf(WARNING_MESSAGE_START);
    }
    return messageStart;
  }

  @Override
  public int getMessageEnd(@NotNull String line) {
    int messageEnd = line.indexOf(ERROR_MESSAGE_END);
    if (messageEnd < 0) {
      messageEnd = line.indexOf(WARNING_MESSAGE_END);
    }
    return messageEnd;
  }

  @Override
  protected IntentionAction @NotNull [] getQuickFix(XMLMessageHandler messageHandler) {
    // Only this handler type records fixability, so any other handler, or a message whose fixable
    // attribute is not "1", gets no fix.
    return messageHandler instanceof PhpCsXmlMessageHandler && ((PhpCsXmlMessageHandler)messageHandler).myFixable
           ? new IntentionAction[]{REFORMAT_FILE_ACTION}
           : IntentionAction.EMPTY_ARRAY;
  }

  @Override
  @NonNls
  @Nullable
  protected String getMessagePrefix() {
    return "phpcs";
  }

  @Override
  @Nullable
  protected HighlightDisplayLevel severityToDisplayLevel(@NotNull QualityToolMessage.Severity severity) {
    // For any severity other than WARNING this returns null, which leaves the level to the caller.
    return QualityToolMessage.Severity.WARNING.equals(severity) ? myWarningsHighlightLevel : null;
  }

  @Override
  protected QualityToolType getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }

  private class PhpCsXmlMessageHandler extends XMLMessageHandler {

    private String mySniffName;
    /**
     * Set again on each parseTag call; a missing fixable attribute compares unequal to "1" and
     * gives false.
     */
    private boolean myFixable = false;

    @Override
    protected void parseTag(@NotNull String tagName, @NotNull Attributes attributes) {
      // A tag that is neither error nor warning keeps the previous severity, yet its line, sniff
      // name and fixable values still overwrite the old ones.
      if (ERROR_TAG.equals(tagName)) {
        mySeverity = QualityToolMessage.Severity.ERROR;
      }
      else if (WARNING_TAG.equals(tagName)) {
        mySeverity = QualityToolMessage.Severity.WARNING;
      }
      myLineNumber = parseLineNumber(attributes.getValue(LINE_NUMBER_ATTR));
      mySniffName = attributes.getValue(SNIFF_NAME_ATTR);
      myFixable = StringUtil.equals(attributes.getValue(FIXABLE_NAME_ATTR), "1");
    }

    @Override
    public String getMessageText() {
      String messageText = super.getMessageText();
      // For example, source "PSR2.Files.EndFileNewline" and text "Expected 1 newline" give
      // "PSR2.Files.EndFileNewline: Expected 1 newline"; without a source attribute, the text is
      // returned unchanged.
      return myShowSniffNames && mySniffName != null ? mySniffName + ": " + messageText : messageText;
    }
  }
}
