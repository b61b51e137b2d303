package com.jetbrains.php.remote.wsl;

import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class PhpWslListener extends CapturingProcessAdapter {
  private final List<PhpWslOutputHandler> myStdoutHandlers;

  protected interface PhpWslOutputHandler {
    @NotNull
    String handleText(@NotNull String text);
  }

  /**
   * In a bunch of situations wsl inserts some trash to the outputs (like \n ^Z), so it should be removed.
   * This sequence can appears only once in a whole process output, so this handler should work ONLY once, its whole logic obviously is
   * based on this assumption.
   */
  protected static class UnknownSequenceFilter implements PhpWslOutputHandler {
    private final static String UNKNOWN_SEQUENCE = "^Z\n";
    private boolean canMeetUnknownSequence = true;

    @NotNull
    @Override
    public String handleText(@NotNull String text) {
      // Only the first stdout chunk is checked, so a later occurrence of the sequence is kept.
      if (canMeetUnknownSequence) {
        if (text.contains(UNKNOWN_SEQUENCE)) {
          text = text.replace(UNKNOWN_SEQUENCE, "");
        }
        canMeetUnknownSequence = false;
      }
      return text;
    }
  }

  /**
   * Assumptions:
   *   1. Each chunk of output is ended with '\n' (except possibly the last chunk);
   *   2. Every '\n' in the middle of lines received on *nix should have length more than myColumnsAmount
   *      (otherwice, it will not be distinguishable with virtual '\n' inserted by this handler);
   */
  protected static class ExtraWhitespacesInserter implements PhpWslOutputHandler {
    private final int myColumnsAmount;
    protected boolean myIsLastLineSpotted = false;

    ExtraWhitespacesInserter(int columnsAmount) {
      myColumnsAmount = columnsAmount;
    }

    @NotNull
    @Override
    public String handleText(@NotNull String text) {
      if (!StringUtil.endsWith(text, "\n")) {
        // check if it's last available portion of text in the output (is sometimes true, doesn't know when and why)
        if (StringUtil.isEmpty(text)) {
          return text;
        }

        // Only one chunk without a trailing newline is allowed; a second one throws.
        if (myIsLastLineSpotted) {
          throw new IllegalArgumentException("Each line here must end with EOL, but this does not: " + text);
        }
        myIsLastLineSpotted = true;
      } else {
        text = StringUtil.trimEnd(text, '\n');
        // Pads each complete line with spaces to the column width, e.g. width 80 and a 5-character
        // line gives 75 spaces. Longer lines get no padding, since the count is clamped at
        // zero.
        text = text + StringUtil.repeatSymbol(' ', Math.max(0, myColumnsAmount - text.length()));
        text = text + "\n";
      }
      return text;
    }
  }

  PhpWslListener(int columnsAmount) {
    // Order matters: the filter must strip the sequence before padding, or its length would be
    // counted into the line.
    myStdoutHandlers = Arrays.asList(new UnknownSequenceFilter(), new ExtraWhitespacesInserter(columnsAmount));
  }

  @Override
  public void onTextAvailable(@NotNull final ProcessEvent event, @NotNull final Key outputType) {
    String text = event.getText();
    // handle
    if (outputType.equals(ProcessOutputTypes.STDOUT)) {
      for (PhpWslOutputHandler stdoutHandler : myStdoutHandlers) {
        text = stdoutHandler.handleText(text);
      }
    }
    // output
    super.addToOutput(text, outputType);
  }
}
