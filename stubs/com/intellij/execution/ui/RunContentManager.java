// Stand-in for the IDE platform's RunContentManager: the run and debug tool window contents (kept as a list here).
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new ArrayList<>();
  private RunContentDescriptor mySelected;

  public RunContentManager(@NotNull Project project) { }

  public static @NotNull RunContentManager getInstance(@NotNull Project project) {
    return project.getService(RunContentManager.class);
  }

  /** Adds the descriptor (or brings an equal one forward) and selects it. */
  public synchronized void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (!myDescriptors.contains(descriptor)) myDescriptors.add(descriptor);
    mySelected = descriptor;
  }

  public synchronized void toFrontRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (myDescriptors.contains(descriptor)) mySelected = descriptor;
  }

  public synchronized @NotNull List<RunContentDescriptor> getAllDescriptors() { return new ArrayList<>(myDescriptors); }

  public synchronized @Nullable RunContentDescriptor getSelectedContent() { return mySelected; }

  public synchronized boolean removeRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (mySelected == descriptor) mySelected = null;
    return myDescriptors.remove(descriptor);
  }
}
