// Stand-in for the IDE platform's RainbowVisitor: colours each local name (variable, parameter) with a colour of its own.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class RainbowVisitor implements HighlightVisitor {
  private final List<HighlightInfo> myInfos = new ArrayList<>();

  @Override
  public boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull Runnable action) {
    myInfos.clear();
    action.run();
    return true;
  }

  @Override
  public abstract @NotNull HighlightVisitor clone();

  protected void addInfo(@Nullable HighlightInfo info) {
    if (info != null) myInfos.add(info);
  }

  /** The highlights added during the last analysis. */
  public @NotNull List<HighlightInfo> getInfos() { return myInfos; }

  /**
   * The highlight of a name in its context: the same name in the same context gets the same colour, a colour
   * picked from the name; the colour key gives the base attributes.
   */
  protected @NotNull HighlightInfo getInfo(@NotNull PsiElement context, @NotNull PsiElement rainbowElement, @NotNull String name,
                                           @Nullable TextAttributesKey colorKey) {
    int colorIndex = Math.floorMod((context.getTextRange().getStartOffset() * 31 + name.hashCode()), 5);
    TextAttributesKey key = TextAttributesKey.createTextAttributesKey("RAINBOW_COLOR_" + colorIndex);
    HighlightInfo.Builder builder = HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION).range(rainbowElement)
      .textAttributes(colorKey != null ? colorKey : key);
    HighlightInfo info = builder.create();
    if (info == null) throw new IllegalStateException("no range for " + rainbowElement);
    return info;
  }
}
