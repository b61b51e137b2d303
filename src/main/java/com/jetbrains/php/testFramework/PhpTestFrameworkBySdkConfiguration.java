/*
 * Binds a test framework configuration to a PHP interpreter by its ID, storing that ID as the
 * interpreter_id attribute of a configuration_by_sdk element. Its ID, display name and
 * project-level flag are all derived from the interpreter ID, the last two by lookups in the
 * interpreter manager. copyWithSettingsSource turns an interpreter from a given project's manager
 * into a new project-level interpreter that the returned copy points to.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("configuration_by_sdk")
public class PhpTestFrameworkBySdkConfiguration extends PhpTestFrameworkConfigurationIml implements PhpSdkDependentConfiguration {
  /**
   * Prefixed to the interpreter ID to form getId; an interpreter ID of 7 gives interpreter-7.
   */
  public static final @NlsSafe String ID_PREFIX = "interpreter-";
  private String myInterpreterId;

  @Attribute("interpreter_id")
  @Nullable
  @NlsSafe
  @Override
  public String getInterpreterId() {
    return myInterpreterId;
  }

  @Override
  public void setInterpreterId(@NotNull String interpreterId) {
    myInterpreterId = interpreterId;
  }

  @Transient
  @Override
  public boolean isProjectLevel() {
    // Asks the application-level manager, reached with a null project. An ID that manager cannot
    // find counts as project level.
    return (PhpInterpretersManagerImpl.getInstance(null).findInterpreterById(getInterpreterId()) == null);
  }

  @Override
  public @Nullable PhpTestFrameworkConfiguration copyWithSettingsSource(@Nullable Project settingsSourceProject) {
    PhpInterpretersManagerImpl targetProjectManager = PhpInterpretersManagerImpl.getInstance(settingsSourceProject);
    // Returns null when the source project's manager has no interpreter with this ID, and then
    // nothing is added.
    PhpInterpreter interpreter = targetProjectManager.findInterpreterById(getInterpreterId());
    if (interpreter == null) {
      return null;
    }
    // The clone gets a fresh ID and a unique name built from the original name plus (project
    // level), so it can sit beside the original in the same manager.
    var projectLevelInterpreter = interpreter.clone();
    projectLevelInterpreter.setId(PhpInterpreter.getNextId());
    projectLevelInterpreter.setIsProjectLevel(true);
    projectLevelInterpreter.setName(targetProjectManager.getUniqueName(interpreter.getName() + " (project level)"));
    // The cached phpinfo is keyed by interpreter name, so it is stored again under the clone's new
    // name; otherwise the clone would have no cached entry.
    PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(settingsSourceProject).getPhpInfo(interpreter.getName());
    if (phpInfo != null) {
      PhpInterpretersPhpInfoCacheImpl.getInstance(settingsSourceProject).setPhpInfo(projectLevelInterpreter.getName(), phpInfo);
    }
    targetProjectManager.addInterpreter(projectLevelInterpreter);
    // The copy keeps this configuration's other fields but points at the new interpreter.
    PhpTestFrameworkBySdkConfiguration copy = this.copy();
    copy.setInterpreterId(projectLevelInterpreter.getId());
    return copy;
  }

  @Override
  public @NotNull @Nls String getPresentableName(@Nullable Project project) {
    String name = PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(getInterpreterId());
    // Falls back to the bundle's undefined-interpreter text when the ID resolves to no name.
    return name == null ? PhpBundle.message("undefined.interpreter") : name;
  }

  @Override
  public @NotNull @Nls String getId() {
    // A null interpreter ID yields the prefix followed by the text null, by Java string
    // concatenation.
    return ID_PREFIX + getInterpreterId();
  }

  @Override
  public @NotNull PhpTestFrameworkBySdkConfiguration copy() {
    PhpTestFrameworkBySdkConfiguration copy = new PhpTestFrameworkBySdkConfiguration();
    // Sets the interpreter ID field directly, then copyTo copies the rest of the state into the
    // new object.
    copy.myInterpreterId = myInterpreterId;
    copyTo(copy);
    return copy;
  }

  @Override
  protected String serialize(@Nullable String source) {
    // Values pass through unchanged in both directions.
    return source;
  }

  @Override
  protected String deserialize(@Nullable String source) {
    return source;
  }
}
