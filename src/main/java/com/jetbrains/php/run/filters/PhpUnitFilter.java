package com.jetbrains.php.run.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the failure locations PHPUnit prints, one per line as "path:line" (e.g. "/app/tests/FooTest.php:12").
 */
public class PhpUnitFilter extends PhpFilter {
  /**
   * Group 1 is the file path, group 2 the line number; only blanks may stand around them.
   */
  private static final Pattern LOCATION_PATTERN = Pattern.compile("^\\s*(" + WHOLE_FILENAME_PATTERN + "):(\\p{Digit}+)\\s*$");

  public PhpUnitFilter(@NotNull Project project) {
    this(project, PhpPathMapper.createDefaultMapper());
  }

  public PhpUnitFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    super(project, pathMapper);
  }

  @Override
  public @Nullable MyResult applyFilter(@NotNull String line) {
    Matcher matcher = LOCATION_PATTERN.matcher(line);
    // With both anchors find only succeeds when the whole line is the location, e.g. "
    // /app/tests/FooTest.php:12 ".
    if (!matcher.find()) {
      return null;
    }
    // The link covers the path through the line number, as in "/app/tests/FooTest.php:12", without
    // the blanks around it.
    return new MyResult(matcher.group(1), Integer.parseInt(matcher.group(2)), matcher.start(1), matcher.end(2));
  }
}
