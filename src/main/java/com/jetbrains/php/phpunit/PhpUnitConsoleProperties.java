/*
 * Sets up the test runner console for PHPUnit runs: test navigation by qualified name, a path
 * mapper, a rerun-failed-tests action, stack trace parsing and the tree selection mode. The
 * locator given at construction is shared by navigation, path mapping and stack trace parsing.
 * Error navigation works on the stack trace in reversed line order.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.TestStackTraceParser;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.jetbrains.php.phpunit.actions.PhpUnitRerunFailedTestsAction;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitConsoleProperties<T extends PhpRunConfiguration & LocatableConfiguration> extends SMTRunnerConsoleProperties {
  private final PhpUnitQualifiedNameLocationProvider myLocator;
  /**
   * When true, the test tree uses the mode returned by getSelectionMode instead of the base class
   * default.
   */
  private final boolean myMultipleSelectionInTreeSupported;

  public PhpUnitConsoleProperties(@NotNull T config, @NotNull Executor executor, @NotNull PhpUnitQualifiedNameLocationProvider locator, boolean multipleSelectionInTreeSupported) {
    // "PhpUnit" is the framework name passed to the base console properties.
    super(config, "PhpUnit", executor);
    this.myLocator = locator;
    this.myMultipleSelectionInTreeSupported = multipleSelectionInTreeSupported;
  }

  public SMTestLocator getTestLocator() {
    return this.myLocator;
  }

  @NotNull
  public PhpPathMapper getPathMapper() {
    // Paths are mapped by the same locator that resolves test locations, so both agree.
    PhpPathMapper pathMapper = this.myLocator.getPathMapper();
    return pathMapper;
  }

  @Nullable
  public AbstractRerunFailedTestsAction createRerunFailedTestsAction(ConsoleView consoleView) {
    return new PhpUnitRerunFailedTestsAction(consoleView, this);
  }

  @Override
  @Nullable
  public Navigatable getErrorNavigatable(@NotNull Location<?> location, @NotNull String stacktrace) {
    // Reverse the line order and drop empty lines before resolving the navigatable
    String reversedStackTrace = StreamEx.ofReversed(StringUtil.splitByLinesKeepSeparators(stacktrace)).filter((line) -> {
      return !line.isEmpty();
    }).joining();
    return super.getErrorNavigatable(location, reversedStackTrace);
  }

  @Override
  public int getSelectionMode() {
    // The constant 4 is returned as is; otherwise the base class decides.
    return this.myMultipleSelectionInTreeSupported ? 4 : super.getSelectionMode();
  }

  public boolean serviceMessageHasNewLinePrefix() {
    // Always reports that service messages start with a new line.
    return true;
  }

  public TestStackTraceParser getTestStackTraceParser(@NotNull String url, @NotNull SMTestProxy proxy, @NotNull Project project) {
    // Parsing uses the proxy's stored stack trace and error message together with the shared
    // locator.
    return PhpUnitTestStackTraceParser.parse(url, proxy.getStacktrace(), proxy.getErrorMessage(), this.myLocator, project);
  }
}
