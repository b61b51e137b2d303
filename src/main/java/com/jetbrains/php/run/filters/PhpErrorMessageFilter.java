/*
 * Recognizes PHP error messages that end with "in <path> on line <n>". It reports the path, the
 * line number and a span running from the start of the path to the end of the number, which
 * PhpFilter turns into a link. The instance method uses an overridable pattern, while the static
 * apply uses the fixed one. Matching runs on a time-limited sequence, so a slow match is cut off,
 * logged and gives no result.
 */
package com.jetbrains.php.run.filters;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpErrorMessageFilter extends PhpFilter {

  private static final Logger LOG = Logger.getInstance(PhpErrorMessageFilter.class);
  private static final Pattern ERROR_MESSAGE_PATTERN = Pattern.compile("in\\s(" + WHOLE_FILENAME_PATTERN + ")\\son\\sline\\s(\\p{Digit}*)$");

  public PhpErrorMessageFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    super(project, pathMapper);
  }

  @Nullable
  @Override
  public MyResult applyFilter(@NotNull String line) {
    return apply(getErrorMessagePattern(), line);
  }

  @NotNull
  protected Pattern getErrorMessagePattern() {
    // Subclasses may return another pattern that keeps the same two groups.
    return ERROR_MESSAGE_PATTERN;
  }

  @Nullable
  public static MyResult apply(@NotNull String line) {
    return apply(ERROR_MESSAGE_PATTERN, line);
  }

  @Nullable
  protected static MyResult apply(@NotNull Pattern pattern, @NotNull String line) {
    try {
      // The wrapped sequence throws ProcessCanceledException once matching passes 1,000 ms, which
      // bounds regex backtracking on long lines.
      Matcher matcher = pattern.matcher(StringUtil.newBombedCharSequence(line, 1_000));
      if (matcher.find()) {
        String fileName = matcher.group(1);
        String lineNumberStr = matcher.group(2);
        if (fileName != null && lineNumberStr != null) {
          try {
            // \p{Digit}* can match no digits, and a number can exceed int range; parseInt then
            // throws and the line gives no result.
            int lineNumber = Integer.parseInt(lineNumberStr);
            return new MyResult(fileName, lineNumber, matcher.start(1), matcher.end(2));
          }
          catch (NumberFormatException ignored) {
            // Skip if doesn't match integer format.
          }
        }
      }
    }
    catch (ProcessCanceledException ex) {
      // A timeout is logged and treated as no match instead of being rethrown.
      LOG.warn("Matching took too long for line: " + line);
    }
    return null;
  }
}
