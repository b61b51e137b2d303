/*
 * Extracts package-to-target-version pairs from Composer update output line by line, accepting
 * both the "Updating" and the "Upgrading" line formats.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class ComposerUpdateOutputParser {
  /**
   * Matches, for example, "Updating foo/bar (1.0.0) to foo/bar (1.2.0)", giving foo/bar mapped to
   * 1.2.0. The target package name is captured but not used.
   */
  private static final Pattern UPDATE_REGEXP_V1 =
    Pattern.compile("Updating\\s(?<initialPackage>.+)\\s\\((?<initialVersion>.+)\\)\\sto\\s(?<targetPackage>.+)\\s\\((?<targetVersion>.+)\\)");
  /**
   * Matches, for example, "  - Upgrading foo/bar (1.0.0 => 1.2.0)". Because find() allows leading
   * text, this gives foo/bar mapped to 1.2.0.
   */
  private static final Pattern UPDATE_REGEXP_V2 =
    Pattern.compile("Upgrading\\s(?<initialPackage>.+)\\s\\((?<initialVersion>.+)\\s=>\\s(?<targetVersion>.+)\\)");

  public static @NotNull Map<@NlsSafe String, @NlsSafe String> parseReadyToUpdatePackages(@NotNull String text) {
    String[] lines = StringUtil.splitByLines(text);
    Map<String, String> result = new HashMap<>();
    for (String line : lines) {
      // The bombed sequence aborts matching that runs past the 1000 ms limit, which bounds
      // backtracking on the greedy groups.
      Matcher updateMatcherV1 = UPDATE_REGEXP_V1.matcher(StringUtil.newBombedCharSequence(line, 1000L));
      if (updateMatcherV1.find()) {
        String packageName = updateMatcherV1.group("initialPackage");
        String targetVersion = updateMatcherV1.group("targetVersion");
        // A later line for the same package overwrites the earlier one. Lines matching neither
        // format, and empty text, add nothing.
        result.put(packageName, targetVersion);
      }
      else {
        // The second format is tried only when the first finds nothing on the line.
        Matcher updateMatcherV2 = UPDATE_REGEXP_V2.matcher(StringUtil.newBombedCharSequence(line, 1000L));
        if (updateMatcherV2.find()) {
          String packageName = updateMatcherV2.group("initialPackage");
          String targetVersion = updateMatcherV2.group("targetVersion");
          result.put(packageName, targetVersion);
        }
      }
    }
    return result;
  }
}
