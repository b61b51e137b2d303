// Stand-in for the IDE platform's ArrangementStandardSettingsAware: a rearranger that offers the standard arrangement tokens.
package com.intellij.psi.codeStyle.arrangement.std;

import com.intellij.psi.codeStyle.arrangement.match.ArrangementEntryMatcher;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementMatchCondition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ArrangementStandardSettingsAware {
  @Nullable StdArrangementExtendableSettings getDefaultSettings();

  @Nullable List<CompositeArrangementSettingsToken> getSupportedGroupingTokens();

  @Nullable List<CompositeArrangementSettingsToken> getSupportedMatchingTokens();

  boolean isEnabled(@NotNull ArrangementSettingsToken token, @Nullable ArrangementMatchCondition current);

  @NotNull ArrangementEntryMatcher buildMatcher(@NotNull ArrangementMatchCondition condition) throws IllegalArgumentException;

  @NotNull Collection<Set<ArrangementSettingsToken>> getMutexes();
}
