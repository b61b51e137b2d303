/*
 * Holds the command-line option defaults for Composer commands and stores per-command overrides in
 * PropertiesComponent. Options are kept in project-level properties when a project is given, and
 * in application-level properties otherwise. Each Command states whether it needs a config file
 * and a project, and the getter and setter both check this with assertions. Values equal to a
 * command's default are stored as null, so a read falls back to the enum default.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerOptionsManager {

  @NonNls
  public static final String DEFAULT_COMMAND_LINE_OPTIONS = "--no-interaction --no-ansi";

  @NonNls
  public static final String DEFAULT_VERBOSE_COMMAND_LINE_OPTIONS = "--no-interaction --ansi --verbose";

  private ComposerOptionsManager() {
  }

  /**
   * Each constant holds a storage key prefix, whether a config file and a project are needed, and
   * the default option string. CREATE_PROJECT needs neither and uses the name "install".
   */
  public enum Command {
    ADD_DEPENDENCY("addDependency", true, true, "--no-progress --no-interaction --ansi"),
    CREATE_PROJECT("install", false, false, "--no-install --keep-vcs --no-progress --no-interaction --ansi"),
    DUMP_AUTOLOAD("dumpAutoload", true, true, "--no-progress --no-interaction --ansi --verbose"),
    VALIDATE("validate", true, true, "--no-interaction --ansi --verbose --no-check-publish --with-dependencies");

    private final String myName;
    private final boolean myNeedsConfig;
    private final boolean myNeedsProject;
    @NotNull private final String myDefaultValue;

    Command(final String name, boolean needsConfig, boolean needsProject, @NotNull String defaultValue) {
      myName = name;
      myNeedsConfig = needsConfig;
      myNeedsProject = needsProject;
      myDefaultValue = defaultValue;
    }

    public String getName() {
      return myName;
    }

    public boolean needsConfig() {
      return myNeedsConfig;
    }

    public boolean needsProject() {
      return myNeedsProject;
    }

    public @NotNull String getDefaultValue() {
      return myDefaultValue;
    }
  }

  public static @NotNull String getCommandLineOptions(@Nullable Project project,
                                                      @NotNull Command command,
                                                      @Nullable VirtualFile composerJsonParent) {
    checkNecessaryDataProvided(command, composerJsonParent, project);
    // getValue returns the command's default when nothing is stored under the key, so an unset
    // command still gets the options from its enum constant.
    String value = getProperties(project).getValue(getKey(command, composerJsonParent), command.getDefaultValue());
    return value;
  }

  private static String getKey(@NotNull Command command, @Nullable VirtualFile composerJson) {
    // Example: VALIDATE with a file whose canonical path is /app gives the key "validate /app";
    // with a null file the key is just the name, so separate files keep separate options.
    return command.getName() + (composerJson == null ? "" : " " + composerJson.getCanonicalPath());
  }

  private static void checkNecessaryDataProvided(@NotNull Command command,
                                                 @Nullable VirtualFile composerJson,
                                                 @Nullable Project project) {
    // Only active when Java assertions are enabled; otherwise a mismatched call goes on with a key
    // and property scope that may differ from the ones a matching caller uses.
    assert command.needsConfig() == (composerJson != null);
    assert command.needsProject() == (project != null);
  }

  public static void setCommandLineOptions(@Nullable Project project,
                                           @NotNull Command command,
                                           @Nullable VirtualFile composerJsonParent,
                                           @Nullable String options) {
    checkNecessaryDataProvided(command, composerJsonParent, project);
    String resultToSave;
    // An option string equal to the default, an empty string and null all become null, so only
    // real overrides are kept.
    if (command.getDefaultValue().equals(options)) {
      resultToSave = null;
    }
    else {
      resultToSave = StringUtil.nullize(options);
    }
    PropertiesComponent instance = getProperties(project);
    instance.setValue(getKey(command, composerJsonParent), resultToSave, command.myDefaultValue);
  }

  private static @NotNull PropertiesComponent getProperties(@Nullable Project project) {
    // A null project selects application-wide properties. This is the case for CREATE_PROJECT,
    // whose needsProject is false.
    PropertiesComponent component = project == null ? PropertiesComponent.getInstance() : PropertiesComponent.getInstance(project);
    return component;
  }
}
