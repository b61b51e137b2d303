package com.jetbrains.php.phpunit;

import com.intellij.execution.testframework.sm.runner.ui.TestStackTraceParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a PHPUnit test failed: the test's location URL is {@code php_qn://FILE::CLASS::METHOD}
 * (the method may carry " with data set ..."), and the failed line is the first stack trace line
 * {@code FILE:LINE} of the test's own file.
 */
public final class PhpUnitTestStackTraceParser extends TestStackTraceParser {
  private static final Pattern FILE_AND_LINE = Pattern.compile("^(.+):(\\d+)$");
  private static final String DATA_SET = " with data set ";

  private final int myFailedLine;
  @Nullable private final String myFailedMethodName;

  private PhpUnitTestStackTraceParser(@NotNull String url, @Nullable String stacktrace, @Nullable String errorMessage,
                                      @Nullable PhpUnitQualifiedNameLocationProvider locator, @NotNull Project project,
                                      int failedLine, @Nullable String failedMethodName) {
    super(url, stacktrace, errorMessage, locator, project);
    myFailedLine = failedLine;
    myFailedMethodName = failedMethodName;
  }

  @NotNull
  public static TestStackTraceParser parse(@NotNull String url, @Nullable String stacktrace, @Nullable String errorMessage,
                                           @Nullable PhpUnitQualifiedNameLocationProvider locator, @NotNull Project project) {
    String path = StringUtil.substringAfter(url, "://");
    String[] parts = (path != null ? path : url).split("::");
    String file = FileUtil.toSystemIndependentName(parts[0]);
    // Only a URL with a method part names a failed method; a file or class URL leaves it null.
    String method = parts.length > 2 ? parts[2] : null;
    if (method != null && method.contains(DATA_SET)) {
      // "testAdd with data set #0" becomes "testAdd".
      method = method.substring(0, method.indexOf(DATA_SET));
    }
    // Stays -1 when there is no stack trace or no line points into the test's file.
    int failedLine = -1;
    if (stacktrace != null) {
      for (String line : StringUtil.splitByLines(stacktrace)) {
        // The greedy path group takes everything before the last colon, so "C:\p\FooTest.php:12"
        // gives the path and 12; both paths are compared with forward slashes.
        Matcher matcher = FILE_AND_LINE.matcher(line.trim());
        if (matcher.matches() && FileUtil.toSystemIndependentName(matcher.group(1)).equals(file)) {
          failedLine = Integer.parseInt(matcher.group(2));
          break;
        }
      }
    }
    return new PhpUnitTestStackTraceParser(url, stacktrace, errorMessage, locator, project, failedLine, method);
  }

  @Override
  public int getFailedLine() {
    return myFailedLine;
  }

  @Override
  public @Nullable String getFailedMethodName() {
    return myFailedMethodName;
  }
}
