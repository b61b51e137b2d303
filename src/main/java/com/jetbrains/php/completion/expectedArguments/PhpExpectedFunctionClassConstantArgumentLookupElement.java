/*
 * Completion item for a class constant or enum case suggested as an expected argument. It keeps
 * the order from the stub argument and a flag saying whether the parameter is already a
 * class-constant reference. When the flag is set, the lookup string shrinks to the bare member
 * name. Rendering adds the owning class name to the tail text, and insertion records a usage
 * event.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.completion.PhpClassStaticMemberLookupElement;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionClassConstantArgumentLookupElement extends PhpClassStaticMemberLookupElement implements PhpExpectedFunctionArgumentLookupElement {

  private final int myOrder;
  private final boolean myInsideClassConstantReference;

  public PhpExpectedFunctionClassConstantArgumentLookupElement(PhpClassMember element,
                                                               int order,
                                                               boolean insideClassConstantReference) {
    super(element);
    myOrder = order;
    myInsideClassConstantReference = insideClassConstantReference;
    // Run again after the fields are set, because any updatePresentation call made while
    // super(element) runs would see myInsideClassConstantReference as false.
    updatePresentation(element);
  }

  @Override
  protected void updatePresentation(PhpNamedElement myNamedElement) {
    super.updatePresentation(myNamedElement);

    if (myInsideClassConstantReference) {
      // With the class part already typed, only the name, e.g. FOO, is matched and inserted.
      lookupString = myNamedElement.getName();
    }
  }

  @Override
  protected void doRender(LookupElementPresentation presentation, @Nullable PhpType myPhpType, boolean deprecated) {
    super.doRender(presentation, myPhpType, deprecated);

    PhpNamedElement myNamedElement = getNamedElement();

    if (myNamedElement instanceof Field) {
      PhpClass containingClass = ((Field)myNamedElement).getContainingClass();

      if (containingClass != null) {
        // tailText is an inherited field, so the bracketed class name, e.g. " [Status]", is
        // appended to whatever the base rendering put there.
        tailText += String.format(" [%s]", containingClass.getName());
        presentation.setTailText(tailText, true);
      }
    }

    presentation.setItemTextBold(true);
  }

  @Override
  public int getOrder() {
    return myOrder;
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    super.handleInsert(context);
    PhpCompletionUsageCollector.triggerInsertClassConstantExpectedArgument(getProject());
  }
}
