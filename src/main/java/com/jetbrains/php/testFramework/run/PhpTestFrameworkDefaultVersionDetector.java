package com.jetbrains.php.testFramework.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a test framework's version from what its executable prints for the version options, such
 * as "Codeception PHP Testing Framework v4.1.20" or "phpspec 7.1.0": the output must name the
 * framework, and the version is the first word made of a number with dots (a leading "v" and a
 * "-suffix" are dropped).
 */
public class PhpTestFrameworkDefaultVersionDetector extends PhpTestFrameworkVersionDetector<String> {
  /**
   * The version needs at least one dot. The lookbehind skips numbers glued to a word or a dot:
   * "v4.1.20" gives 4.1.20, "7.1.0-beta" gives 7.1.0, and nothing in "php8.1.2" matches.
   */
  private static final Pattern VERSION = Pattern.compile("(?<![\\w.])v?(\\d+(?:\\.\\d+)+)");

  private final String[] myVersionOptions;
  @NlsSafe private final String myPresentableName;
  @NlsSafe private final String myFrameworkName;

  public PhpTestFrameworkDefaultVersionDetector(String @NotNull [] versionOptions, @NotNull String presentableName, @NotNull String frameworkName) {
    myVersionOptions = versionOptions;
    myPresentableName = presentableName;
    myFrameworkName = frameworkName;
  }

  @Override
  protected @NotNull String getPresentableName() {
    return myPresentableName;
  }

  @Override
  protected String @NotNull [] getVersionOptions() {
    return myVersionOptions;
  }

  @Override
  protected @NotNull String parse(@NotNull String rawData) throws ExecutionException {
    String output = rawData.trim();
    // This is checked first, so another program's version is never reported as the framework's.
    if (!StringUtil.containsIgnoreCase(output, myFrameworkName)) {
      throw new ExecutionException(PhpBundle.message("php.test.framework.version.detector.cannot.parse", myPresentableName, output));
    }
    Matcher matcher = VERSION.matcher(output);
    if (!matcher.find()) {
      throw new ExecutionException(PhpBundle.message("php.test.framework.version.detector.cannot.parse", myPresentableName, output));
    }
    return matcher.group(1);
  }
}
