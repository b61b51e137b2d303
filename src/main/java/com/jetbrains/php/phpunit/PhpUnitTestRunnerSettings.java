package com.jetbrains.php.phpunit;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a PHPUnit run configuration runs: a directory, a class (in a file), a method of it, the
 * suites of a configuration file, or the tests matching patterns; plus an alternative
 * configuration or bootstrap file and extra options for PHPUnit.
 */
public class PhpUnitTestRunnerSettings implements Cloneable {
  /**
   * The constant names are what the "scope" attribute stores, so renaming one leaves stored
   * configurations with a scope that no longer reads back.
   */
  public enum Scope {
    Directory,
    Class,
    Method,
    XML,
    Pattern
  }

  /**
   * Without a stored scope, a new configuration runs the tests of its configuration file.
   */
  private @NotNull Scope myScope = Scope.XML;
  private @Nullable String myDirectoryPath;
  private @Nullable String myFilePath;
  private @Nullable String myClassName;
  private @Nullable String myMethodName;
  /**
   * Never null: the setter copies into a new list, and a clone gets its own copy.
   */
  private @NotNull List<PhpUnitTestPattern> myTestPatterns = new ArrayList<>();
  private boolean myUseAlternativeConfigurationFile;
  private @Nullable String myConfigurationFilePath;
  private boolean myUseAlternativeBootstrapFile;
  private @Nullable String myBootstrapFilePath;
  private @Nullable String myTestRunnerOptions;

  /**
   * The attribute names below are the stored form of a configuration; renaming one makes values
   * stored under the old name unreadable.
   */
  @Attribute("scope")
  public @NotNull Scope getScope() {
    return myScope;
  }

  public void setScope(@NotNull Scope scope) {
    myScope = scope;
  }

  @Attribute("directory")
  public @Nullable String getDirectoryPath() {
    return myDirectoryPath;
  }

  public void setDirectoryPath(@Nullable String directoryPath) {
    myDirectoryPath = directoryPath;
  }

  @Attribute("file")
  public @Nullable String getFilePath() {
    return myFilePath;
  }

  public void setFilePath(@Nullable String filePath) {
    myFilePath = filePath;
  }

  @Attribute("class")
  public @Nullable String getClassName() {
    return myClassName;
  }

  public void setClassName(@Nullable String className) {
    myClassName = className;
  }

  @Attribute("method")
  public @Nullable String getMethodName() {
    return myMethodName;
  }

  public void setMethodName(@Nullable String methodName) {
    myMethodName = methodName;
  }

  /**
   * Returns the list itself, so adding to or removing from it changes these settings.
   */
  @XCollection(propertyElementName = "test_patterns")
  public @NotNull List<PhpUnitTestPattern> getTestPatterns() {
    return myTestPatterns;
  }

  public void setTestPatterns(@NotNull List<PhpUnitTestPattern> testPatterns) {
    // Copied so that later changes to the caller's list do not reach these settings; the pattern
    // objects themselves are shared.
    myTestPatterns = new ArrayList<>(testPatterns);
  }

  /**
   * The flag and the path are stored separately, so a path stays set while the flag is off.
   */
  @Attribute("use_alternative_configuration_file")
  public boolean isUseAlternativeConfigurationFile() {
    return myUseAlternativeConfigurationFile;
  }

  public void setUseAlternativeConfigurationFile(boolean useAlternativeConfigurationFile) {
    myUseAlternativeConfigurationFile = useAlternativeConfigurationFile;
  }

  @Attribute("configuration_file")
  public @Nullable String getConfigurationFilePath() {
    return myConfigurationFilePath;
  }

  public void setConfigurationFilePath(@Nullable String configurationFilePath) {
    myConfigurationFilePath = configurationFilePath;
  }

  @Attribute("use_alternative_bootstrap_file")
  public boolean isUseAlternativeBootstrapFile() {
    return myUseAlternativeBootstrapFile;
  }

  public void setUseAlternativeBootstrapFile(boolean useAlternativeBootstrapFile) {
    myUseAlternativeBootstrapFile = useAlternativeBootstrapFile;
  }

  @Attribute("bootstrap_file")
  public @Nullable String getBootstrapFilePath() {
    return myBootstrapFilePath;
  }

  public void setBootstrapFilePath(@Nullable String bootstrapFilePath) {
    myBootstrapFilePath = bootstrapFilePath;
  }

  @Attribute("test_runner_options")
  public @Nullable String getTestRunnerOptions() {
    return myTestRunnerOptions;
  }

  public void setTestRunnerOptions(@Nullable String testRunnerOptions) {
    myTestRunnerOptions = testRunnerOptions;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PhpUnitTestRunnerSettings)) return false;
    PhpUnitTestRunnerSettings that = (PhpUnitTestRunnerSettings)o;
    // Every field takes part here and in hashCode; a new field belongs in both, and hashCode must
    // use no field that equals ignores.
    return myScope == that.myScope &&
           myUseAlternativeConfigurationFile == that.myUseAlternativeConfigurationFile &&
           myUseAlternativeBootstrapFile == that.myUseAlternativeBootstrapFile &&
           Objects.equals(myDirectoryPath, that.myDirectoryPath) &&
           Objects.equals(myFilePath, that.myFilePath) &&
           Objects.equals(myClassName, that.myClassName) &&
           Objects.equals(myMethodName, that.myMethodName) &&
           Objects.equals(myTestPatterns, that.myTestPatterns) &&
           Objects.equals(myConfigurationFilePath, that.myConfigurationFilePath) &&
           Objects.equals(myBootstrapFilePath, that.myBootstrapFilePath) &&
           Objects.equals(myTestRunnerOptions, that.myTestRunnerOptions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myScope, myDirectoryPath, myFilePath, myClassName, myMethodName, myTestPatterns, myUseAlternativeConfigurationFile,
                        myConfigurationFilePath, myUseAlternativeBootstrapFile, myBootstrapFilePath, myTestRunnerOptions);
  }

  /** A copy whose pattern list can be changed without changing this one's. */
  @Override
  public PhpUnitTestRunnerSettings clone() {
    try {
      PhpUnitTestRunnerSettings clone = (PhpUnitTestRunnerSettings)super.clone();
      // super.clone copies fields shallowly; only the list needs its own copy, since the other
      // fields are strings, booleans and an enum value. Pattern objects stay shared between both
      // copies.
      clone.myTestPatterns = new ArrayList<>(myTestPatterns);
      return clone;
    }
    catch (CloneNotSupportedException e) {
      // Cannot happen, since this class implements Cloneable.
      throw new AssertionError(e);
    }
  }
}
