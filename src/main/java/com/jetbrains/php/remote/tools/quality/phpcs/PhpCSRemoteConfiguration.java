/*
 * Holds PHP_CodeSniffer settings that belong to one PHP interpreter, which is identified by
 * interpreter id. The settings are stored under the phpcs_by_interpreter XML tag, with the id kept
 * in the interpreter_id attribute. When no interpreter is set or its name cannot be found, the
 * display name and id fall back to a localized undefined-interpreter label. The clone method
 * copies the id before the inherited fields.
 */
package com.jetbrains.php.remote.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("phpcs_by_interpreter")
public class PhpCSRemoteConfiguration extends PhpCSConfiguration implements PhpSdkDependentConfiguration {

  /**
   * Null on a fresh instance until setInterpreterId or XML deserialization fills it.
   */
  private String myInterpreterId;

  @Override
  @Attribute("interpreter_id")
  @Nullable
  @NlsSafe
  public String getInterpreterId() {
    return myInterpreterId;
  }

  public void setInterpreterId(@NotNull String interpreterId) {
    myInterpreterId = interpreterId;
  }

  /**
   * Turns the id into the interpreter's name through the project's interpreter manager; if the
   * lookup gives a null or empty name, the undefined label is shown instead.
   */
  @NotNull
  @NlsContexts.Label
  public String getPresentableName(@Nullable Project project) {
    return getDefaultName(PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(getInterpreterId()));
  }

  /**
   * Returns the raw id rather than a name; a null or empty id gives the undefined label.
   */
  @NotNull
  @Nls
  public String getId() {
    String interpreterId = getInterpreterId();
    return StringUtil.isEmpty(interpreterId) ? PhpRemoteSdkBundle.message("label.undefined.interpreter") : interpreterId;
  }

  @NotNull
  @Nls
  public static String getDefaultName(@Nullable @Nls String interpreterName) {
    return StringUtil.isEmpty(interpreterName) ? PhpRemoteSdkBundle.message("label.undefined.interpreter") : interpreterName;
  }

  /**
   * Sets the id field directly, then lets the inherited clone(settings) copy the remaining fields
   * into the new instance.
   */
  @Override
  public PhpCSRemoteConfiguration clone() {
    PhpCSRemoteConfiguration settings = new PhpCSRemoteConfiguration();
    settings.myInterpreterId = myInterpreterId;
    clone(settings);
    return settings;
  }

  /**
   * Paths pass through unchanged in both directions.
   */
  public String serialize(@Nullable String path) {
    return path;
  }

  public String deserialize(@Nullable String path) {
    return path;
  }
}
