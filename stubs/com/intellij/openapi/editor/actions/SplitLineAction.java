// Stand-in for the IDE platform's SplitLineAction: the "split line" editor action, which marks its data context with SPLIT_LINE_KEY.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.util.Key;

public final class SplitLineAction {
  public static final Key<Boolean> SPLIT_LINE_KEY = Key.create("SplitLineAction");

  private SplitLineAction() {
  }
}
