/*
 * Read side of a trait use rule stub: its access modifier, conflict-resolution status, trait names
 * and overridden method FQNs.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;

import org.jetbrains.annotations.NotNull;

public interface PhpTraitUseRuleStub extends PhpNamedStub<PhpTraitUseRule> {
  @NotNull
  PhpModifier.Access getAccess();

  boolean isConflictResolution();

  String[] getTraitNames();

  String[] getOverriddenMethodFQNs();
}
