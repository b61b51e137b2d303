// Stand-in for the IDE platform's UsageViewImpl: a usage view holding its usages in memory (no tree on screen).
package com.intellij.usages.impl;

import com.intellij.openapi.project.Project;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewPresentation;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UsageViewImpl implements UsageView {
  private final Project myProject;
  private final UsageViewPresentation myPresentation;
  private final UsageTarget[] myTargets;
  private final Set<Usage> myUsages = new LinkedHashSet<>();
  private Usage mySelected;

  public UsageViewImpl(@NotNull Project project, @NotNull UsageViewPresentation presentation, UsageTarget @NotNull [] targets) {
    myProject = project;
    myPresentation = presentation;
    myTargets = targets;
  }

  public @NotNull Project getProject() { return myProject; }

  public UsageTarget @NotNull [] getTargets() { return myTargets; }

  @Override
  public void appendUsage(@NotNull Usage usage) { myUsages.add(usage); }

  @Override
  public void removeUsage(@NotNull Usage usage) { myUsages.remove(usage); }

  @Override
  public @NotNull Set<Usage> getUsages() { return Collections.unmodifiableSet(myUsages); }

  @Override
  public @NotNull UsageViewPresentation getPresentation() { return myPresentation; }

  /** Selects the first usage (re-applying filters has nothing more to do without a tree). */
  public void select() {
    mySelected = myUsages.isEmpty() ? null : myUsages.iterator().next();
  }

  public Usage getSelectedUsage() { return mySelected; }

  @Override
  public void dispose() { myUsages.clear(); }
}
