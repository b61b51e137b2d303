package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Mockery knowledge used by type inference: namespace test and the mock/expectation types. */
class PhpTypesMockeryTest {
  @Test
  void mockeryNamespaceAndTypes() {
    // The match ignores case and accepts "\Mockery" followed by "\" or ".", but a longer first
    // segment or Mockery further down the path does not match.
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\Mockery\\MockInterface"));
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\Mockery.mock"));
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\mockery\\Expectation"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\MockeryExtra\\Foo"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\App\\Mockery"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace(null));

    // A union that contains \Mockery\MockInterface counts as a mock, and a plain class type does
    // not.
    PhpType created = PhpType.from("\\Mockery\\MockInterface", "\\App\\User");
    assertTrue(PhpType.intersects(created, PhpMockeryTypeInferenceUtil.MOCKERY_MOCK));
    assertFalse(PhpType.intersects(PhpType.from("\\App\\User"), PhpMockeryTypeInferenceUtil.MOCKERY_MOCK));
    assertTrue(PhpMockeryTypeInferenceUtil.MOCKERY_EXPECTATION_INTERFACE.getTypes().contains("\\Mockery\\ExpectationInterface"));
  }
}
