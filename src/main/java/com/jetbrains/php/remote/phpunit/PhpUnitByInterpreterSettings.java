/*
 * Stores PHPUnit settings tied to one interpreter, saved as "interpreter_id" and
 * "interpreter_name" attributes. The id is the main key; when it is empty,
 * getInterpreterId(project) resolves it from the stored name and caches the result in the field.
 * Display names and project-level checks are all derived from that resolved id.
 * copyWithSettingsSource clones the referenced interpreter as a new project-level interpreter,
 * registers it, and returns a settings copy pointing at the clone. Paths are kept exactly as
 * written, with no conversion.
 */
package com.jetbrains.php.remote.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("phpunit_by_interpreter")
public class PhpUnitByInterpreterSettings extends PhpUnitSettings implements PhpSdkDependentConfiguration {
  @NlsSafe private String myInterpreterId;
  private String myInterpreterName;

  public PhpUnitByInterpreterSettings() {
  }

  /**
   * Serialization getter: it returns the raw field and never resolves the id from the name.
   */
  @Override
  @Attribute("interpreter_id")
  @Nullable
  public String getInterpreterId() {
    return myInterpreterId;
  }

  public void setInterpreterId(@NotNull String interpreterId) {
    myInterpreterId = interpreterId;
  }

  @Attribute("interpreter_name")
  @Nullable
  public String getInterpreterName() {
    return myInterpreterName;
  }

  public void setInterpreterName(String interpreterName) {
    myInterpreterName = interpreterName;
  }

  @Nullable
  public String getInterpreterName(@Nullable Project project) {
    return PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(getInterpreterId(project));
  }

  public String getInterpreterId(@Nullable Project project) {
    // Covers both null and empty ids; the lookup may still return null, and that null is cached,
    // so the next call tries again.
    if (StringUtil.isEmpty(myInterpreterId)) {
      myInterpreterId = PhpInterpretersManagerImpl.getInstance(project).findInterpreterId(myInterpreterName);
    }
    return myInterpreterId;
  }

  @NotNull
  @Override
  @Nls
  public String getPresentableName(@Nullable Project project) {
    String name = PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(getInterpreterId(project));
    // An id that resolves to no interpreter name shows the "undefined interpreter" label instead.
    return (name == null) ? PhpRemoteSdkBundle.message("label.undefined.interpreter") : PhpBundle.message("label.interpreter", name);
  }

  @Transient
  public boolean isProjectLevel() {
    // Counts as project-level when the manager obtained without a project has no interpreter with
    // this id.
    return PhpInterpretersManagerImpl.getInstance(null).findInterpreterById(getInterpreterId(null)) == null;
  }

  @NotNull
  @Nls
  public String getId() {
    // A localized prefix joined to the raw id by '-'; a null id turns into the text "null".
    return PhpRemoteSdkBundle.message("interpreter") + '-' + myInterpreterId;
  }

  @Nullable
  @Override
  public PhpUnitSettings copyWithSettingsSource(@Nullable Project project) {
    PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(project);
    PhpInterpreter interpreter = interpretersManager.findInterpreterById(getInterpreterId(project));
    // With no interpreter behind the id there is nothing to clone, so no copy is made.
    if (interpreter == null) {
      return null;
    }

    PhpInterpreter projectLevelInterpreter = interpreter.clone();
    // The clone gets a fresh id and a unique name with a "(project level)" suffix, so it cannot
    // clash with the original it was made from.
    projectLevelInterpreter.setId(PhpInterpreter.getNextId());
    projectLevelInterpreter.setIsProjectLevel(true);
    projectLevelInterpreter.setName(interpretersManager.getUniqueName(interpreter.getName() + " (project level)"));

    // The phpinfo cache is keyed by interpreter name, so the original's cached info is stored
    // again under the clone's new name.
    PhpInfo info = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreter.getName());
    if (info != null) {
      PhpInterpretersPhpInfoCacheImpl.getInstance(project).setPhpInfo(projectLevelInterpreter.getName(), info);
    }

    interpretersManager.addInterpreter(projectLevelInterpreter);
    PhpUnitByInterpreterSettings phpUnitSettings = copy();
    phpUnitSettings.setInterpreterId(projectLevelInterpreter.getId());
    return phpUnitSettings;
  }

  @Override
  @NotNull
  public PhpUnitByInterpreterSettings copy() {
    PhpUnitByInterpreterSettings settings = new PhpUnitByInterpreterSettings();
    settings.myInterpreterName = myInterpreterName;
    // Fields are copied directly rather than through getInterpreterId, so copying triggers no
    // lookup; copyTo then copies the base-class state.
    settings.myInterpreterId = myInterpreterId;
    copyTo(settings);
    return settings;
  }

  @Override
  protected String serialize(@Nullable String path) {
    // Identity on both ways: paths are stored and read back as given.
    return path;
  }

  @Override
  protected String deserialize(@Nullable String path) {
    return path;
  }
}
