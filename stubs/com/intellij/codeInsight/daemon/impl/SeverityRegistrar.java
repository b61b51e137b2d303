// Stand-in for the IDE platform's SeverityRegistrar: the known highlight severities, standard and user-defined, by name.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeverityRegistrar {
  private final Map<String, HighlightSeverity> mySeverities = new LinkedHashMap<>();

  public SeverityRegistrar() {
    for (HighlightSeverity severity : List.of(HighlightSeverity.INFORMATION, HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING,
                                              HighlightSeverity.WEAK_WARNING, HighlightSeverity.WARNING, HighlightSeverity.ERROR)) {
      mySeverities.put(severity.getName(), severity);
    }
  }

  public synchronized @Nullable HighlightSeverity getSeverity(@NotNull String name) { return mySeverities.get(name); }

  public synchronized void registerSeverity(@NotNull HighlightSeverity severity) { mySeverities.put(severity.getName(), severity); }

  /** The severities from the lowest to the highest. */
  public synchronized @NotNull List<HighlightSeverity> getAllSeverities() {
    List<HighlightSeverity> result = new ArrayList<>(mySeverities.values());
    // This sorts by the severities' own values, whereas the platform sorts by its configurable
    // order, which can place user-defined severities elsewhere.
    result.sort(null);
    return result;
  }

  public int compare(@NotNull HighlightSeverity s1, @NotNull HighlightSeverity s2) { return s1.compareTo(s2); }

  /** The registrar of the project's inspection profiles (the stand-in keeps one for all projects). */
  public static @NotNull SeverityRegistrar getSeverityRegistrar(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project) {
    return com.intellij.profile.codeInspection.InspectionProfileManager.getInstance().getSeverityRegistrar();
  }

  /** The colours a severity is shown with; null as no colour scheme gives a severity its own attributes, so the defaults apply. */
  public @Nullable com.intellij.openapi.editor.markup.TextAttributes getTextAttributesBySeverity(@NotNull HighlightSeverity severity) { return null; }
}
