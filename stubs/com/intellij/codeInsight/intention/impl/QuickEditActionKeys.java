// Stand-in for the IDE platform's QuickEditActionKeys: keys that language hosts set to control the "edit fragment" action.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.util.Key;

public final class QuickEditActionKeys {
  /** False on an injection host where editing the injected fragment in its own editor is not offered. */
  public static final Key<Boolean> EDIT_ACTION_AVAILABLE = Key.create("EDIT_ACTION_AVAILABLE");

  private QuickEditActionKeys() { }
}
