/*
 * Keeps framework descriptions for one storage level, read from XML descriptor files in a
 * directory that subclasses supply. readData wraps each regular file in a cached value that
 * re-parses it when the file changes. It also builds a cached command list that is invalidated by
 * the summed modification counts of those files. loadChanged serializes edited entries back inside
 * a write action, deletes unlisted files, ensures the bundled schema is present and then rereads.
 * initialize must run before getCommands, since the command cache does not exist until readData
 * has run.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.util.CachedValueImpl;
import com.intellij.util.ModalityUiUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkDataService.FrameworkFileData;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

abstract class FrameworkDataServiceBase {

  @NonNls private static final Logger LOG = Logger.getInstance(FrameworkDataServiceBase.class);

  @NonNls protected static final String DIRECTORY = "commandlinetools";
  @NonNls protected static final String PROJECT_DIRECTORY = "commandlinetools";
  @NonNls protected static final String OLD_PROJECT_DIRECTORY = ".commandlinetools";

  /**
   * Classpath location of the schema bundled with the plugin, copied into each descriptions
   * directory.
   */
  @NonNls private static final String SCHEMA_RESOURCE_PATH = "/resources/" + FrameworkDataService.SCHEMA_FILENAME;

  /**
   * Holds one cached parse per regular file found by the last readData, and is replaced as a whole
   * on every reread.
   */
  private final List<CachedValue<Pair<FrameworkConfigurationDescription, String>>> myFrameworks = new ArrayList<>();
  /**
   * Sums the modification counts of the tracked files, e.g. files at 3 and 5 give 8. Any edit
   * raises the sum and invalidates the command cache.
   */
  private final ModificationTracker myFrameworksModificationTracker = () -> {
    long result = 0;

    for (CachedValue<Pair<FrameworkConfigurationDescription, String>> framework : myFrameworks) {
      result += getFile(framework).getModificationCount();
    }

    return result;
  };
  /**
   * Null until readData has run at least once.
   */
  private CachedValue<List<FrameworkCommand>> myCommands;

  /**
   * Scanning the virtual file system requires a read action.
   */
  protected void initialize() {
    ApplicationManager.getApplication().runReadAction(() -> readData());
  }

  /**
   * Serializes each parsed description into a JDOM document keyed by framework name, so a later
   * entry with the same name overwrites an earlier one. The file names of every entry are kept,
   * including entries that failed to parse. Those unparsed entries are not rewritten, but their
   * listed names protect their existing files from deletion.
   */
  private void saveAndReadData(List<FrameworkFileData> frameworksCache, final boolean deleteOtherFiles) {
    final HashMap<String, Pair<Document, FrameworkDescription>> descriptions = new HashMap<>();
    List<String> fileNames = new ArrayList<>(frameworksCache.size());

    for (FrameworkFileData frameworkTrinity : frameworksCache) {
      FrameworkConfigurationDescription framework = frameworkTrinity.getFramework();

      if (framework != null) {
        descriptions.put(framework.getName(), Pair.create(framework.getFramework().writeToDocument(framework.getCommands()), framework.getFramework()));
      }

      fileNames.add(frameworkTrinity.getFileName());
    }

    Runnable writeData = new Runnable() {
      public void run() {
        // The directory is created only when there is something to write. With an empty list and
        // no directory, nothing is written or deleted. The runnable itself is the requestor for
        // the file events.
        writeDescriptions(getDescriptionsDir(!frameworksCache.isEmpty()), descriptions, fileNames, deleteOtherFiles, this);


        // Rereads within the same write action, so the caches reflect the files just written.
        readData();
      }
    };

    ApplicationManager.getApplication().runWriteAction(writeData);
  }

  private static void writeDescriptions(@Nullable VirtualFile descriptorsDir, HashMap<String, Pair<Document, FrameworkDescription>> descriptions, List<String> fileNames, boolean deleteOtherFiles, Object requestor) {
    if (descriptorsDir == null) {
      return;
    }

    // Adds the schema folder to the keep list so that the deletion pass below spares it. This
    // modifies the caller's list.
    fileNames.add(FrameworkDataService.SCHEMA_DIRECTORY);

    // Every child whose name is not listed is deleted. A failed deletion is logged and the
    // remaining children are still processed.
    if (deleteOtherFiles) {
      VirtualFile[] oldChildren = descriptorsDir.getChildren();

      for (VirtualFile oldChild : oldChildren) {
        try {
          if (!fileNames.contains(oldChild.getName())) {
            oldChild.delete(FrameworkDataServiceBase.class.getName());
          }
        }
        catch (IOException e) {
          LOG.error(e);
        }
      }
    }

    VirtualFile schemaDirectory = descriptorsDir.findChild(FrameworkDataService.SCHEMA_DIRECTORY);

    // A regular file occupying the schema folder's name is removed and replaced by a directory.
    if ((schemaDirectory == null) || !schemaDirectory.isDirectory()) {
      try {
        if (schemaDirectory != null) {
          schemaDirectory.delete(requestor);
        }

        schemaDirectory = descriptorsDir.createChildDirectory(requestor, FrameworkDataService.SCHEMA_DIRECTORY);
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }

    // Copies the schema only when absent, so an existing copy is never overwritten.
    if (schemaDirectory.findChild(FrameworkDataService.SCHEMA_FILENAME) == null) {
      final URL resourceUrl = FrameworkDataServiceBase.class.getResource(SCHEMA_RESOURCE_PATH);

      try {
        VirtualFile ideaSchemaFile = VfsUtil.findFileByURL(resourceUrl);
        VfsUtilCore.copyFile(requestor, ideaSchemaFile, schemaDirectory);
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }

    // Each description is written to the file name derived from its framework name, replacing any
    // existing content. A failure on one file is logged and the others are still written.
    for (Map.Entry<String, Pair<Document, FrameworkDescription>> documentStringEntry : descriptions.entrySet()) {
      try {
        VirtualFile newFile = descriptorsDir.findOrCreateChildData(requestor, FrameworkDataService.getFileName(documentStringEntry.getKey()));
        String text = JDOMUtil.writeDocument(documentStringEntry.getValue().getFirst(), "\n");

        VfsUtil.saveText(newFile, text);
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }
  }

  /**
   * Recomputed only when the modification tracker reports a change to a tracked file.
   */
  public List<FrameworkCommand> getCommands() {
    return myCommands.getValue();
  }

  /**
   * Collects the editor documents of tracked files that have unsaved changes. It saves them on the
   * UI thread inside a write action, so that later reads from disk see the edited text.
   */
  public void saveEditedDescriptions() {
    final FileDocumentManager docManager = FileDocumentManager.getInstance();
    final List<com.intellij.openapi.editor.Document> docsToSave = new ArrayList<>();

    for (CachedValue<Pair<FrameworkConfigurationDescription, String>> framework : myFrameworks) {
      VirtualFile file = getFile(framework);

      if (docManager.isFileModified(file)) {
        com.intellij.openapi.editor.Document document = docManager.getDocument(file);

        if (document != null) {
          docsToSave.add(document);
        }
      }
    }

    final Runnable saver = () -> {
      for (com.intellij.openapi.editor.Document document1 : docsToSave) {
        docManager.saveDocument(document1);
      }
    };

    Runnable saverInWriteAction = () -> ApplicationManager.getApplication().runWriteAction(saver);

    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), saverInWriteAction);
  }

  /**
   * Returns null when the directory does not exist and createIfMissing is false.
   */
  @Nullable
  protected abstract VirtualFile getDescriptionsDir(boolean createIfMissing);

  private void readData() {
    VirtualFile descriptionsDir = getDescriptionsDir(false);
    List<CachedValue<Pair<FrameworkConfigurationDescription, String>>> frameworks = readData(descriptionsDir);

    myFrameworks.clear();
    myFrameworks.addAll(frameworks);

    // The new command cache reads the freshly replaced list through the same tracker.
    myCommands = extractCommandsFromFrameworks(myFrameworks, myFrameworksModificationTracker);
  }

  /**
   * Relies on every cached value in the list being created by getCachedFrameworkDescription; any
   * other provider would fail the cast.
   */
  private static VirtualFile getFile(CachedValue<Pair<FrameworkConfigurationDescription, String>> framework) {
    FrameworkCachedProvider cachedProvider = (FrameworkCachedProvider)framework.getValueProvider();

    return cachedProvider.myFile;
  }

  /**
   * A null directory yields an empty list. Subdirectories such as the schema folder are skipped,
   * and every other file is included whatever its extension. Parsing is deferred until a value is
   * first requested.
   */
  @NotNull
  private static List<CachedValue<Pair<FrameworkConfigurationDescription, String>>> readData(@Nullable VirtualFile descriptorsDir) {
    if (descriptorsDir == null) {
      return Collections.emptyList();
    }

    List<CachedValue<Pair<FrameworkConfigurationDescription, String>>> frameworks = new ArrayList<>();
    VirtualFile[] descriptors = descriptorsDir.getChildren();

    for (VirtualFile descriptor : descriptors) {
      if (descriptor.isDirectory()) {
        continue;
      }

      CachedValue<Pair<FrameworkConfigurationDescription, String>> cachedFramework = getCachedFrameworkDescription(descriptor);

      frameworks.add(cachedFramework);
    }

    return frameworks;
  }

  private static CachedValueImpl<Pair<FrameworkConfigurationDescription, String>> getCachedFrameworkDescription(VirtualFile descriptor) {
    return new CachedValueImpl<>(new FrameworkCachedProvider(descriptor));
  }

  /**
   * Only descriptions that parsed and are enabled contribute, in list order. Files with read
   * errors add nothing.
   */
  private static CachedValueImpl<List<FrameworkCommand>> extractCommandsFromFrameworks(List<CachedValue<Pair<FrameworkConfigurationDescription, String>>> frameworks, final ModificationTracker tracker) {
    return new CachedValueImpl<>(() -> {
      List<FrameworkCommand> commands = new ArrayList<>();

      for (CachedValue<Pair<FrameworkConfigurationDescription, String>> framework : frameworks) {
        FrameworkConfigurationDescription description = framework.getValue().getFirst();

        if ((description != null) && description.isEnabled()) {
          commands.addAll(description.getCommands());
        }
      }

      return new CachedValueProvider.Result<>(commands, tracker);
    });
  }

  /**
   * With a null parent, the name is resolved as a path on the local file system. A failed creation
   * is logged as a warning and gives null. A result that is invalid or not a directory also gives
   * null.
   */
  @Nullable
  protected static VirtualFile getOrCreateChildDir(@Nullable VirtualFile parent, @NotNull String name, boolean createIfNotFound) {
    VirtualFile result = parent == null ? LocalFileSystem.getInstance().findFileByPath(name) : parent.findChild(name);

    if ((result == null) && createIfNotFound) {
      try {
        result = VfsUtil.createDirectoryIfMissing(parent, name);
      }
      catch (IOException e) {
        LOG.warn(e);
        return null;
      }
    }

    if ((result != null) && result.isValid() && result.isDirectory()) {
      return result;
    } else {
      return null;
    }
  }

  /**
   * Rejects any root element other than "framework". When commands exist, the description is taken
   * from the first command. Otherwise it is read from the element itself, so a file with no
   * commands still yields a description with an empty command list.
   */
  @NotNull
  public static FrameworkConfigurationDescription readFromDocument(@NotNull Element element, final String fileName) throws SAXException {
    if (!"framework".equals(element.getName())) {
      throw new SAXException(FrameworkBundle.message("framework.data.service.root.element.must.be.0", "framework"));
    }

    FrameworkDescription framework;
    List<FrameworkCommand> frameworkCommands = FrameworkDescription.readCommandsFromElement(element, fileName);

    if (frameworkCommands.isEmpty()) {
      framework = FrameworkDescription.readFromElement(element, fileName);
    } else {
      framework = frameworkCommands.get(0).getFrameworkDescription();
    }

    return new FrameworkConfigurationDescription(framework, frameworkCommands);
  }

  /**
   * Produces a pair of description and error message, exactly one of which is non-null. The result
   * depends on the file, so a change to the file forces a re-parse.
   */
  private static final class FrameworkCachedProvider implements CachedValueProvider<Pair<FrameworkConfigurationDescription, String>> {
    private final VirtualFile myFile;

    private FrameworkCachedProvider(VirtualFile file) {
      myFile = file;
    }

    /**
     * I/O failures are logged and reported with a localized message. XML syntax errors are logged
     * and reported with the parser's message. Schema-level errors from readFromDocument are
     * reported without logging.
     */
    public Result<Pair<FrameworkConfigurationDescription, String>> compute() {
      FrameworkConfigurationDescription value = null;
      String errorMessage = null;

      try (InputStream stream = myFile.getInputStream()) {
        value = readFromDocument(JDOMUtil.load(stream), myFile.getName());
      }
      catch (IOException e) {
        LOG.warn("Failed to read command line tools config file " + FileUtil.toSystemDependentName(myFile.getPath()), e);
        errorMessage = FrameworkBundle.message("framework.data.service.failed.to.read.command.line.tools.config.file.0", e.getMessage());
      }
      catch (JDOMException e) {
        LOG.warn("Failed to read command line tools config file " + FileUtil.toSystemDependentName(myFile.getPath()), e);
        errorMessage = e.getMessage();
      } catch (SAXException e) {
        errorMessage = e.getMessage();
      }

      return new Result<>(Pair.create(value, errorMessage), myFile);
    }
  }

  /**
   * Deep-copies each description and its commands, pointing each cloned command at the cloned
   * description, so edits to the copies leave the cache untouched. A parsed entry gets the file
   * name derived from its framework name, not its actual file name. For example, "a.xml"
   * describing framework "b" becomes "b.xml", so a later loadChanged writes "b.xml" and deletes
   * "a.xml".
   */
  public List<FrameworkFileData> cloneData() {
    saveEditedDescriptions();

    List<FrameworkFileData> newFrameworks = new ArrayList<>(myFrameworks.size());

    for (CachedValue<Pair<FrameworkConfigurationDescription, String>> frameworkCachedValue : myFrameworks) {
      Pair<FrameworkConfigurationDescription, String> value = frameworkCachedValue.getValue();
      FrameworkConfigurationDescription framework = value.getFirst();

      if (framework == null) {
        newFrameworks.add(new FrameworkFileData(null, value.getSecond(), FrameworkDataServiceBase.getFile(frameworkCachedValue).getName(), isProjectLevel()));
      }
      else {
        FrameworkDescription newFramework = framework.getFramework().cloneFramework();
        List<FrameworkCommand> oldCommands = framework.getCommands();
        List<FrameworkCommand> newCommands = new ArrayList<>(oldCommands.size());

        for (FrameworkCommand command : oldCommands) {
          FrameworkCommand newCommand = command.cloneCommand();

          newCommand.setFrameworkDescription(newFramework);

          newCommands.add(newCommand);
        }

        newFrameworks.add(new FrameworkFileData(new FrameworkConfigurationDescription(newFramework, newCommands), null, FrameworkDataService.getFileName(newFramework.getName()), isProjectLevel()));
      }
    }

    return newFrameworks;
  }

  protected abstract boolean isProjectLevel();

  /**
   * Only enabled, parsed descriptions are included. On duplicate aliases, the file later in the
   * directory listing wins.
   */
  public Map<String, String> getAliasesAndInvokeTexts() {
    Map<String, String> result = new HashMap<>();

    for (CachedValue<Pair<FrameworkConfigurationDescription, String>> cachedValue : myFrameworks) {
      FrameworkConfigurationDescription framework = cachedValue.getValue().getFirst();

      if ((framework != null) && framework.isEnabled()) {
        result.put(framework.getAlias(), framework.getInvokeText());
      }
    }

    return result;
  }

  public Map<String, String> getAliasesAndNames() {
    Map<String, String> result = new HashMap<>();

    for (CachedValue<Pair<FrameworkConfigurationDescription, String>> cachedValue : myFrameworks) {
      FrameworkConfigurationDescription framework = cachedValue.getValue().getFirst();

      if ((framework != null) && framework.isEnabled()) {
        FrameworkDescriptionProvider provider = FrameworkUtils.getMatchingProvider(framework);

        // Uses the display name of a matching description provider when one exists, otherwise the
        // description's own name.
        result.put(framework.getAlias(), provider != null ? provider.getFrameworkName() : framework.getName());
      }
    }

    return result;
  }

  /**
   * Treats the list as the complete new contents of this level: files in the directory that no
   * entry names are deleted.
   */
  public void loadChanged(final List<FrameworkFileData> frameworksCache) {
    saveAndReadData(frameworksCache, true);
  }
}
