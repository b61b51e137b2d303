// Stand-in for the IDE platform's RunAnythingGroup: a titled group of items in the Run Anything list.
package com.intellij.ide.actions.runAnything.groups;

import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class RunAnythingGroup {
  /** Matches items by the words of what was typed, anywhere in the item ("*" before the pattern). */
  public static final Function<String, NameUtil.MatcherBuilder> RUN_ANYTHING_MATCHER_BUILDER = pattern -> NameUtil.buildMatcher("*" + pattern);

  public abstract @NotNull String getTitle();

  public abstract @NotNull Collection<RunAnythingItem> getGroupItems(@NotNull DataContext dataContext, @NotNull String pattern);
}
