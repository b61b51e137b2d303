/*
 * Holds a project's Composer settings and saves them in the workspace file: how Composer is run,
 * the config path, the library update flag, the synchronization choice and some UI flags. getState
 * wraps the execution's own XML in a root element. loadState offers each child of that element to
 * every registered execution provider, or builds an execution from older flat fields when no such
 * element exists. Some setters notify the config or sync listeners, mostly only when the value
 * changes. An extension point listener swaps the execution between a placeholder and a real one as
 * providers come and go, and choosing a phar execution that asks for a download queues one
 * download on the UI thread.
 */
package com.jetbrains.php.composer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EventDispatcher;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;
import com.jetbrains.php.composer.execution.UnknownComposerExecution;
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution;
import com.jetbrains.php.composer.execution.phar.PharComposerExecution;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as the ComposerSettings component in the workspace file, so these values are kept per
 * workspace and read back through getState and loadState.
 */
@State(
  name = "ComposerSettings",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE),
  reportStatistic = true
)
public class ComposerDataService implements PersistentStateComponent<ComposerDataService.ComposerState>, Disposable {
  /**
   * Fires config path or library status, load-update-availability and missing-vendor events to
   * listeners added through addConfigListener.
   */
  private final EventDispatcher<ComposerConfigListener> myEventDispatcher = EventDispatcher.create(ComposerConfigListener.class);
  /**
   * Separate dispatcher that only carries syncInitialized, fired by setSynchronizationState.
   */
  private final EventDispatcher<ComposerSynchronizationInitListener> mySyncInitEventDispatcher =
    EventDispatcher.create(ComposerSynchronizationInitListener.class);

  @NotNull private final Project myProject;

  /**
   * Never null: it starts as the default and is replaced only by loadState, setComposerExecution
   * or the extension listener.
   */
  @NotNull private ComposerExecution myExecution = ComposerExecution.DEFAULT;
  private String myConfigPath;
  private boolean myUpdateLibrary = true;
  private boolean myDoNotAskAgain;
  private SynchronizationState mySynchronizationState = SynchronizationState.NOT_INITIALIZED;
  /**
   * Set while a phar download has been requested; a second request is ignored until it is cleared.
   */
  private boolean myShouldDownloadPhar = false;
  /**
   * Atomic guard so only one download task is queued; clearing it before the task runs makes the
   * task return without downloading.
   */
  private final AtomicBoolean myIsDownloading = new AtomicBoolean(false);
  private boolean myLoadUpdateAvailability = true;
  private boolean myShowQuickActionsPanel = true;
  private boolean myNotifyAboutMissingVendor = true;

  /**
   * Read only by the fallback branch of loadState, for state that has no execution element.
   */
  private enum ExecutionDataType {
    EXECUTABLE, PHAR
  }

  public static ComposerDataService getInstance(@NotNull Project project) {
    return project.getService(ComposerDataService.class);
  }

  public ComposerDataService(@NotNull Project project) {
    myProject = project;
    // The listener is registered with this service as its parent disposable, so it is removed when
    // the service is disposed.
    ComposerExecutionProvider.EP_NAME.addExtensionPointListener(new ExtensionPointListener<>() {
      @Override
      public void extensionAdded(@NotNull ComposerExecutionProvider provider, @NotNull PluginDescriptor pluginDescriptor) {
        // Only a placeholder is upgraded; the new provider gets the placeholder's saved XML, and
        // if it returns null the placeholder stays.
        if (myExecution instanceof UnknownComposerExecution) {
          ComposerExecution execution = provider.loadExecution(myExecution.save());
          if (execution != null) {
            myExecution = execution;
          }
        }
      }

      @Override
      public void extensionRemoved(@NotNull ComposerExecutionProvider provider, @NotNull PluginDescriptor pluginDescriptor) {
        // The current execution's XML is kept in a placeholder, so the extensionAdded handler can
        // rebuild it if a matching provider is added again.
        if (provider.isMyExecution(myExecution)) {
          myExecution = new UnknownComposerExecution(myExecution.save());
        }
      }
    }, this);
  }

  @NotNull
  public ComposerExecution getComposerExecution() {
    return myExecution;
  }

  /**
   * Phar executions carry their own download flag; any other execution passes false, which also
   * cancels a queued download.
   */
  public void setComposerExecution(@NotNull ComposerExecution execution) {
    myExecution = execution;
    if (execution instanceof PharComposerExecution) {
      setShouldDownloadPhar(((PharComposerExecution)execution).isShouldDownload());
    }
    else {
      setShouldDownloadPhar(false);
    }
  }

  public @NlsSafe String getConfigPath() {
    return myConfigPath;
  }

  /**
   * Both values are stored before one event is sent with the old and new update flags. For
   * example, an unchanged path with true changed to false sends (true, false), while unchanged
   * values send nothing; StringUtil.equals treats two nulls as equal.
   */
  public void setConfigPathAndLibraryUpdateStatus(String configPath, boolean updateLibrary) {
    final String oldPath = myConfigPath;
    myConfigPath = configPath;

    final boolean wasUpdating = myUpdateLibrary;
    myUpdateLibrary = updateLibrary;

    if (!StringUtil.equals(oldPath, myConfigPath) || wasUpdating != myUpdateLibrary) {
      myEventDispatcher.getMulticaster().configPathOrLibraryStatusChanged(wasUpdating, myUpdateLibrary);
    }
  }

  public boolean isUpdateLibrary() {
    return myUpdateLibrary;
  }

  public boolean isLoadUpdateAvailability() {
    return myLoadUpdateAvailability;
  }

  public void setLoadUpdateAvailability(boolean loadUpdateAvailability) {
    boolean wasLoadUpdateAvailability = myLoadUpdateAvailability;
    myLoadUpdateAvailability = loadUpdateAvailability;
    if (wasLoadUpdateAvailability != myLoadUpdateAvailability) {
      myEventDispatcher.getMulticaster().loadUpdateAvailabilityStatusChanged();
    }
  }

  public boolean isShowQuickActionsPanel() {
    return myShowQuickActionsPanel;
  }

  /**
   * No event is fired here, unlike the other setters.
   */
  public void setShowQuickActionsPanel(boolean showQuickActionsPanel) {
    myShowQuickActionsPanel = showQuickActionsPanel;
  }

  public boolean isNotifyAboutMissingVendor() {
    return myNotifyAboutMissingVendor;
  }

  /**
   * Fires on every call, even when the value is unchanged.
   */
  public void setNotifyAboutMissingVendor(boolean notifyAboutMissingVendor) {
    myNotifyAboutMissingVendor = notifyAboutMissingVendor;
    myEventDispatcher.getMulticaster().notifyAboutMissingVendorChanged(notifyAboutMissingVendor);
  }

  @NotNull
  public SynchronizationState getSynchronizationState() {
    return mySynchronizationState;
  }

  /**
   * Listeners get the new state only when it differs from the old one.
   */
  public void setSynchronizationState(@NotNull SynchronizationState synchronizationState) {
    final SynchronizationState old = mySynchronizationState;
    mySynchronizationState = synchronizationState;

    if (old != mySynchronizationState) {
      mySyncInitEventDispatcher.getMulticaster().syncInitialized(mySynchronizationState);
    }
  }

  public void addConfigListener(final ComposerConfigListener listener) {
    myEventDispatcher.addListener(listener);
  }

  public void addSynchronizationInitListener(ComposerSynchronizationInitListener listener) {
    mySyncInitEventDispatcher.addListener(listener);
  }

  public void removeSynchronizationInitListener(ComposerSynchronizationInitListener listener) {
    mySyncInitEventDispatcher.removeListener(listener);
  }

  public boolean isExecutionWellConfigured(boolean quick) {
    return myExecution.isWellConfigured(myProject, quick);
  }

  public boolean isConfigWellConfigured() {
    return isWellConfigured(myConfigPath);
  }

  /**
   * Null or empty gives false; otherwise only the path's existence is checked.
   */
  public static boolean isWellConfigured(String configPath) {
    if (StringUtil.isEmpty(configPath)) return false;
    // todo check composer config for validity
    File file = new File(configPath);
    return file.exists();
  }



  /**
   * The config file is looked up only after the synchronize choice and the existence check both
   * pass, since && stops at the first false.
   */
  public boolean syncLanguageLevel() {
    return mySynchronizationState.equals(ComposerDataService.SynchronizationState.SYNCHRONIZE)
           && isConfigWellConfigured() && ComposerConfigUtils.requiresPhp(getConfigFile());
  }

  @Nullable
  public VirtualFile getConfigFile() {
    // Passing true refreshes the virtual file system, so a file created on disk since the last
    // refresh can still be found.
    return myConfigPath == null ? null : VfsUtil.findFileByIoFile(new File(myConfigPath), true);
  }

  @Override
  public @Nullable ComposerState getState() {
    // Wrapper element that becomes the execution element of the saved state; getState never
    // returns null.
    Element c = new Element("root");

    final Element extensionElement = myExecution.save();
    // An empty execution XML is left out, so the root may have no children.
    if (!JDOMUtil.isEmpty(extensionElement)) {
      c.addContent(extensionElement);
    }

    // The state constructor marks the data type EXECUTABLE and leaves the flat phar and path
    // fields unset, so saved state uses only the execution element form.
    return new ComposerState(myConfigPath, myUpdateLibrary, myDoNotAskAgain, mySynchronizationState, c,
                             myLoadUpdateAvailability, myShowQuickActionsPanel, myNotifyAboutMissingVendor);
  }

  @Override
  public void loadState(@NotNull ComposerState state) {
    myConfigPath = state.getConfigPath();

    Element elementExecution = state.getExecutionElement();

    if (elementExecution != null) {
      // Placeholder first, so if no provider recognises any child the saved XML is still kept and
      // can be resolved later by the extension listener.
      myExecution = new UnknownComposerExecution(elementExecution);
      List<Element> elements = elementExecution.getChildren();
      // The break leaves only the inner loop, so a later provider that also recognises a child
      // replaces the earlier result. If providers A and B both match, B's execution is kept.
      for (ComposerExecutionProvider executionProvider : ComposerExecutionProvider.getProviders()) {
        for (Element element : elements) {
          ComposerExecution execution = executionProvider.loadExecution(element);
          if (execution != null) {
            myExecution = execution;
            break;
          }
        }
      }
    } else {
      // Fallback for state without an execution element, built from the flat fields.
      String path = state.getExecutablePath();
      // The default state constructor sets EXECUTABLE, so this branch is taken unless the stored
      // state names PHAR.
      if (state.getExecutionDataType() == ExecutionDataType.EXECUTABLE) {
        myExecution = new ExecutableComposerExecution(path);
      } else {
        String interpreterId = state.getInterpreterId();
        // State with only a PHP path gets an interpreter matched or created for it; the id stays
        // null if that path is blank.
        if (interpreterId == null) {
          interpreterId = guessOrCreateInterpreterId(state.getPhpPath(), myProject);
        }
        // A missing phar path becomes an empty string, and the download flag is false, so loading
        // never queues a download.
        myExecution = new PharComposerExecution(interpreterId, StringUtil.notNullize(state.getPath()), false);
      }
    }

    // These flags are restored the same way whichever branch built the execution.
    myUpdateLibrary = state.getUpdatePackages();
    mySynchronizationState = state.getSynchronizationState();
    myDoNotAskAgain = state.isDoNotAskAgain();
    myLoadUpdateAvailability = state.isLoadUpdateAvailability();
    myShowQuickActionsPanel = state.isShowQuickActionPanel();
    myNotifyAboutMissingVendor = state.isNotifyAboutMissingVendor();
  }

  /**
   * Returns the id of the first local interpreter whose executable path equals phpPath. Otherwise
   * it registers a new project-level interpreter under a free name and returns that id, so loading
   * can change the interpreter settings.
   */
  private static @Nullable String guessOrCreateInterpreterId(String phpPath, @NotNull Project project) {
    if (StringUtil.isEmptyOrSpaces(phpPath)) {
      return null;
    }
    final Set<String> existingNames = new HashSet<>();
    final PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(project);
    final List<PhpInterpreter> interpreters = interpretersManager.getInterpreters();
    for (PhpInterpreter interpreter : interpreters) {
      // Remote interpreters are neither matched nor counted as taken names.
      if (interpreter.isRemote()) {
        continue;
      }
      existingNames.add(interpreter.getName());
      final String interpreterPath = interpreter.getPathToPhpExecutable();
      if (FileUtil.pathsEqual(phpPath, interpreterPath)) {
        return interpreter.getId();
      }
    }

    final String defaultInterpreterName = PhpBundle.message("framework.composer.default.composer.interpreter.name");
    String interpreterName = defaultInterpreterName;
    // Appends an increasing suffix until the name is free: if the default name and "default (1)"
    // are taken, the loop ends with "default (2)".
    for (int idx = 1; existingNames.contains(interpreterName); idx++) {
      interpreterName = defaultInterpreterName + " (" + idx + ")";
    }
    PhpInterpreter newInterpreter = new PhpInterpreter();
    newInterpreter.setIsProjectLevel(true);
    newInterpreter.setHomePath(FileUtil.toSystemDependentName(phpPath));
    newInterpreter.setName(interpreterName);
    // The new interpreter is added to the list that was read, and the whole list is written back
    // through the manager.
    interpreters.add(newInterpreter);
    interpretersManager.setInterpreters(interpreters);
    return newInterpreter.getId();
  }



  /**
   * Empty, but the instance still serves as the parent disposable for the extension point
   * listener.
   */
  @Override
  public void dispose() {

  }

  /**
   * Serialized as a composer tag, with XML names taken from the getter annotations. The phar path,
   * PHP path, executable path, interpreter id and data type are read by loadState's fallback but
   * never filled by getState.
   */
  @Tag("composer")
  public static class ComposerState {
    private String myPath;
    private String myConfigPath;
    private String myPhpPath;
    private String myInterpreterId;
    private String myExecutablePath;
    private boolean myUpdatePackages;
    private SynchronizationState mySynchronizationState;
    private boolean myDoNotAskAgain;
    private ExecutionDataType myExecutionDataType;
    private Element myExecutionElement;
    private boolean myLoadUpdateAvailability;
    private boolean myShowQuickActionPanel;
    private boolean myNotifyAboutMissingVendor;

    public ComposerState() {
      // Defaults match the service's field defaults: libraries updated, sync not initialized, and
      // all three UI flags on.
      this(null, true, false, SynchronizationState.NOT_INITIALIZED, null, true, true, true);
    }

    public ComposerState(String configPath, boolean updatePackages, boolean doNotAskAgain, @NotNull SynchronizationState state,
                         @Nullable Element executionElement, boolean loadUpdateAvailability, boolean showQuickActionPanel,
                         boolean notifyAboutMissingVendor) {
      myExecutionDataType = ExecutionDataType.EXECUTABLE;
      myConfigPath = configPath;
      myUpdatePackages = updatePackages;
      mySynchronizationState = state;
      myDoNotAskAgain = doNotAskAgain;
      myExecutionElement = executionElement;
      myLoadUpdateAvailability = loadUpdateAvailability;
      myShowQuickActionPanel = showQuickActionPanel;
      myNotifyAboutMissingVendor = notifyAboutMissingVendor;
    }

    @Tag("pharPath")
    public String getPath() {
      return myPath;
    }

    public void setPath(String path) {
      myPath = path;
    }

    /**
     * Stored under the pharConfigPath tag, but loadState reads it as the service's Composer config
     * path.
     */
    @Tag("pharConfigPath")
    public String getConfigPath() {
      return myConfigPath;
    }

    public void setConfigPath(String configPath) {
      myConfigPath = configPath;
    }

    @Tag("phpPath")
    public String getPhpPath() {
      return myPhpPath;
    }

    public void setPhpPath(String phpPath) {
      myPhpPath = phpPath;
    }

    @Tag("executablePath")
    public String getExecutablePath() {
      return myExecutablePath;
    }

    public void setExecutablePath(String executablePath) {
      myExecutablePath = executablePath;
    }

    @Attribute("updatePackages")
    public boolean getUpdatePackages() {
      return myUpdatePackages;
    }

    public void setUpdatePackages(boolean updatePackages) {
      myUpdatePackages = updatePackages;
    }

    @Attribute("synchronizationState")
    public SynchronizationState getSynchronizationState() {
      return mySynchronizationState;
    }

    public void setSynchronizationState(@NotNull SynchronizationState synchronizationState) {
      mySynchronizationState = synchronizationState;
    }

    @Attribute("phpInterpreterId")
    public String getInterpreterId() {
      return myInterpreterId;
    }

    public void setInterpreterId(String interpreterId) {
      myInterpreterId = interpreterId;
    }

    @Attribute("doNotAsk")
    public boolean isDoNotAskAgain() {
      return myDoNotAskAgain;
    }

    public void setDoNotAskAgain(boolean doNotAskAgain) {
      myDoNotAskAgain = doNotAskAgain;
    }

    @Attribute("executionDataType")
    public ExecutionDataType getExecutionDataType() {
      return myExecutionDataType;
    }

    public void setExecutionDataType(ExecutionDataType executionDataType) {
      myExecutionDataType = executionDataType;
    }

    /**
     * Holds the root wrapper from getState; its children are the XML written by the execution's
     * save method.
     */
    @Tag("execution")
    public Element getExecutionElement() {
      return myExecutionElement;
    }

    public void setExecutionElement(Element element) {
      myExecutionElement = element;
    }

    @Attribute("loadUpdateAvailability")
    public boolean isLoadUpdateAvailability() {
      return myLoadUpdateAvailability;
    }

    public void setLoadUpdateAvailability(boolean loadUpdateAvailability) {
      myLoadUpdateAvailability = loadUpdateAvailability;
    }

    @Attribute("showQuickActionsPanel")
    public boolean isShowQuickActionPanel() {
      return myShowQuickActionPanel;
    }

    public void setShowQuickActionPanel(boolean showQuickActionPanel) {
      myShowQuickActionPanel = showQuickActionPanel;
    }

    @Attribute("notifyAboutMissingVendor")
    public boolean isNotifyAboutMissingVendor() {
      return myNotifyAboutMissingVendor;
    }

    public void setNotifyAboutMissingVendor(boolean notifyAboutMissingVendor) {
      myNotifyAboutMissingVendor = notifyAboutMissingVendor;
    }
  }

  /**
   * NOT_INITIALIZED until a choice is made; only SYNCHRONIZE lets syncLanguageLevel return true.
   */
  public enum SynchronizationState {
    NOT_INITIALIZED,
    SYNCHRONIZE,
    DONT_SYNCHRONIZE
  }

  /**
   * Uses the full check rather than the quick one. It returns true at once when that passes;
   * otherwise it shows the dialog and returns true only if the user confirms and the execution
   * then passes the check.
   */
  public boolean askForValidConfigurationIfNeeded() {
    if (isExecutionWellConfigured(false)) return true;
    final boolean result = new ComposerConfigurationDialog(myProject, this, false, true).showAndGet();
    return result && isExecutionWellConfigured(false);
  }

  public void setDoNotAskAgain(boolean doNotAskAgain) {
    myDoNotAskAgain = doNotAskAgain;
  }

  public boolean doNotAskAgain() {
    return myDoNotAskAgain;
  }

  private void setShouldDownloadPhar(boolean shouldDownloadPhar) {
    // A false request clears both flags, cancelling a task that is queued but has not yet run.
    if (!shouldDownloadPhar) {
      myShouldDownloadPhar = false;
      myIsDownloading.set(false);
      return;
    }
    // Repeated true requests while one is pending do nothing.
    if (myShouldDownloadPhar) return;
    myShouldDownloadPhar = true;

    // Download later; a reset of myIsDownloading before then cancels it
    if (myIsDownloading.compareAndSet(false, true)) {
      // The task runs on the UI thread once no modal dialog is open, because of the non-modal
      // modality state.
      ApplicationManager.getApplication().invokeLater(() -> {
        // The flag was cleared after queuing, so the task skips the download; myShouldDownloadPhar
        // was already cleared by the same call.
        if (!myIsDownloading.get()) return;

        // Downloads into the project base directory; a null result leaves the execution unchanged.
        VirtualFile pharFile = ComposerUtils.downloadPhar(myProject, null, myProject.getBaseDir().getPath());
        if (pharFile != null) {
          // point the current phar execution at the downloaded file
          ComposerExecution execution = getComposerExecution();
          // Whatever phar execution is current when the download ends gets the new path, and its
          // own download flag is turned off so it does not ask again.
          if (execution instanceof PharComposerExecution) {
            ((PharComposerExecution)execution).setShouldDownload(false);
            ((PharComposerExecution)execution).setPharPath(pharFile.getPath());
          }
        }
        // Both flags are cleared on success and on failure, so a later request can queue a new
        // download.
        myIsDownloading.set(false);
        myShouldDownloadPhar = false;
      }, ModalityState.nonModal());
    }
  }

  /**
   * Unlike getConfigFile, a blank or whitespace-only path gives null, and the lookup does not
   * refresh the file system.
   */
  public @Nullable VirtualFile getCurrentConfigFile() {
    String configFilePath = getConfigPath();
    return StringUtil.isEmptyOrSpaces(configFilePath) ? null : LocalFileSystem.getInstance().findFileByPath(configFilePath);
  }
}
