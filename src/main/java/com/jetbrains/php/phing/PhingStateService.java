/*
 * Keeps the project's list of registered Phing build files, the Phing executable path and the
 * hide-targets flag, and saves them to phing.xml through PersistentStateComponent. A file is added
 * only if it is XML, is not claimed by another framework, and is recognized as Phing after being
 * marked. Each newly added file gets a parsed-data entry, and state listeners are told about it.
 * The public add and remove methods then refresh the registered actions. A virtual file listener
 * removes deleted build files and fires change events on renames, and loadState reloads the saved
 * files in a queued background task that does the work on the dispatch thread.
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.EventDispatcher;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.phing.dom.PhingDomFileDescription;
import com.jetbrains.php.phing.dom.PhingUtils;
import com.jetbrains.php.phing.ui.PhingConfigurable;
import com.jetbrains.php.phing.ui.explorer.PhingStateListener;
import com.jetbrains.php.phing.ui.explorer.PhingToolWindowFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
    name = "PhingConfiguration",
    storages = {@Storage("phing.xml")}
)
public final class PhingStateService implements PersistentStateComponent<PhingStateService.PhingState>, Disposable {
  private final Project myProject;
  // Kept in registration order; getState writes the files to phing.xml in this same order.
  private final List<PhingBuildFile> myBuildFiles;
  private final EventDispatcher<PhingStateListener> myEventDispatcher = EventDispatcher.create(PhingStateListener.class);
  // Entries are put only when doAddBuildFile first creates a build file, so getParsedData returns
  // null for any file never added through this service.
  private final Map<PhingBuildFile, PhingBuildFileParsedData> myFileToDataMap;
  private String myPhingPath;
  private final PsiManager myPsiManager;
  // Defaults to true, matching the default of the no-arg PhingState used before any saved state is
  // loaded.
  private boolean myHideTargets = true;

  public PhingStateService(Project project) {
    myProject = project;

    final VirtualFileListener virtualFileListener = new VirtualFileListener() {
      @Override
      public void propertyChanged(@NotNull final VirtualFilePropertyEvent event) {
        // Only renames are handled; other property changes are ignored. getBuildFile returns
        // non-null only for files already registered here.
        if (VirtualFile.PROP_NAME.equals(event.getPropertyName())) {
          final PhingBuildFile buildFile = getBuildFile(event.getFile());
          if (buildFile != null) {
            // Note: buildFile instance exists only if the file is valid phing file
            firePhingFileChanged(event.getFile());
          }
        }
      }


      @Override
      public void fileDeleted(@NotNull final VirtualFileEvent event) {
        // A deleted file that was registered goes through the public removeBuildFile, so listeners
        // are told and the actions are refreshed.
        final PhingBuildFile buildFile = getBuildFile(event.getFile());
        if (buildFile != null) {
          removeBuildFile(buildFile);
        }
      }
    };
    // Passing this service as the parent disposable unregisters the listener when the service is
    // disposed.
    VirtualFileManager.getInstance().addVirtualFileListener(virtualFileListener, this);

    myPsiManager = PsiManager.getInstance(myProject);
    myBuildFiles = new ArrayList<>();
    myFileToDataMap = new HashMap<>();

    new PhingToolWindowFactory().initToolWindowListener(this);
  }

  @Override
  public void dispose() {

  }

  /**
   * @param path to file, no matter it file or it is directory
   * @return true if path is incorrect
   */
  public static boolean isPhingPathInvalid(final String path) {
    // Checks only existence and name. For example, an existing "phing-2.16.phar" contains both
    // "phing" and ".phar", so it is valid, while an existing "phing.sh" is invalid unless it
    // equals PHING_EXECUTABLE. Directories are not excluded here.
    if (path == null) {
      return true;
    }
    File file = new File(path);
    if (!file.exists()) return true;
    @NonNls String fileName = file.getName();
    if (PhingConfigurable.PHING_EXECUTABLE.equals(fileName)) return false;
    if (!(fileName.contains("phing") && fileName.contains(".phar"))) {
      return true;
    }
    return false;
  }

  @Nullable
  public static String findValidPath(final @NonNls String filePath) {
    // Null or empty input yields an empty string, not null. An existing file that is neither the
    // executable nor a phing phar yields null.
    if (StringUtil.isEmpty(filePath)) {
      return "";
    }
    File file = new File(filePath);
    if (file.exists()) {
      if (file.getName().equals(PhingConfigurable.PHING_EXECUTABLE)) {
        return FileUtil.toSystemDependentName(file.getPath());
      }
      // Unlike isPhingPathInvalid, this rejects directories and requires ".phar" somewhere in the
      // full path.
      if (filePath.contains(".phar") && !file.isDirectory() && file.getName().contains("phing") && file.getName().contains("phar")) {
        return FileUtil.toSystemDependentName(file.getPath());
      }
    }
    return null;
  }

  public static boolean isPhingPathExecutable(final String phingPath) {
    // This is a suffix test only, with no check that the file exists.
    return phingPath != null && phingPath.endsWith(PhingConfigurable.PHING_EXECUTABLE);
  }

  public boolean isHideTargets() {
    return myHideTargets;
  }

  public void setHideTargets(boolean hideTargets) {
    myHideTargets = hideTargets;
  }

  public static PhingStateService getInstance(final Project project) {
    return project.getService(PhingStateService.class);
  }

  @Nullable
  public PhingBuildFileParsedData getParsedData(final PhingBuildFile buildFile) {
    return myFileToDataMap.get(buildFile);
  }

  @Nullable
  public PhingBuildFile getBuildFile(@NotNull final VirtualFile file) {
    // Linear scan matching VirtualFile equality, so each lookup costs time proportional to the
    // number of registered files.
    for (PhingBuildFile buildFile : myBuildFiles) {
      if (buildFile.getFile().equals(file)) {
        return buildFile;
      }
    }
    return null;
  }

  @NotNull
  public List<PhingBuildFile> getBuildFiles() {
    // A read-only view backed by the live list, so later adds and removes show through it.
    return Collections.unmodifiableList(myBuildFiles);
  }

  public PhingBuildFile addBuildFile(@NotNull final VirtualFile file) throws InvalidPhingFileException {
    final PhingBuildFile buildFile = doAddBuildFile(file);
    // Actions are refreshed after every public add, even when the file was already registered.
    PhingActionIdUtils.updateRegisteredActions(myProject, this);
    return buildFile;
  }

  private PhingBuildFile doAddBuildFile(VirtualFile file) throws InvalidPhingFileException {
    final PsiFile domInitPsiFile = myPsiManager.findFile(file);
    // findFile may return null for a file with no PSI, and the instanceof test rejects that case
    // as well.
    if (!(domInitPsiFile instanceof XmlFile)) {
      throw new InvalidPhingFileException(PhingBundle.message("phing.the.file.is.not.an.xml.file"), file);
    }


    if (PhingUtils.belongsToOtherFramework(file)) {
      throw new InvalidPhingFileException(PhingBundle.message("file.marked.as.belonging.to.other.framework"), file);
    }
    // mark file as phing, so that the phing file check below recognizes it
    PhingUtils.markFileAsPhingFile(file, domInitPsiFile.getProject(), true);
    if (!PhingDomFileDescription.isPhingFile((XmlFile)domInitPsiFile)) {
      throw new InvalidPhingFileException(PhingBundle.message("phing.the.file.is.not.recognized.as.a.phing.file"), file);
    }

    // For a duplicate, the validation and marking above still run, but the existing instance is
    // returned with no event and no new parsed data.
    PhingBuildFile buildFile = getBuildFile(file);
    if (buildFile == null) {
      buildFile = new PhingBuildFile(file, myProject);
      myBuildFiles.add(buildFile);
      // Listeners are told before the parsed data is stored, so getParsedData for this file
      // returns null inside a buildFileAdded callback.
      firePhingFileAdded(buildFile);
      myFileToDataMap.put(buildFile, new PhingBuildFileParsedData(buildFile, myProject));
    }
    return buildFile;
  }

  public void removeBuildFile(final PhingBuildFile buildFile) {
    doRemoveBuildFile(buildFile);
    PhingActionIdUtils.updateRegisteredActions(myProject, this);
  }

  private void doRemoveBuildFile(final PhingBuildFile buildFile) {
    // remove returns false for an unregistered file, so removing it again fires nothing and leaves
    // the file's mark alone.
    if (myBuildFiles.remove(buildFile)) {
      firePhingFileRemoved(buildFile);
      PhingUtils.markFileAsPhingFile(buildFile.getFile(), buildFile.getProject(), false);
    }
  }

  public void addPhingStateListener(PhingStateListener listener){
    myEventDispatcher.addListener(listener);
  }

  public void removePhingStateListener(PhingStateListener listener){
    myEventDispatcher.removeListener(listener);
  }
  // Looks the file up again, so a file removed between the event and this call raises no event.
  private void firePhingFileChanged(final VirtualFile file) {
    final PhingBuildFile buildFile = getBuildFile(file);
    if (buildFile != null) {
      myEventDispatcher.getMulticaster().buildFileChanged(buildFile);
    }
  }

  private void firePhingFileAdded(final PhingBuildFile phingBuildFile){
    myEventDispatcher.getMulticaster().buildFileAdded(phingBuildFile);
  }

  private void firePhingFileRemoved(final PhingBuildFile phingBuildFile){
    myEventDispatcher.getMulticaster().buildFileRemoved(phingBuildFile);
  }

  @NlsSafe
  public String getPhingPath() {
    return myPhingPath;
  }

  public void setPhingPath(String phingPath) {
    myPhingPath = phingPath;
  }

  @Override
  public PhingState getState() {
    // Builds a fresh snapshot on each call; each file is stored by its URL together with its
    // options, properties and hidden targets.
    final List<PhingFileSetting> paths = new ArrayList<>();
    for (PhingBuildFile buildFile : myBuildFiles) {
      paths.add(new PhingFileSetting(buildFile.getFile().getUrl(),
                                     buildFile.getCommandLineOptions(),
                                     buildFile.getCommandLineProperties(),
                                     buildFile.getTargetsToHide()));
    }
    // The PhingState constructor turns the executable path into its system-independent form before
    // it is saved.
    return new PhingState(paths, myPhingPath, myHideTargets);
  }

  @Override
  public void loadState(@NotNull final PhingState state) {
    // The path and flag apply at once, but the build files load later in the queued task, so
    // getBuildFiles may still return the old list right after this returns.
    myPhingPath = state.getPhingPath();
    myHideTargets = state.isHideTargets();
    final Task.Backgroundable task =
      new Task.Backgroundable(myProject, PhingBundle.message("loading.phing.configuration"), false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          // The project may have been closed between queuing and running, in which case nothing is
          // loaded.
          if (getProject().isDisposed()) {
            return;
          }
          // pushState and popState restore the indicator's previous text after loading.
          indicator.pushState();
          try {
            indicator.setText(PhingBundle.message("loading.phing.configuration"));
            // Blocks the background thread until the dispatch thread has done the load, which
            // touches PSI, the VFS and the build-file list.
            ApplicationManager.getApplication().invokeAndWait(() -> doLoadBuildFiles(state));
          }
          finally {
            indicator.popState();
          }
        }
      };
    final Application app = ApplicationManager.getApplication();
    // Off the dispatch thread, the task is queued through invokeLater, whose expiry condition
    // drops it if the project is disposed first.
    if (app.isDispatchThread()) {
      task.queue();
    } else {
      app.invokeLater(() -> task.queue(), myProject.getDisposed());
    }
  }

  private void doLoadBuildFiles(PhingState state) {
    // Iterates over an array copy because doRemoveBuildFile changes the list. The non-public
    // remove is used so the actions are refreshed only once, at the end.
    for (PhingBuildFile buildFile : myBuildFiles.toArray(new PhingBuildFile[0])) {
      doRemoveBuildFile(buildFile);
    }
    VirtualFileManager vfManager = VirtualFileManager.getInstance();
    for (PhingFileSetting pathSetting : state.getFileSettings()) {
      // Saved URLs that no longer resolve are skipped, so those files drop out of the next saved
      // state.
      final VirtualFile virtualFile = vfManager.findFileByUrl(pathSetting.getPath());
      if (virtualFile != null) {
        try {
          final PhingBuildFile buildFile = doAddBuildFile(virtualFile);
          buildFile.setCommandLineOptions(pathSetting.getCommandlineOptions());
          buildFile.setCommandLineProperties(pathSetting.getProperties());
          buildFile.setTargetsToHide(pathSetting.getTargetsToHide());
        }
        catch (InvalidPhingFileException ignored) {

        }
      }
    }
    PhingActionIdUtils.updateRegisteredActions(myProject, PhingStateService.this);
  }

  // Bean serialized to phing.xml. The no-arg constructor gives an empty file list, no path and
  // hideTargets true.
  public static class PhingState {
    private List<PhingFileSetting> myFileSettings;
    private String myPhingPath;
    private boolean myHideTargets;

    public PhingState() {
      this(new LinkedList<>(), null, true);
    }

    private PhingState(final List<PhingFileSetting> fileSettings,
                       @Nullable final String phingPath,
                       final boolean hideTargets) {
      myFileSettings = fileSettings;
      // Null stays null; otherwise separators are normalized, for example "C:\tools\phing.bat"
      // becomes "C:/tools/phing.bat". setPhingPath stores its value as given.
      myPhingPath = phingPath == null? phingPath : FileUtil.toSystemIndependentName(phingPath);
      myHideTargets = hideTargets;
    }

    /**
     * Serialized as a buildFilePaths element that wraps one buildFile element per setting.
     */
    @XCollection(
        propertyElementName = "buildFilePaths",
        elementName = "buildFile")
    public List<PhingFileSetting> getFileSettings() {
      return myFileSettings;
    }

    public void setFileSettings(List<PhingFileSetting> paths) {
      myFileSettings = paths;
    }

    @Tag("phingPath")
    @Nullable
    public String getPhingPath() {
      return myPhingPath;
    }

    public void setPhingPath(String phingPath) {
      myPhingPath = phingPath;
    }

    @Attribute("hideTargets")
    public boolean isHideTargets() {
      return myHideTargets;
    }

    public void setHideTargets(boolean hideTargets) {
      myHideTargets = hideTargets;
    }
  }

  @Tag("buildFile")
  public static class PhingFileSetting {
    private String path;
    private String commandlineOptions;
    private List<PhingBuildFileProperty> properties;
    private List<String> myTargetsToHide;

    public PhingFileSetting() {
      this(null, null, new LinkedList<>(), new LinkedList<>());
    }

    public PhingFileSetting(@Nullable final String url,
                            @Nullable final String commandLineOptions,
                            @NotNull final List<PhingBuildFileProperty> fileProperties,
                            @NotNull final List<String> targetsToHide) {
      path = url;
      this.commandlineOptions = commandLineOptions;
      properties = fileProperties;
      myTargetsToHide = targetsToHide;
    }

    @Attribute("path")
    public String getPath() {
      // A missing path attribute reads back as an empty string rather than null.
      return path == null ? "" : path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    @Attribute("options")
    @Nullable
    public String getCommandlineOptions() {
      return commandlineOptions;
    }

    public void setCommandlineOptions(String commandlineOptions) {
      this.commandlineOptions = commandlineOptions;
    }

    @NotNull
    @AbstractCollection(
      elementTag = "props"
    )
    public List<PhingBuildFileProperty> getProperties() {
      return properties;
    }

    public void setProperties(@NotNull List<PhingBuildFileProperty> variables) {
      properties = variables;
    }

    /**
     * Serialized as a targetsToHide element that wraps one target element per hidden target name.
     */
    @XCollection(
      propertyElementName = "targetsToHide",
      elementName = "target")
    public List<String> getTargetsToHide() {
      return myTargetsToHide;
    }

    public void setTargetsToHide(List<String> targetsToHide) {
      myTargetsToHide = targetsToHide;
    }
  }
}
