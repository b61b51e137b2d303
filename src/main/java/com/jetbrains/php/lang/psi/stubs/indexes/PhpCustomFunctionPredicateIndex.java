/*
 * Evaluates every registered predicate on a function and packs the results into an int bitmask,
 * bit i standing for the i-th predicate in class-name order. The dispatcher index keeps that mask
 * in stubs, and matches and matchesHierarchyAware read it back to test the bit for one predicate
 * class. getMaskFromAST and getFromMask must use the same sorted order, or bits would be read for
 * the wrong predicate.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Similar to {@link PhpCustomFunctionIndex} but used only for predicate, less flexible, supports fewer than 32 predicates
 * please register implementations in plugin.xml
 */
@ApiStatus.Internal
public abstract class PhpCustomFunctionPredicateIndex {
  public static final ExtensionPointName<PhpCustomFunctionPredicateIndex> EP_NAME = ExtensionPointName.create(
    "com.jetbrains.php.customFunctionPredicate");

  public abstract boolean accepts(@NotNull Function function);

  @SuppressWarnings("unused")
  public static boolean matches(Function function, Class<? extends PhpCustomFunctionPredicateIndex> clazz) {
    final Integer mask = PhpCustomFunctionIndex.getData(function, PhpCustomFunctionPredicateDispatcherIndex.class);
    // Null when the function is not a FunctionImpl or its stub carries no mask.
    if (mask != null) return getFromMask(mask, clazz);
    return false;
  }

  public static int getMaskFromAST(@NotNull Function function) {
    final List<PhpCustomFunctionPredicateIndex> sortedIndexes = ContainerUtil.sorted(getExtensions(),
                                                                                     Comparator.comparing(p -> p.getClass().getName()));
    int res = 0;
    for (int i = 0; i < sortedIndexes.size(); i++) {
      if (sortedIndexes.get(i).accepts(function)) {
        // With predicates sorted as A, B, C and only A and C accepting, the mask is 1 | 4 = 5.
        res |= 1 << i;
      }
    }
    return res;
  }

  @NotNull
  private static List<PhpCustomFunctionPredicateIndex> getExtensions() {
    List<PhpCustomFunctionPredicateIndex> list = EP_NAME.getExtensionList();
    // At most 31 predicates fit, using bits 0 to 30; 32 or more makes every call that builds or
    // reads a mask throw.
    if (list.size() >= 32) {
      throw new IllegalStateException("Too much predicates, please expand mask to long and update this assertion");
    }
    return list;
  }

  private static boolean getFromMask(int mask, Class<? extends PhpCustomFunctionPredicateIndex> clazz) {
    final List<? extends Class<? extends PhpCustomFunctionPredicateIndex>> sortedClasses =
      getExtensions().stream().map(e -> e.getClass()).sorted(Comparator.comparing(Class::getName)).collect(Collectors.toList());
    int pos = sortedClasses.indexOf(clazz);
    // An unregistered class gives position -1 and false; with mask 5 and clazz at position 2, 5 &
    // 4 is non-zero, so true.
    return pos >= 0 && (mask & (1 << pos)) != 0;
  }

  public static boolean matchesHierarchyAware(FunctionReference reference, Class<? extends PhpCustomFunctionPredicateIndex> clazz) {
    Collection<Integer> masks = PhpCustomFunctionIndex.getDataHierarchyAware(reference, PhpCustomFunctionPredicateDispatcherIndex.class);
    // True only when every resolved function and each of its overriding methods has this bit set;
    // any of them without a mask yields an empty collection and so false.
    return !masks.isEmpty() && ContainerUtil.all(masks, e -> getFromMask(e, clazz));
  }
}
