package com.jetbrains.php.lang.psi.resolve.types;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules of PHP types: unions of type strings, unresolved signatures and their keys, plural and parametrised
 * forms, filtering and exclusions.
 */
class PhpTypesRulesTest {
  @Test
  void unionKeepsOrderAndSplitsResolvedFromSignatures() {
    // The class key gives "#C\Foo", ".bar" names the method, and the method key prefixes "#M":
    // "#M#C\Foo.bar".
    PhpType type = PhpType.from("\\Foo", "\\int").add(PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign("\\Foo") + ".bar"));
    assertEquals("\\Foo|\\int|#M#C\\Foo.bar", type.toString());
    // An unresolved signature makes the type incomplete; toStringResolved and filterUnknown leave
    // it out.
    assertFalse(type.isComplete());
    assertEquals("\\Foo|\\int", type.toStringResolved());
    assertEquals(PhpType.from("\\Foo", "\\int"), type.filterUnknown());
    // \int is already present, so the union still has 3 types.
    assertEquals(3, PhpType.or(type, PhpType.from("\\int")).size(), "a union holds each type once");
  }

  @Test
  void signatureKeysSignOnceAndAreRecognised() {
    assertEquals("#C\\A", PhpTypeSignatureKey.CLASS.signIfUnsigned("\\A"));
    assertEquals("#M#C\\A.b", PhpTypeSignatureKey.CLASS.signIfUnsigned("#M#C\\A.b"));
    assertTrue(PhpTypeSignatureKey.METHOD.isSigned("#M#C\\A.b"));
    assertFalse(PhpTypeSignatureKey.METHOD.isSigned("#M"), "a key without a reference is no signature");
    assertEquals("#F\\ns\\f", PhpTypeSignatureKey.FUNCTION.sign("\\ns\\f"));
  }

  @Test
  void parametrisedAndPluralForms() {
    // Parameters split at top-level commas only and are trimmed, so the nested "<\A,\B>" stays one
    // part.
    assertEquals(List.of("int", "\\Foo<\\A,\\B>"), PhpType.getParametrizedParts("\\array<int, \\Foo<\\A,\\B>>"));
    assertEquals("\\Foo[]", PhpType.removeParametrisedType("\\Foo<\\A>[]"));
    assertEquals(Set.of("\\array"), PhpType.from("\\array<int,\\Foo>").getTypes());
    assertEquals(2, PhpType.getPluralDimension("\\Foo[][]"));
    assertEquals("\\Foo", PhpType.unpluralize("\\Foo[][]", 2));
    assertEquals("\\Foo[][]", PhpType.from("\\Foo").pluralise(2).toString());
    assertEquals("\\int<0,10>", PhpType.createParametrized("\\int", "0", "10").toString());
    // "max" as the upper bound becomes Integer.MAX_VALUE, and a plain \int has no bounds at all.
    assertEquals(Integer.MAX_VALUE, PhpType.getIntRangeBounds("\\int<0, max>").getTo());
    assertNull(PhpType.getIntRangeBounds("\\int"));
  }

  @Test
  void elementTypesOfArraysAndSignatures() {
    PhpType element = PhpType.from("\\Baz[]", "\\array<int,\\Bar>", "#F\\f", "\\int").elementType();
    // \int has no element type and adds nothing; an unresolved signature is wrapped with "#E".
    assertEquals(Set.of("\\Baz", "\\Bar", "#E#F\\f"), element.getTypes());
  }

  @Test
  void filteringIgnoresCaseAndKeepsTheOriginal() {
    PhpType type = PhpType.from("\\int", "\\NULL", "\\Foo");
    assertTrue(type.isNullable());
    assertEquals(PhpType.from("\\int", "\\Foo"), type.filterNull());
    assertEquals(PhpType.from("\\Foo"), type.filterPrimitives());
    assertEquals(3, type.size(), "filters give new types");
    assertTrue(PhpType.intersects(PhpType.from("\\FOO"), PhpType.from("\\foo")));
  }

  @Test
  void exclusionsWrapUnresolvedTypes() {
    PhpType type = PhpType.from("\\Foo[]", "\\Bar", "#C\\X").filterOutIncompleteTypesAware(PhpType.ExcludeCode.ONLY_PLURAL);
    // The non-plural \Bar is dropped and \Foo[] is kept, while the signature is wrapped as "#-" +
    // signature + "∆" + the code "p".
    assertEquals(Set.of("\\Foo[]", "#-#C\\X∆p"), type.getTypes());
    assertSame(PhpType.ExcludeCode.ONLY_PLURAL, PhpType.fromCode("p"));
  }

  @Test
  void sharedTypesCannotBeChanged() {
    // EMPTY is shared, so adding to it throws rather than changing it for every user.
    assertThrows(UnsupportedOperationException.class, () -> PhpType.EMPTY.add("\\x"));
    assertTrue(PhpType.from("\\true", "\\bool").isBoolean());
    assertFalse(PhpType.from("\\true", "\\int").isBoolean());
  }
}
