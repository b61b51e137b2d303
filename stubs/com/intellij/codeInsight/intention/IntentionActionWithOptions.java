// Stand-in for the IDE platform's IntentionActionWithOptions: an intention with further options shown in its submenu.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface IntentionActionWithOptions extends IntentionAction {
  @NotNull List<IntentionAction> getOptions();
}
