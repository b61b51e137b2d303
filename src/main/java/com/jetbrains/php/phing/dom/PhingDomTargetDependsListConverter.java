/*
 * Converts a comma-separated list of target names into a TargetResolver.Result and back, and
 * creates one PhingDomTargetReference per name in the list. fromString splits the raw text on
 * commas and trims each name. It then resolves the names against the enclosing project and target,
 * and stores the raw text on the result so toString can return it unchanged. createReferences
 * walks the same attribute text again and computes where each trimmed name starts inside the
 * value, so each reference covers exactly one name. All references from one attribute share a
 * ReferenceGroup, so renaming one can shift the ranges of the later ones.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.text.StringTokenizer;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomTargetDependsListConverter extends Converter<TargetResolver.Result> implements CustomReferenceConverter<TargetResolver.Result> {
  @Override
  public TargetResolver.Result fromString(@Nullable @NonNls String s, ConvertContext context) {
    final PhingPredefinedProject project = context.getInvocationElement().getParentOfType(PhingPredefinedProject.class, false);
    // Both the project and the enclosing target are needed as resolution context, so the method
    // returns null outside either of them.
    if (project == null) return null;

    final PhingPredefinedTarget contextTarget = context.getInvocationElement().getParentOfType(PhingPredefinedTarget.class, false);
    if (contextTarget == null) return null;

    final List<String> refs;
    // A missing value still gets resolved, with no names, and the result then carries a null refs
    // string.
    if (s == null) {
      refs = Collections.emptyList();
    }
    else {
      refs = new ArrayList<>();
      StringTokenizer tokenizer = new StringTokenizer(s, ",", false);
      while (tokenizer.hasMoreTokens()) {
        final String ref = tokenizer.nextToken();
        refs.add(ref.trim());
      }
    }

    final TargetResolver.Result result = TargetResolver.resolve(project, contextTarget, refs);
    // The raw text, spaces included, is kept so that toString gives back exactly what was written.
    result.setRefsString(s);
    return result;
  }

  @Override
  @Nullable
  public String toString(@Nullable TargetResolver.Result t, ConvertContext context) {
    return t != null ? t.getRefsString() : null;
  }

  @Override
  public PsiReference @NotNull [] createReferences(GenericDomValue<TargetResolver.Result> value, PsiElement element, ConvertContext context) {
    final XmlElement xmlElement = value.getXmlElement();
    if (!(xmlElement instanceof XmlAttribute)) return PsiReference.EMPTY_ARRAY;

    final XmlAttributeValue valueElement = ((XmlAttribute)xmlElement).getValueElement();
    if (valueElement == null) return PsiReference.EMPTY_ARRAY;

    final String refsString = value.getStringValue();
    if (refsString == null) return PsiReference.EMPTY_ARRAY;

    final List<PsiReference> refs = new ArrayList<>();
    final PhingDomTargetReference.ReferenceGroup group = new PhingDomTargetReference.ReferenceGroup();

    // This is the range of the value text inside the value element, which excludes the surrounding
    // quotes.
    final TextRange wholeStringRange = ElementManipulators.getValueTextRange(valueElement);
    final StringTokenizer tokenizer = new StringTokenizer(refsString, ",", false);
    while (tokenizer.hasMoreTokens()) {
      final String token = tokenizer.nextToken();
      // The tokenizer's position is just past the token, so subtracting the token length gives its
      // start. For "a, b" the second token is " b", the position is 4 and the length is 2, so the
      // start is 2.
      int tokenStartOffset = tokenizer.getCurrentPosition() - token.length();
      String ref = token.trim();
      // Only leading whitespace moves the start; trailing whitespace is dropped by using the
      // trimmed length. In the " b" example the start moves from 2 to 3. A token made only of
      // spaces ends up as an empty range at its end.
      if (ref.length() != token.length()) {
        for (int idx = 0; idx < token.length(); idx++) {
          if (!Character.isWhitespace(token.charAt(idx))) {
            break;
          }
          tokenStartOffset++;
        }
      }
      // Shifting by the value range's start turns the offset within the string into an offset
      // within the element. Passing the group registers the reference in it.
      final PhingDomTargetReference textReference = new PhingDomTargetReference(element, TextRange.from(wholeStringRange.getStartOffset() + tokenStartOffset, ref.length()), group);
      refs.add(textReference);
    }

    return refs.toArray(PsiReference.EMPTY_ARRAY);
  }
}
