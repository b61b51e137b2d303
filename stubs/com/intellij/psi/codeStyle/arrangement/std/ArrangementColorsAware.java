// Stand-in for the IDE platform's ArrangementColorsAware: a rearranger that colours its tokens in the settings.
package com.intellij.psi.codeStyle.arrangement.std;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public interface ArrangementColorsAware {
  @Nullable TextAttributes getTextAttributes(@NotNull EditorColorsScheme scheme, @NotNull ArrangementSettingsToken token, boolean selected);

  @Nullable Color getBorderColor(@NotNull EditorColorsScheme scheme, boolean selected);
}
