// Stand-in for the IDE platform's MarkupModelListener: told when a highlighter leaves a markup model.
package com.intellij.openapi.editor.impl.event;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;

import java.util.EventListener;

public interface MarkupModelListener extends EventListener {
  default void beforeRemoved(RangeHighlighterEx highlighter) {
  }
}
