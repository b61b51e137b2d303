/*
 * Holds one Mess Detector configuration with no interpreter: tool path, message limit per file
 * (default 50) and timeout in milliseconds (default 5000), each persisted as an XML attribute. The
 * tool path is stored only through the serialize/deserialize pair under tool_path, because
 * getToolPath is @Transient. Configurations sort with the one named after system PHP first, then
 * by name.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorConfiguration implements QualityToolConfiguration {
  private String myMessDetectorPath = "";
  private int myMaxMessagesPerFile = 50;
  private int myTimeoutMs = 5000;

  @Override
  @Transient
  public String getToolPath() {
    return myMessDetectorPath;
  }

  @Override
  public void setToolPath(String messDetectorPath) {
    myMessDetectorPath = messDetectorPath;
  }

  @Attribute("tool_path")
  @Nullable
  public String getSerializedToolPath() {
    return serialize(myMessDetectorPath);
  }

  public void setSerializedToolPath(@Nullable String configurationFilePath) {
    myMessDetectorPath = deserialize(configurationFilePath);
  }

  @Override
  @Attribute("max_messages_per_file")
  public int getMaxMessagesPerFile() {
    return myMaxMessagesPerFile;
  }

  public void setMaxMessagesPerFile(int maxMessagesPerFile) {
    myMaxMessagesPerFile = maxMessagesPerFile;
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

  @Nls
  @Override
  public String getId() {
    // The id is a fixed localized label, so every instance reports the same id.
    return PhpBundle.message("local");
  }

  @Override
  public String getInterpreterId() {
    // Always null: this configuration is not tied to any interpreter.
    return null;
  }

  @Override
  public MessDetectorConfiguration clone() {
    final MessDetectorConfiguration settings = new MessDetectorConfiguration();
    // The copy into a fresh instance carries over all three fields.
    clone(settings);
    return settings;
  }

  /**
   * Overwrites the target's three fields with this instance's values and returns the same target,
   * which lets clone() reuse it.
   */
  public MessDetectorConfiguration clone(@NotNull MessDetectorConfiguration settings) {
    settings.myMessDetectorPath = myMessDetectorPath;
    settings.myMaxMessagesPerFile = myMaxMessagesPerFile;
    settings.myTimeoutMs = myTimeoutMs;
    return settings;
  }

  @Override
  public int compareTo(@NotNull QualityToolConfiguration o) {
    // A configuration of any other type makes this one sort after it.
    if (!(o instanceof MessDetectorConfiguration)) {
      return 1;
    }
    // A configuration whose presentable name equals the localized system PHP label sorts first;
    // this instance is checked before o.
    if (StringUtil.equals(getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return -1;
    }
    if (StringUtil.equals(o.getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return 1;
    }
    // Otherwise names are compared case-sensitively, since the last argument, ignoreCase, is
    // false.
    return StringUtil.compare(getPresentableName(null), o.getPresentableName(null), false);
  }
}
