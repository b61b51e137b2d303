/*
 * Holds two usage figures per PHP extension, Composer usages and invocations. loadStatistics reads
 * them from a bundled CSV resource into a map keyed by extension name. Rows are read as name,
 * Composer usages, invocations, and a figure that is empty or not a number becomes -1.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpExtensionUsageStatistics {
  private static final Logger LOG = Logger.getInstance(PhpExtensionUsageStatistics.class);

  private final double myInvocations;
  private final double myComposerUsages;

  /**
   * Parameter order follows the CSV columns: Composer usages first, then invocations.
   */
  private PhpExtensionUsageStatistics(double composerUsages, double invocations) {
    myInvocations = invocations;
    myComposerUsages = composerUsages;
  }

  public double getInvocations() {
    return myInvocations;
  }

  public double getComposerUsages() {
    return myComposerUsages;
  }

  public static @NotNull Map<String, PhpExtensionUsageStatistics> loadStatistics() {
    Map<String, PhpExtensionUsageStatistics> result = new HashMap<>();
    try (InputStream resource = PhpExtensionUsageStatistics.class.getResourceAsStream("/statistics/extensions.csv");
         BufferedReader reader = new BufferedReader(new InputStreamReader(resource, StandardCharsets.UTF_8))) {
      reader.lines()
        .map(line -> line.split(","))
        .filter(line -> line.length == 3)
        .forEach(line -> result.put(line[0], new PhpExtensionUsageStatistics(tryParse(line[1]), tryParse(line[2]))));
      return result;
    }
    catch (IOException e) {
      LOG.warn("Cannot load php extensions usages", e);
      // A read failure yields an empty immutable map, so callers must not add entries to the
      // result.
      return Collections.emptyMap();
    }
  }

  private static double tryParse(@Nullable String value) {
    try {
      if (!StringUtil.isNotEmpty(value)) {
        // -1 marks a missing figure; valid counts are not expected to be negative.
        return -1;
      }

      return Double.parseDouble(value);
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
