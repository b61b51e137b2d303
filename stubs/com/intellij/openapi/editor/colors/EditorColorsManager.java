// Stand-in for the IDE platform's EditorColorsManager: the global color scheme, with the platform's default problem attributes.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;

public class EditorColorsManager {
  public static final String DEFAULT_SCHEME_NAME = "Default";
  private static final EditorColorsManager ourInstance = new EditorColorsManager();
  private final EditorColorsScheme myGlobalScheme;

  protected EditorColorsManager() {
    EditorColorsSchemeImpl scheme = new EditorColorsSchemeImpl(DEFAULT_SCHEME_NAME, null);
    scheme.setAttributes(CodeInsightColors.ERRORS_ATTRIBUTES, new TextAttributes(null, null, Color.RED, EffectType.WAVE_UNDERSCORE, Font.PLAIN));
    scheme.setAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES, new TextAttributes(null, null, Color.ORANGE, EffectType.WAVE_UNDERSCORE, Font.PLAIN));
    scheme.setAttributes(CodeInsightColors.DEPRECATED_ATTRIBUTES, new TextAttributes(null, null, Color.BLACK, EffectType.STRIKEOUT, Font.PLAIN));
    scheme.setAttributes(CodeInsightColors.RUNTIME_ERROR, new TextAttributes(null, null, Color.RED, EffectType.WAVE_UNDERSCORE, Font.PLAIN));
    scheme.setAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes(null, new Color(0xCCCCFF), null, null, Font.PLAIN));
    myGlobalScheme = scheme;
  }

  public static @NotNull EditorColorsManager getInstance() { return ourInstance; }

  public @NotNull EditorColorsScheme getGlobalScheme() { return myGlobalScheme; }

  public @NotNull EditorColorsScheme getSchemeForCurrentUITheme() { return myGlobalScheme; }

  /**
   * Always false in this stub; the platform's manager tells whether the current scheme's
   * background is dark.
   */
  public boolean isDarkEditor() { return false; }
}
