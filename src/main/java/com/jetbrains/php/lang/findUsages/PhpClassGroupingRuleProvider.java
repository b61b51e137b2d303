/*
 * Configures the generic parent-element grouping rule provider with PhpClass as the element type.
 */
package com.jetbrains.php.lang.findUsages;

import com.jetbrains.php.lang.psi.elements.PhpClass;

public class PhpClassGroupingRuleProvider extends PhpPsiElementParentGroupRuleProvider<PhpClass> {

  public PhpClassGroupingRuleProvider() {
    super(PhpClass.class);
  }

}
