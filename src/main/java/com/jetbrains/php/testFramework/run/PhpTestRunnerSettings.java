/*
 * Stores which tests a run targets: a scope plus the type, directory, file, method or
 * configuration file that scope uses, along with extra runner options. It is serialized as a
 * PhpTestRunnerSettings tag, and each getter maps to one XML attribute. Several setters turn empty
 * strings into null, so an empty field and an unset field read the same and compare equal.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("PhpTestRunnerSettings")
public class PhpTestRunnerSettings {
  /**
   * Selects which of the target fields below a run uses; ConfigurationFile means the run is driven
   * by the configuration file.
   */
  public enum Scope {
    Type,
    Directory,
    File,
    Method,
    ConfigurationFile
  }

  /**
   * New settings default to running a directory.
   */
  private @NotNull Scope myScope = Scope.Directory;
  private @Nullable @NlsSafe String mySelectedType;
  private @Nullable @NlsSafe String myDirectoryPath;
  private @Nullable @NlsSafe String myFilePath;
  /**
   * Unlike the path fields, this field has no nullable marker and its setter stores the value
   * unchanged, so it can hold an empty string.
   */
  private @NlsSafe String myMethodName;
  /**
   * The configuration file path is kept even while this flag is false, so turning the flag off and
   * on again restores the earlier path.
   */
  private boolean myUseAlternativeConfigurationFile = false;
  private @Nullable @NlsSafe String myConfigurationFilePath;
  private @Nullable @NlsSafe String myTestRunnerOptions;

  @Attribute("scope")
  public @NotNull Scope getScope() {
    return myScope;
  }

  public void setScope(final @NotNull Scope scope) {
    this.myScope = scope;
  }

  @Attribute("selected_type")
  public @Nullable @NlsSafe String getSelectedType() {
    return mySelectedType;
  }

  /**
   * Stored unchanged: an empty string stays an empty string, unlike the path setters below.
   */
  public void setSelectedType(final @Nullable String selectedType) {
    mySelectedType = selectedType;
  }

  @Attribute("directory")
  public @Nullable @NlsSafe String getDirectoryPath() {
    return myDirectoryPath;
  }

  public void setDirectoryPath(final @Nullable String directoryPath) {
    // nullize maps "" to null: setDirectoryPath("") makes getDirectoryPath() return null, and the
    // attribute is then treated as absent.
    myDirectoryPath = StringUtil.nullize(directoryPath);
  }

  @Attribute("file")
  public @Nullable @NlsSafe String getFilePath() {
    return myFilePath;
  }

  public void setFilePath(final @Nullable String filePath) {
    myFilePath = StringUtil.nullize(filePath);
  }

  @Attribute("method")
  public @NlsSafe String getMethodName() {
    return myMethodName;
  }

  public void setMethodName(final String methodName) {
    myMethodName = methodName;
  }

  @Attribute("use_alternative_configuration_file")
  public boolean isUseAlternativeConfigurationFile() {
    return myUseAlternativeConfigurationFile;
  }

  public void setUseAlternativeConfigurationFile(final boolean useAlternativeConfigurationFile) {
    myUseAlternativeConfigurationFile = useAlternativeConfigurationFile;
  }

  @Attribute("configuration_file")
  public @Nullable @NlsSafe String getConfigurationFilePath() {
    return myConfigurationFilePath;
  }

  public void setConfigurationFilePath(final @Nullable String configurationFilePath) {
    myConfigurationFilePath = StringUtil.nullize(configurationFilePath);
  }

  @Attribute("options")
  public @Nullable @NlsSafe String getTestRunnerOptions() {
    return myTestRunnerOptions;
  }

  public void setTestRunnerOptions(final @Nullable String testRunnerOptions) {
    myTestRunnerOptions = StringUtil.nullize(testRunnerOptions);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpTestRunnerSettings settings = (PhpTestRunnerSettings)o;
    // Compares all eight fields, so settings that differ only in an unused field, such as a file
    // path kept while the scope is Directory, are still unequal.
    return myUseAlternativeConfigurationFile == settings.myUseAlternativeConfigurationFile &&
           myScope == settings.myScope &&
           Objects.equals(mySelectedType, settings.mySelectedType) &&
           Objects.equals(myDirectoryPath, settings.myDirectoryPath) &&
           Objects.equals(myFilePath, settings.myFilePath) &&
           Objects.equals(myMethodName, settings.myMethodName) &&
           Objects.equals(myConfigurationFilePath, settings.myConfigurationFilePath) &&
           Objects.equals(myTestRunnerOptions, settings.myTestRunnerOptions);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, which keeps the two consistent.
    return Objects
      .hash(myScope, mySelectedType, myDirectoryPath, myFilePath, myMethodName, myUseAlternativeConfigurationFile, myConfigurationFilePath,
            myTestRunnerOptions);
  }
}
