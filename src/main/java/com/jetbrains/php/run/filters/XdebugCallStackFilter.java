package com.jetbrains.php.run.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the frames of the call stacks Xdebug prints with an error, e.g.
 * "    0.0002     393720   2. foo() /app/index.php:12" (or, in HTML-less text mode, "2. foo() /app/index.php:12").
 */
public class XdebugCallStackFilter extends PhpFilter {
  /**
   * A frame number with a dot, the call, then the file path (group 1) and line number (group 2) at the end of the line.
   */
  private static final Pattern FRAME_PATTERN = Pattern.compile("\\p{Digit}+\\.\\s.*?\\s(" + WHOLE_FILENAME_PATTERN + "):(\\p{Digit}+)\\s*$");

  public XdebugCallStackFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    super(project, pathMapper);
  }

  @Override
  public @Nullable MyResult applyFilter(@NotNull String line) {
    // The pattern is not anchored at the start, so the time and memory columns before the frame
    // number are passed over.
    Matcher matcher = FRAME_PATTERN.matcher(line);
    if (!matcher.find()) {
      return null;
    }
    return new MyResult(matcher.group(1), Integer.parseInt(matcher.group(2)), matcher.start(1), matcher.end(2));
  }
}
