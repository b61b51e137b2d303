package com.jetbrains.php.tools.quality;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a tool's XML report line by line: the text from a line holding a message start (as the
 * subclass finds it) to the line holding its end is parsed as one XML fragment by the subclass's
 * handler, and each valid fragment becomes one message.
 */
public abstract class QualityToolXmlMessageProcessor extends QualityToolMessageProcessor {
  private static final Logger LOG = Logger.getInstance(QualityToolXmlMessageProcessor.class);

  /**
   * One parser per processor, reused for every message fragment.
   */
  protected final SAXParser mySAXParser;

  /**
   * Output that has not made a whole line yet; tool output may arrive in pieces.
   */
  private final StringBuilder myPendingLine = new StringBuilder();
  /**
   * The message gathered so far, from its start tag on; empty while outside a message.
   */
  private final StringBuilder myMessage = new StringBuilder();
  private boolean myInMessage = false;

  protected QualityToolXmlMessageProcessor(final QualityToolAnnotatorInfo info) {
    super(info);
    mySAXParser = createParser();
  }

  protected QualityToolXmlMessageProcessor(final int maxMessages) {
    super(maxMessages);
    mySAXParser = createParser();
  }

  private static SAXParser createParser() {
    try {
      return SAXParserFactory.newInstance().newSAXParser();
    }
    catch (ParserConfigurationException | SAXException e) {
      // A parser that cannot be made fails the constructor with an unchecked exception, so no
      // processor exists without one.
      throw new IllegalStateException(e);
    }
  }

  protected abstract XMLMessageHandler getXmlMessageHandler();

  /**
   * Index of a message's start in the line, or a negative value when the line starts none.
   */
  public abstract int getMessageStart(@NotNull String line);

  /**
   * A value of zero or more when the line holds the end of the current message.
   */
  public abstract int getMessageEnd(@NotNull String line);

  protected IntentionAction @NotNull [] getQuickFix(XMLMessageHandler messageHandler) {
    return IntentionAction.EMPTY_ARRAY;
  }

  @Override
  public void parseLine(String line) {
    if (line == null) return;
    myPendingLine.append(line);
    int newLine;
    // Only whole lines are handed on, each with its line break. Text after the last break waits
    // for more output or for done().
    while ((newLine = myPendingLine.indexOf("\n")) >= 0) {
      final String wholeLine = myPendingLine.substring(0, newLine + 1);
      myPendingLine.delete(0, newLine + 1);
      processLine(wholeLine);
    }
  }

  private void processLine(@NotNull String line) {
    String rest = line;
    if (!myInMessage) {
      // Text before the message start on its line is dropped.
      final int start = getMessageStart(line);
      if (start < 0) return;
      rest = line.substring(start);
      myInMessage = true;
    }
    myMessage.append(rest);
    // The end is looked for only from the start on. The whole rest of the line goes into the
    // fragment, including any text after the end.
    if (getMessageEnd(rest) >= 0) {
      final String message = myMessage.toString();
      // State is cleared before parsing, so a fragment that fails to parse does not leave the
      // processor inside a message.
      myMessage.setLength(0);
      myInMessage = false;
      try {
        processMessage(new InputSource(new StringReader(message)));
      }
      catch (SAXException | IOException e) {
        // A fragment that cannot be parsed is logged and skipped; the lines after it are still
        // read.
        LOG.warn("Can not parse quality tool message: " + message.trim() + ": " + e.getMessage());
      }
    }
  }

  protected void processMessage(final InputSource source) throws SAXException, IOException {
    final XMLMessageHandler messageHandler = getXmlMessageHandler();
    mySAXParser.parse(source, messageHandler);
    // A parsed message without a severity is dropped without a log entry.
    if (messageHandler.isStatusValid()) {
      addMessage(new QualityToolMessage(this, messageHandler.getLineNumber(), messageHandler.getSeverity(),
                                        messageHandler.getMessageText(), getQuickFix(messageHandler)));
    }
  }

  /**
   * Output ending without a line break is processed as a last line; a message whose end never came
   * is reported as the tool's error output.
   */
  @Override
  public void done() throws QualityToolExecutionException {
    // The last piece of output may finish a message that is still open, so it is processed before
    // the open-message check.
    if (myPendingLine.length() > 0) {
      final String last = myPendingLine.toString();
      myPendingLine.setLength(0);
      processLine(last);
    }
    // State is cleared before throwing, so the processor starts outside a message the next time it
    // is used.
    if (myInMessage) {
      final String unfinished = myMessage.toString().trim();
      myMessage.setLength(0);
      myInMessage = false;
      throw new QualityToolExecutionException(unfinished);
    }
  }

  /**
   * Gathers one message from the parsed fragment: subclasses read the tag's attributes in
   * parseTag, the tag's text is the message.
   */
  protected abstract static class XMLMessageHandler extends DefaultHandler {
    protected final StringBuilder myMessageBuf = new StringBuilder();
    /**
     * -1 means the report gave no usable line number.
     */
    protected int myLineNumber = -1;
    protected QualityToolMessage.Severity mySeverity;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      parseTag(qName, attributes);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
      // Text of all elements is gathered, and SAX may deliver it in several pieces, so it is
      // appended rather than assigned.
      myMessageBuf.append(ch, start, length);
    }

    protected abstract void parseTag(@NotNull String tagName, @NotNull Attributes attributes);

    /**
     * A missing or malformed number gives -1, which leaves the message without a line range.
     */
    protected static int parseLineNumber(@Nullable String value) {
      if (value == null) return -1;
      try {
        return Integer.parseInt(value.trim());
      }
      catch (NumberFormatException e) {
        return -1;
      }
    }

    @InspectionMessage
    public String getMessageText() {
      // Surrounding whitespace and line breaks of the XML text are dropped.
      return myMessageBuf.toString().trim();
    }

    public QualityToolMessage.Severity getSeverity() {
      return mySeverity;
    }

    public int getLineNumber() {
      return myLineNumber;
    }

    /**
     * A message counts once its tag set a severity.
     */
    public boolean isStatusValid() {
      return mySeverity != null;
    }
  }

  /**
   * One problem of a batch run: the reported file with its one-based line, column, severity and
   * text.
   */
  public static class ProblemDescription {
    private final String myFile;
    private final int myLineNumber;
    private final int myColumn;
    private final QualityToolMessage.Severity mySeverity;
    private final @InspectionMessage String myMessage;

    public ProblemDescription(@NotNull String file,
                              int lineNumber,
                              int column,
                              @Nullable QualityToolMessage.Severity severity,
                              @InspectionMessage @NotNull String message) {
      myFile = file;
      myLineNumber = lineNumber;
      myColumn = column;
      mySeverity = severity;
      myMessage = message;
    }

    public @NotNull String getFile() {
      return myFile;
    }

    public int getLineNumber() {
      return myLineNumber;
    }

    public int getColumn() {
      return myColumn;
    }

    public QualityToolMessage.Severity getSeverity() {
      return mySeverity;
    }

    public @InspectionMessage @NotNull String getMessage() {
      return myMessage;
    }
  }
}
