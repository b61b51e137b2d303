// Stand-in for the IDE platform's OccurrenceConsumer: collects the words and TODO items a filter lexer finds.
package com.intellij.psi.impl.cache.impl;

import com.intellij.psi.impl.cache.impl.todo.TodoIndexEntry;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OccurrenceConsumer {
  private final boolean myNeedToDo;
  private final Map<String, Integer> myWords = new LinkedHashMap<>();
  private final Map<TodoIndexEntry, Integer> myTodoOccurrences = new HashMap<>();

  public OccurrenceConsumer(boolean needToDo) { myNeedToDo = needToDo; }

  /** Records a word of the text between start and end, found in the given usage context (UsageSearchContext flags). */
  public void addOccurrence(@NotNull CharSequence charSequence, int start, int end, int occurrenceMask) {
    String word = charSequence.subSequence(start, end).toString();
    myWords.merge(word, occurrenceMask, (a, b) -> a | b);
  }

  public void incTodoOccurrence(@NotNull TodoIndexEntry entry) { myTodoOccurrences.merge(entry, 1, Integer::sum); }

  public boolean isNeedToDo() { return myNeedToDo; }

  public @NotNull Map<String, Integer> getWords() { return myWords; }

  public @NotNull Map<TodoIndexEntry, Integer> getTodoMap() { return myTodoOccurrences; }
}
