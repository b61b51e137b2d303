// Stand-in for the IDE platform's CssFileType.
package com.intellij.psi.css;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class CssFileType extends LanguageFileType {
  public static final CssFileType INSTANCE = new CssFileType();

  private CssFileType() { super(CSSLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "CSS"; }

  @Override
  public @NotNull String getDescription() { return "CSS"; }

  @Override
  public @NotNull String getDefaultExtension() { return "css"; }

  /**
   * No icon here; the platform's CSS file type has one.
   */
  @Override
  public Icon getIcon() { return null; }
}
