/*
 * Singleton file type named "SmartyConfig" for SmartyConfigLanguage. It uses the same name as its
 * description, "conf" as its default extension and the Smarty file icon.
 */
package com.jetbrains.smarty;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SmartyConfigFileType extends LanguageFileType {
  /**
   * Shared instance, and the private constructor prevents others. SmartyConfigFile returns this
   * from getFileType.
   */
  public static final SmartyConfigFileType INSTANCE = new SmartyConfigFileType();
  @NlsSafe private static final String SMARTY_CONFIG = "SmartyConfig";

  private SmartyConfigFileType() {
    super(SmartyConfigLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return SMARTY_CONFIG;
  }

  @Override
  public @NotNull String getDescription() {
    return SMARTY_CONFIG;
  }

  @Override
  public @NotNull String getDefaultExtension() {
    // Extension given without a leading dot.
    return "conf";
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.SmartyFileIcon;
  }
}
