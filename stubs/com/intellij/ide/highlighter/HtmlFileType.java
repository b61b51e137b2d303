// Stand-in for the IDE platform's HtmlFileType.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
    super(HTMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "HTML";
  }

  @Override
  public @NotNull String getDescription() {
    return "HTML";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "html";
  }

  @Override
  public Icon getIcon() {
    // No icon here, unlike the platform.
    return null;
  }
}
