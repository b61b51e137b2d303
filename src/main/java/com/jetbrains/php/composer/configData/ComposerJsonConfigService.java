/*
 * Turns the project's current composer config file into data for every registered
 * ComposerConfigClient. Each client extension is wrapped in a ComposerConfigListener, and one list
 * holds all of them. Whenever the config file changes, this service parses its JSON and passes the
 * result to each listener's inform. A change can be new contents, deletion, a different config
 * path, a sync-state switch to SYNCHRONIZE, or project startup. The file-system listener is
 * attached only while myConfig is non-null, and myConfig is also the file that handleInit
 * re-reads.
 */
package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerSettingSyncConfigClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerJsonConfigService implements Disposable {
  private static final Logger LOG = Logger.getInstance(ComposerJsonConfigService.class);

  private final ComposerDataService myService;
  @NotNull
  private final Project myProject;

  /**
   * The config file being watched, or null when there is none. handleChange compares it with the
   * new file to decide whether to attach or detach the file-system listener.
   */
  private VirtualFile myConfig;
  /**
   * Holds one listener per client. Each listener keeps its own last-seen elements and data, so
   * change detection depends on reusing the same listener instance across calls.
   */
  private final List<ComposerConfigListener<?>> myClients;
  private final VirtualFileListener myVirtualFileListener;

  public static ComposerJsonConfigService getInstance(Project project) {
    return project.getService(ComposerJsonConfigService.class);
  }

  public ComposerJsonConfigService(@NotNull Project project) {
    myClients = Collections.synchronizedList(new ArrayList<>());
    myService = ComposerDataService.getInstance(project);
    myProject = project;

    // add all client into listeners
    for (ComposerConfigClient<?> client : ComposerConfigClient.EP_NAME.getExtensions()) {
      addClient(client);
    }

    // A deletion passes null as the new config. Clients are then informed with no JSON, and the
    // listener is detached.
    myVirtualFileListener = new VirtualFileListener() {
      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        fileChanged(event.getFile(), null);
      }

      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        fileChanged(event.getFile(), event.getFile());
      }

      private void fileChanged(VirtualFile fileToTest, VirtualFile newConfig) {
        // Events for any file other than the watched config are ignored.
        if (myConfig != null && myConfig.equals(fileToTest)) {
          handleChange(newConfig);
        }
      }
    };

    // Switching to SYNCHRONIZE re-sends the current file with initialized true, so clients consume
    // their data even if it has not changed.
    myService.addSynchronizationInitListener(newSyncState -> {
      if (newSyncState == ComposerDataService.SynchronizationState.SYNCHRONIZE) {
        handleInit();
      }
    });
    myService.addConfigListener(new com.jetbrains.php.composer.ComposerConfigListener() {
      @Override
      public void configPathOrLibraryStatusChanged(boolean oldStatus, boolean newStatus) {
        final VirtualFile newConfig = myService.getCurrentConfigFile();
        if (newConfig == null && myConfig == null) {
          return;
        }
        // Going from null to a file, from one file to another, or from a file to null still
        // reaches handleChange.
        if (newConfig != null && newConfig.equals(myConfig)) {
          return;
        }
        handleChange(newConfig);
      }
    });

    // Passing this as the parent removes the extension point listener when the service is
    // disposed. A removed extension loses its listener by identity through usesConfigClient.
    ComposerConfigClient.EP_NAME.addExtensionPointListener(new ExtensionPointListener<>() {
      @Override
      public void extensionAdded(@NotNull ComposerConfigClient<?> extension, @NotNull PluginDescriptor pluginDescriptor) {
        addClient(extension);
      }

      @Override
      public void extensionRemoved(@NotNull ComposerConfigClient<?> extension, @NotNull PluginDescriptor pluginDescriptor) {
        myClients.removeIf(listener -> listener.usesConfigClient(extension));
      }
    }, this);

    // The first read is deferred until the project is initialized. In headless mode it runs with
    // initialized true, so clients consume the data at once.
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> {
      if (myService.isConfigWellConfigured() &&
          myService.getSynchronizationState() == ComposerDataService.SynchronizationState.NOT_INITIALIZED) {
        ComposerSettingSyncConfigClient.initOrSuggestSync(myProject);
      }
      handleChange(myService.getCurrentConfigFile(), ApplicationManager.getApplication().isHeadlessEnvironment());
    });
  }

  private <T> void addClient(ComposerConfigClient<T> client) {
    ComposerConfigListener<T> listener = new ComposerConfigListener<>(client);
    myClients.add(listener);
  }

  private void handleChange(VirtualFile newConfig) {
    handleChange(newConfig, false);
  }

  private void handleChange(VirtualFile newConfig, boolean initialized) {
    // Attaching on the null-to-file transition and detaching on file-to-null means that switching
    // between two files keeps exactly one registration.
    if (myConfig == null && newConfig != null) {
      LocalFileSystem.getInstance().addVirtualFileListener(myVirtualFileListener);
    }
    else if (myConfig != null && newConfig == null) {
      LocalFileSystem.getInstance().removeVirtualFileListener(myVirtualFileListener);
    }
    myConfig = newConfig;

    // The JSON is parsed on the calling thread before dispatch, so the queued call informs with
    // this snapshot.
    JsonElement fileElement = getElement(newConfig);

    // Headless runs inform synchronously and keep the flag. Otherwise the call is queued on the UI
    // thread as non-modal and dropped if the project is disposed, and that queued call uses
    // initialized false.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      doInform(fileElement, initialized);
    }
    else {
      ApplicationManager.getApplication()
        .invokeLater(() -> doInform(fileElement), ModalityState.NON_MODAL, myProject.getDisposed());
    }
  }

  private void handleInit() {
    if (myConfig == null) {
      return;
    }
    ApplicationManager.getApplication()
      .invokeLater(() -> doInform(getElement(myConfig), true), ModalityState.NON_MODAL, myProject.getDisposed());
  }

  private void doInform(JsonElement fileElement) {
    doInform(fileElement, false);
  }

  private void doInform(JsonElement fileElement, boolean initialized) {
    if (LOG.isTraceEnabled()) {
      LOG.trace("inform() with initialized " + initialized + "\nfileElement " + (fileElement == null ? "<null>" : fileElement.toString()));
    }
    // Each listener decides on its own whether its client's parse and consume run.
    for (ComposerConfigListener<?> client : myClients) {
      client.inform(fileElement, myProject, initialized);
    }
  }

  /**
   * Returns null for a null file, for an I/O error (which is logged), and for malformed JSON
   * (which is silently skipped). Listeners then see null elements, so a client that had values
   * detects a change.
   */
  private static @Nullable JsonElement getElement(VirtualFile newConfig) {
    JsonElement fileElement = null;
    if (newConfig != null) {
      try {
        fileElement = ComposerConfigUtils.parseJson(newConfig);
      }
      catch (IOException e) {
        LOG.warn(e);
      }
      catch (JsonParseException ignored) {
      }
    }
    return fileElement;
  }

  @Override
  public void dispose() {
    LocalFileSystem.getInstance().removeVirtualFileListener(myVirtualFileListener);
  }
}
