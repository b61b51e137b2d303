// Stand-in for the IDE platform's LookupElement: one item of a completion list, how it is shown and what choosing it inserts.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  /** The text that completing the item inserts. */
  public abstract @NotNull String getLookupString();

  public @NotNull Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  public @NotNull Object getObject() {
    return this;
  }

  /** The PSI element the item stands for, if its object is one. */
  public @Nullable PsiElement getPsiElement() {
    Object o = getObject();
    return o instanceof PsiElement ? (PsiElement)o : null;
  }

  public boolean isValid() {
    PsiElement element = getPsiElement();
    return element == null || element.isValid();
  }

  /** Called after the lookup string replaced the typed prefix; the item may change the document further. */
  public void handleInsert(@NotNull InsertionContext context) {
  }

  /** Fills in how the item is shown: by default its lookup string. */
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public @Nullable LookupElementRenderer<? extends LookupElement> getExpensiveRenderer() {
    return null;
  }

  public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() {
    return AutoCompletionPolicy.SETTINGS_DEPENDENT;
  }

  public boolean isCaseSensitive() {
    return true;
  }

  public boolean isWorthShowingInAutoPopup() {
    return true;
  }

  public boolean requiresCommittedDocuments() {
    return true;
  }

  /** This item, or the item it decorates, when it is of the class the key names. */
  public <T> @Nullable T as(@NotNull com.intellij.openapi.util.ClassConditionKey<T> conditionKey) {
    return conditionKey.isInstance(this) ? conditionKey.cast(this) : null;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
