/*
 * Holds Mess Detector settings tied to one PHP interpreter, stored as the interpreter_id attribute
 * of a phpmd_by_interpreter XML element. That id drives both the label shown to users, found
 * through the interpreters manager, and the key returned by getId. Both fall back to the same
 * undefined-interpreter label when the value is missing.
 */
package com.jetbrains.php.remote.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfiguration;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("phpmd_by_interpreter")
public class MessDetectorRemoteConfiguration extends MessDetectorConfiguration implements PhpSdkDependentConfiguration {
  /**
   * Stays null until set through setInterpreterId, XML deserialization or clone, and getters treat
   * null like an empty id.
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
   * Looks up the interpreter name on every call, so a renamed interpreter shows its current name;
   * a null or empty name gives the undefined-interpreter label.
   */
  @NotNull
  @NlsContexts.Label
  public String getPresentableName(@Nullable Project project) {
    return getDefaultName(PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(getInterpreterId()));
  }

  /**
   * Example: id "a1" returns "a1", while a null or "" id returns the undefined-interpreter label.
   */
  @NotNull
  @Nls
  public String getId() {
    String interpreterId = getInterpreterId();
    return StringUtil.isEmpty(interpreterId) ? PhpRemoteSdkBundle.message("label.undefined.interpreter") : interpreterId;
  }

  @NotNull
  @Nls
  public static String getDefaultName(@Nls @Nullable String interpreterName) {
    return StringUtil.isEmpty(interpreterName) ? PhpRemoteSdkBundle.message("label.undefined.interpreter") : interpreterName;
  }

  /**
   * Copies the id into the new instance, then passes that instance to the inherited
   * clone(settings).
   */
  @Override
  public MessDetectorRemoteConfiguration clone() {
    MessDetectorRemoteConfiguration settings = new MessDetectorRemoteConfiguration();
    settings.myInterpreterId = myInterpreterId;
    clone(settings);
    return settings;
  }

  /**
   * Returns the path unchanged, null included, and deserialize below does the same.
   */
  public String serialize(@Nullable String path) {
    return path;
  }

  public String deserialize(@Nullable String path) {
    return path;
  }
}
