/*
 * Converts between an id string in an attribute and the Phing DOM element carrying that id in the
 * same project, and supplies the reference used for navigation and completion. fromString takes
 * the invocation element from the context, moves up to its project and searches the tree with
 * findElementById; toString returns the raw id text. The reference resolves through the converted
 * value to its DomTarget and then to a PSI element, while getVariants gathers every id in the
 * project with a recursive visitor.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.Ref;
import com.intellij.pom.references.PomService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomRefIdConverter extends Converter<PhingPredefinedElement> implements CustomReferenceConverter<PhingPredefinedElement> {

    @Override
    public PhingPredefinedElement fromString(@Nullable @NonNls String s, ConvertContext context) {
        if (s != null) {
            PhingPredefinedElement element = PhingUtils.getInvocationBFDomElement(context);
            if (element != null) {
                return findElementById(element.findPhingProject(), s);
            }
        }
        return null;
    }

    @Override
    public String toString(@Nullable PhingPredefinedElement bfDomElement, ConvertContext context) {
        if (bfDomElement != null) {
            GenericDomValue<String> id = bfDomElement.findId();
            if (id != null) {
                // Raw, unconverted text, so the id round-trips exactly as written.
                return id.getRawText();
            }
        }
        return null;
    }

    @Override
    public PsiReference @NotNull [] createReferences(GenericDomValue<PhingPredefinedElement> genericDomValue,
                                                     final PsiElement element,
                                                     ConvertContext context) {
        // Looked up once when the references are created and then shared by getVariants.
        final PhingPredefinedElement invocationElement = PhingUtils.getInvocationBFDomElement(context);
        PsiReference[] references = new PsiReference[]{
            new PhingDomReferenceBase(element, true) {
                @Nullable
                @Override
                public PsiElement resolve() {
                    // getValue goes through fromString, so resolving follows the same id search as
                    // conversion.
                    PhingPredefinedElement value = genericDomValue.getValue();
                    if (value == null) {
                        return null;
                    }

                    // A value whose id yields no DomTarget resolves to nothing.
                    DomTarget target = PhingUtils.getDomTarget(value, value.findId());
                    if (target == null) {
                        return null;
                    }
                    return PomService.convertToPsi(element.getProject(), target);
                }

                @Override
                public Object @NotNull [] getVariants() {
                    if (invocationElement == null) {
                        final Object[] emptyArray = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
                        return emptyArray;
                    }
                    // A LinkedHashSet drops duplicate ids and keeps them in visit order.
                    final Set<String> variants = new LinkedHashSet<>();
                    PhingPredefinedProject contextBFProject = invocationElement.findPhingProject();

                    if (contextBFProject != null) {
                        // collect the ids of all elements in the project
                        contextBFProject.accept(new PhingDomRecursiveVisitor() {
                            @Override
                            public void visitPhingDomElement(PhingPredefinedElement element) {
                                GenericDomValue<String> id = element.findId();
                                if (id != null) {
                                    String variant = id.getRawText();
                                    if (variant != null) {
                                        variants.add(variant);
                                    }
                                }
                                // Calling super carries the walk on into this element's children.
                                super.visitPhingDomElement(element);
                            }
                        });
                    }

                    // No ids collected gives the shared empty array.
                    Object[] variantArray = variants.size() > 0 ? ArrayUtil.toObjectArray(variants) : ArrayUtilRt.EMPTY_OBJECT_ARRAY;
                    return variantArray;
                }
            }
        };

        return references;
    }

    @Nullable
    private static PhingPredefinedElement findElementById(PhingPredefinedElement from, final String id) {
        GenericDomValue<String> fromId = from.findId();
        if (fromId != null && id.equals(fromId.getRawText())) {
            return from;
        }

        // A Ref holds the match because the anonymous visitor cannot assign a local variable.
        final Ref<PhingPredefinedElement> result = new Ref<>(null);
        from.accept(new PhingDomRecursiveVisitor() {
            @Override
            public void visitPhingDomCustomElement(PhingPredefinedCustomElement custom) {
                // custom elements are not searched
            }

            @Override
            public void visitPhingDomElement(PhingPredefinedElement element) {
                if (result.get() != null || element instanceof PhingPredefinedCustomElement) {
                    // already found, or a custom element that is not searched
                    return;
                }
                GenericDomValue<String> elementId = element.findId();
                if (elementId != null && id.equals(elementId.getRawText())) {
                    result.set(element);
                    return;
                }
                // Descends only while no match has been found.
                super.visitPhingDomElement(element);
            }
        });
        return result.get();
    }
}
