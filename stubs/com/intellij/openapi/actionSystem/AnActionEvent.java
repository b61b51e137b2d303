// Stand-in for the IDE platform's AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final @Nullable InputEvent myInputEvent;
  private final @NotNull DataContext myDataContext;
  private final @NotNull String myPlace;
  private final @NotNull Presentation myPresentation;

  /**
   * The actionManager and modifiers arguments are ignored, and getModifiers reads the input event
   * instead, unlike the platform, which returns the modifiers passed here.
   */
  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation, @Nullable ActionManager actionManager, int modifiers) {
    myInputEvent = inputEvent;
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation, @NotNull DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), 0);
  }

  public static @NotNull AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent event, @NotNull String place,
                                                          @NotNull DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
  }

  public @Nullable InputEvent getInputEvent() { return myInputEvent; }

  public @Nullable Project getProject() { return getData(CommonDataKeys.PROJECT); }

  public <T> @Nullable T getData(@NotNull DataKey<T> key) { return myDataContext.getData(key); }

  public <T> @NotNull T getRequiredData(@NotNull DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException(key.getName() + " is missing");
    return data;
  }

  public @NotNull DataContext getDataContext() { return myDataContext; }

  public @NotNull String getPlace() { return myPlace; }

  public @NotNull Presentation getPresentation() { return myPresentation; }

  public int getModifiers() { return myInputEvent == null ? 0 : myInputEvent.getModifiers(); }

  public @NotNull ActionManager getActionManager() { return ActionManager.getInstance(); }

  public boolean isFromActionToolbar() { return false; }

  public boolean isFromContextMenu() { return false; }
}
