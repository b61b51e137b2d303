// Stand-in for the IDE platform's LineMarkersPass: the pass that collects line markers; here its method separator markers.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class LineMarkersPass {
  private LineMarkersPass() { }

  /** A marker without an icon that draws a separator line above the element (a method or function). */
  public static @NotNull LineMarkerInfo<PsiElement> createMethodSeparatorLineMarker(@NotNull PsiElement startFrom,
                                                                                    @NotNull EditorColorsManager colorsManager) {
    TextRange range = new TextRange(startFrom.getTextRange().getStartOffset(), startFrom.getTextRange().getStartOffset());
    // This sets no separator colour or placement and ignores colorsManager, unlike the platform.
    return new LineMarkerInfo<>(startFrom, range, null, null, null, GutterIconRenderer.Alignment.RIGHT);
  }
}
