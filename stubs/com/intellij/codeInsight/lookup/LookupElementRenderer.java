// Stand-in for the IDE platform's LookupElementRenderer: fills in how a kind of completion item is shown.
package com.intellij.codeInsight.lookup;

public abstract class LookupElementRenderer<T extends LookupElement> {
  public abstract void renderElement(T element, LookupElementPresentation presentation);
}
