// Stand-in for the IDE platform's Obsolescent: a receiver that may no longer need results.
package com.intellij.xdebugger;

public interface Obsolescent {
  boolean isObsolete();
}
