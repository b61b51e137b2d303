/*
 * Holds one PHP CS Fixer setup: the executable path, the coding standards, a message cap per file
 * and a timeout. Each value is stored as an XML attribute through its annotated getter and setter
 * pair. The Transient tool-path accessors and the serialized pair share one field, and the
 * serialized pair passes the value through the inherited serialize and deserialize hooks.
 * Standards are kept as one separator-joined string, and the array view adds the Custom entry on
 * the way out and strips it on the way in.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerConfiguration implements QualityToolConfiguration {
  private String myPhpCSFixerPath = "";
  private String myStandards = "";
  private int myMaxMessagesPerFile = PhpCSFixerConfigurationManager.DEFAULT_MAX_MESSAGES_PER_FILE;
  /**
   * Timeout in milliseconds, 5000 by default, returned unchanged by getTimeout and stored as the
   * timeout attribute.
   */
  private int myTimeoutMs = 5000;

  @Override
  @Transient
  public String getToolPath() {
    return myPhpCSFixerPath;
  }

  @Override
  public void setToolPath(String toolPath) {
    myPhpCSFixerPath = toolPath;
  }

  @Attribute("tool_path")
  @Nullable
  public String getSerializedToolPath() {
    return serialize(myPhpCSFixerPath);
  }

  public void setSerializedToolPath(@Nullable String configurationFilePath) {
    myPhpCSFixerPath = deserialize(configurationFilePath);
  }

  @Override
  @Attribute("max_messages_per_file")
  public int getMaxMessagesPerFile() {
    return myMaxMessagesPerFile;
  }

  public void setMaxMessagesPerFile(int maxMessagesPerFile) {
    myMaxMessagesPerFile = maxMessagesPerFile;
  }

  @Attribute("standards")
  public String getSerializedStandards() {
    return myStandards;
  }

  public void setSerializedStandards(String standards) {
    myStandards = standards;
  }

  /**
   * Splits the stored string on the separator and always appends Custom, so "PSR2;Symfony" becomes
   * PSR2, Symfony, Custom; the stored string never holds Custom itself.
   */
  @Transient
  public String[] getStandards() {
    return ArrayUtil.append(myStandards.split(PhpCSFixerConfigurationManager.STANDARDS_SEPARATOR), PhpCSFixerConfigurationManager.CUSTOM_CODING_STANDARD);
  }

  /**
   * Drops every Custom entry and joins the rest with the separator, so passing the array from
   * getStandards back in restores the stored string.
   */
  public void setStandards(String[] standards) {
    myStandards = Arrays.stream(standards).filter(
      standard -> !PhpCSFixerConfigurationManager.CUSTOM_CODING_STANDARD.equals(standard)
    ).collect(Collectors.joining(PhpCSFixerConfigurationManager.STANDARDS_SEPARATOR));
  }

  @Override
  @Attribute("timeout")
  public int getTimeout() {
    return myTimeoutMs;
  }

  @Override
  public void setTimeout(int timeout) {
    myTimeoutMs = timeout;
  }

  @Override
  public @NotNull
  @Nls String getId() {
    return PhpBundle.message("local");
  }

  @Override
  public @Nullable String getInterpreterId() {
    return null;
  }

  @Override
  public PhpCSFixerConfiguration clone() {
    PhpCSFixerConfiguration settings = new PhpCSFixerConfiguration();
    clone(settings);
    return settings;
  }

  /**
   * Copies all four fields into the given instance and returns it, which lets clone() fill a new
   * object.
   */
  public @NotNull PhpCSFixerConfiguration clone(@NotNull PhpCSFixerConfiguration settings) {
    settings.myPhpCSFixerPath = myPhpCSFixerPath;
    settings.myStandards = myStandards;
    settings.myMaxMessagesPerFile = myMaxMessagesPerFile;
    settings.myTimeoutMs = myTimeoutMs;
    return settings;
  }

  /**
   * Any configuration of another type sorts after this one; this one sorts first when its
   * presentable name is the system PHP label; otherwise names are compared case-sensitively.
   */
  @Override
  public int compareTo(@NotNull QualityToolConfiguration o) {
    if (!(o instanceof PhpCSFixerConfiguration)) return 1;
    if (StringUtil.equals(getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return -1;
    }
    if (StringUtil.equals(o.getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return 1;
    }
    return StringUtil.compare(getPresentableName(null), o.getPresentableName(null), false);
  }
}
