package com.jetbrains.php.lang.inspections.type;

import com.jetbrains.php.lang.inspections.PhpFqnInspectionBase;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The type rules of strict_types mode and of fully qualified names. */
class PhpStrictTypeCheckingRulesTest {
  @Test
  void strictModeAcceptsOnlyDeclaredScalarsAndIntToFloat() {
    // The first argument is the declared type and the second the passed one. Only int widens, to
    // float.
    assertTrue(PhpStrictTypeCheckingInspection.canAccept(PhpType.STRING, PhpType.STRING));
    assertFalse(PhpStrictTypeCheckingInspection.canAccept(PhpType.STRING, PhpType.INT));
    assertTrue(PhpStrictTypeCheckingInspection.canAccept(PhpType.FLOAT, PhpType.INT));
    assertFalse(PhpStrictTypeCheckingInspection.canAccept(PhpType.INT, PhpType.FLOAT));
    assertTrue(PhpStrictTypeCheckingInspection.canAccept(PhpType.BOOLEAN, PhpType.TRUE));
    assertTrue(PhpStrictTypeCheckingInspection.canAccept(PhpType.MIXED, PhpType.INT));
    // null in int|null is not covered by int|string, so the whole union is rejected.
    assertFalse(PhpStrictTypeCheckingInspection.canAccept(PhpType.from(PhpType._INT, PhpType._STRING), PhpType.from(PhpType._INT, PhpType._NULL)));
  }

  @Test
  void scalarAndBooleanTypes() {
    assertTrue(PhpStrictTypeCheckingInspection.allScalar(PhpType.from(PhpType._INT, PhpType._STRING)));
    // null is not scalar.
    assertFalse(PhpStrictTypeCheckingInspection.allScalar(PhpType.from(PhpType._INT, PhpType._NULL)));
    // An empty type does not count as all scalar.
    assertFalse(PhpStrictTypeCheckingInspection.allScalar(new PhpType()));
    assertTrue(PhpStrictTypeCheckingInspection.hasBoolean(PhpType.from(PhpType._FALSE)));
    assertFalse(PhpStrictTypeCheckingInspection.hasBoolean(PhpType.INT));
  }

  @Test
  void matchConditionsCoverTheArgumentType() {
    // Compatibility holds in both directions between true|false and bool, and between true and
    // bool.
    assertTrue(PhpStrictTypeCheckingInspection.isTypeCompatible(PhpType.BOOLEAN, PhpType.from(PhpType._TRUE, PhpType._FALSE)));
    assertTrue(PhpStrictTypeCheckingInspection.isTypeCompatible(PhpType.TRUE, PhpType.BOOLEAN));
    // int does not cover the string part of int|string.
    assertFalse(PhpStrictTypeCheckingInspection.isTypeCompatible(PhpType.from(PhpType._INT, PhpType._STRING), PhpType.INT));
  }

  @Test
  void globalNamespaceNames() {
    // A global name has exactly one backslash, at the start.
    assertTrue(PhpFqnInspectionBase.isGlobalNamespaceFqn("\\strlen"));
    assertFalse(PhpFqnInspectionBase.isGlobalNamespaceFqn("\\A\\B"));
    assertFalse(PhpFqnInspectionBase.isGlobalNamespaceFqn("strlen"));
    // A bare backslash names nothing, so it is not global.
    assertFalse(PhpFqnInspectionBase.isGlobalNamespaceFqn("\\"));
  }
}
