/*
 * Keeps a list of Composer package names in a JSON file under the IDE system directory, and
 * refreshes it either from Packagist or from the repositories declared in the project's
 * composer.json. reload marks the cache as REFRESHING. With no config file it downloads Packagist
 * names on a pooled thread; otherwise it schedules updateComposerCache on the EDT.
 * updateComposerCache writes a simplified copy of composer.json into the cache directory, runs
 * composer validate on it, and on success collects and stores the names. Each outcome sets a
 * status on the shared ComposerPackagesCacheStatusProvider, and getPackageNames reads the stored
 * list back.
 */
package com.jetbrains.php.composer.json.cache;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonPsiUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerCommandRunner;
import com.jetbrains.php.composer.addDependency.ComposerPackagesUtil;
import com.jetbrains.php.composer.addDependency.ShowPackageNamesResult;
import com.jetbrains.php.composer.execution.ComposerExecution;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerPackagesCache {
  private static final Logger LOG = Logger.getInstance(ComposerPackagesCache.class);
  @NonNls private static final String CACHE_FILE_NAME = "composer-cache.json";
  @NonNls public static final String PACKAGES_CACHE_DIR = "composer_packages";

  private ComposerPackagesCache() {
  }

  /**
   * Without a project there is no config file, so this always takes the Packagist branch.
   */
  public static synchronized void reload() {
    reload(null);
  }

  /**
   * Synchronized on the class, so calls start one at a time; the real work is handed to pooled
   * threads or the EDT and returns at once, so the completions of two reloads may still overlap.
   */
  public static synchronized void reload(@Nullable Project project) {
    // In tests and headless runs no network access or composer process is started, and the status
    // is left untouched.
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    VirtualFile composerJson =
      project == null ? null : ComposerDataService.getInstance(project).getConfigFile();
    // The PSI file is found only so status changes can restart highlighting of composer.json; it
    // is null when there is no project or config file.
    PsiFile psiFile =
      ReadAction.compute(() -> project != null && composerJson != null ? PsiManager.getInstance(project).findFile(composerJson) : null);
    // REFRESHING is set synchronously, before any async work, and stays until one of the branches
    // below sets a final status.
    ComposerPackagesCacheStatusProvider.getInstance()
      .setStatus(ComposerPackagesCacheStatusProvider.Status.REFRESHING, project, psiFile);
    try {
      // No config file, including the case where project is null: fall back to the full Packagist
      // list, fetched off the calling thread.
      if (composerJson == null) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            store(ComposerPackagesUtil.getPackagistPackageNames()); // packages from packagist
            ComposerPackagesCacheStatusProvider.getInstance()
              .setStatus(ComposerPackagesCacheStatusProvider.Status.PACKAGIST, project, psiFile);
          }
          catch (IOException e) {
            LOG.warn("Composer cache could not be downloaded");
            ComposerPackagesCacheStatusProvider.getInstance()
              .setStatus(ComposerPackagesCacheStatusProvider.Status.NOT_DEFINED, project, psiFile);
          }
        });
      }
      else if (ComposerConfigUtils.parseJson(composerJson) != null) {
        // Deferred to the EDT, where updateComposerCache creates the copy inside a write action.
        ApplicationManager.getApplication().invokeLater(() -> updateComposerCache(project, composerJson, psiFile));
      }
    }
    catch (IOException ignore) {
      ComposerPackagesCacheStatusProvider.getInstance()
        .setStatus(ComposerPackagesCacheStatusProvider.Status.NOT_DEFINED, project, psiFile);
      LOG.warn("Composer cache could not be downloaded");
    }
    catch (JsonSyntaxException ignore) {
      ComposerPackagesCacheStatusProvider.getInstance()
        .setStatus(ComposerPackagesCacheStatusProvider.Status.INVALID_JSON, project, psiFile);
    }
  }

  /**
   * Only the copy is made on the calling thread; validation and name collection run on pooled
   * threads, and every exit path ends in a setStatus call.
   */
  private static void updateComposerCache(@NotNull final Project project, VirtualFile composerJson, PsiFile psiFile) {
    VirtualFile cacheDir;
    try {
      cacheDir = getOrCreateCacheDir();
    }
    catch (IOException e1) {
      ComposerPackagesCacheStatusProvider.getInstance()
        .setStatus(ComposerPackagesCacheStatusProvider.Status.NOT_DEFINED, project, psiFile);
      LOG.warn("Composer cache could not be downloaded");
      return;
    }

    // The copy's parent, which is the cache directory, becomes composer's working directory, so
    // composer runs against the copy and not against the project's own composer.json.
    final VirtualFile composerCopy = WriteAction.compute(() -> createSimplifiedComposer(cacheDir, project, composerJson));
    ComposerExecution composerExecution = ComposerDataService.getInstance(project).getComposerExecution();
    ComposerCommandRunner executor = new ComposerCommandRunner(
      composerExecution, project, composerCopy.getParent().getPath(),
      EmptyProgressIndicator.notNullize(ProgressManager.getInstance().getProgressIndicator()));
    ApplicationManager.getApplication().executeOnPooledThread(() -> executor.runCommand(ComposerUtils.getValidateCommand(), new CapturingProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Only a zero exit code from validate leads on to collecting names, and that work is moved
        // to another pooled thread.
        if (event.getExitCode() == 0) {
          ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
              Pair<List<String>, ComposerPackagesCacheStatusProvider.Status>
                packagesNames = getCustomPackagesNames(project, composerCopy);
              // The list is stored before the status is set, so anything rerun by the status
              // change already sees the new file.
              store(packagesNames.first);
              ComposerPackagesCacheStatusProvider.getInstance().setStatus(packagesNames.second, project, psiFile);
            }
            catch (IOException e) {
              ComposerPackagesCacheStatusProvider.getInstance()
                .setStatus(ComposerPackagesCacheStatusProvider.Status.NOT_DEFINED, project, psiFile);
              LOG.warn("Composer cache could not be downloaded");
            }
          });
        }
        else {
          ComposerPackagesCacheStatusProvider.getInstance()
            .setStatus(ComposerPackagesCacheStatusProvider.Status.NOT_DEFINED, project, psiFile);
          LOG.warn("composer.json is not valid, packages cache has not been updated");
        }
      }
    }));
  }

  /**
   * Returns the directory that holds the cache file, <system path>/composer_packages, and creates
   * it and any missing parents when no directory is found there.
   */
  public static VirtualFile getOrCreateCacheDir() throws IOException {
    VirtualFile virtualCacheDir = LocalFileSystem.getInstance().findFileByNioFile(getDefaultCachePath().getParent());
    return virtualCacheDir != null && virtualCacheDir.isDirectory() ? virtualCacheDir
                                                                    : VfsUtil.createDirectories(getDefaultCachePath().getParent().toString());
  }

  /**
   * Returns null when the cache directory has no PSI directory or no copy can be obtained. The
   * copy keeps its own content apart from the repositories property, and the document is saved so
   * that composer finds the change on disk.
   */
  @Nullable
  private static VirtualFile createSimplifiedComposer(@NotNull VirtualFile cacheDir,
                                                      @NotNull Project project,
                                                      @NotNull VirtualFile composerJson) {
    final PsiDirectory composerDir = PsiManager.getInstance(project).findDirectory(cacheDir);
    if (composerDir == null) {
      return null;
    }
    PsiFile composerJsonCopy = getOrCreateComposerJsonCopy(project, composerDir);
    if (composerJsonCopy == null) {
      return null;
    }
    JsonProperty property = getNewRepoProperty(project, composerJson);
    replaceWithUserRepos(property, (JsonFile)composerJsonCopy);

    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    Document document = documentManager.getDocument(composerJsonCopy.getVirtualFile());
    if (document != null) {
      documentManager.saveDocument(document);
    }
    return composerJsonCopy.getVirtualFile();
  }

  /**
   * Reuses an existing composer.json in the cache directory. Otherwise it fills the internal
   * composer.json template with fixed values, with the vendor/package pair becoming dummy/dummy,
   * so the file needs no user input, and adds it to the directory.
   */
  @Nullable
  private static PsiFile getOrCreateComposerJsonCopy(@NotNull Project project, PsiDirectory composerDir) {
    PsiFile composerJsonCopy = composerDir.findFile("composer.json");
    if (composerJsonCopy == null) {
      FileTemplateManager manager = FileTemplateManager.getInstance(project);
      FileTemplate template = manager.getInternalTemplate("composer.json");
      @NonNls String fileContent = template.getText().replace("#[[$email$]]#", "user@example.com")
        .replace("#[[$stability$]]#", "stable")
        .replace("#[[$END$]]#", "")
        .replace("#[[$vendor_name$]]#/#[[$package_name$]]#", "dummy/dummy");
      PsiFileFactory psiFileFactory = PsiFileFactory.getInstance(project);
      // Fails at once with NullPointerException if no language with the ID JSON is registered.
      composerJsonCopy = psiFileFactory.createFileFromText("composer.json", Objects.requireNonNull(Language.findLanguageByID("JSON")), fileContent);
      // add returns the element now placed in the directory; its containing file is used from here
      // on instead of the in-memory file.
      composerJsonCopy = composerDir.add(composerJsonCopy).getContainingFile();
    }
    return composerJsonCopy;
  }

  /**
   * The edit is undo-transparent, so changes to the internal copy stay out of the user's undo
   * history. An existing repositories property is replaced in place; otherwise the new one is
   * added to the top-level object.
   */
  private static void replaceWithUserRepos(JsonProperty newProperty, JsonFile composerJsonCopy) {
    JsonObject topLevelObject = JsonUtil.getTopLevelObject(composerJsonCopy);
    // A copy without a top-level object is left as it is.
    if (topLevelObject == null) {
      return;
    }
    final JsonProperty composerJsonCopyRepos = topLevelObject.findProperty("repositories");

    CommandProcessor.getInstance().runUndoTransparentAction(
      () -> WriteAction.run(() -> {
        if (composerJsonCopyRepos != null) {
          composerJsonCopyRepos.replace(newProperty);
        }
        else {
          JsonPsiUtil.addProperty(topLevelObject, newProperty, false);
        }
      }));
  }

  /**
   * Uses the user's repositories property when it exists. Otherwise it uses an empty
   * "repositories": {}, which also clears any repositories left in the copy by an earlier run.
   */
  @NotNull
  private static JsonProperty getNewRepoProperty(@NotNull Project project, @NotNull VirtualFile composerJson) {
    JsonProperty property = new JsonElementGenerator(project).createProperty("repositories", "{}");

    JsonFile userComposer = (JsonFile)PsiManager.getInstance(project).findFile(composerJson);
    JsonObject jsonTree = JsonUtil.getTopLevelObject(userComposer);
    if (jsonTree != null) {
      // PSI lookup needs read access, because this runs inside the caller's write action.
      final JsonProperty jsonProperty = ReadAction.compute(() -> jsonTree.findProperty("repositories"));
      if (jsonProperty != null) {
        property = jsonProperty;
      }
    }
    return property;
  }

  /**
   * Finds the package names available for the given composer.json, falling back to Packagist when that fails.
   *
   * @param project     the current project
   * @param composerDir the composer.json file
   * @return the package names together with the resulting cache status
   */
  private static Pair<List<String>, ComposerPackagesCacheStatusProvider.Status> getCustomPackagesNames(@NotNull Project project,
                                                                                                       @NotNull VirtualFile composerDir)
    throws IOException {
    ShowPackageNamesResult customPackages =
      ComposerPackagesUtil.getPackagesNames(project, composerDir,
                                            EmptyProgressIndicator.notNullize(ProgressManager.getInstance().getProgressIndicator()));
    // Any error means the full Packagist list with status PACKAGIST. With no error, an empty or
    // null list gives EMPTY; for example, [] becomes ([], EMPTY), and ["a/b"] becomes (["a/b"],
    // COMPOSER).
    return customPackages.getError() != null ?
           Pair.create(ComposerPackagesUtil.getPackagistPackageNames(), ComposerPackagesCacheStatusProvider.Status.PACKAGIST) :
           Pair.create(customPackages.getPackageNames(), ContainerUtil.isEmpty(customPackages.getPackageNames())
                                                         ? ComposerPackagesCacheStatusProvider.Status.EMPTY
                                                         : ComposerPackagesCacheStatusProvider.Status.COMPOSER);
  }

  /**
   * Overwrites the whole cache file with the list as a JSON array of strings. A failure is only
   * logged, and the caller still sets its status afterwards.
   */
  private static void store(@NotNull List<String> newValue) {
    try {
      // Makes sure the parent directory exists, because newBufferedWriter does not create missing
      // directories.
      getOrCreateCacheDir();

      try (Writer writer = Files.newBufferedWriter(getDefaultCachePath(), StandardCharsets.UTF_8)) {
        new GsonBuilder().create().toJson(newValue, writer);
      }
    }
    catch (IOException exception) {
      LOG.warn("Failed to save " + CACHE_FILE_NAME + "composer package cache", exception);
    }
  }

  @NotNull
  private static Path getDefaultCachePath() {
    // With system path S this resolves to S/composer_packages/composer-cache.json.
    return Paths.get(PathManager.getSystemPath(), PACKAGES_CACHE_DIR, CACHE_FILE_NAME);
  }

  /**
   * Reads the file again on every call; nothing is held in memory.
   */
  @NotNull
  public static List<String> getPackageNames() {
    return load(getDefaultCachePath());
  }

  @Nullable
  public static String getValidComposerJson() {
    return getDefaultCachePath().toString();
  }

  /**
   * A missing file is expected before the first store, so it is logged only at info level. I/O and
   * syntax errors are warnings, and all of these cases yield an empty list.
   */
  @NotNull
  private static List<String> load(@NotNull final Path cacheFilePath) {
    try (Reader reader = Files.newBufferedReader(cacheFilePath, StandardCharsets.UTF_8)) {
      // Gson returns null for an empty file or a JSON null; notNull turns that into an empty list.
      return ObjectUtils.notNull(new GsonBuilder().create().fromJson(reader, new TypeToken<ArrayList<String>>() {
      }.getType()), Collections.emptyList());
    }
    catch (NoSuchFileException exp) {
      LOG.info("Composer packages cache " + cacheFilePath + " was not found");
    }
    catch (IOException exp) {
      LOG.warn("Failed to load composer package cache " + cacheFilePath, exp);
    }
    catch (JsonSyntaxException e) {
      LOG.warn("Malformed composer packages cache", e);
    }

    return Collections.emptyList();
  }
}
