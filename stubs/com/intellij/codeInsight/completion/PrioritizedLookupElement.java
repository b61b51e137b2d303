// Stand-in for the IDE platform's PrioritizedLookupElement: wraps a completion item with an explicit priority, grouping or proximity.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.openapi.util.ClassConditionKey;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  public static final ClassConditionKey<PrioritizedLookupElement> CLASS_CONDITION_KEY = ClassConditionKey.create(PrioritizedLookupElement.class);

  private final double myPriority;
  private final int myExplicitProximity;
  private final int myGrouping;

  private PrioritizedLookupElement(@NotNull T delegate, double priority, int grouping, int explicitProximity) {
    super(delegate);
    myPriority = priority;
    myGrouping = grouping;
    myExplicitProximity = explicitProximity;
  }

  public double getPriority() { return myPriority; }

  public int getGrouping() { return myGrouping; }

  public int getExplicitProximity() { return myExplicitProximity; }

  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    PrioritizedLookupElement<?> prioritized = element.as(CLASS_CONDITION_KEY);
    LookupElement inner = prioritized == null ? element : prioritized.getDelegate();
    return new PrioritizedLookupElement<>(inner, priority, prioritized == null ? 0 : prioritized.getGrouping(),
                                          prioritized == null ? 0 : prioritized.getExplicitProximity());
  }

  public static @NotNull LookupElement withGrouping(@NotNull LookupElement element, int grouping) {
    PrioritizedLookupElement<?> prioritized = element.as(CLASS_CONDITION_KEY);
    LookupElement inner = prioritized == null ? element : prioritized.getDelegate();
    return new PrioritizedLookupElement<>(inner, prioritized == null ? 0 : prioritized.getPriority(), grouping,
                                          prioritized == null ? 0 : prioritized.getExplicitProximity());
  }

  public static @NotNull LookupElement withExplicitProximity(@NotNull LookupElement element, int explicitProximity) {
    PrioritizedLookupElement<?> prioritized = element.as(CLASS_CONDITION_KEY);
    LookupElement inner = prioritized == null ? element : prioritized.getDelegate();
    return new PrioritizedLookupElement<>(inner, prioritized == null ? 0 : prioritized.getPriority(),
                                          prioritized == null ? 0 : prioritized.getGrouping(), explicitProximity);
  }
}
