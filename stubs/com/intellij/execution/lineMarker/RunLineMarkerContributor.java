// Stand-in for the IDE platform's RunLineMarkerContributor: puts run actions on gutter markers of code that can be run
// (registered under com.intellij.runLineMarkerContributor for a language).
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
  /** The marker of an element, or null when the element gets none. */
  public abstract @Nullable Info getInfo(@NotNull PsiElement element);

  /** A marker: its icon, its actions and the tool tip it shows for the element. */
  public static class Info {
    public final Icon icon;
    public final AnAction @NotNull [] actions;
    public final @Nullable Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, AnAction @NotNull [] actions, @Nullable Function<? super PsiElement, String> tooltipProvider) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }

    public Info(Icon icon, @Nullable Function<? super PsiElement, String> tooltipProvider, AnAction @NotNull ... actions) {
      this(icon, actions, tooltipProvider);
    }
  }
}
