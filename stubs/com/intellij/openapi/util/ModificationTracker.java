// Stand-in for the IDE platform's ModificationTracker: a count that grows with each change of what it tracks.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;
  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long myCounter;

    @Override
    public synchronized long getModificationCount() { return myCounter++; }
  };

  long getModificationCount();
}
