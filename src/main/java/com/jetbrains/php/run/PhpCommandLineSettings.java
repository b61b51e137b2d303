/*
 * Serializable settings bean for a PHP command line, stored under a CommandLine tag: working
 * directory, parameters, environment variables, a parent-environment flag and interpreter
 * settings. The working directory has two accessor pairs: a transient pair used by code and an
 * attribute pair that converts the path through PhpConfigurationUtil on save and load. Environment
 * variables are likewise exposed as a serialized map, written as env entries, and as a transient
 * view. Both return the same map instance. The plain setters turn empty strings into null, so an
 * empty value and an unset value compare equal.
 */
package com.jetbrains.php.run;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("CommandLine")
public class PhpCommandLineSettings implements Cloneable {
  private String myWorkingDirectory = null;
  private String myParameters = null;
  private @NotNull Map<String, String> myEnvs = new HashMap<>();
  private boolean myPassParentEnvs = true;
  private @NotNull PhpInterpreterSettings myInterpreterSettings = new PhpInterpreterSettings();

  /**
   * Written inline, without a wrapping tag around the interpreter settings.
   */
  @Property(surroundWithTag = false)
  public @NotNull PhpInterpreterSettings getInterpreterSettings() {
    return myInterpreterSettings;
  }

  public void setInterpreterSettings(@NotNull PhpInterpreterSettings intepreterSettings) {
    myInterpreterSettings = intepreterSettings;
  }

  @Transient
  @Nullable
  @NlsSafe
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  /**
   * Excluded from serialization; persistence goes through the serialized working-directory
   * accessors below.
   */
  @Transient
  public void setWorkingDirectory(@Nullable String workingDirectory) {
    myWorkingDirectory = StringUtil.nullize(workingDirectory);
  }

  @Attribute("workingDirectory")
  public @Nullable String getSerializedWorkingDirectory() {
    return PhpConfigurationUtil.serializePath(myWorkingDirectory);
  }

  public void setSerializedWorkingDirectory(@Nullable String workingDirectory) {
    myWorkingDirectory = PhpConfigurationUtil.deserializePath(workingDirectory);
  }

  @Attribute("parameters")
  public @Nullable @NlsSafe String getParameters() {
    return myParameters;
  }

  public void setParameters(@NotNull String parameters) {
    myParameters = StringUtil.nullize(parameters);
  }

  @Tag("envs")
  @MapAnnotation(surroundWithTag = false,
    surroundKeyWithTag = false,
    surroundValueWithTag = false,
    entryTagName = "env",
    keyAttributeName = "name",
    valueAttributeName = "value")
  public @NotNull Map<String, String> getSerializedEnvs() {
    return myEnvs;
  }

  /**
   * Replaces the map reference rather than copying it, so the caller's map becomes this object's
   * map and is changed by later setEnvs calls.
   */
  public void setSerializedEnvs(@NotNull Map<String, String> envs) {
    myEnvs = envs;
  }

  @Transient
  public @NotNull Map<String, String> getEnvs() {
    return myEnvs;
  }

  /**
   * Copies entries into the existing map instead of swapping it, so maps returned earlier by
   * getEnvs or getSerializedEnvs see the new contents. Later changes to the argument do not leak
   * in.
   */
  public void setEnvs(@NotNull Map<String, String> envs) {
    myEnvs.clear();
    myEnvs.putAll(envs);
  }

  @Attribute("pass_parent_envs")
  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpCommandLineSettings that = (PhpCommandLineSettings)o;

    if (myPassParentEnvs != that.myPassParentEnvs) return false;
    // Environment maps compare by content, not by identity.
    if (!myEnvs.equals(that.myEnvs)) return false;
    if (myParameters != null ? !myParameters.equals(that.myParameters) : that.myParameters != null) return false;
    if (myWorkingDirectory != null ? !myWorkingDirectory.equals(that.myWorkingDirectory) : that.myWorkingDirectory != null) return false;
    if (!Objects.equals(myInterpreterSettings, that.myInterpreterSettings)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myWorkingDirectory != null ? myWorkingDirectory.hashCode() : 0;
    result = 31 * result + (myParameters != null ? myParameters.hashCode() : 0);
    result = 31 * result + myEnvs.hashCode();
    result = 31 * result + (myPassParentEnvs ? 1 : 0);
    result = 31 * result + myInterpreterSettings.hashCode();
    return result;
  }

  /**
   * Empty strings and an empty map are skipped, which leaves the fresh object's null or empty
   * defaults and so yields an equal copy. The environment map is copied.
   */
  @Override
  public PhpCommandLineSettings clone() {
    PhpCommandLineSettings commandLineSettings = new PhpCommandLineSettings();
    if (!StringUtil.isEmpty(myWorkingDirectory)) {
      commandLineSettings.setWorkingDirectory(myWorkingDirectory);
    }
    if (!StringUtil.isEmpty(myParameters)) {
      commandLineSettings.setParameters(myParameters);
    }
    if (!myEnvs.isEmpty()) {
      Map<String, String> envs = new HashMap<>(myEnvs);
      commandLineSettings.setEnvs(envs);
    }
    commandLineSettings.setPassParentEnvs(myPassParentEnvs);
    // The same interpreter settings instance is assigned, so the clone and the original share it.
    commandLineSettings.setInterpreterSettings(myInterpreterSettings);
    return commandLineSettings;
  }
}
