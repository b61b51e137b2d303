/*
 * Turns phpmd XML report output into quality-tool messages. The base processor scans the output
 * line by line and uses getMessageStart and getMessageEnd to cut out each violation element. It
 * then feeds that element to the handler from getXmlMessageHandler, which takes the line number
 * and severity from the violation tag.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolMessage;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.QualityToolXmlMessageProcessor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;

public class MessDetectorMessageProcessor extends QualityToolXmlMessageProcessor {
  @NonNls private static final String MESSAGE_START = "<violation";
  @NonNls private static final String MESSAGE_END = "</violation>";
  @NonNls private static final String MESSAGE_TAG_NAME = "violation";
  @NonNls private static final String MESSAGE_LINE_ATTR = "beginline";

  protected MessDetectorMessageProcessor(QualityToolAnnotatorInfo annotatorInfo) {
    super(annotatorInfo);
  }

  @NonNls
  @Nullable
  @Override
  protected String getMessagePrefix() {
    return "phpmd";
  }

  @Override
  protected QualityToolType getQualityToolType() {
    return MessDetectorQualityToolType.INSTANCE;
  }

  @Override
  protected XMLMessageHandler getXmlMessageHandler() {
    return new XMLMessageHandler() {
      @Override
      protected void parseTag(@NotNull String qName, @NotNull Attributes attrs) {
        if (MESSAGE_TAG_NAME.equals(qName)) {
          // The source line of a violation comes from its beginline attribute.
          myLineNumber = parseLineNumber(attrs.getValue(MESSAGE_LINE_ATTR));
          // Every violation is reported with ERROR severity, whatever other attributes it carries.
          mySeverity = QualityToolMessage.Severity.ERROR;
        }
      }
    };
  }

  @Override
  public int getMessageStart(@NotNull String line) {
    // Returns -1 when the line has no opening violation tag, following String.indexOf.
    return line.indexOf(MESSAGE_START);
  }

  @Override
  public int getMessageEnd(@NotNull String line) {
    int finishIndex = line.indexOf(MESSAGE_END);
    // Returns the index just past the closing tag: if "</violation>" starts at index 20, its 12
    // characters give 32. Returns -1 when the tag is absent.
    return finishIndex > -1 ? finishIndex + MESSAGE_END.length() : -1;
  }
}
