// Stand-in for the IDE platform's ArrangementSettings: a language's grouping rules and section rules.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.psi.codeStyle.arrangement.group.ArrangementGroupingRule;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Has no getRules, unlike the platform's interface; match rules come only through the sections.
 */
public interface ArrangementSettings {
  @NotNull List<ArrangementGroupingRule> getGroupings();

  @NotNull List<ArrangementSectionRule> getSections();
}
