// Stand-in for the platform's Cucumber plug-in: the .feature file type.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class GherkinFileType extends LanguageFileType {
  public static final GherkinFileType INSTANCE = new GherkinFileType();

  private GherkinFileType() { super(GherkinLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "Cucumber"; }

  @Override
  public @NotNull String getDescription() { return "Cucumber scenario files"; }

  @Override
  public @NotNull String getDefaultExtension() { return "feature"; }

  /**
   * Gives null here, unlike the plug-in's Cucumber icon.
   */
  @Override
  public Icon getIcon() { return null; }
}
