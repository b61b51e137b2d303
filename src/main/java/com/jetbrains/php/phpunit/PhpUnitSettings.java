/*
 * Holds the PHPUnit run settings for a local setup: how PHPUnit is loaded (a custom loader script
 * or a phar), the path for each, and optional configuration and bootstrap files with their on/off
 * flags. Each path has two accessor pairs: transient plain ones for code, and attribute-tagged
 * "serialized" ones the XML serializer uses, which pass values through PhpConfigurationUtil on
 * write and read. getExecutablePath and setExecutablePath work on whichever path matches the
 * current load method, so the load method must be set before the executable path. copy, copyTo and
 * equals cover the settings fields, but equals skips the framework type.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.util.PhpConfigurationUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitSettings implements PhpTestFrameworkConfiguration {

  /**
   * Localized bundle text used as both id and presentable name, so isLocal holds true here because
   * getId returns this very value.
   */
  @Nls public static final String LOCAL = PhpBundle.message("local") ;

  public enum LoadMethod {
    CUSTOM_LOADER, PHPUNIT_PHAR
  }

  /**
   * Set to the PHPUnit type in the constructor; its getter is transient, so the type is never
   * written to XML.
   */
  private PhpTestFrameworkType myFrameworkType;
  private boolean myUseConfigurationFile = false;

  /**
   * Starts as CUSTOM_LOADER, so setExecutablePath on a fresh instance fills the custom loader
   * path.
   */
  @NotNull
  private LoadMethod myLoadMethod = LoadMethod.CUSTOM_LOADER;

  @Nullable
  private String myCustomLoaderPath;

  @Nullable
  private String myPhpUnitPharPath;

  @Nullable
  private String myConfigurationFilePath;

  private boolean myUseBootstrapFile = false;
  @Nullable
  private String myBootstrapFilePath;

  public PhpUnitSettings() {
    myFrameworkType = PhpUnitFrameworkType.getInstance();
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

  @Override
  @Transient
  @NotNull
  public PhpTestFrameworkType getFrameworkType() {
    return myFrameworkType;
  }

  @Override
  public void setFrameworkType(@NotNull PhpTestFrameworkType type) {
    myFrameworkType = type;
  }

  @Override
  public boolean isLocal() {
    return StringUtil.equals(getId(), LOCAL);
  }

  @Override
  @Transient
  public boolean isProjectLevel() {
    return true;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Transient
  @Override
  @Nullable
  public String getExecutablePath() {
    switch (myLoadMethod) {
      case PHPUNIT_PHAR:
        return getPhpUnitPharPath();
      case CUSTOM_LOADER:
        return getCustomLoaderPath();
    }

    // Only reached if the switch matches no case; both enum constants return above.
    return null;
  }

  @Override
  public void setExecutablePath(@Nullable String path) {
    // Only the path for the current method is written; the other keeps its old value. Example:
    // with PHPUNIT_PHAR, setExecutablePath("a") sets the phar path; after
    // setLoadMethod(CUSTOM_LOADER), getExecutablePath returns the custom loader path, not "a".
    if (myLoadMethod == LoadMethod.PHPUNIT_PHAR) {
      setPhpUnitPharPath(path);
    } else if (myLoadMethod == LoadMethod.CUSTOM_LOADER) {
      setCustomLoaderPath(path);
    }
  }

  @Attribute("load_method")
  @NotNull
  public LoadMethod getLoadMethod() {
    return myLoadMethod;
  }

  public void setLoadMethod(@NotNull LoadMethod loadMethod) {
    myLoadMethod = loadMethod;
  }

  @Transient
  @Nullable
  @NlsSafe
  public String getCustomLoaderPath() {
    return myCustomLoaderPath;
  }

  public void setCustomLoaderPath(@Nullable String customLoaderPath) {
    // Stored as given, so an empty string stays empty, unlike the configuration and bootstrap
    // setters.
    myCustomLoaderPath = customLoaderPath;
  }

  @Attribute("custom_loader_path")
  @Nullable
  @NlsSafe
  public String getSerializedCustomLoaderPath() {
    // Persisted form under "custom_loader_path"; the matching setter turns it back with
    // deserialize, so the plain getter sees the in-memory form.
    return serialize(myCustomLoaderPath);
  }

  public void setSerializedCustomLoaderPath(@Nullable String path) {
    myCustomLoaderPath = deserialize(path);
  }

  @Transient
  @Nullable
  @NlsSafe
  public String getPhpUnitPharPath() {
    return myPhpUnitPharPath;
  }

  public void setPhpUnitPharPath(@Nullable String phpUnitPharPath) {
    myPhpUnitPharPath = phpUnitPharPath;
  }

  @Attribute("phpunit_phar_path")
  @Nullable
  @NlsSafe
  public String getSerializedPhpUnitPharPath() {
    return serialize(myPhpUnitPharPath);
  }

  public void setSerializedPhpUnitPharPath(@Nullable String path) {
    myPhpUnitPharPath = deserialize(path);
  }

  @Attribute("use_configuration_file")
  @Override
  public boolean isUseConfigurationFile() {
    return myUseConfigurationFile;
  }

  @Override
  public void setUseConfigurationFile(boolean useConfigurationFile) {
    myUseConfigurationFile = useConfigurationFile;
  }

  @Transient
  @Override
  @Nullable
  @NlsSafe
  public String getConfigurationFilePath() {
    return myConfigurationFilePath;
  }

  @Override
  public void setConfigurationFilePath(@Nullable String configurationFilePath) {
    // nullize turns an empty string into null, so an empty input reads as unset and equals treats
    // "" and null alike for this field.
    myConfigurationFilePath = StringUtil.nullize(configurationFilePath);
  }

  @Attribute("configuration_file_path")
  @Nullable
  @NlsSafe
  public String getSerializedConfigurationFilePath() {
    return serialize(myConfigurationFilePath);
  }

  public void setSerializedConfigurationFilePath(@Nullable String configurationFilePath) {
    myConfigurationFilePath = deserialize(configurationFilePath);
  }

  @Attribute("use_bootstrap_file")
  public boolean isUseBootstrapFile() {
    return myUseBootstrapFile;
  }

  public void setUseBootstrapFile(boolean useBootstrapFile) {
    myUseBootstrapFile = useBootstrapFile;
  }

  @Transient
  @Nullable
  @NlsSafe
  public String getBootstrapFilePath() {
    return myBootstrapFilePath;
  }

  public void setBootstrapFilePath(@Nullable String bootstrapFilePath) {
    myBootstrapFilePath = StringUtil.nullize(bootstrapFilePath);
  }

  @Attribute("bootstrap_file_path")
  @Nullable
  public String getSerializedBootstrapFilePath() {
    return serialize(myBootstrapFilePath);
  }

  public void setSerializedBootstrapFilePath(@Nullable String bootstrapFilePath) {
    myBootstrapFilePath = deserialize(bootstrapFilePath);
  }

  @Override
  @Nullable
  public PhpUnitSettings copyWithSettingsSource(@Nullable Project project) {
    // Always null here; no settings-source copy is made.
    return null;
  }

  /**
   * Every serialized getter and setter goes through this pair, so overriding them changes how all
   * four paths are stored.
   */
  protected String serialize(@Nullable String localPath) {
    return PhpConfigurationUtil.serializePath(localPath);
  }

  protected String deserialize(@Nullable String localPath) {
    return PhpConfigurationUtil.deserializePath(localPath);
  }

  @NotNull
  @Override
  public PhpUnitSettings copy() {
    return copyTo(new PhpUnitSettings());
  }

  /**
   * Fields are copied directly, skipping setters, so no nullize or path conversion happens; the
   * target is returned so copy can hand it straight back.
   */
  public PhpUnitSettings copyTo(PhpUnitSettings copy) {
    copy.myFrameworkType = myFrameworkType;
    copy.myUseConfigurationFile = myUseConfigurationFile;
    copy.myLoadMethod = myLoadMethod;
    copy.myCustomLoaderPath = myCustomLoaderPath;
    copy.myPhpUnitPharPath = myPhpUnitPharPath;
    copy.myConfigurationFilePath = myConfigurationFilePath;
    copy.myUseBootstrapFile = myUseBootstrapFile;
    copy.myBootstrapFilePath = myBootstrapFilePath;
    return copy;
  }

  /**
   * Entries whose id is LOCAL sort first; pu1 is checked first, so two LOCAL entries give -1, not
   * 0. Otherwise presentable names are compared with ignoreCase set to false, so the comparison is
   * case-sensitive.
   */
  public static int compareTo(@NotNull PhpUnitSettings pu1, @NotNull PhpUnitSettings pu2, @Nullable Project project) {
    if (StringUtil.equals(pu1.getId(), LOCAL)) {
      return -1;
    }

    if (StringUtil.equals(pu2.getId(), LOCAL)) {
      return 1;
    }

    return StringUtil.compare(pu1.getPresentableName(project), pu2.getPresentableName(project), false);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final PhpUnitSettings that = (PhpUnitSettings) o;

    // Flags and load method are compared first, then the four paths with null-aware equality.
    if (myUseConfigurationFile != that.myUseConfigurationFile) return false;
    if (myUseBootstrapFile != that.myUseBootstrapFile) return false;
    if (myLoadMethod != that.myLoadMethod) return false;
    if (myCustomLoaderPath != null ? !myCustomLoaderPath.equals(that.myCustomLoaderPath) : that.myCustomLoaderPath != null) return false;
    if (myPhpUnitPharPath != null ? !myPhpUnitPharPath.equals(that.myPhpUnitPharPath) : that.myPhpUnitPharPath != null) return false;
    if (myConfigurationFilePath != null
        ? !myConfigurationFilePath.equals(that.myConfigurationFilePath)
        : that.myConfigurationFilePath != null) {
      return false;
    }
    if (myBootstrapFilePath != null ? !myBootstrapFilePath.equals(that.myBootstrapFilePath) : that.myBootstrapFilePath != null)
      return false;

    return true;
  }

}
