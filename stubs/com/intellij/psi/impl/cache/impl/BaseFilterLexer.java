// Stand-in for the IDE platform's BaseFilterLexer: a lexer that, while advancing, hands words and TODO items of tokens to a consumer.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.todo.TodoIndexEntry;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFilterLexer extends DelegateLexer {
  /** The platform's default TODO patterns. */
  public static final TodoIndexEntry[] TODO_PATTERNS = {new TodoIndexEntry("\\btodo\\b.*", false), new TodoIndexEntry("\\bfixme\\b.*", false)};
  private static final Pattern[] COMPILED = {Pattern.compile("\\btodo\\b.*", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bfixme\\b.*", Pattern.CASE_INSENSITIVE)};
  private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}_$]+");

  private final OccurrenceConsumer myOccurrenceConsumer;
  private int myTodoScannedBound;

  protected BaseFilterLexer(@NotNull Lexer originalLexer, @NotNull OccurrenceConsumer occurrenceConsumer) {
    super(originalLexer);
    myOccurrenceConsumer = occurrenceConsumer;
  }

  protected final @NotNull OccurrenceConsumer getOccurrenceConsumer() { return myOccurrenceConsumer; }

  /** Counts the TODO items in the current token (each part of the text is counted once). */
  public final void advanceTodoItemCountsInToken() {
    if (!myOccurrenceConsumer.isNeedToDo()) return;
    int start = Math.max(getTokenStart(), myTodoScannedBound);
    int end = getTokenEnd();
    if (start >= end) return;
    CharSequence text = getBufferSequence().subSequence(start, end);
    for (int i = 0; i < COMPILED.length; i++) {
      Matcher m = COMPILED[i].matcher(text);
      while (m.find()) myOccurrenceConsumer.incTodoOccurrence(TODO_PATTERNS[i]);
    }
    myTodoScannedBound = end;
  }

  /** Hands each word of the current token to the consumer with the given context. */
  public final void scanWordsInToken(int occurrenceMask, boolean mayHaveFileRefs, boolean mayHaveEscapes) {
    CharSequence buffer = getBufferSequence();
    int start = getTokenStart();
    Matcher m = WORD.matcher(buffer.subSequence(start, getTokenEnd()));
    while (m.find()) myOccurrenceConsumer.addOccurrence(buffer, start + m.start(), start + m.end(), occurrenceMask);
  }

  /** Hands the whole current token to the consumer as one word. */
  public final void addOccurrenceInToken(int occurrenceMask) {
    myOccurrenceConsumer.addOccurrence(getBufferSequence(), getTokenStart(), getTokenEnd(), occurrenceMask);
  }
}
