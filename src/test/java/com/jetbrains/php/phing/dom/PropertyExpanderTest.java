package com.jetbrains.php.phing.dom;

import com.intellij.psi.PsiElement;
import org.junit.jupiter.api.Test;

import java.util.Iterator;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PropertyExpanderTest {
  /**
   * Map-backed provider with no navigation targets; getNavigationElement always returns null.
   */
  private static PropertiesProvider provider(Map<String, String> values) {
    return new PropertiesProvider() {
      @Override
      public Iterator<String> getNamesIterator() { return values.keySet().iterator(); }

      @Override
      public String getPropertyValue(String propertyName) { return values.get(propertyName); }

      @Override
      public PsiElement getNavigationElement(String propertyName) { return null; }
    };
  }

  @Test
  void expandsReferencesFromProvidersInOrderAndFirstDefinitionWins() {
    PropertyExpander expander = new PropertyExpander("${dir}/${name}.phar");
    assertTrue(expander.hasPropertiesToExpand());
    // The provider has no value for name, so that reference stays literal and the expander still
    // has work for the next provider.
    expander.acceptProvider(provider(Map.of("dir", "build")));
    assertEquals("build/${name}.phar", expander.getResult());
    assertTrue(expander.hasPropertiesToExpand());
    // dir is already expanded, so this provider's "other" is ignored: the first definition wins.
    expander.acceptProvider(provider(Map.of("name", "app", "dir", "other")));
    assertEquals("build/app.phar", expander.getResult());
    assertFalse(expander.hasPropertiesToExpand());
  }

  @Test
  void expandsValuesThatReferToOtherPropertiesAndRepeatedReferences() {
    PropertyExpander expander = new PropertyExpander("${out}:${out}");
    // The value of out refers to base, which is expanded from the same provider, and both
    // occurrences of ${out} get the result.
    expander.acceptProvider(provider(Map.of("out", "${base}/dist", "base", "/srv")));
    assertEquals("/srv/dist:/srv/dist", expander.getResult());
  }

  @Test
  void unknownReferencesStayAndSelfReferenceEnds() {
    PropertyExpander expander = new PropertyExpander("${missing} ${loop}");
    // A self-referencing value must still end. Only the prefix is checked, so how many x's appear
    // is left open.
    expander.acceptProvider(provider(Map.of("loop", "x${loop}")));
    assertTrue(expander.getResult().startsWith("${missing} x"));
    assertTrue(expander.hasPropertiesToExpand());
    // A null provider is accepted and leaves unresolved references as they are.
    expander.acceptProvider(null);
    assertTrue(expander.getResult().startsWith("${missing}"));
  }
}
