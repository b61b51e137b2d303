// Stand-in for the IDE platform's EditorFacade: the data key that marks a long line being wrapped while formatting.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.util.Key;

public abstract class EditorFacade {
  public static final Key<Boolean> WRAP_LONG_LINE_DURING_FORMATTING_IN_PROGRESS_KEY = Key.create("WRAP_LONG_LINE_DURING_FORMATTING_IN_PROGRESS_KEY");
}
