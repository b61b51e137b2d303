// Stand-in for the IDE platform's TabOutScopesTracker: remembers empty brackets at the caret that Tab may step out of.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TabOutScopesTracker {
  private static final TabOutScopesTracker ourInstance = new TabOutScopesTracker();
  private final Map<Editor, List<RangeMarker>> myScopes = new WeakHashMap<>();

  public static @NotNull TabOutScopesTracker getInstance() {
    return ourInstance;
  }

  /** The caret stands inside an empty pair of brackets; Tab there steps past the closing one. */
  public void registerEmptyScopeAtCaret(@NotNull Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    myScopes.computeIfAbsent(editor, e -> new ArrayList<>()).add(editor.getDocument().createRangeMarker(offset, offset));
  }

  public boolean hasScopeEndingAt(@NotNull Editor editor, int offset) {
    List<RangeMarker> scopes = myScopes.get(editor);
    if (scopes == null) return false;
    for (RangeMarker marker : scopes) {
      if (marker.isValid() && marker.getEndOffset() == offset) return true;
    }
    return false;
  }
}
