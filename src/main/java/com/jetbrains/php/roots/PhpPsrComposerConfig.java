/*
 * Turns the composer.json "autoload" and "autoload-dev" sections into source roots for the module
 * that owns the config. parse collects psr-4 and psr-0 directories, plus test roots from
 * test-framework extensions, into a PhpPsrStructure. updateSetting then resolves them against the
 * config directory into URL-keyed templates. When these differ from the module's current source
 * folders, it replaces the module's source roots. isDefaultSettings reports whether any source
 * roots are configured yet.
 */
package com.jetbrains.php.roots;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.PlatformUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerSettingSyncConfigClient;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPsrComposerConfig implements ComposerSettingSyncConfigClient<PhpPsrComposerConfig.PhpPsrStructure> {
  /**
   * Returned from getPath as the composer.json sections this client reads; the keys of the map
   * given to parse are checked for a "-dev" suffix.
   */
  private static final List<String> TAGS = ContainerUtil.newArrayList("autoload", "autoload-dev");
  private static final String PSR0 = "psr-0";
  private static final String PSR4 = "psr-4";

  /**
   * Stores roots as addPsrRoot normalized them, possibly still relative; they are resolved against
   * the config directory only in getPsrRoots.
   */
  public static class PhpPsrStructure {
    private final List<PhpSourceRootTemplate> myPsrRoots = new SmartList<>();

    @NotNull
    public Map<String, PhpSourceRootTemplate> getPsrRoots(@NotNull String configPath) {
      if (myPsrRoots.isEmpty()) {
        return Collections.emptyMap();
      }

      Map<String, PhpSourceRootTemplate> roots = new HashMap<>();
      String rootDir = PathUtil.toSystemIndependentName(PathUtil.getParentPath(configPath));

      for (PhpSourceRootTemplate psrRoot : myPsrRoots) {
        String sourcePath = psrRoot.getSourcePath();
        if (!FileUtil.isAbsolutePlatformIndependent(sourcePath)) {
          sourcePath = rootDir + "/" + sourcePath;
        }

        String url = VfsUtilCore.pathToUrl(sourcePath);
        // The first root seen for a URL is kept, except that a non-test root replaces a test one,
        // so a directory listed in both autoload and autoload-dev ends up as a non-test root
        // whatever the order; a test root never replaces an existing entry.
        if (!roots.containsKey(url) || (!psrRoot.isTest() && roots.get(url).isTest())) {
          roots.put(url, PhpSourceRootTemplate.psr4(sourcePath, psrRoot.getPrefix(), psrRoot.isTest()));
        }
      }

      return roots;
    }

    /**
     * Normalizes separators and strips one trailing slash, so "src\" and "src/" are both stored as
     * "src" and resolve to the same URL later.
     */
    public void addPsrRoot(@NotNull String root, @NotNull String prefix, boolean isTest) {
      root = FileUtil.toSystemIndependentName(root);

      root = StringUtil.trimEnd(root, "/");
      myPsrRoots.add(PhpSourceRootTemplate.psr4(root, prefix, isTest));
    }

    @Override
    public String toString() {
      return "PhpPsrStructure{" +
             "myPsrRoots=" + StringUtil.join(myPsrRoots, root -> root.getSourcePath() + " " + (root.isTest() ? "(test)" : "(not test)"), ", ") +
             '}';
    }
  }

  /**
   * Returns null for an empty map, and updateSetting then changes nothing. Section values that are
   * not JSON objects are skipped. psr-4 is read before psr-0, which matters for the first-wins
   * rule in getPsrRoots.
   */
  @Override
  public PhpPsrStructure parse(@NotNull Project project, @NotNull Map<String, JsonElement> elements) {
    if (elements.isEmpty()) {
      return null;
    }

    PhpPsrStructure structure = new PhpPsrStructure();
    for (Map.Entry<String, JsonElement> entry : elements.entrySet()) {
      JsonElement element = entry.getValue();
      if (element != null && element.isJsonObject()) {
        JsonObject object = element.getAsJsonObject();
        String name = entry.getKey(); // autoload or autoload-dev
        // "autoload-dev" yields true and "autoload" false; an empty key is never a test section.
        boolean isTest = StringUtil.isNotEmpty(name) && StringUtil.endsWith(name, "-dev");

        parsePsrRoot(structure, isTest, object.get(PSR4), true);
        parsePsrRoot(structure, isTest, object.get(PSR0), false);
      }
    }

    // Runs even when no autoload section was an object, so the structure may hold only framework
    // test roots.
    PhpTestFrameworkComposerConfig.getTestExtensions().forEach(config -> addTestRoots(structure, config.getTestRoots(project)));

    return structure;
  }

  /**
   * Accepts a directory as a string or as an array of strings; other values and non-primitive
   * array elements are ignored. For psr-0 the namespace key is dropped, so {"App\\": ["src",
   * "lib"]} gives two roots with prefix "App\\" under psr-4 but an empty prefix under psr-0.
   */
  private static void parsePsrRoot(@NotNull PhpPsrStructure structure, boolean isTest, JsonElement psr, boolean withPrefix) {
    if (psr == null || !psr.isJsonObject()) return;
    JsonObject psrObject = psr.getAsJsonObject();

    for (Map.Entry<String, JsonElement> entry : psrObject.entrySet()) {
      JsonElement value = entry.getValue();
      if (value == null) continue;
      String packagePrefix = withPrefix ? entry.getKey() : "";

      if (value.isJsonPrimitive()) {
        structure.addPsrRoot(value.getAsJsonPrimitive().getAsString(), packagePrefix, isTest);
      }
      else if (value.isJsonArray()) {
        for (JsonElement element : value.getAsJsonArray()) {
          if (element.isJsonPrimitive()) {
            structure.addPsrRoot(element.getAsJsonPrimitive().getAsString(), packagePrefix, isTest);
          }
        }
      }
    }
  }

  /**
   * Each framework-supplied root becomes a test root with an empty namespace prefix.
   */
  private static void addTestRoots(@NotNull PhpPsrStructure structure, @NotNull Collection<String> roots) {
    for (String root : roots) {
      // An empty root is skipped; the roots after it in the collection are still added.
      if (StringUtil.isEmpty(root)) {
        continue;
      }
      structure.addPsrRoot(root, "", true);
    }
  }

  /**
   * Returns true only when it rewrote the module's roots. It returns false when no module owns the
   * config file, when the structure is null, or when nothing changed.
   */
  @Override
  public boolean updateSetting(@NotNull Project project, @Nullable PhpPsrStructure psrStructure) {
    ComposerDataService composerDataService = ComposerDataService.getInstance(project);

    Module module = getModule(project, composerDataService.getConfigPath());
    if (module == null) {
      return false;
    }

    if (psrStructure == null) {
      return false;
    }
    final Map<String, PhpSourceRootTemplate> roots = psrStructure.getPsrRoots(composerDataService.getConfigPath());
    // An empty resolved map leaves existing roots untouched rather than clearing them; clearing
    // before adding keeps stale folders from surviving.
    if (!roots.isEmpty() && !equals(module, roots)) {
      PhpPsrNamespaceRootDetector.clearSourceRoots(module);
      PhpPsrNamespaceRootDetector.addSourceRoots(module, roots.values());
      return true;
    }

    return false;
  }

  @NotNull
  @Override
  public String getSettingTitle() {
    // Picks the title key by IDE, so PhpStorm and other IDEs show different wording.
    return PhpBundle.message(PlatformUtils.isPhpStorm() ? "actions.detect.namespace.roots.from.composer.title"
                                                        : "actions.detect.namespace.roots.from.composer.idea.title");
  }

  @NotNull
  @Override
  public ComposerLogMessageBuilder.Settings showSettings() {
    return ComposerLogMessageBuilder.Settings.DIRECTORIES;
  }

  /**
   * With a module, it is in its default state when it has no source roots at all, test roots
   * included. Without one, every module in the project must have none.
   */
  @Override
  public boolean isDefaultSettings(@NotNull Project project, @Nullable String configPath) {
    Module module = getModule(project, configPath);
    if (module != null) {
      return ModuleRootManager.getInstance(module).getSourceRoots(true).length == 0;
    }
    else {
      for (Module m : ModuleManager.getInstance(project).getModules()) {
        if (ModuleRootManager.getInstance(m).getSourceRoots(true).length != 0) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Yields null for an empty path, for a path the local file system cannot find, or for a file
   * that belongs to no module.
   */
  @Nullable
  private static Module getModule(@NotNull Project project, @Nullable String configPath) {
    if (StringUtil.isNotEmpty(configPath)) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(configPath);
      if (file != null) {
        return ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(file);
      }
    }
    return null;
  }

  @Override
  @NotNull
  public List<String> getPath() {
    return TAGS;
  }

  /**
   * Every source folder of the module must appear in the detected map with an equal namespace
   * prefix. Any extra folder returns false at once. Folders {src} against detected {src, tests}
   * give count 1 < 2, so the result is false and updateSetting rewrites the roots.
   */
  public boolean equals(@NotNull Module module, @NotNull Map<String, PhpSourceRootTemplate> detectedRoots) {
    int count = 0;
    for (ContentEntry contentEntry : ModuleRootManager.getInstance(module).getContentEntries()) {
      for (SourceFolder folder : contentEntry.getSourceFolders()) {
        if (detectedRoots.containsKey(folder.getUrl())) {
          count += 1;
          PhpSourceRootTemplate root = detectedRoots.get(folder.getUrl());
          if (!PhpLangUtil.equalsNamespaceNames(folder.getPackagePrefix(), root.getPrefix())) {
            return false;
          }
        }
        else {
          return false;
        }
      }
    }
    return count >= detectedRoots.size();
  }
}
