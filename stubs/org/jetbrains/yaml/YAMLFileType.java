// Stand-in for the platform's YAML plug-in: the YAML file type.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() { super(YAMLLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "YAML"; }

  @Override
  public @NotNull String getDescription() { return "YAML"; }

  @Override
  public @NotNull String getDefaultExtension() { return "yml"; }

  /**
   * The icon is null in this stub; the YAML plug-in's file type has an icon.
   */
  @Override
  public Icon getIcon() { return null; }
}
