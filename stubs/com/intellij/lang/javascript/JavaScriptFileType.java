// Stand-in for the IDE platform's JavaScriptFileType.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  private JavaScriptFileType() { super(JavascriptLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "JavaScript"; }

  @Override
  public @NotNull String getDescription() { return "JavaScript"; }

  @Override
  public @NotNull String getDefaultExtension() { return "js"; }

  @Override
  public Icon getIcon() { return null; }
}
