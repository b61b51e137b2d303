// Stand-in for the IDE platform's EffectType: the line or box drawn with text.
package com.intellij.openapi.editor.markup;

public enum EffectType {
  LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, STRIKEOUT, BOLD_LINE_UNDERSCORE, BOLD_DOTTED_LINE, SEARCH_MATCH, ROUNDED_BOX
}
