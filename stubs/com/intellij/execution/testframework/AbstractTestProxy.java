// Stand-in for the IDE platform's AbstractTestProxy: a node of the test results tree.
package com.intellij.execution.testframework;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class AbstractTestProxy {
  public abstract @NotNull String getName();

  public abstract boolean isLeaf();

  public abstract @Nullable AbstractTestProxy getParent();

  public abstract @NotNull List<? extends AbstractTestProxy> getChildren();

  public abstract boolean isDefect();

  public abstract boolean isPassed();

  public abstract @Nullable String getLocationUrl();

  public abstract @Nullable Location getLocation(@NotNull Project project, @NotNull GlobalSearchScope searchScope);

  /** This node and every node under it, depth first. */
  public @NotNull List<AbstractTestProxy> getAllTests() {
    List<AbstractTestProxy> result = new java.util.ArrayList<>();
    result.add(this);
    for (AbstractTestProxy child : getChildren()) result.addAll(child.getAllTests());
    return result;
  }
}
