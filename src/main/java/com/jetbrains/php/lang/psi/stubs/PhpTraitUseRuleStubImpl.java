/*
 * Holds the stub form of a PHP trait use rule: the trait names, the FQNs of the overridden
 * methods, and a short of flags. packFlags builds the flags from the PSI element when the stub is
 * created. getAccess and isConflictResolution decode the same bits later, so both sides must keep
 * to the constants below.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpTraitUseRuleStubImpl extends PhpNamedStubBase<PhpTraitUseRule> implements PhpTraitUseRuleStub {
  // Modifier values
  private static final byte CONFLICT_RESOLUTION = 1;
  /**
   * Each constant is one bit: conflict resolution is 1, private 2, protected 4 and public 8. They
   * are ORed into the flags alongside the doc-comment bits from packDocCommentPresence.
   */
  private static final byte PRIVATE = 1<<1;
  private static final byte PROTECTED = 1<<2;
  private static final byte PUBLIC = 1<<3;

  private final String[] myTraitNames;
  private final String[] myOverriddenMethodFQNs;

  public PhpTraitUseRuleStubImpl(final StubElement parent, @NotNull final IStubElementType elementType,
                                 final StringRef name, final short flags, final PhpType type,
                                 final String[] traitNames, final String[] overriddenMethodFQNs) {
    super(parent, elementType, name, type, flags, null);

    myTraitNames = traitNames;
    myOverriddenMethodFQNs = overriddenMethodFQNs;
  }

  @NotNull
  public PhpModifier.Access getAccess() {
    // Private is tested before protected. If neither bit is set the access is public, so decoding
    // never needs the public bit.
    if ((myFlags & PRIVATE) != 0) {
      return PhpModifier.Access.PRIVATE;
    }
    if ((myFlags & PROTECTED) != 0) {
      return PhpModifier.Access.PROTECTED;
    }
    return PhpModifier.Access.PUBLIC;
  }

  public boolean isConflictResolution() {
    return (myFlags & CONFLICT_RESOLUTION) != 0;
  }

  public String[] getTraitNames() {
    return myTraitNames;
  }

  public String[] getOverriddenMethodFQNs() {
    return myOverriddenMethodFQNs;
  }

  public static short packFlags(@NotNull PhpTraitUseRule psi) {
    short flags = PhpNamedStubBase.packDocCommentPresence(psi);
    PhpModifier.Access access = psi.getAccess();
    if (access == PhpModifier.Access.PRIVATE) {
      flags |= PRIVATE;
    }
    if (access == PhpModifier.Access.PROTECTED) {
      flags |= PROTECTED;
    }
    if (access == PhpModifier.Access.PUBLIC) {
      flags |= PUBLIC;
    }
    // Example: a protected insteadof rule gets 4 | 1 added to its flags, so getAccess returns
    // PROTECTED and isConflictResolution returns true.
    if (psi.isInsteadOf()) {
      flags |= CONFLICT_RESOLUTION;
    }
    return flags;
  }
}
