/*
 * Holds a local test framework configuration: its framework type, executable path, configuration
 * file path and whether the configuration file is used. It is persisted as an XML element named
 * local_configuration. The plain path getters are transient. Persistence instead goes through the
 * executable_path and configuration_file_path attributes, whose accessors pass paths through
 * PhpConfigurationUtil's serializePath and deserializePath. The id and the display name are both
 * the localized local label.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.PhpConfigurationUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("local_configuration")
public class PhpTestFrameworkConfigurationIml implements PhpTestFrameworkConfiguration {
  /**
   * Localized once when the class loads and used as both the id and the presentable name.
   */
  @Nls
  private static final String LOCAL = PhpBundle.message("local");
  private PhpTestFrameworkType myFrameworkType;

  private boolean myUseConfigurationFile = false;

  @Nullable
  private String myExecutablePath;

  @Nullable
  private String myConfigurationFilePath;

  /**
   * Leaves the framework type null, so isAvailable reports false until setFrameworkType is called.
   */
  public PhpTestFrameworkConfigurationIml() {
  }

  @Override
  public boolean isAvailable() {
    return myFrameworkType != null;
  }

  public PhpTestFrameworkConfigurationIml(@NotNull PhpTestFrameworkType frameworkType) {
    myFrameworkType = frameworkType;
  }

  @NotNull
  @Override
  @Nls
  public String getId() {
    return LOCAL;
  }

  @NotNull
  @Override
  @Nls
  public String getPresentableName(@Nullable Project project) {
    return getId();
  }

  /**
   * True here because getId returns LOCAL; a subclass that overrides getId could make it false.
   */
  @Override
  public boolean isLocal() {
    return LOCAL.equals(getId());
  }

  /**
   * Transient, so it is never written out; the value is fixed at true.
   */
  @Override
  @Transient
  public boolean isProjectLevel() {
    return true;
  }

  @Override
  @Transient
  @NotNull
  public PhpTestFrameworkType getFrameworkType() {
    return myFrameworkType;
  }

  @Override
  public void setFrameworkType(@NotNull PhpTestFrameworkType frameworkType) {
    myFrameworkType = frameworkType;
  }

  @Override
  @Transient
  @Nullable
  public String getExecutablePath() {
    return myExecutablePath;
  }

  @Override
  public void setExecutablePath(@Nullable String executable) {
    myExecutablePath = executable;
  }

  @Nullable
  @Attribute("executable_path")
  public String getSerializedExecutablePath() {
    return serialize(myExecutablePath);
  }

  /**
   * Used when reading the attribute; the deserialized value replaces the in-memory path.
   */
  public void setSerializedExecutablePath(@Nullable String path) {
    myExecutablePath = deserialize(path);
  }

  @Override
  @Attribute("use_configuration_file")
  public boolean isUseConfigurationFile() {
    return myUseConfigurationFile;
  }

  @Override
  public void setUseConfigurationFile(boolean useConfigurationFile) {
    myUseConfigurationFile = useConfigurationFile;
  }

  @Override
  @Transient
  @Nullable
  public String getConfigurationFilePath() {
    return myConfigurationFilePath;
  }

  @Override
  public void setConfigurationFilePath(@Nullable String configurationFilePath) {
    // nullize turns an empty string into null, so an empty path and no path compare equal in
    // equals and hashCode.
    myConfigurationFilePath = StringUtil.nullize(configurationFilePath);
  }

  @Nullable
  @Attribute("configuration_file_path")
  public String getSerializedConfigurationFilePath() {
    return serialize(myConfigurationFilePath);
  }

  public void setSerializedConfigurationFilePath(@Nullable String configurationFilePath) {
    myConfigurationFilePath = deserialize(configurationFilePath);
  }

  /**
   * Protected so a subclass can change how paths are converted; both serialized getters and
   * setters go through these two hooks.
   */
  protected String serialize(@Nullable String path) {
    return PhpConfigurationUtil.serializePath(path);
  }

  protected String deserialize(@Nullable String path) {
    return PhpConfigurationUtil.deserializePath(path);
  }

  @Override
  @Nullable
  public PhpTestFrameworkConfiguration copyWithSettingsSource(@Nullable Project project) {
    return null;
  }

  @Override
  @NotNull
  public PhpTestFrameworkConfiguration copy() {
    // Builds a fresh instance with the no-arg constructor and fills it through copyTo.
    PhpTestFrameworkConfigurationIml configuration = new PhpTestFrameworkConfigurationIml();
    copyTo(configuration);
    return configuration;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means an instance of a subclass never equals a plain instance, even with
    // identical fields.
    if (o == null || getClass() != o.getClass()) return false;

    PhpTestFrameworkConfigurationIml configuration = (PhpTestFrameworkConfigurationIml)o;

    // Only the flag and the two paths take part in equality; hashCode combines the same three
    // fields with the multiplier 31, so equal objects hash alike.
    if (myUseConfigurationFile != configuration.myUseConfigurationFile) return false;
    if (myExecutablePath != null ? !myExecutablePath.equals(configuration.myExecutablePath) : configuration.myExecutablePath != null) {
      return false;
    }
    if (myConfigurationFilePath != null ? !myConfigurationFilePath.equals(configuration.myConfigurationFilePath) : configuration.myConfigurationFilePath != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = (myUseConfigurationFile ? 1 : 0);
    result = 31 * result + (myExecutablePath != null ? myExecutablePath.hashCode() : 0);
    result = 31 * result + (myConfigurationFilePath != null ? myConfigurationFilePath.hashCode() : 0);
    return result;
  }
}
