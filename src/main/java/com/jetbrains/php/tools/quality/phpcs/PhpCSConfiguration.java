/*
 * Holds the settings for a local PHP_CodeSniffer setup: the sniffer and beautifier paths, a
 * semicolon-joined list of coding standards, a per-file message cap and a timeout in milliseconds.
 * Storage reads and writes the attribute-annotated accessors. The @Transient accessors give
 * callers the in-memory view instead. Both paths pass through serialize on the way out and
 * deserialize on the way in. Standards are kept as one string, and getStandards and setStandards
 * convert between that string and an array.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.util.NlsSafe;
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

public class PhpCSConfiguration implements QualityToolConfiguration {
  private String myPhpCodeSnifferPath = "";
  private String myStandards = "";
  /**
   * Same number as PhpCSConfigurationManager.DEFAULT_MAX_MESSAGES_PER_FILE, but the two literals
   * are not linked, so change them together.
   */
  private int myMaxMessagesPerFile = 50;
  private int myTimeoutMs = 5000;

  private String myPhpCodeBeautifierPath = "";

  /**
   * Transient so the raw path is not stored a second time; storage uses the tool_path attribute of
   * getSerializedToolPath instead.
   */
  @Override
  @Transient
  public String getToolPath() {
    return myPhpCodeSnifferPath;
  }

  @Override
  public void setToolPath(String toolPath) {
    myPhpCodeSnifferPath = toolPath;
  }

  @Transient
  @NlsSafe
  public String getPhpCodeBeautifierPath() {
    return myPhpCodeBeautifierPath;
  }

  public void setPhpCodeBeautifierPath(String path) {
    myPhpCodeBeautifierPath = path;
  }

  @Attribute("tool_path")
  @Nullable
  public String getSerializedToolPath() {
    return serialize(myPhpCodeSnifferPath);
  }

  /**
   * Storage may hand in null here, and that value goes to deserialize unchanged.
   */
  public void setSerializedToolPath(@Nullable String configurationFilePath) {
    myPhpCodeSnifferPath = deserialize(configurationFilePath);
  }

  @Attribute("beautifier_path")
  @Nullable
  public String getSerializedPhpCodeBeautifierPath() {
    return serialize(myPhpCodeBeautifierPath);
  }

  public void setSerializedPhpCodeBeautifierPath(@Nullable String configurationFilePath) {
    myPhpCodeBeautifierPath = deserialize(configurationFilePath);
  }

  @Override
  @Attribute("max_messages_per_file")
  public int getMaxMessagesPerFile() {
    return myMaxMessagesPerFile;
  }

  public void setMaxMessagesPerFile(int maxMessagesPerFile) {
    myMaxMessagesPerFile = maxMessagesPerFile;
  }

  /**
   * The joined string is stored exactly as held, so it never contains the custom entry that
   * getStandards adds.
   */
  @Attribute("standards")
  public String getSerializedStandards() {
    return myStandards;
  }

  public void setSerializedStandards(String standards) {
    myStandards = standards;
  }

  // The custom standard is always offered but never stored
  @Transient
  public String[] getStandards() {
    // Example: "PSR1;PSR2" gives ["PSR1", "PSR2", "Custom"]; an empty setting splits into one
    // empty element and gives ["", "Custom"].
    return ArrayUtil.append(myStandards.split(";"), PhpCSConfigurationManager.CUSTOM_CODING_STANDARD);
  }

  public void setStandards(String[] standards) {
    // Drops every custom entry wherever it appears, so ["PSR2", "Custom"] becomes "PSR2" and ["",
    // "Custom"] becomes "".
    myStandards = Arrays.stream(standards).filter(standard -> !PhpCSConfigurationManager.CUSTOM_CODING_STANDARD.equals(standard)).
    collect(Collectors.joining(";"));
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
  @NotNull
  @Nls
  public String getId() {
    // Every instance returns the same localized label.
    return PhpBundle.message("local");
  }

  @Override
  @Nullable
  public String getInterpreterId() {
    return null;
  }

  @Override
  public PhpCSConfiguration clone() {
    PhpCSConfiguration settings = new PhpCSConfiguration();
    clone(settings);
    return settings;
  }

  /**
   * Copies all five fields into the given object and returns it, so clone() can reuse it on a
   * fresh instance.
   */
  public PhpCSConfiguration clone(@NotNull PhpCSConfiguration settings) {
    settings.myPhpCodeSnifferPath = myPhpCodeSnifferPath;
    settings.myPhpCodeBeautifierPath = myPhpCodeBeautifierPath;
    settings.myStandards = myStandards;
    settings.myMaxMessagesPerFile = myMaxMessagesPerFile;
    settings.myTimeoutMs = myTimeoutMs;
    return settings;
  }

  @Override
  public int compareTo(@NotNull QualityToolConfiguration o) {
    // Configurations of another kind sort before this one; after that, the system PHP entry sorts
    // first and the rest sort by presentable name.
    if (!(o instanceof PhpCSConfiguration)) return 1;

    if (StringUtil.equals(getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return -1;
    }
    else if (StringUtil.equals(o.getPresentableName(null), PhpBundle.message("label.system.php"))) {
      return 1;
    }

    return StringUtil.compare(getPresentableName(null), o.getPresentableName(null), false);
  }
}
