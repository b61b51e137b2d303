package com.jetbrains.php.blade.lang;

import com.intellij.psi.impl.cache.impl.todo.TodoIndexEntry;
import com.intellij.psi.impl.cache.impl.todo.VersionedTodoIndexer;
import com.intellij.util.indexing.FileContent;
import com.jetbrains.php.lang.PhpTodoIndexer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BladeTodoIndexer extends VersionedTodoIndexer {
  @NotNull
  @Override
  public Map<TodoIndexEntry,Integer> map(@NotNull FileContent inputData) {
    return PhpTodoIndexer.scanContentWithDisabledHtmlLayersOnPhpDocs(inputData);
  }
}
