// Stand-in for the IDE platform's XmlFileType.
package com.intellij.ide.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class XmlFileType extends LanguageFileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  private XmlFileType() {
    super(XMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() { return "XML"; }

  @Override
  public @NotNull String getDescription() { return "XML"; }

  @Override
  public @NotNull String getDefaultExtension() { return "xml"; }

  /**
   * No icon here, unlike the platform.
   */
  @Override
  public Icon getIcon() { return null; }
}
