package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules of PHP completion that do not need a parsed file: where a class name is used, unwrapping items, root names. */
class PhpCompletionRulesTest {
  @Test
  void plainClassNameIsGenericUntilAPlaceIsSet() {
    // Created with false, the context stays generic until a place such as "new" is set. STATIC is
    // never generic.
    ClassUsageContext context = new ClassUsageContext(false);
    assertTrue(context.isGeneric());
    context.setInNew(true);
    assertFalse(context.isGeneric());
    assertFalse(ClassUsageContext.STATIC.isGeneric());
  }

  @Test
  void anyTypeDeclarationPlaceCountsAsTypeDeclaration() {
    ClassUsageContext field = new ClassUsageContext(false);
    field.setInFieldType(true);
    ClassUsageContext returned = new ClassUsageContext(false);
    returned.setInReturnType(true);
    assertTrue(field.isInTypeDeclaration());
    assertTrue(returned.isInTypeDeclaration());
    // Created with true and with no type place set, the context is not a type declaration.
    assertFalse(new ClassUsageContext(true).isInTypeDeclaration());
  }

  @Test
  void sortingSeesThroughPriorityAndPolicyWrappers() {
    LookupElement item = LookupElementBuilder.create("strlen");
    // The item is wrapped twice, first in a priority and then in a policy. Unwrapping returns the
    // very same inner object, and an unwrapped item comes back unchanged.
    LookupElement wrapped = AutoCompletionPolicy.NEVER_AUTOCOMPLETE.applyPolicy(PrioritizedLookupElement.withPriority(item, 5));
    assertSame(item, PhpCompletionSorting.unwrapLookupElement(wrapped));
    assertSame(item, PhpCompletionSorting.unwrapLookupElement(item));
  }

  @Test
  void onlyNamesWithANamespaceNeedAQualifier() {
    // A name with nothing between the leading backslash and itself is in the root namespace. A
    // name with namespace parts is not.
    assertTrue(PhpReferenceInsertHandler.isRootNamespace("\\strlen"));
    assertFalse(PhpReferenceInsertHandler.isRootNamespace("\\Lib\\Util\\Helper"));
  }

  @Test
  void languageConstructsAreSpecialReferences() {
    // Language constructs and literals such as null are in the set. Ordinary functions are not.
    assertTrue(PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains("isset"));
    assertTrue(PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains("null"));
    assertFalse(PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains("strlen"));
  }
}
