// Stand-in for the IDE platform's TrustedProjects: whether the user trusts a project to run its build scripts and tools.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class TrustedProjects {
  private static final Key<Boolean> TRUSTED = new Key<>("TrustedProjects.trusted");

  private TrustedProjects() {
  }

  /** A project is trusted unless it was marked otherwise (the stand-in has no trust dialog on opening). */
  public static boolean isTrusted(@NotNull Project project) {
    return !Boolean.FALSE.equals(project.getUserData(TRUSTED));
  }

  public static void setTrusted(@NotNull Project project, boolean trusted) {
    project.putUserData(TRUSTED, trusted);
  }

  /** Asks to trust the project; without a screen nobody answers, so the project stays as it is. */
  public static boolean confirmLoadingUntrustedProject(@NotNull Project project, @NotNull String title, @NotNull String message,
                                                       @NotNull String trustButtonText, @NotNull String distrustButtonText) {
    return isTrusted(project);
  }
}
