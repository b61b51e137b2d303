// Stand-in for the IDE platform's ArrangementGroupingRule: a grouping of entries (getters and setters, dependent methods, ...) and its order.
package com.intellij.psi.codeStyle.arrangement.group;

import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import org.jetbrains.annotations.NotNull;

public class ArrangementGroupingRule {
  private final ArrangementSettingsToken myGroupingType;
  private final ArrangementSettingsToken myOrderType;

  public ArrangementGroupingRule(@NotNull ArrangementSettingsToken groupingType) {
    this(groupingType, StdArrangementTokens.Order.KEEP);
  }

  public ArrangementGroupingRule(@NotNull ArrangementSettingsToken groupingType, @NotNull ArrangementSettingsToken orderType) {
    myGroupingType = groupingType;
    myOrderType = orderType;
  }

  public @NotNull ArrangementSettingsToken getGroupingType() { return myGroupingType; }

  public @NotNull ArrangementSettingsToken getOrderType() { return myOrderType; }
}
