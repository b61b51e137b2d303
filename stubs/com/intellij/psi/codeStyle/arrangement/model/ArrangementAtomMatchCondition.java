// Stand-in for the IDE platform's ArrangementAtomMatchCondition: a condition on one token.
package com.intellij.psi.codeStyle.arrangement.model;

import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform's condition, carries no value such as a name pattern.
 */
public class ArrangementAtomMatchCondition implements ArrangementMatchCondition {
  private final ArrangementSettingsToken myType;

  public ArrangementAtomMatchCondition(@NotNull ArrangementSettingsToken type) {
    myType = type;
  }

  public @NotNull ArrangementSettingsToken getType() { return myType; }

  @Override
  public String toString() { return myType.toString(); }
}
