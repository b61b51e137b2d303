/*
 * Singleton file type for the Twig language, named and described as "Twig", with default extension
 * twig and the Twig file icon; the private constructor leaves INSTANCE as the only instance.
 */
package com.jetbrains.twig;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.TwigIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class TwigFileType extends LanguageFileType {
  public static final TwigFileType INSTANCE = new TwigFileType();

  private TwigFileType() {
    super(TwigLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "Twig";
  }

  @NotNull
  public String getDescription() {
    return "Twig";
  }

  @NotNull
  public String getDefaultExtension() {
    return "twig";
  }

  public Icon getIcon() {
    return TwigIcons.TwigFileIcon;
  }

}
