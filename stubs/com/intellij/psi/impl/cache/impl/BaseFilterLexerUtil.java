// Stand-in for the IDE platform's BaseFilterLexerUtil: runs a filter lexer over a file to count its TODO items.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.todo.TodoIndexEntry;
import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class BaseFilterLexerUtil {
  private BaseFilterLexerUtil() {
  }

  public static @NotNull Map<TodoIndexEntry, Integer> calcTodoEntries(@NotNull FileContent content,
                                                                     @NotNull Function<? super OccurrenceConsumer, ? extends Lexer> lexerFactory) {
    OccurrenceConsumer consumer = new OccurrenceConsumer(true);
    Lexer lexer = lexerFactory.apply(consumer);
    CharSequence text = content.getContentAsText();
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) lexer.advance();
    return new HashMap<>(consumer.getTodoMap());
  }
}
