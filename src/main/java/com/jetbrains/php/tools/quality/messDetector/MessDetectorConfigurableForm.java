/*
 * Settings form for one Mess Detector configuration. It passes the shared base a display name and
 * the phpmd executable name, and supplies the tool type, the help topic and how a tool message is
 * judged.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorConfigurableForm<C extends MessDetectorConfiguration> extends QualityToolConfigurableForm<C> {
  public MessDetectorConfigurableForm(final @NotNull Project project,
                                      final @NotNull C toolConfiguration) {
    super(project, toolConfiguration, "PHP Mess Detector", "phpmd");
  }

  @Override
  public QualityToolType getQualityToolType() {
    return MessDetectorQualityToolType.INSTANCE;
  }

  @Nullable
  public String getHelpTopic() {
    return "settings.mess.detector";
  }

  @Override
  public
  @NotNull
  Pair<Boolean, String> validateMessage(String s) {
    // Text passes only when it starts with "PHPMD" and comes back as (true, "OK, " + text);
    // anything else, including empty text, returns (false, text) unchanged. A null argument
    // throws.
    return s.startsWith("PHPMD") ? Pair.create(true, "OK, " + s) : Pair.create(false, s);
  }

}
