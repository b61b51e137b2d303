/*
 * Static helpers for composer.json and composer.lock. Lock packages, vendor/bin directories,
 * extension requirements and the PHP requirement are read by parsing file text from the VFS with
 * Gson. Scripts and repositories are read from the editor document text instead. The rest inspect
 * JSON PSI to tell whether a property sits under top-level "scripts", "require" or "require-dev".
 * Most read failures become an empty result, false or null rather than an exception.
 */
package com.jetbrains.php.composer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.inspections.stubs.PhpComposerExtensionStubsInspection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerConfigUtils {
  private static final Logger LOG = Logger.getInstance(ComposerConfigUtils.class);
  @NonNls private static final String VENDOR_DIR_ELEMENT_NAME = "vendor-dir";
  @NonNls private static final String BIN_DIR_ELEMENT_NAME = "bin-dir";
  @NonNls private static final String DEFAULT_BIN_DIR_NAME = "bin";
  public static final String REQUIRE_PROPERTY_NAME = "require";
  public static final String REQUIRE_DEV_PROPERTY_NAME = "require-dev";
  /**
   * Both spellings are listed because `requiresPhp` looks keys up case-sensitively.
   */
  public static final String[] PHP_PROPERTIES_NAMES = new String[]{"php", "PHP"};
  public static final String SCRIPTS_PROPERTY_NAME = "scripts";
  public static final String REPO_PROPERTY_NAME = "repositories";
  /**
   * `getExtensions` matches this prefix case-sensitively before lowercasing the keys.
   */
  public static final String EXT_PREFIX = "ext-";

  private ComposerConfigUtils() {
  }

  /**
   * Reads the file anew on every call. IO errors and malformed JSON both propagate to the caller.
   */
  public static JsonElement parseJson(@NotNull VirtualFile config) throws IOException, JsonParseException {
    String text = VfsUtilCore.loadText(config);
    JsonParser parser = new JsonParser();
    return parser.parse(text);
  }

  @Nullable
  public static VirtualFile findLockFile(@Nullable final VirtualFile configFile) {
    if (configFile == null) {
      return null;
    }
    // The lock file is looked up beside the config; this assumes the config has a parent
    // directory.
    return configFile.getParent().findChild("composer.lock");
  }

  @NotNull
  public static List<InstalledPackageData> getInstalledPackagesFromConfig(@NotNull VirtualFile composerJson) {
    // A missing lock gives an empty list, and malformed lock JSON is also turned into a new empty
    // list.
    VirtualFile lock = findLockFile(composerJson);
    try {
      return getInstalledPackagesFromLock(lock);
    }
    catch (JsonParseException e) {
      return new ArrayList<>();
    }
  }

  @NotNull
  private static List<InstalledPackageData> getInstalledPackagesFromLock(@Nullable VirtualFile lockFile) throws JsonParseException {
    if (lockFile == null) {
      return new ArrayList<>();
    }
    JsonElement element = null;
    try {
      // An IO failure is logged and leaves `element` null, which ends in an empty list. A
      // `JsonParseException` propagates to the caller.
      element = parseJson(lockFile);
    }
    catch (IOException e) {
      LOG.warn(e);
    }
    if (element instanceof JsonObject) {
      List<InstalledPackageData> result = new ArrayList<>();
      // Runtime and dev packages are merged into one list, "packages" first. A missing section is
      // null and is skipped by the `instanceof` check.
      for (JsonElement packagesElement : new JsonElement[]{((JsonObject)element).get("packages"),
        ((JsonObject)element).get("packages-dev")}) {
        if (packagesElement instanceof JsonArray) {
          for (JsonElement next : ((JsonArray)packagesElement)) {
            if (next instanceof JsonObject) {
              JsonElement name = ((JsonObject)next).get("name");
              JsonElement version = ((JsonObject)next).get("version");
              // Entries whose name or version is missing or not a JSON primitive are skipped.
              if (name instanceof JsonPrimitive && version instanceof JsonPrimitive) {
                result.add(new InstalledPackageData(name.getAsString(), version.getAsString()));
              }
            }
          }
        }
      }
      return result;
    }
    return new ArrayList<>();
  }

  @Nullable
  public static Pair<String, String> getVendorAndBinDirs(@NotNull VirtualFile config) {
    JsonElement element = null;
    try {
      // An unreadable file yields null. Malformed JSON is ignored, so the defaults are returned.
      element = parseJson(config);
    }
    catch (IOException e) {
      LOG.warn(e);
      return null;
    }
    catch (JsonParseException ignored) {
    }
    String vendorDir = "vendor";
    String binDir = null;
    if (element instanceof JsonObject) {
      try {
        JsonElement configElement = ((JsonObject)element).get("config");
        if (configElement instanceof JsonObject) {
          JsonElement vendorDirElement = ((JsonObject)configElement).get(VENDOR_DIR_ELEMENT_NAME);
          if (vendorDirElement != null) {
            vendorDir = vendorDirElement.getAsString();
          }
          JsonElement binDirElement = ((JsonObject)configElement).get(BIN_DIR_ELEMENT_NAME);
          if (binDirElement instanceof JsonPrimitive) {
            binDir = binDirElement.getAsString();
          }
        }
      }
      catch (JsonParseException ignored) {
      }
    }
    // The bin dir defaults to a "bin" folder under the vendor dir. For example,
    // `{"config":{"vendor-dir":"lib"}}` gives ("lib", "lib/bin"), and a config without "config"
    // gives ("vendor", "vendor/bin").
    if (binDir == null) {
      binDir = vendorDir + '/' + DEFAULT_BIN_DIR_NAME;
    }
    return Pair.create(vendorDir, binDir);
  }

  @Nullable
  public static Set<String> getExtensions(@NotNull VirtualFile config, PhpComposerExtensionStubsInspection.DependencyContext context) {
    JsonElement element;
    try {
      element = parseJson(config);
    }
    catch (IOException | JsonParseException e) {
      // Null marks an unreadable or malformed file, distinct from an empty set, which means no
      // extensions are required.
      return null;
    }

    HashSet<String> extensions = new HashSet<>();
    if (element instanceof JsonObject) {
      // The section to scan is chosen by the dependency context.
      JsonElement requireElement = ((JsonObject)element).get(context.getSectionName());
      if (requireElement instanceof JsonObject) {
        // For example, keys "ext-JSON", "php" and "ext-mbstring" give {"ext-json",
        // "ext-mbstring"}. A key "EXT-foo" is dropped because the prefix test runs before
        // lowercasing.
        requireElement.getAsJsonObject().entrySet().stream()
          .map(Map.Entry::getKey)
          .filter(s -> s.startsWith(EXT_PREFIX))
          .map(StringUtil::toLowerCase)
          .forEach(extensions::add);
      }
    }

    return extensions;
  }

  public static boolean requiresPhp(@Nullable VirtualFile config) {
    if (config == null) return false;

    JsonElement element;
    try {
      element = parseJson(config);
    }
    catch (IOException | JsonParseException e) {
      return false;
    }
    if (element instanceof JsonObject) {
      JsonElement configElement = ((JsonObject)element).get("require");
      if (configElement instanceof JsonObject) {
        // Only the presence of the key matters, not its value.
        return Arrays.stream(PHP_PROPERTIES_NAMES).anyMatch(name -> ((JsonObject)configElement).get(name) != null);
      }
    }

    return false;
  }

  @NotNull
  public static List<String> getScripts(@NotNull VirtualFile config) {
    try {
      // Parses the editor document rather than the file on disk, so unsaved edits are seen. A null
      // document gives an empty list.
      final Document document = FileDocumentManager.getInstance().getDocument(config);
      if (document == null) {
        return Collections.emptyList();
      }
      final JsonParser parser = new JsonParser();
      final JsonElement element = parser.parse(document.getText());
      if (!(element instanceof JsonObject)) {
        return Collections.emptyList();
      }
      final JsonElement scriptsElement = ((JsonObject)element).get(SCRIPTS_PROPERTY_NAME);
      if (!(scriptsElement instanceof JsonObject)) {
        return Collections.emptyList();
      }

      // Script names are returned in object order, and empty keys are dropped.
      return ContainerUtil.mapNotNull(scriptsElement.getAsJsonObject().entrySet(),
                                      entry -> StringUtil.isEmpty(entry.getKey()) ? null : entry.getKey());
    }
    catch (JsonParseException e) {
      return Collections.emptyList();
    }
  }

  public static boolean customRepos(@Nullable VirtualFile config) {
    if (config == null) return false;
    try {
      final Document document = FileDocumentManager.getInstance().getDocument(config);
      if (document == null) {
        return false;
      }
      final JsonParser parser = new JsonParser();
      final JsonElement element = parser.parse(document.getText());
      if (!(element instanceof JsonObject)) {
        return false;
      }
      final JsonElement scriptsElement = ((JsonObject)element).get(REPO_PROPERTY_NAME);
      if (!(scriptsElement instanceof JsonArray)) {
        return false;
      }

      // True only for a non-empty array. A "repositories" value written as an object returns
      // false.
      return scriptsElement.getAsJsonArray().size() != 0;
    }
    catch (JsonParseException e) {
      return false;
    }
  }

  @Contract("null -> null")
  @Nullable
  public static String getScriptName(@Nullable JsonProperty property) {
    // A name is returned only when the nearest enclosing property is the top-level "scripts"
    // property.
    if (property == null || !isScriptProperty(property)) {
      return null;
    }
    String propertyName = property.getName();
    //noinspection ConstantConditions
    return StringUtil.isEmpty(propertyName) ? null : propertyName;
  }

  public static boolean isScriptProperty(@NotNull JsonProperty property) {
    JsonProperty scriptsProperty = PsiTreeUtil.getParentOfType(property, JsonProperty.class, true);
    return scriptsProperty != null && SCRIPTS_PROPERTY_NAME.equals(scriptsProperty.getName()) && isTopLevelProperty(scriptsProperty);
  }

  public static boolean isTopLevelProperty(@NotNull JsonProperty property) {
    PsiElement parent = property.getParent();
    // Top-level means the property's parent (the root object) sits directly in the JSON file.
    return parent != null && parent.getParent() instanceof JsonFile;
  }

  @Nullable
  public static VirtualFile getContainingComposerJsonFile(@NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    if (file != null && "composer.json".equals(file.getName())) {
      final VirtualFile file1 = file.getVirtualFile();
      if (file1 == null) return null;
      return file1;
    }
    return null;
  }

  @Contract("_, null -> false")
  public static boolean isPropertyKey(@NotNull PsiElement element, @Nullable JsonProperty property) {
    // Compares the property's name element with the element's parent, so `element` is expected to
    // be the token inside the key.
    return property != null && property.getNameElement() == element.getParent();
  }

  public static boolean isPackageProperty(@NotNull JsonProperty property) {
    JsonProperty parent = PsiTreeUtil.getParentOfType(property, JsonProperty.class, true);
    if (parent == null) {
      return false;
    }
    String name = parent.getName();
    // For example, "monolog/monolog" inside top-level "require" is a package property, while the
    // same key nested under "config" is not.
    return (REQUIRE_PROPERTY_NAME.equals(name) || REQUIRE_DEV_PROPERTY_NAME.equals(name)) && isTopLevelProperty(parent);
  }

  @Contract("null -> null")
  @Nullable
  public static String getPackageName(@Nullable JsonProperty property) {
    if (property == null || !isPackageProperty(property)) {
      return null;
    }
    String propertyName = property.getName();
    //noinspection ConstantConditions
    return StringUtil.isEmpty(propertyName) ? null : propertyName;
  }

  public static boolean belongsToCurrentComposerJson(@NotNull PsiElement element) {
    Project project = element.getProject();
    String currentConfigPath = ComposerDataService.getInstance(project).getConfigPath();
    // Returns false when no config path is set for the project or the element is not in a
    // composer.json. Otherwise the element's file path is compared with the configured path.
    if (currentConfigPath == null) return false;
    VirtualFile containingConfigFile = getContainingComposerJsonFile(element);
    if (containingConfigFile == null) return false;
    return VfsUtilCore.pathEqualsTo(containingConfigFile, currentConfigPath);
  }
}
