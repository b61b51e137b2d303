/*
 * Prefixes a class chosen from completion with its namespace qualifier, unless the reference being
 * completed already starts with a namespace part. A single stateless shared instance is exposed
 * through INSTANCE.
 */
package com.jetbrains.php.completion.phpunit;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.NotNull;

public class PhpUnitCoversClassInsertHandler implements InsertHandler<LookupElement> {
  public static final PhpUnitCoversClassInsertHandler INSTANCE = new PhpUnitCoversClassInsertHandler();

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    PhpClass aClass = ObjectUtils.tryCast(item.getObject(), PhpClass.class);
    // The parent of the element at the completion start tells whether the user typed a reference,
    // either in code or in a doc comment, that already begins with a namespace reference.
    PsiElement parent = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset()).getParent();
    // The qualifier is added unless the parent is a PhpReference or PhpDocRef whose first child is
    // a PhpNamespaceReference.
    if (!(parent instanceof PhpReference) && !(parent instanceof PhpDocRef) || !(parent.getFirstChild() instanceof PhpNamespaceReference)) {
      String fqn = aClass != null ? aClass.getFQN() : null;
      // Nothing is inserted when the lookup object is not a PhpClass or when isRootNamespace
      // accepts its FQN.
      if (fqn != null && !PhpReferenceInsertHandler.isRootNamespace(fqn)) {
        PhpReferenceInsertHandler.insertQualifier(context, fqn);
      }
    }
  }
}
