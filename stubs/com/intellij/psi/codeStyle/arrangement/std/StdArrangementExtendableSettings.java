// Stand-in for the IDE platform's StdArrangementExtendableSettings: grouping rules, section rules and the rule aliases they may use.
package com.intellij.psi.codeStyle.arrangement.std;

import com.intellij.psi.codeStyle.arrangement.ArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.group.ArrangementGroupingRule;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class StdArrangementExtendableSettings implements ArrangementSettings {
  private final List<ArrangementGroupingRule> myGroupings;
  private final List<ArrangementSectionRule> mySections;
  private final List<StdArrangementRuleAliasToken> myRuleAliases;

  public StdArrangementExtendableSettings(@NotNull List<ArrangementGroupingRule> groupingRules,
                                          @NotNull List<ArrangementSectionRule> sectionRules,
                                          @NotNull List<StdArrangementRuleAliasToken> rulesAliases) {
    myGroupings = groupingRules;
    mySections = sectionRules;
    myRuleAliases = rulesAliases;
  }

  @Override public @NotNull List<ArrangementGroupingRule> getGroupings() { return myGroupings; }

  @Override public @NotNull List<ArrangementSectionRule> getSections() { return mySections; }

  public @NotNull List<StdArrangementRuleAliasToken> getRuleAliases() { return myRuleAliases; }
}
