// Stand-in for the IDE platform's AbstractFileViewProvider: only its user data keys are used here.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

public abstract class AbstractFileViewProvider {
  /** Marks an in-memory file whose document may be used from any thread. */
  public static final Key<Boolean> FREE_THREADED = Key.create("FREE_THREADED");
}
