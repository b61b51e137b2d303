// Stand-in for the IDE platform's RangeMarkerEx: a range marker of the document's own markup.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.RangeMarker;

public interface RangeMarkerEx extends RangeMarker {
}
