/*
 * Serves as the per-project entry point for PHP settings, obtained as a project service through
 * getInstance. The selected interpreter is stored by name in the per-developer workspace state and
 * resolved through the interpreters manager, while the language level lives in the shared state
 * saved to php.xml. Server list edits go through the workspace servers component under one lock,
 * and state changes are published on the message bus after that lock is released. Changing the
 * language level also bumps a static modification tracker, clears PHP caches, reparses open PHP
 * files and restarts highlighting.
 */
package com.jetbrains.php.config;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.FileContentUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.jetbrains.php.PhpCaches;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.servers.PhpProjectServersManager;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.config.servers.PhpServersWorkspaceStateComponent;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.lang.PhpFileType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PhpProjectServersManager PhpProjectServersManager
 */
public class PhpProjectConfigurationFacade {

  /**
   * Static, so it is shared by every project; its count rises only on an actual language level
   * change, so values cached against it are recomputed after any project switches level.
   */
  public static final SimpleModificationTracker LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER = new SimpleModificationTracker();

  /**
   * File names are chosen once, when the class loads, from the host OS: with the .exe suffix on
   * Windows and bare elsewhere.
   */
  public static final String PHP_EXECUTABLE = (SystemInfo.isWindows ? "php.exe" : "php");
  public static final String PHP_CGI = (SystemInfo.isWindows ? "php-cgi.exe" : "php-cgi");

  private final Project myProject;
  /**
   * Guards reads and writes of the server list; Java monitors are reentrant, so addServer can call
   * findServer while it already holds this lock.
   */
  private final Object myLock = new Object();

  public static PhpProjectConfigurationFacade getInstance(@NotNull Project project) {
    return project.getService(PhpProjectConfigurationFacade.class);
  }

  public static interface StateChangedListener {
    Topic<StateChangedListener> TOPIC = Topic.create("stateChanged", StateChangedListener.class);
    Topic<StateChangedListener> LANGUAGE_LEVEL_CHANGED_TOPIC = Topic.create("languageLevelChanged", StateChangedListener.class);

    void stateChanged();
  }

  public PhpProjectConfigurationFacade(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Publishes synchronously, so every subscriber of TOPIC has run before this returns.
   */
  public void fireStateChanged() {
    myProject.getMessageBus().syncPublisher(StateChangedListener.TOPIC).stateChanged();
  }

  @Nullable
  public String getPhpHome() {
    PhpInterpreter interpreter = getInterpreter();
    return interpreter != null ? interpreter.getHomePath() : null;
  }

  @Nullable
  public PhpDebugExtension getInterpreterDebugExtension() {
    PhpInterpreter interpreter = getInterpreter();
    // Null is returned when no interpreter resolves or its debugger id is null or empty; otherwise
    // the id selects the debug extension.
    if (interpreter != null && !StringUtil.isEmpty(interpreter.getDebuggerId())) {
      return PhpDebugUtil.getDebugExtensionByDebuggerId(interpreter.getDebuggerId());
    }
    return null;
  }

  @Nullable
  public PhpInterpreter getInterpreter() {
    // Only the name is kept, and it is resolved on every call; with no name stored the result is
    // null.
    String interpreterName = getProjectConfiguration().getInterpreterName();
    if (interpreterName != null) {
      return PhpInterpretersManagerImpl.getInstance(myProject).findInterpreter(interpreterName);
    }
    return null;
  }

  /**
   * Renames the interpreter selected in the given config if it matches the old name.
   */
  public void onSelectedInterpreterRename(@NotNull PhpInterpreterBasedConfig config,
                                          @Nullable String oldInterpreterName,
                                          @Nullable String newInterpreterName) {

    String currentInterpreterName = config.getInterpreterName();
    // StringUtil.equals treats two nulls as equal, so with no stored name and a null
    // oldInterpreterName a non-empty new name is applied; a null or empty new name never replaces
    // the current one, and the state change fires even when nothing was renamed.
    if (StringUtil.isNotEmpty(newInterpreterName) && StringUtil.equals(currentInterpreterName, oldInterpreterName)) {
      config.setInterpreterName(newInterpreterName);
    }
    fireStateChanged();
  }

  public void updateSelectedInterpreterName(@Nullable String oldInterpreterName, @Nullable String newInterpreterName) {
    // Same rule as onSelectedInterpreterRename, applied to the workspace state instead of a given
    // config.
    String currentInterpreterName = getProjectConfiguration().getInterpreterName();
    if (StringUtil.isNotEmpty(newInterpreterName) && StringUtil.equals(currentInterpreterName, oldInterpreterName)) {
      getProjectConfiguration().setInterpreterName(newInterpreterName);
    }
    fireStateChanged();
  }

  @Nullable
  public PhpInfo getPhpInfo() {
    PhpInterpreter interpreter = getInterpreter();
    if (interpreter != null) {
      String interpreterName = interpreter.getName();
      // Only the cache is consulted: null comes back when no interpreter is selected or nothing is
      // cached under its name.
      PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject).getPhpInfo(interpreterName);
      if (phpInfo != null) {
        return phpInfo;
      }
    }

    return null;
  }

  public PhpProjectWorkspaceConfiguration.State getProjectConfiguration() {
    // Fetched anew on each call because loadState replaces the whole State object, so a held
    // reference could be outdated.
    return myProject.getService(PhpProjectWorkspaceConfiguration.class).getState();
  }

  public void updateServers(@NotNull List<PhpServer> servers) {
    synchronized (myLock) {
      setServers(servers);
    }

    // Listeners are notified after the lock is released, so they never run while it is held.
    fireStateChanged();
  }

  public String addServer(@NotNull PhpServer server, @NotNull String serverName) {
    // Example: with servers named Local and Local (1) present, asking for Local tries Local (1),
    // then Local (2), which is free, so Local (2) is set on the server and returned. The search
    // and the add share one lock, so two concurrent addServer calls cannot settle on the same free
    // name.
    int id = 1;
    String newServerName = serverName;
    synchronized (myLock) {
      while (findServer(newServerName) != null) {
        newServerName = serverName + " (" + id++ + ")";
      }

      server.setName(newServerName);
      // Appends directly to the list returned by getServers, mutating it in place.
      getServers().add(server);
    }

    fireStateChanged();

    return newServerName;
  }

  @Nullable
  public PhpServer findServer(@Nullable String name) {
    if (name == null) {
      return null;
    }

    synchronized (myLock) {
      for (PhpServer server : getServers()) {
        if (name.equals(server.getName())) {
          return server;
        }
      }
    }

    return null;
  }

  @Nullable
  public PhpServer findServer(@NotNull String host, int port) {
    synchronized (myLock) {
      for (PhpServer server : getServers()) {
        // Matching uses PhpServer's own equals(host, port) overload rather than comparing names.
        if (server.equals(host, port)) {
          return server;
        }
      }
    }

    return null;
  }

  @NotNull
  public List<PhpServer> getServers() {
    return getWorkspaceServersConfiguration().getServers();
  }

  public void setServers(@NotNull List<PhpServer> servers) {
    getWorkspaceServersConfiguration().setServers(servers);
  }

  public boolean isSharedServer(@NotNull PhpServer server) {
    return getWorkspaceServersConfiguration().isConfigurationShared(server);
  }

  public void setSharedServer(@NotNull PhpServer server, boolean isShared) {
    getWorkspaceServersConfiguration().setConfigurationShared(server, isShared);
  }

  @NotNull
  private PhpServersWorkspaceStateComponent getWorkspaceServersConfiguration() {
    PhpServersWorkspaceStateComponent serversManager = PhpServersWorkspaceStateComponent.getInstance(myProject);
    PhpProjectServersManager.getInstance(myProject); // make sure shared local servers loaded
    return serversManager;
  }

  // Shared project configuration  

  @NotNull
  public PhpProjectSharedConfiguration.State getProjectSharedConfiguration() {
    PhpProjectSharedConfiguration projectConfiguration = myProject.getService(PhpProjectSharedConfiguration.class);
    PhpProjectSharedConfiguration.State state = projectConfiguration.getState();
    return state;
  }

  @NotNull
  public PhpLanguageLevel getLanguageLevel() {
    return getProjectSharedConfiguration().getLanguageLevel();
  }

  public void setLanguageLevel(@NotNull PhpLanguageLevel languageLevel) {
    PhpProjectSharedConfiguration.State configuration = getProjectSharedConfiguration();

    // Setting the level it already has does nothing: no event, cache clearing or reparse.
    if (configuration.getLanguageLevel() != languageLevel) {
      // The new level is stored before listeners are notified, so during the event
      // getLanguageLevel already returns it.
      configuration.setLanguageLevel(languageLevel);
      myProject.getMessageBus().syncPublisher(StateChangedListener.LANGUAGE_LEVEL_CHANGED_TOPIC).stateChanged();
      LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER.incModificationCount();
      // Cache entries tied to the old level are dropped before files are reparsed and highlighting
      // restarts.
      PhpCaches.getInstance(myProject).clearCaches(false);
      reparseOpenedFiles();
      DaemonCodeAnalyzer.getInstance(myProject).restart();
    }
  }

  private static void reparseOpenedFiles() {
    // Open editors of every open project are covered, not only this one; extensions must match
    // exactly, and collecting into a Set means a file open in several projects is reparsed once.
    Set<String> phpExtensions = ContainerUtil.map2Set(PhpFileType.INSTANCE.getExtensions(), extension -> extension);
    Set<VirtualFile> phpFiles = Arrays.stream(ProjectManager.getInstance().getOpenProjects())
      .flatMap(project -> Arrays.stream(FileEditorManager.getInstance(project).getOpenFiles()))
      .filter(file -> phpExtensions.contains(file.getExtension()))
      .collect(Collectors.toSet());
    FileContentUtilCore.reparseFiles(phpFiles);
  }
}
