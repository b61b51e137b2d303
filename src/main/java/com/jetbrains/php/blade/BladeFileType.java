/*
 * Declares the Blade file type as a singleton bound to BladeLanguage, named "Blade", described by
 * the localized language name, with the compound default extension "blade.php" and the Blade icon.
 */
package com.jetbrains.php.blade;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;

import icons.BladeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BladeFileType extends LanguageFileType {
  /**
   * INSTANCE is created before BLADE is assigned, but BLADE is a compile-time constant, so getName
   * still returns "Blade".
   */
  public static final BladeFileType INSTANCE = new BladeFileType();

  @NlsSafe
  public static final String BLADE = "Blade";


  private BladeFileType() {
    super(BladeLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return BLADE;
  }

  @NotNull
  @Override
  public String getDescription() {
    return BladeBundle.message("language.name");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "blade.php";
  }

  @Override
  public Icon getIcon() {
    return BladeIcons.Blade;
  }
}
