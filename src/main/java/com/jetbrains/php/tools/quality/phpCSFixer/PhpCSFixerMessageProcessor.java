/*
 * Turns PHP CS Fixer XML report output into editor warnings. Output between the report start and
 * end markers is SAX-parsed in processMessage by a handler that collects applied fixer names as
 * message text and all character data as a unified diff. The diff hunks are mapped to document
 * ranges of removed lines. Each range becomes a warning carrying the joined fixer names and the
 * reformat-file action, and ranges this processor has already reported are skipped.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolMessage;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.QualityToolXmlMessageProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PhpCSFixerMessageProcessor extends QualityToolXmlMessageProcessor {
  @NonNls
  private static final String WARNING_MESSAGE_START = "<report";
  @NonNls
  private static final String WARNING_MESSAGE_END = "</report>";
  @NonNls
  private static final String APPLIED_FIXER = "applied_fixer";
  public static final PhpCSFixerReformatFileAction REFORMAT_FILE_ACTION = new PhpCSFixerReformatFileAction();
  private static final Logger LOG = Logger.getInstance(QualityToolXmlMessageProcessor.class);
  /**
   * Ranges already reported by this processor instance, kept across processMessage calls so a
   * range repeated in a later report gives only one warning.
   */
  private final Set<TextRange> lineMessages = new HashSet<>();

  protected PhpCSFixerMessageProcessor(QualityToolAnnotatorInfo info) {
    super(info);
  }

  /**
   * A fresh handler per report keeps diff text and fixer names from mixing between reports;
   * nothing is added unless both were collected.
   */
  @Override
  protected void processMessage(final InputSource source) throws SAXException, IOException {
    final MultiLineXMLMessageHandler messageHandler = new MultiLineXMLMessageHandler();
    mySAXParser.parse(source, messageHandler);
    if (messageHandler.isStatusValid()) {
      for (TextRange textRange : messageHandler.getTextRanges()) {
        final QualityToolMessage qualityToolMessage = new QualityToolMessage(this, textRange, messageHandler.getSeverity(),
          messageHandler.getMessageText(), new IntentionAction[]{REFORMAT_FILE_ACTION});

        // Set.add returns false for a range already present, which filters duplicates.
        if (lineMessages.add(textRange)) {
          addMessage(qualityToolMessage);
        }
      }
    }
  }

  @Override
  protected XMLMessageHandler getXmlMessageHandler() {
    return new MultiLineXMLMessageHandler();
  }

  @Override
  public int getMessageStart(final @NotNull String line) {
    // Index of the report opening tag, or -1 when the line lacks it; getMessageEnd does the same
    // for the closing tag.
    return line.indexOf(WARNING_MESSAGE_START);
  }

  @Override
  public int getMessageEnd(final @NotNull String line) {
    return line.indexOf(WARNING_MESSAGE_END);
  }

  @Override
  protected @Nullable String getMessagePrefix() {
    return "PHP CS Fixer";
  }

  @Override
  protected QualityToolType getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }

  @Override
  public boolean processStdErrMessages(StringBuffer error) {
    // Returns false when stderr contains the "Loaded config" notice, and true otherwise.
    return !error.toString().contains("Loaded config");
  }

  private class MultiLineXMLMessageHandler extends XMLMessageHandler {
    /**
     * Every character chunk the parser reports, from any element and whitespace included, is
     * appended here; getTextRanges reads it as diff text.
     */
    final StringBuilder myDiffBuf = new StringBuilder();

    public MultiLineXMLMessageHandler() {
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
      myDiffBuf.append(ch, start, length);
    }

    /**
     * Takes zero-based first and last line numbers and returns the range from the start of the
     * first line to the end of the last, capped at the text length; with no document the empty
     * range is returned, and any exception from these calls is caught and logged in getTextRanges.
     */
    private TextRange createTextRange(int startLineNum, int endLineNum) {
      final Document doc = PsiDocumentManager.getInstance(getFile().getProject()).getDocument(getFile());
      if (doc == null) {
        return TextRange.EMPTY_RANGE;
      }
      int offset = doc.getLineEndOffset(endLineNum);
      return TextRange.create(doc.getLineStartOffset(startLineNum),
        offset < doc.getTextLength() ? offset : doc.getTextLength());
    }

    @Override
    protected void parseTag(@NotNull String tagName, @NotNull Attributes attributes) {
      // Each applied_fixer tag adds its name attribute to a comma-separated list, so two tags
      // named A and B give "A, B"; every tag sets the severity to warning.
      if (tagName.equals(APPLIED_FIXER)) {
        if (myMessageBuf.length() != 0) myMessageBuf.append(", ");
        myMessageBuf.append(attributes.getValue("name"));
      }
      mySeverity = QualityToolMessage.Severity.WARNING;
    }

    /**
     * Walks the diff with a zero-based counter for the original file. Example: the header "@@
     * -10,7 +10,8 @@" sets the counter to 9. A context line raises it to 10. A removed line then
     * opens a range at 10 and moves the counter to 11. The added line after it emits
     * createTextRange(10, 10), which covers the removed eleventh line.
     */
    public List<TextRange> getTextRanges() {
      final List<TextRange> myTextRanges = new ArrayList<>();
      int modifiedLine = 0;
      int startModifiedLine = 0;
      boolean diffStarted = false;
      for (String line : StringUtil.splitByLines(myDiffBuf.toString(), false)) {
        // hunk header "@@ -start,count +start,count @@" gives the original line number
        if (StringUtil.contains(line, "@@")) {
          final String[] versions = line.split("@@");
          if (versions.length > 1) {
            final String version = versions[1];
            if (StringUtil.contains(version, "-") && StringUtil.contains(version, ",")) {
              try {
                // Takes the digits between the first '-' and the first ',' and subtracts one to
                // get a zero-based line; text that is not a number parses as 0, giving -1; the
                // header line itself is not counted.
                modifiedLine = StringUtil.parseInt(version.substring(StringUtil.indexOf(version, "-") + 1, StringUtil.indexOf(version, ",")), 0) - 1;
                diffStarted = true;
                continue;
              }
              catch (Exception e) {
                LOG.warn("Wrong version format:" + getFile().getVirtualFile().getCanonicalPath());
              }
            }
          }
        }
        if (diffStarted) {
          // A removed line opens a range at the current line unless one is already open; further
          // removed lines only advance the counter, so the open range grows.
          if (StringUtil.startsWith(line, "-") && startModifiedLine == 0 && modifiedLine > 0) {
            startModifiedLine = modifiedLine;
          }
          else if (StringUtil.startsWith(line, "+") && startModifiedLine != 0 && modifiedLine > 0) {
            try {
              myTextRanges.add(createTextRange(startModifiedLine, modifiedLine - 1));
            }
            catch (Exception e) {
              LOG.warn("Invalid range: " + getFile().getVirtualFile().getCanonicalPath() + " " + e.toString());
            }
            startModifiedLine = 0;
          }
          // Only lines of the original file advance the counter: context and removed lines count,
          // while added lines and "\" marker lines do not.
          if (!StringUtil.startsWith(line, "+") && !StringUtil.startsWith(line, "\\")) {
            modifiedLine++;
          }
        }
      }
      return myTextRanges;
    }

    @Override
    public boolean isStatusValid() {
      // Valid only when both diff text and at least one applied fixer name were collected.
      return myDiffBuf.length() > 0 && myMessageBuf.length() > 0;
    }
  }
}
