/*
 * Stores the bitmask built by PhpCustomFunctionPredicateIndex as a single custom function index
 * value, written and read as an int.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.IntInlineKeyDescriptor;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCustomFunctionPredicateDispatcherIndex extends PhpCustomFunctionIndex<Integer> {
  private static final IntInlineKeyDescriptor INT_KEY_DESCRIPTOR = new IntInlineKeyDescriptor();

  @Nullable
  @Override
  protected Integer getDataFromAST(@NotNull Function function) {
    // The int result is boxed and never null, so a mask of 0, where no predicate accepts, is still
    // stored.
    return PhpCustomFunctionPredicateIndex.getMaskFromAST(function);
  }

  @Override
  protected DataExternalizer<Integer> getExternalizer() {
    return INT_KEY_DESCRIPTOR;
  }
}
