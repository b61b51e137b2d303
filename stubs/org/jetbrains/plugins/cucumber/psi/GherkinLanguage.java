// Stand-in for the platform's Cucumber plug-in: the Gherkin language of .feature files.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.Language;

public class GherkinLanguage extends Language {
  public static final GherkinLanguage INSTANCE = new GherkinLanguage();

  private GherkinLanguage() { super("Gherkin"); }
}
