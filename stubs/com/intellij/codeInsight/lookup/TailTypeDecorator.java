// Stand-in for the IDE platform's TailTypeDecorator: a completion item that adds a tail after its own insertion.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TailTypeDecorator<T extends LookupElement> extends LookupElementDecorator<T> {
  protected TailTypeDecorator(@NotNull T delegate) {
    super(delegate);
  }

  protected abstract @Nullable TailType computeTailType(InsertionContext context);

  public static <T extends LookupElement> @NotNull TailTypeDecorator<T> withTail(@NotNull T element, @NotNull TailType type) {
    return new TailTypeDecorator<T>(element) {
      @Override
      protected TailType computeTailType(InsertionContext context) { return type; }
    };
  }

  /** Inserts the item, then adds the tail at the caret. */
  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    super.handleInsert(context);
    TailType tailType = computeTailType(context);
    if (tailType != null) {
      context.commitDocument();
      tailType.processTail(context.getEditor(), context.getEditor().getCaretModel().getOffset());
    }
  }
}
