// Stand-in for the IDE platform's ArrangementSectionRuleAwareSettings: marks a rearranger whose rules may be split into sections.
package com.intellij.psi.codeStyle.arrangement.std;

public interface ArrangementSectionRuleAwareSettings {
}
