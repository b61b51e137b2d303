// Stand-in for the IDE platform's StdArrangementEntryMatcher: matches an entry's type, modifiers, name and alias tokens against a condition.
package com.intellij.psi.codeStyle.arrangement.match;

import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.ModifierAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TypeAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementAtomMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementCompositeMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementMatchCondition;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementRuleAliasToken;
import org.jetbrains.annotations.NotNull;

public class StdArrangementEntryMatcher implements ArrangementEntryMatcher {
  private final ArrangementMatchCondition myCondition;

  public StdArrangementEntryMatcher(@NotNull ArrangementMatchCondition condition) {
    myCondition = condition;
  }

  public @NotNull ArrangementMatchCondition getCondition() { return myCondition; }

  @Override
  public boolean isMatched(@NotNull ArrangementEntry entry) {
    return matches(myCondition, entry);
  }

  private static boolean matches(@NotNull ArrangementMatchCondition condition, @NotNull ArrangementEntry entry) {
    if (condition instanceof ArrangementCompositeMatchCondition) {
      for (ArrangementMatchCondition operand : ((ArrangementCompositeMatchCondition)condition).getOperands()) {
        if (!matches(operand, entry)) return false;
      }
      return true;
    }
    ArrangementSettingsToken token = ((ArrangementAtomMatchCondition)condition).getType();
    if (token instanceof StdArrangementRuleAliasToken) {
      for (StdArrangementMatchRule rule : ((StdArrangementRuleAliasToken)token).getDefinitionRules()) {
        if (rule.getMatcher().isMatched(entry)) return true;
      }
      return false;
    }
    // Only types and modifiers are tested; the platform's matcher also checks an entry's name
    // against a pattern.
    return entry instanceof TypeAwareArrangementEntry && ((TypeAwareArrangementEntry)entry).getTypes().contains(token)
           || entry instanceof ModifierAwareArrangementEntry && ((ModifierAwareArrangementEntry)entry).getModifiers().contains(token);
  }

  @Override
  public String toString() { return myCondition.toString(); }
}
