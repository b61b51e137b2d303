package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PhpExpressionImplTest {
  @Test
  void closureParameterWithNameAndGenericUnion() {
    // The "$" is dropped from the name, and the "|" inside "<...>" does not split the union, so
    // the generic type stays whole.
    Pair<String, PhpType> parameter = PhpExpressionImpl.getTypeFromSerializedClosureParameter("$items:\\Foo<\\A|\\B>|\\int");
    assertEquals("items", parameter.getFirst());
    assertEquals(Set.of("\\Foo<\\A|\\B>", "\\int"), parameter.getSecond().getTypesWithParametrisedParts());
  }

  @Test
  void closureParameterWithoutName() {
    Pair<String, PhpType> parameter = PhpExpressionImpl.getTypeFromSerializedClosureParameter("\\string");
    // With no "name:" prefix, the name is null.
    assertNull(parameter.getFirst());
    assertEquals(Set.of("\\string"), parameter.getSecond().getTypesWithParametrisedParts());
  }
}
