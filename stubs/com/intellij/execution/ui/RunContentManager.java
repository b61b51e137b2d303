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

  private final Project myProject;

  public RunContentManager(@NotNull Project project) { myProject = project; }

  public static @NotNull RunContentManager getInstance(@NotNull Project project) {
    return project.getService(RunContentManager.class);
  }

  /** Adds the descriptor (or brings an equal one forward) in a tab of the executor's tool window and selects it. */
  public synchronized void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (!myDescriptors.contains(descriptor)) myDescriptors.add(descriptor);
    if (descriptor.getAttachedContent() == null) descriptor.setAttachedContent(new Tab(descriptor));
    myToolWindowIds.put(descriptor, executor.getToolWindowId());
    mySelected = descriptor;
  }

  private final java.util.Map<RunContentDescriptor, String> myToolWindowIds = new java.util.HashMap<>();

  /** The tool window showing the descriptor, or null when it is not shown. */
  public synchronized @Nullable com.intellij.openapi.wm.ToolWindow getToolWindowByDescriptor(@NotNull RunContentDescriptor descriptor) {
    String id = myToolWindowIds.get(descriptor);
    return id == null ? null : com.intellij.openapi.wm.ToolWindowManager.getInstance(myProject).getToolWindow(id);
  }

  private static final class Tab extends com.intellij.openapi.util.UserDataHolderBase implements com.intellij.ui.content.Content {
    private final RunContentDescriptor myDescriptor;
    private javax.swing.Icon myIcon;

    private Tab(RunContentDescriptor descriptor) { myDescriptor = descriptor; }

    @Override public javax.swing.JComponent getComponent() { return myDescriptor.getComponent(); }

    @Override public String getDisplayName() { return myDescriptor.getDisplayName(); }

    @Override public void setIcon(@Nullable javax.swing.Icon icon) { myIcon = icon; }

    @Override public @Nullable javax.swing.Icon getIcon() { return myIcon; }
  }

  public synchronized void toFrontRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (myDescriptors.contains(descriptor)) mySelected = descriptor;
  }

  public synchronized @NotNull List<RunContentDescriptor> getAllDescriptors() { return new ArrayList<>(myDescriptors); }

  public synchronized @Nullable RunContentDescriptor getSelectedContent() { return mySelected; }

  public synchronized boolean removeRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    if (mySelected == descriptor) mySelected = null;
    myToolWindowIds.remove(descriptor);
    return myDescriptors.remove(descriptor);
  }
}
