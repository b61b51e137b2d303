/*
 * Holds one PHP interpreter's identity (id, name, home path, project-level flag) and passes its
 * other settings (custom ini, debugger, configuration options, executable lookup) on to a
 * PhpSdkAdditionalData object. The id is kept in step with that data object, because setId and
 * setPhpSdkAdditionalData both push it into the data. clone produces an equal-id copy holding a
 * copy of the data, and interpreters sort by name.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInterpreter implements Comparable<PhpInterpreter> {
  /**
   * Field initializers run before the constructor body, so an id already exists when the
   * constructor's setPhpSdkAdditionalData pushes it into the new data.
   */
  private String myId = getNextId();
  private String myName = "";
  private String myHomePath = "";
  /**
   * Set in the constructor, so getPhpSdkAdditionalData does not return null on a constructed
   * instance.
   */
  private PhpSdkAdditionalData myData;
  private boolean myIsProjectLevel;

  public PhpInterpreter() {
    setPhpSdkAdditionalData(new PhpSdkAdditionalData());
  }

  public String getCustomIni() {
    return getPhpSdkAdditionalData().getCustomIniPath();
  }

  public void setCustomIni(@Nullable String customIni) {
    getPhpSdkAdditionalData().setCustomIniPath(customIni);
  }

  @NotNull
  @NlsSafe
  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  @NotNull
  @NlsSafe
  public String getId() {
    // If setId(null) was called, a fresh UUID is generated here and also written into the data
    // object through setId.
    if (myId == null) {
      setId(getNextId());
    }
    return myId;
  }

  public void setId(String id) {
    myId = id;
    getPhpSdkAdditionalData().setInterpreterId(myId);
  }

  @NotNull
  @NlsSafe
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public boolean isProjectLevel() {
    return myIsProjectLevel;
  }

  public void setIsProjectLevel(boolean isProjectLevel) {
    myIsProjectLevel = isProjectLevel;
  }

  @Nullable
  public String getHomePath() {
    return myHomePath;
  }

  public void setHomePath(String path) {
    myHomePath = path;
  }

  @NotNull
  public PhpSdkAdditionalData getPhpSdkAdditionalData() {
    return myData;
  }

  public void setPhpSdkAdditionalData(@NotNull PhpSdkAdditionalData data) {
    myData = data;
    myData.setInterpreterId(getId());
  }

  /**
   * @return path to the PHP executable, or the home path if none is resolved
   */
  @Nullable
  @NlsSafe
  public String getPathToPhpExecutable() {
    final String homePath = getHomePath();
    String executablePath = getPhpSdkAdditionalData().getPathToExecutable(homePath);
    // When the data object resolves no executable (null or ""), the home path itself is returned.
    // For example, with home "/usr/bin/php" and nothing resolved, the result is "/usr/bin/php".
    return StringUtil.isNotEmpty(executablePath) ? executablePath : homePath;
  }

  @Nullable
  @NlsSafe
  public String getDebuggerId() {
    return getPhpSdkAdditionalData().getDebuggerId();
  }

  public void setDebuggerId(String debuggerId) {
    getPhpSdkAdditionalData().setDebuggerId(debuggerId);
  }

  @Nullable
  @NlsSafe
  public String getDebuggerExtension() {
    return getPhpSdkAdditionalData().getDebuggerExtension();
  }

  public void setDebuggerExtension(@Nullable String debuggerExtension) {
    getPhpSdkAdditionalData().setDebuggerExtension(debuggerExtension);
  }

  @NotNull
  public List<PhpConfigurationOptionData> getConfigurationOptions() {
    return getPhpSdkAdditionalData().getConfigurationOptions();
  }

  public void setConfigurationOptions(@NotNull List<PhpConfigurationOptionData> configurationOptions) {
    getPhpSdkAdditionalData().setConfigurationOptions(configurationOptions);
  }

  public boolean isRemote() {
    // Remote or local is decided purely by the runtime type of the data object.
    return getPhpSdkAdditionalData() instanceof RemoteSdkAdditionalData;
  }

  @Override
  @NotNull
  public PhpInterpreter clone() {
    final PhpInterpreter phpInterpreter = new PhpInterpreter();
    // The new instance starts with its own random id and default data. setId copies the source id,
    // and setPhpSdkAdditionalData then swaps in a copy of the source's data and stamps the same id
    // onto it, so the clone keeps the original's id.
    phpInterpreter.setId(getId());
    phpInterpreter.setIsProjectLevel(isProjectLevel());
    phpInterpreter.setName(getName());
    phpInterpreter.setHomePath(getHomePath());
    phpInterpreter.setPhpSdkAdditionalData(getPhpSdkAdditionalData().copy());
    return phpInterpreter;
  }

  @Override
  public int compareTo(@NotNull PhpInterpreter o) {
    // Ordering uses only the case-sensitive name. Two interpreters with equal names but different
    // ids compare as 0.
    return getName().compareTo(o.getName());
  }
}
