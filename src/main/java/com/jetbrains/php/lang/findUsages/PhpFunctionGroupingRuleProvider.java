/*
 * Groups usages under their enclosing function by configuring the shared parent-group base with
 * Function.class plus Method.class.
 */
package com.jetbrains.php.lang.findUsages;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

public class PhpFunctionGroupingRuleProvider extends PhpPsiElementParentGroupRuleProvider<Function> {
  public PhpFunctionGroupingRuleProvider() {
    super(Function.class, Method.class);
  }
}
