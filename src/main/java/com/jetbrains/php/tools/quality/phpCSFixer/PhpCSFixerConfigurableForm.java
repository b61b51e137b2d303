/*
 * The settings form for a single PHP CS Fixer configuration, labelled "PHP CS Fixer" with the
 * executable name "php-cs-fixer". Its validateMessage checks the tool's version output and accepts
 * only versions 2.8.0 and above.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class PhpCSFixerConfigurableForm<C extends PhpCSFixerConfiguration> extends QualityToolConfigurableForm<C> {
  public PhpCSFixerConfigurableForm(@NotNull Project project, @NotNull C configuration) {
    super(project, configuration, "PHP CS Fixer", "php-cs-fixer");
  }

  @Override
  public QualityToolType getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.php.phpcsfixer";
  }

  @Override
  public @NotNull Pair<Boolean, String> validateMessage(String message) {
    // The (?s) flag lets .* span newlines, so "PHP CS Fixer 2.16.1 by ..." reduces to "2.16.1"
    // wherever it appears in multi-line output. The contains check ensures the phrase was really
    // present.
    final Version version = extractVersion(message.replaceFirst("(?s).*PHP CS Fixer ([\\d.]*).*", "$1").trim());
    if (version != null && message.contains("PHP CS Fixer")) {
      // "2.7.5" compares below 2.8.0 and is rejected with the required-version message. "2.8.0"
      // itself passes.
      if (version.compareTo(2, 8, 0) < 0) {
        return Pair.create(false, PhpBundle.message("quality.tool.php.cs.fixer.required.phpcs.version", version.toString()));
      }
      return Pair.create(true, "OK, " + message);
    }
    return Pair.create(false, PhpBundle.message("quality.tool.can.not.determine.version", message));
  }
}
