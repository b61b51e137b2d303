/*
 * Settings form for a PHP_CodeSniffer configuration that supplies the help topic, the tool type,
 * an extra options panel and validation of the tool's version output. validateMessage delegates to
 * the static doValidation, which accepts only output that names PHP_CodeSniffer with a version of
 * at least 1.5.0.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolCustomSettings;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSConfigurableForm<C extends PhpCSConfiguration> extends QualityToolConfigurableForm<C> {

  public PhpCSConfigurableForm(@NotNull Project project, @NotNull C configuration) {
    super(project, configuration, "PHP_CodeSniffer", "phpcs");
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.php.codesniffer";
  }

  @NotNull
  @Override
  public Pair<Boolean, String> validateMessage(String message) {
    return doValidation(message);
  }

  @Override
  public QualityToolType getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }

  @Nullable
  @Override
  public QualityToolCustomSettings getCustomConfigurable(@NotNull Project project, @NotNull C configuration) {
    return new PhpCSCustomOptionsForm(project, configuration);
  }

  @NotNull
  static Pair<Boolean, String> doValidation(String message) {
    // Output that does not mention PHP_CodeSniffer is rejected, with the raw text as the message.
    if (message.contains("PHP_CodeSniffer")) {
      // Keeps only the digits and dots after "version", e.g. "PHP_CodeSniffer version 3.5.8
      // (stable)" gives "3.5.8", also when a notice line comes first.
      String versionStr = message.replaceFirst("(?s).*version ([\\d.]*).*", "$1").trim();
      Version version = extractVersion(versionStr);
      if (version == null) {
        return Pair.create(false, PhpBundle.message("quality.tool.can.not.determine.version", message));
      }
      // Versions below 1.5.0 are rejected, e.g. 1.4.9 fails while 1.5.0 or 3.5.8 passes.
      if (version.compareTo(1, 5, 0) < 0) {
        return Pair.create(false, PhpBundle.message("quality.tool.phpcs.required.phpcs.version", version.toString()));
      }
      else {
        // On success the full output is kept after "OK, ".
        return Pair.create(true, "OK, " + message);
      }
    }
    return Pair.create(false, message);
  }
}
