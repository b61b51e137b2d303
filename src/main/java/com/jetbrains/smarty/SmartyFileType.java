package com.jetbrains.smarty;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Smarty templates (".tpl"); the single shared instance.
 */
public final class SmartyFileType extends LanguageFileType {
  /**
   * The private constructor keeps this the only instance, so the file type can be compared by
   * identity.
   */
  public static final SmartyFileType INSTANCE = new SmartyFileType();

  private SmartyFileType() {
    super(SmartyLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "Smarty";
  }

  @Override
  public @NotNull String getDescription() {
    return "Smarty template";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    // Without the dot.
    return "tpl";
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.SmartyFileIcon;
  }
}
