// Stand-in for the IDE platform's VirtualFileWithId: a file with a number that stays the same for the session.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
