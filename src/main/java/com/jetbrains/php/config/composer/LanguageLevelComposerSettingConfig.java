/*
 * Syncs the project's PHP language level with the "php" constraint in a Composer require section.
 * parse pulls the raw constraint string out of the JSON elements it is given, and updateSetting
 * turns it into a level through LanguageLevelComposerParser and stores it in the project
 * configuration only when it differs. The remaining methods supply the title, log category,
 * default check and JSON path the sync client needs.
 */
package com.jetbrains.php.config.composer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.PlatformUtils;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerSettingSyncConfigClient;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageLevelComposerSettingConfig implements ComposerSettingSyncConfigClient<String> {

  @NonNls
  private static final List<String> TAGS = new SmartList<>("require");

  @Nullable
  @Override
  public String parse(@NotNull Project project, @NotNull Map<String, JsonElement> elements) {
    if (elements.isEmpty()) return null;

    // The first object value holding a primitive "php" key, or upper-case "PHP" when "php" is
    // absent, wins; non-object values and non-primitive entries are skipped.
    for (Map.Entry<String, JsonElement> entry : elements.entrySet()) {
      JsonElement element = entry.getValue();
      if (element != null && element.isJsonObject()) {
        JsonObject object = element.getAsJsonObject();
        JsonElement php = object.get("php");
        if (php == null) {
          php = object.get("PHP");
        }
        if (php != null && php.isJsonPrimitive()) {
          return php.getAsString();
        }

      }
    }
    return null;
  }

  @Override
  public boolean updateSetting(@NotNull Project project, @Nullable String setting) {
    PhpProjectConfigurationFacade facade = PhpProjectConfigurationFacade.getInstance(project);
    PhpLanguageLevel currentLevel = facade.getLanguageLevel();
    PhpLanguageLevel requiredLevel = LanguageLevelComposerParser.getMinRequiredLanguageLevel(setting, project);
    if (currentLevel != requiredLevel) {
      facade.setLanguageLevel(requiredLevel);
      return true;
    }
    return false;
  }

  @Override
  @NotNull
  public String getSettingTitle() {
    // Picks the message key by whether the running IDE is PhpStorm.
    return PhpBundle.message(PlatformUtils.isPhpStorm()
                             ? "actions.detect.language.level.loaded.from.composer.title"
                             : "actions.detect.language.level.loaded.from.composer.idea.title");
  }

  @Override
  @NotNull
  public ComposerLogMessageBuilder.Settings showSettings() {
    return ComposerLogMessageBuilder.Settings.PHP;
  }

  @Override
  public boolean isDefaultSettings(@NotNull Project project, @Nullable String composerJsonPath) {
    Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    return PhpLanguageLevel.current(project) == PhpLanguageLevel.current(defaultProject);
  }

  @Override
  @NotNull
  public List<String> getPath() {
    return TAGS;
  }
}
