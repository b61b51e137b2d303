/*
 * Describes one configuration of a PHP quality tool: its id, interpreter id, tool path, timeout
 * and message limit, plus default logic shared by implementations. A configuration counts as local
 * when its id equals the localized "local" message, and as project-level when it is local or its
 * interpreter id is not found by the interpreters manager. Tool paths are written through
 * PhpConfigurationUtil with a trailing ".bat" removed, and on reading the suffix is restored on
 * Windows. Configurations are comparable so that lists of them can be sorted.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.io.File;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public interface QualityToolConfiguration extends Comparable<QualityToolConfiguration> {

  @Nls
  String getId();

  @NlsContexts.Label
  default String getPresentableName(@Nullable Project project) {
    // The default label names system PHP and ignores the project argument.
    return PhpBundle.message("label.system.php");
  }

  String getInterpreterId();

  int getTimeout();

  void setTimeout(int timeout);

  @NlsSafe
  String getToolPath();

  void setToolPath(String toolPath);

  int getMaxMessagesPerFile();

  default boolean isLocal() {
    return StringUtil.equals(PhpBundle.message("local"), getId());
  }

  default boolean isProjectLevel() {
    // True for the local configuration without any lookup; otherwise true whenever the manager,
    // obtained with a null project, finds no interpreter with this id.
    return
      isLocal()
      || PhpInterpretersManagerImpl.getInstance(null).findInterpreterById(getInterpreterId()) == null
      ;
  }

  default String serialize(@Nullable String path) {
    final String serializedPath = PhpConfigurationUtil.serializePath(path);
    // Drops a trailing ".bat" from the serialized path, so "tool.bat" is saved as "tool"; a null
    // result from serializePath stays null.
    return serializedPath != null ? StringUtil.trimEnd(serializedPath, ".bat") : null;
  }

  default String deserialize(@Nullable String path) {
    final String deserializedPath = PhpConfigurationUtil.deserializePath(path);
    // Any stored ".bat" is trimmed first, then re-added only on Windows to a file name without an
    // extension: "tool.bat" becomes "tool" elsewhere and "tool.bat" on Windows. A null path
    // becomes an empty name, which stays "".
    final String deserialized = deserializedPath != null ? StringUtil.trimEnd(deserializedPath, ".bat"): "";
    // Only the last path segment is checked for a dot, so on Windows "C:\my.tools\phpcs" still
    // gains ".bat" while "phpcs.phar" does not.
    return deserialized + (SystemInfo.isWindows && !deserialized.isEmpty() && !new File(deserialized).getName().contains(".") ? ".bat" : "");
  }

  QualityToolConfiguration clone();

  @NlsContexts.Label
  @Nullable
  default String getDescription(Project project) {
    // The local configuration has no description. Otherwise the interpreter found by id supplies a
    // name, and the cached PHP info for that name supplies a version; the result is null when no
    // info is cached.
    if (isLocal()) {
      return null;
    }
    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(getInterpreterId());
    String interpreterName = interpreter != null ? interpreter.getName() : null;
    PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreterName);
    return phpInfo != null ? phpInfo.getVersion() : null;
  }
}
