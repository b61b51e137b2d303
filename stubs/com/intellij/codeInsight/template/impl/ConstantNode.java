// Stand-in for the IDE platform's ConstantNode: a live-template expression with a fixed value and optional choices.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class ConstantNode extends Expression {
  private final Result myValue;
  private final LookupElement[] myLookupElements;

  public ConstantNode(@NotNull String value) {
    this(new TextResult(value));
  }

  public ConstantNode(@Nullable Result value) {
    this(value, LookupElement.EMPTY_ARRAY);
  }

  private ConstantNode(@Nullable Result value, LookupElement @NotNull ... lookupElements) {
    myValue = value;
    myLookupElements = lookupElements;
  }

  public @NotNull ConstantNode withLookupItems(LookupElement @NotNull ... lookupElements) {
    return new ConstantNode(myValue, lookupElements);
  }

  public @NotNull ConstantNode withLookupItems(@NotNull Collection<? extends LookupElement> lookupElements) {
    return new ConstantNode(myValue, lookupElements.toArray(LookupElement.EMPTY_ARRAY));
  }

  public @NotNull ConstantNode withLookupStrings(String @NotNull ... lookupStrings) {
    return new ConstantNode(myValue, Arrays.stream(lookupStrings).map(LookupElementBuilder::create).toArray(LookupElement[]::new));
  }

  public @NotNull ConstantNode withLookupStrings(@NotNull Collection<String> lookupStrings) {
    return withLookupStrings(lookupStrings.toArray(String[]::new));
  }

  @Override
  public @Nullable Result calculateResult(ExpressionContext context) { return myValue; }

  @Override
  public LookupElement @NotNull [] calculateLookupItems(ExpressionContext context) { return myLookupElements; }
}
