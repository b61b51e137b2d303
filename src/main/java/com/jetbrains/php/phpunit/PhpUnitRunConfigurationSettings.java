/*
 * Holds the settings of a PHPUnit run configuration as two parts: test runner settings and
 * command-line settings. The working directory lives only in the command-line part, and both
 * accessors delegate to it. equals, hashCode and clone all work through the two parts.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpRunConfigurationSettings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitRunConfigurationSettings implements PhpRunConfigurationSettings, Cloneable {

  @NotNull
  private PhpUnitTestRunnerSettings myTestRunnerSettings = new PhpUnitTestRunnerSettings();

  /**
   * surroundWithTag = false writes the parts' properties inline in the configuration's XML, with
   * no wrapping element.
   */
  @Property(surroundWithTag = false)
  @NotNull
  public PhpUnitTestRunnerSettings getTestRunnerSettings() {
    return myTestRunnerSettings;
  }

  public void setTestRunnerSettings(@NotNull PhpUnitTestRunnerSettings testRunnerSettings) {
    myTestRunnerSettings = testRunnerSettings;
  }

  @NotNull
  private PhpCommandLineSettings myCommandLineSettings = new PhpCommandLineSettings();

  @Property(surroundWithTag = false)
  @NotNull
  public PhpCommandLineSettings getCommandLineSettings() {
    return myCommandLineSettings;
  }

  public void setCommandLineSettings(@NotNull PhpCommandLineSettings commandLineSettings) {
    myCommandLineSettings = commandLineSettings;
  }

  @Nullable
  @Override
  public String getWorkingDirectory() {
    return myCommandLineSettings.getWorkingDirectory();
  }

  /**
   * Marked transient so the working directory is stored once, inside the command-line settings,
   * and not again as its own property.
   */
  @Transient
  @Override
  public void setWorkingDirectory(@Nullable String workingDirectory) {
    myCommandLineSettings.setWorkingDirectory(workingDirectory);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpUnitRunConfigurationSettings that = (PhpUnitRunConfigurationSettings)o;
    // The working directory takes part in equality through the command-line settings.
    return Objects.equals(myTestRunnerSettings, that.myTestRunnerSettings) &&
           Objects.equals(myCommandLineSettings, that.myCommandLineSettings);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myTestRunnerSettings, myCommandLineSettings);
  }

  @Override
  public PhpUnitRunConfigurationSettings clone() {
    final PhpUnitRunConfigurationSettings clone = new PhpUnitRunConfigurationSettings();
    // Each part is cloned, so the copy shares no mutable part with this object.
    clone.setTestRunnerSettings(getTestRunnerSettings().clone());
    clone.setCommandLineSettings(getCommandLineSettings().clone());
    final String workingDirectory = getWorkingDirectory();
    // The working directory is applied on top of the cloned command-line settings only when it is
    // non-empty. A null or empty value leaves whatever that clone already holds.
    if (StringUtil.isNotEmpty(workingDirectory)) {
      clone.setWorkingDirectory(getWorkingDirectory());
    }
    return clone;
  }
}
