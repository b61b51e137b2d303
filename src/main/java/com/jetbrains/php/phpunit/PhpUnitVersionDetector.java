/*
 * Runs version detection for PHPUnit through the shared detector base class and turns the tool's
 * version output into a PhpUnitVersion; a single detector is created on the first getInstance call
 * and reused afterwards.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitVersionDetector extends PhpTestFrameworkVersionDetector<PhpUnitVersion> {
  @NlsSafe
  private static final String PHPUNIT = "PHPUnit";

  private static PhpUnitVersionDetector myInstance;

  public static PhpUnitVersionDetector getInstance() {
    if (myInstance == null) {
      myInstance = new PhpUnitVersionDetector();
    }
    return myInstance;
  }

  @Override
  protected @NotNull String getPresentableName() {
    return PHPUNIT;
  }

  @Override
  protected @NotNull String getTitle() {
    return PhpBundle.message("phpunit.getting.phpunit.version");
  }

  @Override
  protected @NotNull PhpUnitVersion parse(@Nullable final String output) throws ExecutionException {
    // Output is trimmed and split on spaces; the first token must be PHPUnit in any letter case
    // and the second is the version, e.g. "PHPUnit 9.5.10" gives create("9.5.10"). Null, empty or
    // one-token output raises an ExecutionException that quotes the output.
    final List<String> split = StringUtil.isNotEmpty(output) ? StringUtil.split(output.trim(), " ") : null;
    if (split == null || split.size() < 2 || !StringUtil.equalsIgnoreCase(split.get(0), "PHPUnit")) {
      throw new ExecutionException(PhpBundle.message("can.not.parse.phpunit.version.output.0", output));
    }

    return PhpUnitVersion.create(split.get(1).trim());
  }
}
