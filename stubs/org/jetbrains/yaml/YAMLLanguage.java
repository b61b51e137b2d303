// Stand-in for the platform's YAML plug-in: the YAML language.
package org.jetbrains.yaml;

import com.intellij.lang.Language;

public class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  private YAMLLanguage() {
    super("yaml", "application/x-yaml", "text/yaml");
  }
}
