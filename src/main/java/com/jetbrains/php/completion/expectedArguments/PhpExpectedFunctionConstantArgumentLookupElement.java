/*
 * Completion item for a global constant suggested as an expected argument. It carries the order
 * from the stub argument, inserts through the reference insert handler, renders bold and records a
 * usage event after insertion.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionConstantArgumentLookupElement extends PhpLookupElement implements PhpExpectedFunctionArgumentLookupElement {

  private final int myOrder;

  public PhpExpectedFunctionConstantArgumentLookupElement(Constant constant, int order) {
    super(constant);
    myOrder = order;
    // Set after super so that insertion goes through the reference insert handler.
    handler = PhpReferenceInsertHandler.getInstance();
  }

  @Override
  public int getOrder() {
    return myOrder;
  }

  @Override
  protected void doRender(LookupElementPresentation presentation, @Nullable PhpType myPhpType, boolean deprecated) {
    super.doRender(presentation, myPhpType, deprecated);
    presentation.setItemTextBold(true);
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    super.handleInsert(context);
    PhpCompletionUsageCollector.triggerInsertConstantExpectedArgument(getProject());
  }
}
