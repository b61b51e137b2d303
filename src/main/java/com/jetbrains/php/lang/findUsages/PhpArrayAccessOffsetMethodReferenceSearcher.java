/*
 * Supplies the inherited offset-index searcher with what it needs to find the
 * `offsetGet`/`offsetSet` methods used by array access such as `$obj['key']`. These are the
 * array-access offsets index key, a filter that accepts only those two methods on classes
 * implementing ArrayAccess, and a condition that keeps only ArrayAccessExpression elements.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.lang.PhpArrayOffsetMethodsReferenceContributor;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpArrayAccessOffsetsIndex;

import it.unimi.dsi.fastutil.ints.IntList;

import org.jetbrains.annotations.NotNull;

public final class PhpArrayAccessOffsetMethodReferenceSearcher extends PhpMethodReferenceAtOffsetFromFlatIndexSearcher {

  @Override
  protected @NotNull ID<Boolean, IntList> getReferenceOffsetIndexKey() {
    return PhpArrayAccessOffsetsIndex.KEY;
  }

  @Override
  protected boolean isMethodToSearch(@NotNull Method methodToSearch) {
    // The name check uses `equals`, so it is case-sensitive: `OffsetGet` does not match.
    return (methodToSearch.getName().equals("offsetGet") || methodToSearch.getName().equals("offsetSet")) &&
           PhpArrayOffsetMethodsReferenceContributor.isImplementsArrayAccess(methodToSearch.getContainingClass());
  }

  @Override
  protected @NotNull Condition<? super PsiElement> getReferenceCondition() {
    return ArrayAccessExpression.INSTANCEOF;
  }
}
