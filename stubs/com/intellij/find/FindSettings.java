// Stand-in for the IDE platform's FindSettings: the remembered find options (kept in memory for the session).
package com.intellij.find;

import org.jetbrains.annotations.NotNull;

public class FindSettings {
  private static final FindSettings FALLBACK = new FindSettings();

  private boolean mySearchOverloadedMethods;
  private boolean mySkipResultsWithOneUsage;
  private boolean myShowResultsInSeparateView;
  private String myDefaultScopeName = "Project Files";

  /**
   * One shared in-memory instance here; the platform's is a service whose choices are saved.
   */
  public static @NotNull FindSettings getInstance() {
    return FALLBACK;
  }

  public boolean isSearchOverloadedMethods() { return mySearchOverloadedMethods; }

  public void setSearchOverloadedMethods(boolean search) { mySearchOverloadedMethods = search; }

  public boolean isSkipResultsWithOneUsage() { return mySkipResultsWithOneUsage; }

  public void setSkipResultsWithOneUsage(boolean skip) { mySkipResultsWithOneUsage = skip; }

  public boolean isShowResultsInSeparateView() { return myShowResultsInSeparateView; }

  public void setShowResultsInSeparateView(boolean separate) { myShowResultsInSeparateView = separate; }

  public @NotNull String getDefaultScopeName() { return myDefaultScopeName; }

  public void setDefaultScopeName(@NotNull String name) { myDefaultScopeName = name; }
}
