/*
 * Holds what is known about a PHP interpreter: version, path separator, debuggers, loaded
 * extensions, include path, ini file paths, CLI and CGI paths, remote host, warning and binary
 * type. The xmlb annotations on the accessors map it to a phpinfo element. Fields start with
 * defaults, so an instance made by the no-arg constructor and then filled by setters is usable;
 * the full constructor sets everything at once. The short version, the split include path and the
 * first token of the remote host are worked out from the stored strings on each call. equals and
 * hashCode compare those derived views rather than the raw fields.
 */
package com.jetbrains.php.config.phpInfo;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("phpinfo")
public class PhpInfo {
  /**
   * Fallbacks that stay in place until a constructor or setter replaces them.
   */
  private static final String DEFAULT_PHP_VERSION = "5.6.0";
  private static final String DEFAULT_PATH_SEPARATOR = ";";
  public static final String INCLUDE_PATH_OPTIONS_KEY = "include_path";

  @NotNull
  private String myVersion = DEFAULT_PHP_VERSION;
  @NotNull
  private String myPathSeparator = DEFAULT_PATH_SEPARATOR;
  @NotNull
  private List<PhpDebuggerInfo> myDebuggers = new SmartList<>();
  @Nullable
  private @NlsContexts.Label String myWarning = null;
  /**
   * The constructor and setter store the given set by reference, so later changes by the caller
   * are visible here.
   */
  @NotNull
  private Set<String> myLoadedExtensions = new HashSet<>();
  /**
   * Only the include_path option is kept; it is stored as one raw string and split on demand by
   * getIncludePath.
   */
  @Nullable
  private String myIncludePath;
  @Nullable
  private String myRemoteHost = null;
  @NotNull
  private String myConfigurationFile = "";
  @NotNull
  private String myAdditionalPhpIni = "";
  @NotNull
  private String myCliPath = "";
  @Nullable
  private String myCgiPath;
  /**
   * Defaults to PHP, but the full constructor and the setter both accept null.
   */
  @Nullable
  private PhpBinaryType myBinaryType = PhpBinaryType.PHP;

  public PhpInfo() {
  }

  public PhpInfo(@NotNull String version,
                 @NotNull String pathSeparator,
                 @NotNull List<? extends PhpDebuggerInfo> debuggers,
                 @NotNull Set<String> extensions,
                 @NotNull Map<String, String> configurationOptions,
                 @Nullable String configurationFile,
                 @Nullable String additionalPhpIni,
                 @Nullable String phpCli,
                 @Nullable String phpCgi,
                 @Nullable final String remoteHost,
                 @Nullable @NlsContexts.Label String warning,
                 @Nullable PhpBinaryType type) {
    myVersion = version;
    myPathSeparator = pathSeparator;
    // Debuggers are copied into this object's list, while the extension set on the next lines is
    // kept by reference.
    myDebuggers.addAll(debuggers);
    myRemoteHost = remoteHost;
    myLoadedExtensions = extensions;
    myConfigurationFile = StringUtil.notNullize(configurationFile);
    myAdditionalPhpIni = StringUtil.notNullize(additionalPhpIni);
    myCliPath = StringUtil.notNullize(phpCli);
    myCgiPath = phpCgi;
    // Every key other than include_path in the map is dropped.
    myIncludePath = configurationOptions.get(INCLUDE_PATH_OPTIONS_KEY);
    myWarning = warning;
    myBinaryType = type;
  }

  @Attribute("version")
  public @NotNull @NlsSafe String getVersion() {
    return myVersion;
  }

  public void setVersion(@NotNull @NlsSafe String version) {
    myVersion = version;
  }

  /**
   * Transient keeps it out of the XML. It cuts at the first hyphen, e.g. "8.1.2-dev" gives
   * "8.1.2", and returns the whole version when there is no hyphen.
   */
  @Transient
  public @NotNull String getShortVersion() {
    String version = getVersion();
    int pos = version.indexOf("-");
    if (pos < 0) {
      return version;
    }
    return version.substring(0, pos);
  }

  @Attribute("path_separator")
  public @NotNull String getPathSeparator() {
    return myPathSeparator;
  }

  public void setPathSeparator(@NotNull String pathSeparator) {
    myPathSeparator = pathSeparator;
  }

  @Tag("configuration_file")
  public @NotNull String getConfigurationFile() {
    return myConfigurationFile;
  }

  public void setConfigurationFile(@NotNull String configurationFile) {
    myConfigurationFile = configurationFile;
  }

  @Tag("additional_php_ini")
  public @NotNull @NlsSafe String getAdditionalPhpIni() {
    return myAdditionalPhpIni;
  }

  public void setAdditionalPhpIni(@NotNull String additionalPhpIni) {
    myAdditionalPhpIni = additionalPhpIni;
  }

  @Attribute("php_cgi")
  @Nullable
  public String getCgiPath() {
    return myCgiPath;
  }

  public void setCgiPath(@Nullable String cgiPath) {
    myCgiPath = cgiPath;
  }

  @Attribute("php_cli")
  public @NotNull String getCliPath() {
    return myCliPath;
  }

  public void setCliPath(@NotNull String cliPath) {
    myCliPath = cliPath;
  }

  @XCollection(propertyElementName = "debuggers", elementName = "debuggers")
  public @NotNull List<PhpDebuggerInfo> getDebuggers() {
    return myDebuggers;
  }

  public void setDebuggers(@NotNull List<PhpDebuggerInfo> debuggers) {
    myDebuggers = debuggers;
  }

  @XCollection(propertyElementName = "loaded_extensions", elementName = "extension", valueAttributeName = "name")
  public @NotNull Set<String> getLoadedExtensions() {
    return myLoadedExtensions;
  }

  public void setLoadedExtensions(@NotNull Set<String> loadedExtensions) {
    myLoadedExtensions = loadedExtensions;
  }


  /**
   * Still mapped to configuration_option entries so saved data carrying the include path keeps
   * loading; the getter emits at most one entry, include_path.
   */
  @Deprecated
  @Tag("configuration_options")
  @MapAnnotation(entryTagName = "configuration_option",
    keyAttributeName = "name",
    surroundWithTag = false,
    surroundKeyWithTag = false,
    surroundValueWithTag = false)
  public @NotNull Map<String, String> getConfigurationOptions() {
    return myIncludePath == null
           ? Collections.<String, String>emptyMap()
           : Collections.singletonMap(INCLUDE_PATH_OPTIONS_KEY, myIncludePath);
  }

  @Deprecated
  public void setConfigurationOptions(@Nullable Map<String, String> configurationOptions) {
    // A null map clears the include path, and other keys are ignored.
    myIncludePath = configurationOptions != null ? configurationOptions.get(INCLUDE_PATH_OPTIONS_KEY) : null;
  }

  @Attribute("remote_host")
  public @Nullable String getRemoteHost() {
    // Returns only the text before the first space, e.g. "host extra" gives "host". If splitting
    // yields no fragments, the stored value is returned; null or empty values come back unchanged.
    if (StringUtil.isNotEmpty(myRemoteHost)) {
      List<String> fragments = StringUtil.split(myRemoteHost, " ");
      return fragments.isEmpty() ? myRemoteHost : fragments.get(0);
    }
    return myRemoteHost;
  }

  public void setRemoteHost(@NotNull String remoteHost) {
    myRemoteHost = remoteHost;
  }

  @Attribute("warning")
  public @Nullable @NlsContexts.Label String getWarning() {
    return myWarning;
  }

  public void setWarning(@Nullable @NlsContexts.Label String warning) {
    myWarning = warning;
  }

  /**
   * Here the annotation sits on the setter, and it binds the binary_type attribute.
   */
  @Attribute("binary_type")
  public void setBinaryType(@Nullable PhpBinaryType binaryType) {
    myBinaryType = binaryType;
  }

  public @Nullable PhpBinaryType getBinaryType() {
    return myBinaryType;
  }

  @Transient
  public @NotNull List<String> getIncludePath() {
    final String includePath = myIncludePath;
    if (includePath != null) {
      // Splits with the current separator, e.g. "/a;/b" with ";" gives ["/a", "/b"]; changing the
      // separator changes the result without touching the stored string.
      return StringUtil.split(includePath, getPathSeparator());
    }
    return Collections.emptyList();
  }

  public @NotNull String toPresentableString() {
    // Builds, for example, "PHP 8.1.2 with A 3.1, B" for two debuggers labelled "A 3.1" and "B",
    // or just "PHP 8.1.2" when the list is empty.
    final StringBuilder result = new StringBuilder("PHP ").append(myVersion);
    if (!myDebuggers.isEmpty()) {
      result.append(" with ");
      for (int i = 0; i < myDebuggers.size(); i++) {
        if (i > 0) result.append(", ");
        result.append(myDebuggers.get(i).toString());
      }
    }
    return result.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpInfo info = (PhpInfo)o;
    // Compares through the getters, so the include path is compared as a split list and the remote
    // host by its first token. Two objects whose hosts differ only after the first space count as
    // equal.
    return getVersion().equals(info.getVersion()) &&
           getPathSeparator().equals(info.getPathSeparator()) &&
           getDebuggers().equals(info.getDebuggers()) &&
           Objects.equals(getWarning(), info.getWarning()) &&
           getLoadedExtensions().equals(info.getLoadedExtensions()) &&
           Objects.equals(getIncludePath(), info.getIncludePath()) &&
           Objects.equals(getRemoteHost(), info.getRemoteHost()) &&
           getConfigurationFile().equals(info.getConfigurationFile()) &&
           getAdditionalPhpIni().equals(info.getAdditionalPhpIni()) &&
           getCliPath().equals(info.getCliPath()) &&
           Objects.equals(getCgiPath(), info.getCgiPath()) &&
           getBinaryType() == info.getBinaryType();
  }

  @Override
  public int hashCode() {
    // Hashes the same getter values that equals compares, so equal objects get equal hashes.
    return Objects.hash(getVersion(), getPathSeparator(), getDebuggers(), getWarning(), getLoadedExtensions(), getIncludePath(),
                        getRemoteHost(), getConfigurationFile(), getAdditionalPhpIni(), getCliPath(), getCgiPath(), getBinaryType());
  }
}
