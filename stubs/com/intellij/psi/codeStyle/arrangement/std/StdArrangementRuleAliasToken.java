// Stand-in for the IDE platform's StdArrangementRuleAliasToken: a named token that stands for a sequence of match rules.
package com.intellij.psi.codeStyle.arrangement.std;

import com.intellij.psi.codeStyle.arrangement.match.StdArrangementMatchRule;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class StdArrangementRuleAliasToken extends ArrangementSettingsToken {
  private List<StdArrangementMatchRule> myDefinitionRules = new ArrayList<>();

  public StdArrangementRuleAliasToken(@NotNull String name) {
    super(name, name);
  }

  public @NotNull List<StdArrangementMatchRule> getDefinitionRules() { return myDefinitionRules; }

  public void setDefinitionRules(@NotNull List<StdArrangementMatchRule> rules) { myDefinitionRules = rules; }
}
