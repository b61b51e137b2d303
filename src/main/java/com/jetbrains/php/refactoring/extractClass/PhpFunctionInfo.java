/*
 * Wraps a PHP function as a row in the member selection table, labelled and ordered by the
 * function's name.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionInfo extends MemberInfoBase<Function> implements Comparable<PhpFunctionInfo> {
  PhpFunctionInfo(@NotNull Function function) {
    super(function);
    displayName = function.getName();
  }

  @Override
  public int compareTo(@NotNull PhpFunctionInfo thatInfo) {
    // Uses String.compareTo on the names, which gives case-sensitive lexicographic order.
    return getMember().getName().compareTo(thatInfo.getMember().getName());
  }
}
