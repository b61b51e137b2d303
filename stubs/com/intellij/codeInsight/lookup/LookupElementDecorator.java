// Stand-in for the IDE platform's LookupElementDecorator: a completion item that wraps another and hands everything on to it.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Unlike the platform class, this stub does not override equals or hashCode, so two decorators of
 * one item are equal only when they are the same object.
 */
public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(@NotNull T delegate) {
    myDelegate = delegate;
  }

  public @NotNull T getDelegate() { return myDelegate; }

  @Override public @NotNull String getLookupString() { return myDelegate.getLookupString(); }
  @Override public @NotNull Set<String> getAllLookupStrings() { return myDelegate.getAllLookupStrings(); }
  @Override public @NotNull Object getObject() { return myDelegate.getObject(); }
  @Override public @Nullable PsiElement getPsiElement() { return myDelegate.getPsiElement(); }
  @Override public boolean isValid() { return myDelegate.isValid(); }
  @Override public void handleInsert(@NotNull InsertionContext context) { myDelegate.handleInsert(context); }
  @Override public void renderElement(@NotNull LookupElementPresentation presentation) { myDelegate.renderElement(presentation); }
  @Override public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() { return myDelegate.getAutoCompletionPolicy(); }
  @Override public boolean isCaseSensitive() { return myDelegate.isCaseSensitive(); }
  @Override public boolean isWorthShowingInAutoPopup() { return myDelegate.isWorthShowingInAutoPopup(); }

  @Override
  public <C> @Nullable C as(@NotNull com.intellij.openapi.util.ClassConditionKey<C> conditionKey) {
    C self = super.as(conditionKey);
    return self != null ? self : myDelegate.as(conditionKey);
  }

  /** The item with an insert handler that runs in place of the item's own. */
  public static <T extends LookupElement> @NotNull LookupElementDecorator<T> withInsertHandler(@NotNull T element,
                                                                                             @NotNull InsertHandler<? super LookupElementDecorator<T>> insertHandler) {
    return new LookupElementDecorator<T>(element) {
      @Override
      public void handleInsert(@NotNull InsertionContext context) {
        insertHandler.handleInsert(context, this);
      }
    };
  }

  public static <T extends LookupElement> @NotNull LookupElementDecorator<T> withRenderer(@NotNull T element,
                                                                                        @NotNull LookupElementRenderer<? super LookupElementDecorator<T>> visagiste) {
    return new LookupElementDecorator<T>(element) {
      @Override
      public void renderElement(@NotNull LookupElementPresentation presentation) {
        visagiste.renderElement(this, presentation);
      }
    };
  }
}
