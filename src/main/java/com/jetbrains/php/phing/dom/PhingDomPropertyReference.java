/*
 * Resolves a property name written inside an XML attribute value to the declaration that defines
 * it, and also offers completion variants, adjusts renames and supplies a create-property quick
 * fix. Resolution goes through ResolveCache with the shared MyResolver, which asks
 * PropertyResolver.resolve about the enclosing project: the first part of the returned Trinity is
 * the declaration, the second the candidate names, the third the provider that declared the
 * property. MyResolveResult keeps that provider so handleElementRename can rebuild the full
 * reference text. The invocation context element fixes the project and scope used for every
 * lookup.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedPropertyTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomPropertyReference extends PsiPolyVariantReferenceBase<PsiElement> implements LocalQuickFixProvider {

    /**
     * DOM element in which the reference occurs; it is the starting point for finding the
     * enclosing project, the context passed to PropertyResolver, and its parent receives the quick
     * fix.
     */
    @NotNull
    private final DomElement myInvocationContextElement;

    public PhingDomPropertyReference(@NotNull DomElement invocationContextElement, @NotNull XmlAttributeValue element,
                                     TextRange textRange) {
        // The final true makes this a soft reference, so the platform does not flag an unresolved
        // name as an error on its own.
        super(element, textRange, true);
        myInvocationContextElement = invocationContextElement;
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        ResolveResult res = doResolve();
        return res != null ? res.getElement() : null;
    }

    @Nullable
    private MyResolveResult doResolve() {
        final ResolveResult[] resolveResults = multiResolve(false);
        // Only a single result counts as resolved; zero results give null. The cast holds because
        // MyResolver adds only MyResolveResult instances, and at most one of them.
        return resolveResults.length == 1 ? (MyResolveResult) resolveResults[0] : null;
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(final boolean incompleteCode) {
        // Results are cached per reference by ResolveCache; the false argument leaves its
        // recursion guard off.
        ResolveResult[] results = ResolveCache.getInstance(getElement().getProject())
            .resolveWithCaching(this, MyResolver.INSTANCE, false, incompleteCode);
        return results;
    }

    @Override
    public Object @NotNull [] getVariants() {
        PhingPredefinedProject project = myInvocationContextElement.getParentOfType(PhingPredefinedProject.class, true);
        if (project != null) {
            // The second part of the resolver's answer holds the names offered for completion; the
            // first and third parts are not needed here.
            Collection<String> variants = PropertyResolver.resolve(project, getCanonicalText(), myInvocationContextElement).getSecond();
            Object[] result = new Object[variants.size()];
            int idx = 0;
            for (final String variant : variants) {
                LookupElementBuilder builder = LookupElementBuilder.create(variant).withCaseSensitivity(false);
                // Matching ignores case, and this policy keeps a lone variant from being inserted
                // without the user choosing it.
                LookupElement element = AutoCompletionPolicy.GIVE_CHANCE_TO_OVERWRITE.applyPolicy(builder);
                result[idx++] = element;
            }
            return result;
        }
        // Outside a project there is nothing to offer; the empty reference array serves as an
        // empty Object array.
        final PsiReference[] references = EMPTY_ARRAY;
        return references;
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        // The new name is that of the declaration, but the reference text may hold more than that
        // name, so the full text is rebuilt before the base class replaces the range.
        MyResolveResult resolveResult = doResolve();
        if (resolveResult != null) {
            PsiElement resolve = resolveResult.getElement();
            PropertiesProvider provider = resolveResult.getProvider();
            String refText = getCanonicalText();
            if (provider instanceof PhingPredefinedProject) {
                DomElement resolvedDomElem = PhingDomReferenceBase.toDomElement(resolve);
                if (provider.equals(resolvedDomElem)) {
                    // keep whatever precedes the project name in the reference
                    String oldProjectName = ((PhingPredefinedProject) provider).findName().getValue();
                    // Example: project name "build", reference "foo.build", new name "app" gives
                    // prefix "foo." and new text "foo.app".
                    if (oldProjectName != null && refText.endsWith(oldProjectName)) {
                        String prefix = refText.substring(0, refText.length() - oldProjectName.length());
                        newElementName = prefix + newElementName;
                    }
                }
            } else if (provider instanceof PhingPredefinedPropertyTask) {
                PhingPredefinedPropertyTask bfProperty = (PhingPredefinedPropertyTask) provider;
                if (bfProperty.equals(PhingDomReferenceBase.toDomElement(resolve))) {
                    // the environment prefix is renamed, the variable name after it is kept
                    String envPrefix = bfProperty.findEnvironment().getValue();
                    if (envPrefix != null) {
                        // Normalising to a trailing dot lets both "env" and "env." match a
                        // reference such as "env.PATH".
                        if (!envPrefix.endsWith(".")) {
                            envPrefix += ".";
                        }
                        if (refText.startsWith(envPrefix)) {
                            // Example: reference "env.PATH", environment "env", new name "sys"
                            // gives "sys.PATH".
                            String envVariableName = refText.substring(envPrefix.length());
                            String newPrefix = newElementName.endsWith(".") ? newElementName : newElementName + ".";
                            newElementName = newPrefix + envVariableName;
                        }
                    }
                } else {
                    // Here the resolved element is not the task itself, so the task's prefix value
                    // is prepended as it stands to the new name.
                    String prefix = bfProperty.getPropertyPrefixValue();
                    if (prefix != null) {
                        newElementName = prefix + newElementName;
                    }
                }
            }
        }
        // With no resolved declaration the new name is used unchanged.
        return super.handleElementRename(newElementName);
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // For a property task with a plain name, no prefix and no environment, a case-insensitive
        // name mismatch rejects at once; every other case defers to the base check.
        DomElement domElement = PhingDomReferenceBase.toDomElement(element);
        if (domElement instanceof PhingPredefinedPropertyTask) {
            PhingPredefinedPropertyTask prop = (PhingPredefinedPropertyTask) domElement;
            String propName = prop.findName().getRawText();
            if (propName != null &&
                prop.getPropertyPrefixValue() == null &&
                prop.findEnvironment().getRawText() == null &&
                !propName.equalsIgnoreCase(getCanonicalText())) {
                return false;
            }
        }
        return super.isReferenceTo(element);
    }

    @Override
    public LocalQuickFix[] getQuickFixes() {
        // The quick fix creates a property named by this reference's text under the parent of the
        // invocation element, which is cast to a Phing element.
        return new LocalQuickFix[]{
            new PhingCreatePropertyQuickFix((PhingPredefinedElement) myInvocationContextElement.getParent(), getCanonicalText())
        };
    }

    /**
     * Pairs the resolved declaration with the provider that declared it, which rename handling
     * needs.
     */
    private static final class MyResolveResult implements ResolveResult {
        private final PsiElement myElement;
        private final PropertiesProvider myProvider;

        private MyResolveResult(PsiElement element, PropertiesProvider provider) {
            myElement = element;
            myProvider = provider;
        }

        @Override
        public PsiElement getElement() {
            return myElement;
        }

        @Nullable
        public PropertiesProvider getProvider() {
            return myProvider;
        }

        @Override
        public boolean isValidResult() {
            // Results are only created for non-null declarations.
            return true;
        }
    }

    private static class MyResolver implements ResolveCache.PolyVariantResolver<PhingDomPropertyReference> {
        /**
         * The resolver holds no state, so one shared instance serves every reference.
         */
        static final MyResolver INSTANCE = new MyResolver();

        @Override
        public ResolveResult @NotNull [] resolve(@NotNull PhingDomPropertyReference phingDomPropertyReference, boolean incompleteCode) {
            List<ResolveResult> result = new ArrayList<>();
            PhingPredefinedProject project =
                phingDomPropertyReference.myInvocationContextElement.getParentOfType(PhingPredefinedProject.class, true);
            if (project != null) {
                String propertyName = phingDomPropertyReference.getCanonicalText();
                Trinity<PsiElement, Collection<String>, PropertiesProvider> resolved =
                    PropertyResolver.resolve(project, propertyName, phingDomPropertyReference.myInvocationContextElement);

                PsiElement mainDeclaration = resolved.getFirst();
                // A missing declaration leaves the list empty, so multiResolve returns no results
                // and resolve returns null.
                if (mainDeclaration != null) {
                    result.add(new MyResolveResult(mainDeclaration, resolved.getThird()));
                }
            }
            ResolveResult[] results = result.toArray(ResolveResult.EMPTY_ARRAY);
            return results;
        }
    }
}
