package com.jetbrains.php.phing.dom;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PhingBooleanConverterTest {
  private final PhingBooleanConverter myConverter = new PhingBooleanConverter();

  @Test
  void readsPhingBooleanWordsInAnyCase() {
    assertEquals(Boolean.TRUE, myConverter.fromString("Yes", null));
    // Blanks around the word are ignored before matching.
    assertEquals(Boolean.TRUE, myConverter.fromString(" on ", null));
    assertEquals(Boolean.FALSE, myConverter.fromString("OFF", null));
    assertEquals(Boolean.FALSE, myConverter.fromString("no", null));
  }

  @Test
  void propertyReferencesAreLeftToTheBuildAndOtherWordsDoNotConvert() {
    // An unexpanded property reference reads as FALSE rather than null; any other unknown word,
    // and null itself, gives null.
    assertEquals(Boolean.FALSE, myConverter.fromString("${skip.tests}", null));
    assertNull(myConverter.fromString("maybe", null));
    assertNull(myConverter.fromString(null, null));
    assertEquals("true", myConverter.toString(Boolean.TRUE, null));
  }
}
