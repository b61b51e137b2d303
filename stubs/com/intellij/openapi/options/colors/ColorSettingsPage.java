// Stand-in for the IDE platform's ColorSettingsPage: a language's page of highlighting keys with a demo text.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Map;

public interface ColorSettingsPage {
  @NotNull String getDisplayName();

  @Nullable Icon getIcon();

  AttributesDescriptor @NotNull [] getAttributeDescriptors();

  ColorDescriptor @NotNull [] getColorDescriptors();

  @NotNull SyntaxHighlighter getHighlighter();

  @NotNull String getDemoText();

  @Nullable Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();
}
