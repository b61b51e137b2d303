// Stand-in for the IDE platform's ArrangementEntryMatcher: decides whether an arrangement entry matches a rule.
package com.intellij.psi.codeStyle.arrangement.match;

import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import org.jetbrains.annotations.NotNull;

public interface ArrangementEntryMatcher {
  boolean isMatched(@NotNull ArrangementEntry entry);
}
