/*
 * Recognizes Behat error output lines that end in "in <absolute path> line <number>", so that the
 * inherited PHP error filter can link them to source. The same pattern is returned by the instance
 * getter and used by a static helper.
 */
package com.jetbrains.php.behat.run.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.run.filters.PhpErrorMessageFilter;
import com.jetbrains.php.run.filters.PhpFilter;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BehatErrorMessageFilter extends PhpErrorMessageFilter {

  private static final Pattern ERROR_MESSAGE_PATTERN =
    Pattern.compile("in\\s((?:\\p{Alpha}:)?(?:/|\\\\)[^:]*[^:<>/\\?\\\\]+(?:\\.[^:<>/\\?\\\\]+)?)\\sline\\s(\\p{Digit}*)$");

  public BehatErrorMessageFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    super(project, pathMapper);
  }

  @Nullable
  public static PhpFilter.MyResult applyBehatPattern(@NotNull String line) {
    return apply(ERROR_MESSAGE_PATTERN, line);
  }

  @NotNull
  @Override
  public Pattern getErrorMessagePattern() {
    return ERROR_MESSAGE_PATTERN;
  }
}
