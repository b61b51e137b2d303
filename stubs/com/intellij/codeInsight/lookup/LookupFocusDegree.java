// Stand-in for the IDE platform's LookupFocusDegree: how strongly the completion list takes the keyboard.
package com.intellij.codeInsight.lookup;

public enum LookupFocusDegree {
  FOCUSED, SEMI_FOCUSED, UNFOCUSED
}
