// Stand-in for the IDE platform's LineMarkerInfo: a gutter icon on an element, with its tooltip and click action.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  public final int startOffset;
  public final int endOffset;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myIconAlignment;
  private final Supplier<String> myAccessibleNameProvider;

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, tooltipProvider, navHandler, alignment, () -> tooltipProvider == null ? "" : tooltipProvider.fun(element));
  }

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                        @NotNull Supplier<String> accessibleNameProvider) {
    myElement = element;
    startOffset = range.getStartOffset();
    endOffset = range.getEndOffset();
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myIconAlignment = alignment;
    myAccessibleNameProvider = accessibleNameProvider;
  }

  public @Nullable T getElement() { return myElement.isValid() ? myElement : null; }

  public @Nullable Icon getIcon() { return myIcon; }

  /** The tooltip text, computed for the element now. */
  public @Nullable String getLineMarkerTooltip() {
    T element = getElement();
    return element == null || myTooltipProvider == null ? null : myTooltipProvider.fun(element);
  }

  public @Nullable GutterIconNavigationHandler<T> getNavigationHandler() { return myNavigationHandler; }

  public @NotNull GutterIconRenderer.Alignment getIconAlignment() { return myIconAlignment; }

  public @NotNull String getAccessibleName() { return myAccessibleNameProvider.get(); }

  /** The renderer that shows the marker in the gutter; null when it has no icon. */
  public @Nullable GutterIconRenderer createGutterRenderer() {
    return myIcon == null ? null : new LineMarkerGutterIconRenderer<>(this);
  }

  @Override
  public String toString() { return "(" + startOffset + "," + endOffset + ") " + getLineMarkerTooltip(); }

  /** Shows a line marker's icon and tooltip in the gutter. */
  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    private final LineMarkerInfo<T> myInfo;

    public LineMarkerGutterIconRenderer(@NotNull LineMarkerInfo<T> info) { myInfo = info; }

    public @NotNull LineMarkerInfo<T> getLineMarkerInfo() { return myInfo; }

    @Override
    public @NotNull Icon getIcon() {
      Icon icon = myInfo.getIcon();
      if (icon == null) throw new IllegalStateException("line marker without an icon: " + myInfo);
      return icon;
    }

    @Override
    public @Nullable String getTooltipText() { return myInfo.getLineMarkerTooltip(); }

    @Override
    public boolean isNavigateAction() { return myInfo.getNavigationHandler() != null; }

    @Override
    public @NotNull Alignment getAlignment() { return myInfo.getIconAlignment(); }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof LineMarkerGutterIconRenderer<?> other && other.myInfo == myInfo;
    }

    @Override
    public int hashCode() { return System.identityHashCode(myInfo); }
  }
}
