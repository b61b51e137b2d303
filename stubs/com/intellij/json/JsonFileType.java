// Stand-in for the IDE platform's JsonFileType.
package com.intellij.json;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class JsonFileType extends LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  protected JsonFileType() { super(JsonLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "JSON"; }

  @Override
  public @NotNull String getDescription() { return "JSON"; }

  @Override
  public @NotNull String getDefaultExtension() { return "json"; }

  /**
   * Null here; the real type returns a JSON icon.
   */
  @Override
  public Icon getIcon() { return null; }
}
