// Stand-in for the IDE platform's BeforeRunTask: a step run before a run configuration starts (build, run a target...).
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> {
  private final Key<T> myProviderId;
  private boolean myEnabled = true;

  protected BeforeRunTask(@NotNull Key<T> providerId) {
    myProviderId = providerId;
  }

  public final @NotNull Key<T> getProviderId() { return myProviderId; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }
}
