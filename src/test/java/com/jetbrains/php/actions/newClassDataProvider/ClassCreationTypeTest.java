package com.jetbrains.php.actions.newClassDataProvider;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClassCreationTypeTest {
  @Test
  void kindIsFoundByNameOrTemplateNameInAnyCase() {
    // The kind name is matched regardless of case.
    assertEquals(ClassCreationType.INTERFACE, ClassCreationType.fromString("interface"));
    // The template name is accepted as well as the kind name.
    assertEquals(ClassCreationType.TRAIT, ClassCreationType.fromString("PHP Trait"));
    // Surrounding spaces are ignored.
    assertEquals(ClassCreationType.ENUM, ClassCreationType.fromString(" Enum "));
  }

  @Test
  void unknownOrMissingKindGivesNull() {
    // Null or an unknown name gives null rather than an exception.
    assertNull(ClassCreationType.fromString(null));
    assertNull(ClassCreationType.fromString("record"));
  }

  @Test
  void eachKindCreatesWithItsOwnTemplate() {
    assertEquals("PHP Class", ClassCreationType.CLASS.getTemplateName());
    assertEquals("PHP Interface", ClassCreationType.INTERFACE.getTemplateName());
  }
}
