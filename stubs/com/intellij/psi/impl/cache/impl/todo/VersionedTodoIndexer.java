// Stand-in for the IDE platform's VersionedTodoIndexer: counts the TODO items of a file per pattern.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;

public abstract class VersionedTodoIndexer implements DataIndexer<TodoIndexEntry, Integer, FileContent> {
  public int getVersion() { return 0; }
}
