package com.jetbrains.php.phing.dom;

import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's default attribute: one target name, resolved among the targets the project sees
 * (its own and the imported ones) and given a reference to that target.
 */
public class PhingDomDefaultTargetConverter extends Converter<TargetResolver.Result> implements CustomReferenceConverter<TargetResolver.Result> {
  @Override
  public @Nullable TargetResolver.Result fromString(@Nullable @NonNls String s, ConvertContext context) {
    if (s == null) return null;
    final PhingPredefinedProject project = context.getInvocationElement().getParentOfType(PhingPredefinedProject.class, false);
    if (project == null) return null;
    final TargetResolver.Result result = TargetResolver.resolve(project, null, s.trim());
    result.setRefsString(s);
    // A name that resolves to no target does not convert, so it is reported as unresolved.
    return result.getResolvedTarget(s.trim()) != null ? result : null;
  }

  @Override
  public @Nullable String toString(@Nullable TargetResolver.Result result, ConvertContext context) {
    return result != null ? result.getRefsString() : null;
  }

  @Override
  public PsiReference @NotNull [] createReferences(GenericDomValue<TargetResolver.Result> value, PsiElement element, ConvertContext context) {
    final XmlElement xmlElement = value.getXmlElement();
    if (!(xmlElement instanceof XmlAttribute)) return PsiReference.EMPTY_ARRAY;
    final XmlAttributeValue valueElement = ((XmlAttribute)xmlElement).getValueElement();
    if (valueElement == null) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new PhingDomTargetReference(element, ElementManipulators.getValueTextRange(valueElement),
                                                          new PhingDomTargetReference.ReferenceGroup())};
  }
}
