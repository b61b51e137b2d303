/*
 * Base for clients that report the version constraint of one package from the config's "require"
 * and "require-dev" sections. Parse returns that constraint string. When the string is non-empty,
 * consume resolves the interpreter configured for composer execution and calls the updateSettings
 * hook, which does nothing here. Subclasses get helpers to build a path inside the vendor
 * directory and to report a log message. updatePackagesSettings re-runs the hook for every
 * registered extension of this type, regardless of config changes.
 */
package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.actions.log.ComposerLogService;
import com.jetbrains.php.composer.lib.ComposerLibraryManager;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ComposerConfigClient} for some third-party composer library. It not only tries to search information from composer.json, but from
 * vendor directory as well.
 */
public abstract class PackageComposerConfigClient implements ComposerConfigClient<String> {

  private final String myFrameworkPackage;
  private final String myRelativePath;

  protected PackageComposerConfigClient(@NotNull String frameworkPackage, @NotNull String relativePath) {
    myFrameworkPackage = frameworkPackage;
    myRelativePath = relativePath;
  }


  /**
   * The map is keyed "require" and "require-dev". The first section found in its iteration order
   * that holds the package wins. For example, {"require": {"vendor/pkg": "^2.0"}} with package
   * "vendor/pkg" returns "^2.0".
   */
  @Override
  public String parse(@NotNull Project project, @NotNull Map<String, JsonElement> elements) {
    for (JsonElement element : elements.values()) {
      if (element != null && element.isJsonObject()) {
        JsonObject object = element.getAsJsonObject();
        JsonElement require = object.get(myFrameworkPackage);
        // Object or array values are skipped. Only a primitive value is read as text.
        if (require != null && require.isJsonPrimitive()) {
          return require.getAsString();
        }
      }
    }
    // Returns null when neither section holds the package.
    return null;
  }

  @Override
  public void consume(@Nullable String data, @NotNull Project project) {
    // A null or empty constraint means the package is not required, so settings are left
    // untouched.
    if (StringUtil.isEmpty(data)) {
      return;
    }

    String interpreterId = ComposerDataService.getInstance(project).getComposerExecution().getInterpreterId();
    // The interpreter is passed to updateSettings whether or not it was found.
    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
    updateSettings(project, interpreter);
  }


  @Nullable
  protected String findFromComposerVendor(@NotNull Project project) {
    return findFromComposerVendor(project, myRelativePath);
  }

  @Nullable
  protected String findFromComposerVendor(@NotNull Project project, @NotNull String relativePath) {
    // Separators are normalized and one leading slash is removed, so "\bin\tool" becomes
    // "/bin/tool" and then "bin/tool".
    relativePath = StringUtil.trimStart(PathUtil.toSystemIndependentName(relativePath), "/");
    // In unit tests the vendor directory is never touched; only the relative path is returned.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return relativePath;
    }

    VirtualFile vendor = ComposerLibraryManager.getInstance(project).refreshVendorDir(true, null);
    // Returns null when no vendor directory is available, otherwise the vendor path joined to the
    // relative path with "/".
    return vendor != null ? vendor.getPath() + "/" + relativePath : null;
  }

  protected void notify(@NotNull Project project, @NotNull String displayName, @Nullable ComposerLogMessageBuilder.Settings settings) {
    final String title = PhpBundle.message("framework.composer.packages.were.changed.0.test.config.title");
    final String message = PhpBundle.message("framework.composer.packages.were.changed.0.test.config.popup", displayName);
    // The title and message are reported as one text joined by ". ".
    ComposerLogService.getInstance(project).report(title + ". " + message, settings, true, null, false);
  }

  @Override
  public @NotNull List<String> getPath() {
    // Each path is a single key, so it is also the key that parse receives in its map.
    return ContainerUtil.newArrayList("require", "require-dev");
  }

  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter) {
  }

  /**
   * A disposed project is skipped. The interpreter is resolved once and shared by all extensions.
   */
  public static void updatePackagesSettings(@NotNull Project project) {
    if (project.isDisposed()) {
      return;
    }
    String interpreterId = ComposerDataService.getInstance(project).getComposerExecution().getInterpreterId();
    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
    for (ComposerConfigClient<?> client : ComposerConfigClient.EP_NAME.getExtensions()) {
      // Only extensions that are instances of this class are updated; other clients are left
      // alone.
      ObjectUtils.consumeIfCast(client, PackageComposerConfigClient.class, extension -> extension.updateSettings(project, interpreter));
    }
  }

  public @Nullable ComposerLogMessageBuilder.Settings getSettings() {
    return null;
  }

  public String getFrameworkPackage() {
    return myFrameworkPackage;
  }
}
