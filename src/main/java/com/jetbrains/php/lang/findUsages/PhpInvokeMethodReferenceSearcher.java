/*
 * Configures the offset-based method reference search for __invoke. It gives the index whose
 * values are per-file call offsets, the test that selects which methods this searcher handles, and
 * the PSI condition a reference element must satisfy.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInvokeCallsOffsetsIndex;

import it.unimi.dsi.fastutil.ints.IntList;

import org.jetbrains.annotations.NotNull;

public final class PhpInvokeMethodReferenceSearcher extends PhpMethodReferenceAtOffsetFromFlatIndexSearcher {
  @Override
  protected @NotNull ID<Boolean, IntList> getReferenceOffsetIndexKey() {
    return PhpInvokeCallsOffsetsIndex.KEY;
  }

  @Override
  protected boolean isMethodToSearch(@NotNull Method methodToSearch) {
    // The comparison ignores case, matching PHP's case-insensitive method names, so __INVOKE also
    // qualifies.
    return methodToSearch.getName().equalsIgnoreCase("__invoke");
  }

  @Override
  protected @NotNull Condition<? super PsiElement> getReferenceCondition() {
    // Invocations are function-call shaped, as in $obj(), so the condition accepts
    // FunctionReference elements rather than method references.
    return FunctionReference.INSTANCEOF;
  }
}
