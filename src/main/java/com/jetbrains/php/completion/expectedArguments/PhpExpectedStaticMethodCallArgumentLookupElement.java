/*
 * Completion item for a static class member suggested as an expected argument. It reuses the
 * static member lookup element, uses a fixed order of 0, renders bold and records the
 * function-call usage event after insertion.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.completion.PhpClassStaticMemberLookupElement;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedStaticMethodCallArgumentLookupElement extends PhpClassStaticMemberLookupElement implements PhpExpectedFunctionArgumentLookupElement {
  public PhpExpectedStaticMethodCallArgumentLookupElement(PhpClassMember phpClassMember) {
    super(phpClassMember);
  }

  @Override
  public int getOrder() {
    return 0;
  }

  @Override
  protected void doRender(LookupElementPresentation presentation, @Nullable PhpType myPhpType, boolean deprecated) {
    super.doRender(presentation, myPhpType, deprecated);
    presentation.setItemTextBold(true);
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    super.handleInsert(context);
    // Records the same function-call event as the function and instance method items.
    PhpCompletionUsageCollector.triggerInsertFunctionCallExpectedArgument(getProject());
  }
}
