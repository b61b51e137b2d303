/*
 * Holds a test run configuration's state as two parts, command-line settings and runner settings,
 * both serialized inline into the run configuration XML. The working directory is not stored
 * separately: its getter and setter both go through the command-line settings. Equality and the
 * hash compare both parts.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpRunConfigurationSettings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestRunConfigurationSettings implements PhpRunConfigurationSettings {
  private @NotNull PhpCommandLineSettings myCommandLineSettings;
  private @NotNull PhpTestRunnerSettings myRunnerSettings;

  /**
   * Calls the overridable createDefault during construction, so an override runs before any
   * subclass fields are initialized and must not depend on them.
   */
  public PhpTestRunConfigurationSettings() {
    myCommandLineSettings = new PhpCommandLineSettings();
    myRunnerSettings = createDefault();
  }

  /**
   * Subclasses can override this to supply their own runner-settings subtype as the default.
   */
  protected @NotNull PhpTestRunnerSettings createDefault() {
    return new PhpTestRunnerSettings();
  }

  /**
   * surroundWithTag = false writes the fields of the nested object directly into the parent
   * element, with no wrapper tag.
   */
  @Property(surroundWithTag = false)
  public @NotNull PhpCommandLineSettings getCommandLineSettings() {
    return myCommandLineSettings;
  }

  public void setCommandLineSettings(final @NotNull PhpCommandLineSettings commandLineSettings) {
    myCommandLineSettings = commandLineSettings;
  }

  @Property(surroundWithTag = false)
  public @NotNull PhpTestRunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public void setRunnerSettings(final @NotNull PhpTestRunnerSettings runnerSettings) {
    myRunnerSettings = runnerSettings;
  }

  @Override
  public @Nullable String getWorkingDirectory() {
    return myCommandLineSettings.getWorkingDirectory();
  }

  @Override
  @Transient
  public void setWorkingDirectory(@Nullable String workingDirectory) {
    myCommandLineSettings.setWorkingDirectory(workingDirectory);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass instead of instanceof means a subclass instance never equals a base instance, even
    // when both hold the same parts.
    if (o == null || getClass() != o.getClass()) return false;
    PhpTestRunConfigurationSettings settings = (PhpTestRunConfigurationSettings)o;
    return Objects.equals(myCommandLineSettings, settings.myCommandLineSettings) &&
           Objects.equals(myRunnerSettings, settings.myRunnerSettings);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myCommandLineSettings, myRunnerSettings);
  }
}
