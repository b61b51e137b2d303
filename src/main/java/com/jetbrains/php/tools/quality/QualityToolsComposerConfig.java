/*
 * Fills in a PHP quality tool's configuration when its composer package is found, then updates the
 * related inspection settings. updateSettings sets the tool path only when the interpreter's
 * configuration is missing or has an empty path. It then applies subclass custom settings,
 * notifies, and pushes inspection settings. Subclasses supply the configuration manager,
 * inspection short name and notification settings, and override the empty hooks that find a
 * ruleset. getRuleset walks the "scripts" section of a composer JSON file with parse, handing each
 * primitive leaf to checkComposerScriptsLeaves until that hook fills the shared ruleset reference.
 */
package com.jetbrains.php.tools.quality;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.config.interpreters.PhpInterpreter;

import java.io.IOException;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolsComposerConfig<C extends QualityToolConfiguration, T extends QualityToolValidationInspection>
  extends PackageComposerConfigClient {

  public QualityToolsComposerConfig(@NotNull String frameworkPackage, @NotNull final String relativePath) {
    super(frameworkPackage, relativePath);
  }

  @Override
  public void updateSettings(@NotNull final Project project, final @Nullable PhpInterpreter interpreter) {
    QualityToolConfigurationManager<C> configurationManager = getConfigurationManager(project);
    C configuration = configurationManager.getConfigurationByInterpreter(interpreter);
    // Acting only when there is no configuration or no tool path means a path the user already set
    // is never overwritten.
    if (configuration == null || StringUtil.isEmpty(configuration.getToolPath())) {
      String filePath = findFromComposerVendor(project);
      // File existence is not required in unit test mode, so tests can use paths that are not on
      // disk.
      if (!StringUtil.isEmpty(filePath) && (FileUtil.exists(filePath) || ApplicationManager.getApplication().isUnitTestMode())) {
        // The path and custom settings are written before notifying and updating inspections,
        // which receive this configuration.
        C newConfiguration = configurationManager.getOrCreateConfigurationByInterpreter(interpreter);
        newConfiguration.setToolPath(filePath);
        updateCustomSettings(newConfiguration);
        notify(project, configurationManager.getQualityToolName(), getSettings());
        updateInspectionSettings(project, newConfiguration, configurationManager.getQualityToolName());
      }
    }
  }

  @Nullable
  public C getSettings(@NotNull Project project, @Nullable PhpInterpreter localInterpreter) {
    QualityToolConfigurationManager<C> configurationManager = getConfigurationManager(project);
    return configurationManager.getConfigurationByInterpreter(localInterpreter);
  }

  protected void updateCustomSettings(C configuration) {

  }

  @Nullable
  public String getRuleset(@NotNull VirtualFile config) {
    JsonElement jsonElement;
    try {
      jsonElement = ComposerConfigUtils.parseJson(config);
    }
    catch (IOException | JsonParseException e) {
      // Unreadable or malformed JSON is treated the same as having no ruleset.
      return null;
    }

    if (jsonElement instanceof JsonObject) {
      JsonElement scripts = ((JsonObject)jsonElement).get("scripts");
      if (scripts != null) {
        Ref<String> ruleset = new Ref<>();
        // The lambda ignores its ref argument and writes to the captured ruleset, which is the
        // same object passed to parse.
        parse(scripts, ruleset, (leaf, ref) -> checkComposerScriptsLeaves(leaf, ruleset));
        return ruleset.isNull() ? null : ruleset.get();
      }
    }

    return null;
  }

  protected void parse(@Nullable JsonElement jsonElement, final Ref<String> result, final BiConsumer<JsonElement, Ref<String>> consumer) {
    // Once a leaf has filled the result, every further call returns here, so the first match in
    // iteration order wins. For example, in scripts {"a": ["x"], "b": "y"}, if "x" sets the
    // result, "y" never reaches the consumer. Null and JsonNull match no branch below and are
    // skipped.
    if (!result.isNull()) return;

    if (jsonElement instanceof JsonPrimitive) {
      consumer.accept(jsonElement, result);
    }
    else if (jsonElement instanceof JsonArray) {
      ((JsonArray)jsonElement).iterator().forEachRemaining(element -> parse(element, result,  consumer));
    }
    else if (jsonElement instanceof JsonObject) {
      ((JsonObject)jsonElement).entrySet().stream()
        .map(Map.Entry::getValue)
        .forEach(element -> parse(element, result, consumer));
    }
  }

  @Nullable
  protected VirtualFile detectCustomRulesetFile(@NotNull VirtualFile base, @NotNull String relativeRulesetPath) {
    // Canonicalising normalises separators and "." or ".." segments before the lookup relative to
    // base.
    String pathName = FileUtil.toCanonicalPath(relativeRulesetPath);
    final VirtualFile file = VfsUtil.findRelativeFile(pathName, base);
    // A missing path, a directory, or a file rejected by checkRulesetFile all give null.
    return file != null && !file.isDirectory() && checkRulesetFile(file) ? file : null;
  }

  protected boolean checkRulesetFile(VirtualFile file) {
    return true;
  }

  /**
   * With this default the ruleset is never set, so getRuleset returns null unless a subclass
   * overrides it.
   */
  protected void checkComposerScriptsLeaves(JsonElement jsonElement, Ref<String> ruleset) {
  }

  protected void updateInspectionSettings(@NotNull Project project,
                                          C configuration,
                                          String qualityTool) {
    // Composer-derived settings are applied synchronously, while the ruleset step is queued for
    // later.
    applyInspectionSettingsFromComposer(project, configuration);
    applyRulesetInspectionSettings(project, configuration, qualityTool);
  }

  private void applyRulesetInspectionSettings(@NotNull final Project project,
                                              C configuration,
                                              String qualityTool) {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      ApplicationManager.getApplication().invokeLater(() -> {
        // Short-circuit order: the first hook that returns true wins and later hooks are not
        // called. All defaults return false, so nothing is enabled unless a subclass overrides
        // one. The project's disposed condition drops the task if the project closes first.
        if (applyRulesetFromRoot(project) || applyRulesetFromComposer(project, configuration) || applyRulesetExtended(project, configuration)) {
          InspectionProfileManager.getInstance(project).getCurrentProfile()
            .enableTool(getQualityInspectionShortName(), project);
          notify(project, qualityTool + " inspection", getQualityToolsInspectionSettings());
        }
      }, project.getDisposed());
    }
  }

  protected void applyInspectionSettingsFromComposer(Project project, C configuration) {

  }

  protected boolean applyRulesetFromRoot(@NotNull final Project project) {
    return false;
  }

  protected boolean applyRulesetFromComposer(@NotNull final Project project, C configuration) {
    return false;
  }

  protected boolean applyRulesetExtended(@NotNull Project project, C configuration) {
    return false;
  }

  protected abstract ComposerLogMessageBuilder.Settings getQualityToolsInspectionSettings();

  public abstract String getQualityInspectionShortName();

  protected boolean modifyRulesetInspectionSetting(@NotNull Project project, @NotNull Consumer<? super T> task) {
    final VirtualFile projectDir = project.getBaseDir();
    if (projectDir != null) {
      PsiDirectory projectDirPsi = PsiManager.getInstance(project).findDirectory(projectDir);
      if (projectDirPsi != null) {
        // A key built from the inspection short name selects which tool's settings the task
        // modifies, scoped to the project base directory.
        Key<T> key = Key.create(getQualityInspectionShortName());
        InspectionProfileManager.getInstance(project).getCurrentProfile()
          .modifyToolSettings(key, projectDirPsi, task);
        return true;
      }
    }

    // False when the project has no base directory or it has no PSI directory, so the task was not
    // run.
    return false;
  }

  @NotNull
  public abstract QualityToolConfigurationManager<C> getConfigurationManager(@NotNull Project project);

  public boolean canBeEnabled(@NotNull Project project) {
    return true;
  }
}
