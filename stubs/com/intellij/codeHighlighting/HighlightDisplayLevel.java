// Stand-in for the IDE platform's HighlightDisplayLevel: the level an inspection reports at (error, warning, weak warning...).
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Levels here hold only a severity; the platform's also carry the icon shown for them.
 */
public class HighlightDisplayLevel {
  private static final Map<HighlightSeverity, HighlightDisplayLevel> ourMap = new LinkedHashMap<>();

  public static final HighlightDisplayLevel GENERIC_SERVER_ERROR_OR_WARNING = new HighlightDisplayLevel(HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING);
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR);
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING);
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING);
  public static final HighlightDisplayLevel DO_NOT_SHOW = new HighlightDisplayLevel(HighlightSeverity.INFORMATION);

  private final HighlightSeverity mySeverity;

  public HighlightDisplayLevel(@NotNull HighlightSeverity severity) {
    mySeverity = severity;
    synchronized (ourMap) {
      ourMap.putIfAbsent(severity, this);
    }
  }

  /** The level of a severity name ("ERROR", "WARNING", "WEAK WARNING", "INFORMATION"...), or null for an unknown name. */
  public static @Nullable HighlightDisplayLevel find(@NotNull String name) {
    synchronized (ourMap) {
      for (Map.Entry<HighlightSeverity, HighlightDisplayLevel> entry : ourMap.entrySet()) {
        if (entry.getKey().getName().equals(name)) return entry.getValue();
      }
    }
    if ("WEAK_WARNING".equals(name)) return WEAK_WARNING;
    if ("DO_NOT_SHOW".equals(name)) return DO_NOT_SHOW;
    return null;
  }

  public static @Nullable HighlightDisplayLevel find(@NotNull HighlightSeverity severity) {
    synchronized (ourMap) {
      return ourMap.get(severity);
    }
  }

  public @NotNull HighlightSeverity getSeverity() { return mySeverity; }

  public @NotNull String getName() { return mySeverity.getName(); }

  @Override
  public String toString() { return mySeverity.toString(); }
}
