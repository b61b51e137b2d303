package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PHP interpreters: the global ones are kept by the application's instance, the project-level ones by each
 * project's instance. A project's instance lists both, its own last.
 */
@State(name = "PhpInterpreters", storages = @Storage("php.xml"))
public class PhpInterpretersManagerImpl implements PhpInterpretersManager, PersistentStateComponent<Element> {
  /**
   * Null for the application's instance, which holds the global interpreters.
   */
  private final @Nullable Project myProject;
  /**
   * Copy-on-write list: an iteration sees a snapshot, so lookups can run while the list changes.
   */
  private final List<PhpInterpreter> myInterpreters = new CopyOnWriteArrayList<>();
  /**
   * Listeners are kept per project, and each list is created on the first add for that project.
   */
  private final Map<Project, List<PhpInterpretersStateListener>> myListeners = new ConcurrentHashMap<>();

  /**
   * Told, on the project's bus, which interpreter ids were replaced when project-level interpreters clashed with global
   * ones on loading.
   */
  public interface PhpInterpreterConflictResolveListener {
    Topic<PhpInterpreterConflictResolveListener> TOPIC = Topic.create("PHP interpreter conflict resolve", PhpInterpreterConflictResolveListener.class);

    void resolveInterpreterConflict(@NotNull Map<String, String> oldInterpreterIdToNew);
  }

  public PhpInterpretersManagerImpl() {
    this(null);
  }

  public PhpInterpretersManagerImpl(@Nullable Project project) {
    myProject = project;
  }

  /**
   * The project's manager, or the application's (global interpreters only) for no project or the default project.
   */
  public static @NotNull PhpInterpretersManagerImpl getInstance(@Nullable Project project) {
    if (project == null || project.isDefault()) {
      return ApplicationManager.getApplication().getService(PhpInterpretersManagerImpl.class);
    }
    return project.getService(PhpInterpretersManagerImpl.class);
  }

  private @Nullable PhpInterpretersManagerImpl getGlobalManager() {
    // The application's instance has no global manager above it.
    return myProject == null ? null : getInstance(null);
  }

  @Override
  public @NotNull List<PhpInterpreter> getInterpreters() {
    List<PhpInterpreter> result = new ArrayList<>();
    PhpInterpretersManagerImpl global = getGlobalManager();
    if (global != null) {
      // Global interpreters come first, so a lookup by name or id finds a global interpreter
      // before a project-level one with the same value.
      result.addAll(global.myInterpreters);
    }
    result.addAll(myInterpreters);
    return result;
  }

  /**
   * Replaces all interpreters: the project-level ones stay with the project, the others become the global list.
   */
  @Override
  public void setInterpreters(@NotNull List<PhpInterpreter> interpreters) {
    List<PhpInterpreter> global = new ArrayList<>();
    List<PhpInterpreter> local = new ArrayList<>();
    for (PhpInterpreter interpreter : interpreters) {
      (myProject != null && interpreter.isProjectLevel() ? local : global).add(interpreter);
    }
    PhpInterpretersManagerImpl globalManager = getGlobalManager();
    if (globalManager != null) {
      // Both lists are replaced, and listeners are told only once, below.
      globalManager.replace(global);
      replace(local);
    }
    else {
      replace(global);
    }
    fireInterpretersUpdated();
  }

  private void replace(@NotNull List<PhpInterpreter> interpreters) {
    myInterpreters.clear();
    myInterpreters.addAll(interpreters);
  }

  @Override
  public void addInterpreter(@NotNull PhpInterpreter interpreter) {
    PhpInterpretersManagerImpl global = getGlobalManager();
    (global != null && !interpreter.isProjectLevel() ? global : this).myInterpreters.add(interpreter);
    fireInterpretersUpdated();
  }

  /** The name, or the name followed by the first free number " (n)" when an interpreter has it already. */
  public @NotNull String getUniqueName(@NotNull String name) {
    // Checks the global and the project's interpreters. For example, with "PHP" and "PHP (1)"
    // taken, the result is "PHP (2)".
    if (findInterpreter(name) == null) return name;
    int i = 1;
    while (findInterpreter(name + " (" + i + ")") != null) i++;
    return name + " (" + i + ")";
  }

  @Override
  public @Nullable PhpInterpreter findInterpreter(@Nullable String name) {
    if (name == null) return null;
    for (PhpInterpreter interpreter : getInterpreters()) {
      if (name.equals(interpreter.getName())) return interpreter;
    }
    return null;
  }

  @Override
  public @Nullable PhpInterpreter findInterpreterById(@Nullable String interpreterId) {
    if (interpreterId == null) return null;
    for (PhpInterpreter interpreter : getInterpreters()) {
      if (interpreterId.equals(interpreter.getId())) return interpreter;
    }
    return null;
  }

  @Override
  public @Nullable PhpSdkAdditionalData findInterpreterDataById(@Nullable String interpreterId) {
    PhpInterpreter interpreter = findInterpreterById(interpreterId);
    return interpreter == null ? null : interpreter.getPhpSdkAdditionalData();
  }

  @Override
  public @Nullable @NlsSafe String findInterpreterId(@Nullable String name) {
    PhpInterpreter interpreter = findInterpreter(name);
    return interpreter == null ? null : interpreter.getId();
  }

  @Override
  public @Nullable @NlsSafe String findInterpreterName(@Nullable String id) {
    PhpInterpreter interpreter = findInterpreterById(id);
    return interpreter == null ? null : interpreter.getName();
  }

  @Override
  public void addListener(@NotNull Project project, @NotNull PhpInterpretersStateListener listener) {
    // Adding the same listener twice makes it fire twice, since a list is used.
    myListeners.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).add(listener);
  }

  @Override
  public void removeListener(@NotNull Project project, @NotNull PhpInterpretersStateListener listener) {
    List<PhpInterpretersStateListener> listeners = myListeners.get(project);
    if (listeners != null) listeners.remove(listener);
  }

  /**
   * Tells the listeners added for each project and the registered state listeners that the interpreters changed.
   */
  private void fireInterpretersUpdated() {
    PhpInterpretersManagerImpl global = getGlobalManager();
    // Copied so merging in the global listeners does not change this manager's map.
    Map<Project, List<PhpInterpretersStateListener>> listeners = new HashMap<>(myListeners);
    // For a project in both maps, this manager's listeners come first, then the global manager's.
    if (global != null) global.myListeners.forEach((project, list) -> listeners.merge(project, list, (a, b) -> {
      List<PhpInterpretersStateListener> all = new ArrayList<>(a);
      all.addAll(b);
      return all;
    }));
    // The own project is told even with no added listeners, so the registered state listeners
    // still run for it.
    if (myProject != null) listeners.putIfAbsent(myProject, List.of());
    listeners.forEach((project, list) -> {
      for (PhpInterpretersStateListener listener : list) listener.onInterpretersUpdate(project);
      // Registered state listeners run once per project in the map, after the listeners added for
      // it.
      for (PhpInterpretersStateListener listener : PhpInterpretersStateListener.EP_NAME.getExtensionList()) listener.onInterpretersUpdate(project);
    });
  }

  @Override
  public @NotNull Element getState() {
    // Only this instance's list: a project stores its project-level interpreters, the application
    // the global ones.
    return PhpInterpretersSerializer.serialize(new ArrayList<>(myInterpreters));
  }

  /**
   * Loads the stored interpreters. A project-level interpreter whose id is taken by a different global interpreter gets a
   * new id, and the project is told the replaced ids.
   */
  @Override
  public void loadState(@NotNull Element state) {
    List<PhpInterpreter> loaded = PhpInterpretersSerializer.deserialize(myProject, state);
    Map<String, String> replacedIds = new HashMap<>();
    PhpInterpretersManagerImpl global = getGlobalManager();
    if (global != null) {
      for (PhpInterpreter interpreter : loaded) {
        PhpInterpreter clash = global.findInterpreterById(interpreter.getId());
        // The same id with the same home path is kept as the same interpreter. Only a differing
        // home path gets a new id.
        if (clash != null && !Objects.equals(clash.getHomePath(), interpreter.getHomePath())) {
          String newId = PhpInterpreter.getNextId();
          replacedIds.put(interpreter.getId(), newId);
          interpreter.setId(newId);
        }
      }
    }
    // Stored after the ids were changed, so the replaced ids are never kept.
    replace(loaded);
    if (!replacedIds.isEmpty() && myProject != null) {
      // A sync publisher, so listeners see the old-to-new id map before loadState returns.
      myProject.getMessageBus().syncPublisher(PhpInterpreterConflictResolveListener.TOPIC).resolveInterpreterConflict(replacedIds);
    }
  }
}
