// Stand-in for the IDE platform's OffsetMap: named offsets of a document that follow its edits.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class OffsetMap {
  private final Document myDocument;
  private final Map<OffsetKey, RangeMarker> myMap = new HashMap<>();

  public OffsetMap(@NotNull Document document) {
    myDocument = document;
  }

  /** The offset, or -1 when none was set. */
  public int getOffset(@NotNull OffsetKey key) {
    RangeMarker marker = myMap.get(key);
    return marker == null || !marker.isValid() ? -1 : marker.getStartOffset();
  }

  public void addOffset(@NotNull OffsetKey key, int offset) {
    if (offset < 0 || offset > myDocument.getTextLength()) throw new IllegalArgumentException("offset " + offset + " outside the document");
    RangeMarker old = myMap.put(key, myDocument.createRangeMarker(offset, offset));
    if (old != null) old.dispose();
  }

  public boolean containsOffset(@NotNull OffsetKey key) {
    return getOffset(key) >= 0;
  }
}
