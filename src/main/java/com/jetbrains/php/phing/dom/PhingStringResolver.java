/*
 * Expands ${...} properties in a string by running the two-stage target walk over the context
 * element's project, starting from its default target. Each provider found goes to a
 * PropertyExpander, and the walk stops once nothing is left to expand. Results are cached per
 * context element, keyed by the raw string.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xml.DomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PhingStringResolver extends PhingPropertyProviderFinder {

  private final PropertyExpander myExpander;
  /**
   * computeString sets this to true, so custom elements are not descended into.
   */
  private final boolean mySkipCustomTags;

  private PhingStringResolver(final DomElement contextElement, final PropertyExpander expander, final boolean skipCustomTags) {
    super(contextElement);
    myExpander = expander;
    mySkipCustomTags = skipCustomTags;
  }

  @Override
  public void visitPhingDomCustomElement(final PhingPredefinedCustomElement custom) {
    if (!mySkipCustomTags) {
      super.visitPhingDomCustomElement(custom);
    }
  }

  private static final Key<Map<String, String>> RESOLVED_STRINGS_MAP_KEY = new Key<Map<String, String>>("_phing_resolved_strings_cache_");

  @NotNull
  public static String computeString(@NotNull final DomElement context, @NotNull final String valueString) {
    final PropertyExpander expander = new PropertyExpander(valueString);

    // Strings without properties skip the walk and the cache.
    if (!expander.hasPropertiesToExpand()) return valueString;

    final PhingPredefinedProject project = context.getParentOfType(PhingPredefinedProject.class, false);
    if (project == null) return valueString;

    Map<String, String> cached = context.getUserData(RESOLVED_STRINGS_MAP_KEY);

    if (cached != null) {
      final String resolvedFromCache = cached.get(valueString);
      if (resolvedFromCache != null) return resolvedFromCache;
    } else {
      // A synchronized map, so concurrent callers on the same element can share it.
      cached = Collections.synchronizedMap(new HashMap<String, String>());
      context.putUserData(RESOLVED_STRINGS_MAP_KEY, cached);
    }

    // If the same element and string pair is already being resolved on this thread, this returns
    // null. The raw string is then used and cached.
    String result = RecursionManager.doPreventingRecursion(Pair.create(context, valueString), false, () -> {
      // A new resolver is built for each call, because the walk state lives in the instance.
      new PhingStringResolver(context, expander, true).execute(project, project.findDefaultTarget().getRawText());
      return expander.getResult();
    });
    result = StringUtil.notNullize(result, valueString);
    cached.put(valueString, result);
    return result;
  }

  @Override
  protected void propertyProviderFound(PropertiesProvider propertiesProvider) {
    propertiesProvider = checkPropertyProvider(propertiesProvider);
    myExpander.acceptProvider(propertiesProvider);

    // Ends the walk once every property has a value.
    if (!myExpander.hasPropertiesToExpand()) {
      stop();
    }
  }
}
