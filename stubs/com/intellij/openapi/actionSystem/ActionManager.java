// Stand-in for the IDE platform's ActionManager: creates the actions and groups that the descriptors declare.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public class ActionManager {
  private static ActionManager ourInstance;
  private final Map<String, AnAction> myActions = new LinkedHashMap<>();
  private final Map<AnAction, String> myIds = new IdentityHashMap<>();

  public static synchronized @NotNull ActionManager getInstance() {
    if (ourInstance == null) {
      ourInstance = new ActionManager();
      ourInstance.loadDeclaredActions();
    }
    return ourInstance;
  }

  private void loadDeclaredActions() {
    for (PluginDescriptorRegistry.Declaration declaration : PluginDescriptorRegistry.getInstance().getActions()) {
      if (declaration.get("class") == null && declaration.kind().equals("action")) continue;
      AnAction action = createAction(declaration);
      registerAction(declaration.name(), action);
    }
    for (PluginDescriptorRegistry.Declaration declaration : PluginDescriptorRegistry.getInstance().getActions()) {
      AnAction action = myActions.get(declaration.name());
      addToGroup(declaration.get("parent-group"), action);
      for (org.w3c.dom.Element child : PluginDescriptorRegistry.children(declaration.xml())) {
        if (child.getTagName().equals("add-to-group")) addToGroup(child.getAttribute("group-id"), action);
      }
    }
  }

  private void addToGroup(@Nullable String groupId, @Nullable AnAction action) {
    if (groupId == null || action == null) return;
    AnAction group = myActions.get(groupId);
    if (group == null) {
      group = new DefaultActionGroup();
      registerAction(groupId, group);
    }
    if (group instanceof DefaultActionGroup defaultGroup) defaultGroup.add(action);
  }

  /** Creates one declared action or group with its text and description. */
  public static @NotNull AnAction createAction(@NotNull PluginDescriptorRegistry.Declaration declaration) {
    String className = declaration.get("class");
    AnAction action = className == null ? new DefaultActionGroup(declaration.get("text"), Boolean.parseBoolean(declaration.get("popup")))
                                        : ApplicationManager.getApplication().instantiateClass(className, declaration.plugin());
    Presentation presentation = action.getTemplatePresentation();
    if (declaration.get("text") != null) presentation.setText(declaration.get("text"));
    if (declaration.get("description") != null) presentation.setDescription(declaration.get("description"));
    return action;
  }

  /** The registered action of the id, or null (left without a nullability annotation: Kotlin callers take it as a platform type). */
  public AnAction getAction(@NotNull String actionId) { return myActions.get(actionId); }

  public @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) { return new ActionPopupMenu(place, group); }

  public @Nullable String getId(@NotNull AnAction action) { return myIds.get(action); }

  public void registerAction(@NotNull String actionId, @NotNull AnAction action) {
    myActions.put(actionId, action);
    myIds.put(action, actionId);
  }

  public void unregisterAction(@NotNull String actionId) {
    AnAction action = myActions.remove(actionId);
    if (action != null) myIds.remove(action);
  }

  public @NotNull List<String> getActionIdList(@NotNull String idPrefix) {
    return myActions.keySet().stream().filter(id -> id.startsWith(idPrefix)).toList();
  }

  /** Runs the action as the IDE does when the user invokes it: update, then perform if it stays enabled. */
  public boolean tryToExecute(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull String place) {
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, dataContext);
    action.update(event);
    if (!event.getPresentation().isEnabled()) return false;
    action.actionPerformed(event);
    return true;
  }

  public @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    return new ActionToolbar(place, group, horizontal);
  }

  /** Runs the action as if invoked from the given place (an input event and component may be absent). */
  public @NotNull org.jetbrains.concurrency.Promise<Void> tryToExecute(@org.jetbrains.annotations.Nullable AnAction action, @org.jetbrains.annotations.Nullable java.awt.event.InputEvent inputEvent,
                                                                      @org.jetbrains.annotations.Nullable java.awt.Component contextComponent, @org.jetbrains.annotations.Nullable String place, boolean now) {
    org.jetbrains.concurrency.AsyncPromise<Void> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    if (action == null) {
      promise.setError(new IllegalArgumentException("no action to run"));
      return promise;
    }
    Runnable run = () -> {
      // The input event and context component are ignored here, so the action always sees an empty
      // data context; the platform builds the context from the component.
      if (tryToExecute(action, DataContext.EMPTY_CONTEXT, place == null ? ActionPlaces.UNKNOWN : place)) promise.setResult(null);
      else promise.setError(new IllegalStateException("the action is not enabled here"));
    };
    if (now) run.run();
    else com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(run);
    return promise;
  }
}
