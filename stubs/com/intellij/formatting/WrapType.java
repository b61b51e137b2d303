// Stand-in for the IDE platform's WrapType: when a wrap puts its block on a new line.
package com.intellij.formatting;

public enum WrapType {
  ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG
}
