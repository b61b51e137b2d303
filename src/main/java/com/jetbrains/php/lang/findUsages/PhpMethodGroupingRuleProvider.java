/*
 * Groups usages under their enclosing method by configuring the shared parent-group base with
 * Method.class alone.
 */
package com.jetbrains.php.lang.findUsages;

import com.jetbrains.php.lang.psi.elements.Method;

public class PhpMethodGroupingRuleProvider extends PhpPsiElementParentGroupRuleProvider<Method> {
  public PhpMethodGroupingRuleProvider() {
    super(Method.class);
  }
}
