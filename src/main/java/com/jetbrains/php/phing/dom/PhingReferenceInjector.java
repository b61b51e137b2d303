/*
 * Hooks Phing property handling into DOM values. resolveString expands ${...} text through
 * PhingStringResolver. inject puts a PhingDomPropertyReference over each property name in an
 * attribute value. Both leave values of elements directly under the project untouched. For if and
 * unless attributes, the whole value is one reference.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.SmartList;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomReferenceInjector;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingReferenceInjector implements DomReferenceInjector {
  @Nullable
  @NlsSafe
  public String resolveString(@Nullable @NonNls String unresolvedText, @NotNull ConvertContext context) {
    if (unresolvedText != null) {
      final DomElement element = context.getInvocationElement();

      if (!(element.getParent() instanceof PhingPredefinedProject)) { // direct children of the project are not expanded
        return PhingStringResolver.computeString(element, unresolvedText);
      }
    }

    return unresolvedText;
  }

  @NotNull
  public PsiReference[] inject(@Nullable final String unresolvedText, @NotNull final PsiElement element, @NotNull final ConvertContext context) {
    // Only attribute values get references; any other PSI element gets an empty array.
    if (element instanceof XmlAttributeValue) {
      final XmlAttributeValue xmlAttributeValue = (XmlAttributeValue)element;
      final List<PsiReference> refs = new SmartList<PsiReference>();
      addPropertyReferences(context, xmlAttributeValue, refs);
      return refs.toArray(PsiReference.EMPTY_ARRAY);
    }
    return PsiReference.EMPTY_ARRAY;
  }

  private static void addPropertyReferences(@NotNull final ConvertContext context,
                                            @NotNull final XmlAttributeValue xmlAttributeValue,
                                            final Collection<PsiReference> result) {
    final String value = xmlAttributeValue.getValue();
    final DomElement contextElement = context.getInvocationElement();

    if (contextElement.getParent() instanceof PhingPredefinedProject) {
      return; // direct children of the project are not expanded
    }

    final XmlAttribute attrib = PsiTreeUtil.getParentOfType(xmlAttributeValue, XmlAttribute.class);
    if (attrib != null) {
      @NonNls final String name = attrib.getName();
      // These attributes hold a bare property name, so the whole value text becomes one reference.
      if ("if".equals(name) || "unless".equals(name)) {
        final PhingDomPropertyReference ref = new PhingDomPropertyReference(contextElement, xmlAttributeValue,
            ElementManipulators.getValueTextRange(xmlAttributeValue));
        result.add(ref);
        return;
      }
    }
    // The gap between the element start and its value start, usually the opening quote, turns
    // value indexes into element-relative ranges.
    final int valueBeginingOffset = Math.abs(xmlAttributeValue.getTextRange().getStartOffset() - xmlAttributeValue.getValueTextRange().getStartOffset());
    int startIndex;
    int endIndex = -1;
    // find property references
    while ((startIndex = value.indexOf("${", endIndex + 1)) > endIndex) {
      // "$${" is an escape: the search resumes just after it and no reference is made.
      if (startIndex > 0 && value.charAt(startIndex - 1) == '$') {
        endIndex = startIndex + 1;
        continue;
      }
      startIndex += 2;
      endIndex = startIndex;
      int nestedBrackets = 0;
      // Counts nested braces to find the matching close; for "${a{b}c}" the name range covers
      // "a{b}c".
      while (value.length() > endIndex) {
        final char ch = value.charAt(endIndex);
        if (ch == '}') {
          if (nestedBrackets != 0) {
            nestedBrackets--;
            endIndex++;
          }
          else {
            break;
          }
        }
        else {
          if (ch == '{') {
            nestedBrackets++;
          }
          endIndex++;
        }
      }
      // Unbalanced nesting ends the scan and keeps earlier references. An unclosed "${abc" has no
      // nesting, so its range simply runs to the end of the value.
      if (nestedBrackets > 0  || endIndex > value.length()) {
        return;
      }
      // "${}" still yields a reference, with an empty range.
      if (endIndex >= startIndex) {
        final PhingDomPropertyReference ref =
          new PhingDomPropertyReference(contextElement, xmlAttributeValue, new TextRange(valueBeginingOffset + startIndex, valueBeginingOffset + endIndex));
        result.add(ref);
      }
      // Searching resumes right after "${", so nested ones are found too. For "${a${b}}" the
      // ranges are "a${b}" and then "b".
      endIndex = startIndex;
    }
  }
}
