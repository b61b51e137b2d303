// Stand-in for the IDE platform's IntroduceTargetChooser: lets the user pick one of several targets. Without a screen the pick is the
// target at index "refactoring.target" (a setting, default 0: the first, innermost one).
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() { }

  public static <T extends PsiElement> void showChooser(@NotNull Editor editor, @NotNull List<? extends T> expressions,
                                                        @NotNull Pass<? super T> callback, @NotNull Function<? super T, String> renderer) {
    showChooser(editor, expressions, callback, renderer, "Expressions");
  }

  public static <T extends PsiElement> void showChooser(@NotNull Editor editor, @NotNull List<? extends T> expressions,
                                                        @NotNull Pass<? super T> callback, @NotNull Function<? super T, String> renderer,
                                                        @NotNull String title) {
    if (expressions.isEmpty()) return;
    T chosen = expressions.get(chosenIndex(expressions.size()));
    System.out.println(title + ": " + renderer.fun(chosen));
    callback.pass(chosen);
  }

  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(@NotNull Editor editor, @NotNull List<? extends T> expressions,
                                                                            @NotNull Consumer<? super T> callback, @NotNull String title,
                                                                            int selection) {
    if (expressions.isEmpty()) return;
    // An in-range selection is the pick itself, whereas in the platform it only marks the row
    // selected when the popup opens.
    T chosen = expressions.get(selection >= 0 && selection < expressions.size() ? selection : chosenIndex(expressions.size()));
    System.out.println(title + ": " + chosen.render());
    callback.consume(chosen);
  }

  private static int chosenIndex(int size) {
    int index = Integer.getInteger("refactoring.target", 0);
    return Math.max(0, Math.min(size - 1, index));
  }
}
