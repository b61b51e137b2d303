/*
 * Defines the Smarty page of the color settings. It pairs nine localized labels with
 * SmartyHighlighterData attribute keys and supplies a demo template and the highlighter that
 * colors it. The user sees each attribute applied in the preview. The page has no icon, no extra
 * color descriptors and no tagged demo regions.
 */
package com.jetbrains.smarty;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.util.NlsSafe;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SmartyColorsAndFontsPage implements ColorSettingsPage {

  /**
   * Labels are looked up through SmartyBundle once, when the class initializes, not on each call.
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor(SmartyBundle.message("colors.bad.character"), SmartyHighlighterData.BAD_CHARACTER),
    new AttributesDescriptor(SmartyBundle.message("colors.brackets"), SmartyHighlighterData.BRACKETS),
    new AttributesDescriptor(SmartyBundle.message("colors.comment"), SmartyHighlighterData.COMMENT),
    new AttributesDescriptor(SmartyBundle.message("colors.identifier"), SmartyHighlighterData.IDENTIFIER),
    new AttributesDescriptor(SmartyBundle.message("colors.keyword"), SmartyHighlighterData.KEYWORD),
    new AttributesDescriptor(SmartyBundle.message("colors.number"), SmartyHighlighterData.NUMBER),
    new AttributesDescriptor(SmartyBundle.message("colors.operator"), SmartyHighlighterData.OPERATION_SIGN),
    new AttributesDescriptor(SmartyBundle.message("colors.smarty"), SmartyHighlighterData.SMARTY_TEMPLATE),
    new AttributesDescriptor(SmartyBundle.message("colors.string"), SmartyHighlighterData.STRING)
  };

  /**
   * Marked NlsSafe because the page name is a fixed, untranslated product name.
   */
  @NlsSafe private static final String SMARTY = "Smarty";

  @Override
  public @NotNull String getDisplayName() {
    return SMARTY;
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
    return ATTRS;
  }

  @Override
  public ColorDescriptor @NotNull [] getColorDescriptors() {
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @Override
  public @NotNull SyntaxHighlighter getHighlighter() {
    // Each call builds a new highlighter without a project to color the demo text.
    return new SmartyHighlighter.SmartyFileHighlighter();
  }

  @Override
  public @NotNull String getDemoText() {
    // The sample covers a comment, an include with a quoted string, and an if condition mixing
    // variables, dotted access, numbers, brackets and arithmetic operators.
    return "{* I am a Smarty comment, I don't exist in the compiled output *}\n" +
           "{include file='string'}\n" +
           "{if ($foo+$bar.test%$baz*(134232+10+$b+10))}\n" +
           "{/if}\n" +
           "{?}{/?}";
  }

  @Override
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Null means the demo text carries no extra markup tags for highlighting.
    return null;
  }
}
