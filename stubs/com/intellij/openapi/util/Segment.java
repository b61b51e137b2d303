// Stand-in for the IDE platform's Segment.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();
  int getEndOffset();
}
