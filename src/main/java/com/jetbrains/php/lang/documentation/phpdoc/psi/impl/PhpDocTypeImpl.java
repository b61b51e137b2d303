/*
 * Represents a type name inside a PHPDoc comment and acts as its own soft reference to the classes
 * that name denotes. multiResolve runs MY_RESOLVER, which tries a global class lookup first and
 * falls back to doc-tag type aliases; results are cached through ResolveCache unless the code is
 * incomplete. The name comes from the first DOC_IDENTIFIER child, or else a DOC_VARIABLE child.
 * The namespace comes from a PhpNamespaceReference child or, where primitives are allowed, the
 * root namespace. The static getType builds a PhpType from such a reference, covering
 * parenthesised declarations, int ranges, resolved class FQNs, array plural dimensions and
 * callback signatures.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.tags.PhpDocTagParser;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocCallbackTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocTagAliasTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The element is its own PsiReference, so getElement and getReference return this and every range
 * is relative to this element.
 */
public class PhpDocTypeImpl extends PhpDocPsiElementImpl implements PhpDocType {
    /**
     * Alias identifiers are consulted only when the global lookup finds nothing, so a real class
     * shadows a type alias of the same name.
     */
    private static final ResolveCache.PolyVariantResolver<PhpDocType> MY_RESOLVER = (expr, incompleteCode) -> {
        ResolveResult[] results = PsiElementResolveResult.createResults(expr.resolveGlobal(incompleteCode));

        if (results.length > 0) {
            return results;
        }

        return resolveDocTypeAliases(expr);
    };

    public PhpDocTypeImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpDocType(this);
    }

    @NotNull
    @Override
    public PsiElement getElement() {
        return this;
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
        // The range covers only the name token; for text "\Foo\Bar" the namespace part takes five
        // characters and the name "Bar" gives the range 5 to 8.
        ASTNode nameNode = getNameNode();

        if (nameNode != null) {
            PsiElement nameElement = nameNode.getPsi();
            // The name node is a direct child (found by findChildByType), so its offset in parent
            // is already relative to this element.
            int shift = nameElement != null ? nameElement.getStartOffsetInParent() : 0;
            return new TextRange(shift, shift + nameNode.getTextLength());
        } else {
            // Without a name token, the whole text counts as the reference range.
            return new TextRange(0, getTextLength());
        }
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        // Complete-code resolution is memoised per project; incomplete-code requests, such as
        // those from getVariants, are resolved fresh each time.
        if (!incompleteCode) {
            ResolveCache resolveCache = ResolveCache.getInstance(getProject());
            return resolveCache.resolveWithCaching(this, MY_RESOLVER, true, false);
        } else {
            return MY_RESOLVER.resolve(this, true);
        }
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        // Only an unambiguous match is returned; zero or several results give null.
        return results.length == 1 ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public String getCanonicalText() {
        return getText();
    }

    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        final ASTNode nameNode = getNameNode();
        // Nothing is replaced when there is no name token or the name is unchanged; this element
        // is returned either way.
        if (nameNode != null && !newElementName.equals(nameNode.getText())) {
            // The new name is put where a doc comment holds a type (a word that starts a doc
            // comment is its description text), so the factory parses a token of the same element
            // type as the old name node.
            final String newElText = "/** @var " + newElementName + " */";
            final PsiElement newEl = PhpPsiElementFactory.createFromText(getProject(), nameNode.getElementType(), newElText);
            nameNode.getTreeParent().replaceChild(nameNode, newEl.getNode());
        }
        return this;
    }

    @Override
    @Nullable
    public ASTNode getNameNode() {
        // An identifier token is preferred; a variable token is used only when no identifier
        // exists.
        PsiElement element = findChildByType(PhpDocTokenTypes.DOC_IDENTIFIER);

        if (element == null) {
            element = findChildByType(PhpDocTokenTypes.DOC_VARIABLE);
        }

        if (element != null) {
            return element.getNode();
        }

        return null;
    }

    @Override
    @NotNull
    public Collection<? extends PhpNamedElement> resolveLocal() {
        return resolveLocal(this);
    }

    @Override
    @NotNull
    public PhpType resolveLocalType() {
        return PhpCodeInsightUtil.getLocalType(this);
    }

    @NotNull
    private static Collection<? extends PhpNamedElement> resolveLocal(@NotNull final PhpReference docType) {
        String text = docType.getText();
        if (text == null) {
            return Collections.emptySet();
        }

        // Primitive names and a callback name (compared case-insensitively as "\callback") resolve
        // to nothing, unless a user-defined class could carry that name.
        String name = docType.getName();
        if (name != null &&
            (PhpType.isPrimitiveType(name ) || "\\callback".equalsIgnoreCase(PhpLangUtil.toFQN(name))) &&
            !PhpLangUtil.mayBeReferenceToUserDefinedClass(name, docType.getProject())
        ) {
            return Collections.emptySet();
        }

        // Passing false means primitives get no automatic root namespace, so the namespace is
        // inferred from context by findNamespaceName.
        String namespaceName = getNamespaceName(docType, false);
        return ClassReferenceImpl.resolveLocal(docType, name, namespaceName);
    }

    @Override
    @NotNull
    public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
        String text = getText();
        if (text == null) {
            return Collections.emptySet();
        }

        String name = getName();
        // A bare "Closure" with no written namespace is pinned to the root namespace "\", so it
        // finds the global Closure class rather than one in the current namespace.
        String namespaceName = PhpLangUtil.toFQN(name).equals("\\Closure") && getImmediateNamespaceName().isEmpty() ? "\\" : getNamespaceName(this, false);
        return ClassReferenceImpl.resolveGlobal(this, name, namespaceName, false);
    }

    private static PsiElementResolveResult[] resolveDocTypeAliases(PhpDocType expr) {
        // Each alias tag is mapped to its identifier element; tags without one are dropped and
        // duplicates are removed before wrapping as resolve results.
        return StreamEx.of(PhpDocTagAliasTypeProvider.resolveTypeAliases(expr))
          .map(tag -> PhpDocTagAliasTypeProvider.getAliasIdentifier(tag))
          .filter(Objects::nonNull)
          .distinct()
          .map(PsiElementResolveResult::new).toArray(PsiElementResolveResult[]::new);
    }

    @Override
    @NotNull
    public Collection<String> getSignatureParts() {
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public String getName() {
        ASTNode nameNode = getNameNode();
        // An empty string is returned when there is no name token, which keeps the result non-null
        // for getFQN and the namespace checks.
        return nameNode != null ? nameNode.getText() : "";
    }

    @Override
    @NotNull
    public String getNamespaceName() {
        // With primitives allowed, a name such as "int" gets the root namespace "\".
        return getNamespaceName(this, true);
    }

    @NotNull
    private static String getNamespaceName(@NotNull PhpReference type, boolean withPrimitives) {
        return PhpReferenceImpl.findNamespaceName(getImmediateNamespaceName(type, withPrimitives), type);
    }

    @NotNull
    @Override
    public String getImmediateNamespaceName() {
        return getImmediateNamespaceName(this, true);
    }

    /**
     * An explicit namespace child wins; otherwise primitive, resource and number names map to "\"
     * only when withPrimitives is true, and anything else yields "".
     */
    private static String getImmediateNamespaceName(@NotNull PhpReference type, boolean withPrimitives) {
        PhpNamespaceReference namespaceReference = PhpPsiUtil.getChildByCondition(type, PhpNamespaceReference.INSTANCEOF);
        if (namespaceReference != null) {
            return namespaceReference.getFullName();
        }

        if (withPrimitives && (PhpType.isPrimitiveType(type.getName()) || PhpType.isResourceOrNumberType(type.getName()))) {
            return "\\";
        }

        return "";
    }

    @Override
    public boolean isAbsolute() {
        // A doc type counts as absolute when its explicit namespace starts with a backslash, and
        // also for primitives, because their immediate namespace is "\".
        return StringUtil.startsWithChar(getImmediateNamespaceName(), '\\');
    }

    @NotNull
    @Override
    public String getFQN() {
        // For "int" this joins "\" and "int" into "\int".
        return getNamespaceName() + getName();
    }

    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        // Binding a doc type to another element is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // Only classes can match; the FQN comparison is tried first, and the resolve results are
        // checked by identity only when the names differ.
        if (!(element instanceof PhpClass)) {
            return false;
        }

        if (PhpLangUtil.equalsClassNames(getFQN(), ((PhpClass) element).getFQN())) {
            return true;
        }

        return ContainerUtil.exists(multiResolve(false),
                                    result -> result.isValidResult() && result.getElement() == element);
    }

    public Object @NotNull [] getVariants() {
        // Variants are the uncached incomplete-code resolve results.
        return multiResolve(true);
    }

    public boolean isSoft() {
        // Soft, so an unresolved doc type is not reported as an error by the platform.
        return true;
    }

    @Override
    public PsiReference getReference() {
        return this;
    }

    @NotNull
    @Override
    public PhpType getType() {
        PhpType type = PhpTypeInfo.getType(this);

        // Fall back to the AST type when the native analysis yields fewer types than the providers
        if (type.getTypesWithParametrisedParts().size() > 1 &&
            inferNativeType().getTypesWithParametrisedParts().size() < type.getTypesWithParametrisedParts().size()
        ) {
            PhpType typeOne = PhpTypeInfo.getTypeFromAST(this, new PhpTypeAnalyserVisitor() {
                @NotNull
                @Override
                public PhpType getType() {
                    return new PhpType();
                }
            });

            // The AST type is re-pluralised by the array dimension that getPluralDimension reads
            // from this element's text.
            return typeOne.pluralise(PhpType.getPluralDimension(getText()));
        }

        return type;
    }

    @NotNull
    public PhpType inferNativeType() {
        PhpTypeAnalyserVisitor visitor = new PhpTypeAnalyserVisitor();
        accept(visitor);
        return visitor.getType();
    }

    @NotNull
    public static PhpType getType(@NotNull PhpReference classReference, @NotNull String fullReferenceText) {
        // A type whose first child is a left parenthesis is a grouped declaration; its type comes
        // from the declaration and is pluralised by the full reference text.
        if (classReference instanceof PhpDocType &&
            PhpPsiUtil.isOfType(classReference.getFirstChild(), PhpDocTokenTypes.DOC_LPAREN)) {
            return PhpDocTagImpl.getTypeFromDeclaration(classReference).pluralise(PhpType.getPluralDimension(fullReferenceText));
        }

        String name = classReference.getName();

        // For "int<0, 10>" the attribute list's first child is the opening brace, the next two
        // text or identifier siblings are "0" and "10", and the result is int parametrised with
        // those bounds.
        if ("int".equals(name)) {
            PsiElement attributeList = PhpPsiUtil.getChildOfType(classReference, PhpDocElementTypes.phpDocAttributeList);
            PsiElement openBrace = attributeList != null ? attributeList.getFirstChild() : null;
            PsiElement leftRange = PhpPsiUtil.getNextSiblingByCondition(openBrace, PhpDocTypeImpl::isRangeParameter);
            PsiElement rightRange = PhpPsiUtil.getNextSiblingByCondition(leftRange, PhpDocTypeImpl::isRangeParameter);

            if (leftRange != null && rightRange != null) {
                String left = leftRange.getText();
                String right = rightRange.getText();

                // If either bound is not accepted by isIntRangeBound, the code falls through and
                // treats the name as plain int.
                if (PhpDocTagParser.isIntRangeBound(left) && PhpDocTagParser.isIntRangeBound(right)) {
                    return PhpType.createParametrized(name, left, right);
                }
            }
        }

        String fqn = getClassReferenceFQN(classReference, name);

        PhpType type = new PhpType();
        int dimension = PhpType.getPluralDimension(fullReferenceText);
        // A negative dimension leaves the FQN as is; otherwise it is pluralised to that depth.
        String fqnPlural = dimension >= 0 ? PhpType.pluralise(fqn, dimension) : fqn;

        // An FQN of length zero or one, such as a lone "\", is not added, so the type stays empty.
        if (fqnPlural.length() > 1) {
            type.add(fqnPlural);
        }

        // A non-qualified callback type gets the callback signature
        if ("callback".equalsIgnoreCase(PhpLangUtil.toShortName(fqn)) && !PhpLangUtil.isFqn(fullReferenceText)) {
            return type.map(PhpDocCallbackTP::sign);
        }

        return type;
    }

    public static String getClassReferenceFQN(@NotNull PhpReference classReference, String name) {
        // "parent" is kept verbatim and never resolved here.
        if ("parent".equals(name)) {
            return "parent";
        }

        Collection<? extends PhpNamedElement> resolvedElements = resolveLocal(classReference);
        // The first locally resolved element supplies the type string; a class reached through a
        // polymorphic special name is wrapped in the POLYMORPHIC_CLASS signature.
        if (resolvedElements.size() > 0) {
            PhpNamedElement referencedElement = resolvedElements.iterator().next();
            String fqn = referencedElement.getType().toString();
            return referencedElement instanceof PhpClass && isPolymorphicClassReference(name, (PhpClass) referencedElement) ? PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(fqn) : fqn;
        }

        // Special class names get no namespace prefix; other names take the namespace with
        // primitives allowed, so "int" becomes "\int" before PhpDocUtil formats it.
        String referenceNamespace = PhpLangUtil.isClassNameSpecial(name) ? "" : getNamespaceName(classReference, true);
        return PhpDocUtil.getTypeString(referenceNamespace + name, classReference);
    }

    private static boolean isRangeParameter(PsiElement element) {
        // Range bounds are matched as either plain text or identifier tokens.
        return PhpPsiUtil.isOfType(element, PhpDocTokenTypes.DOC_TEXT, PhpDocTokenTypes.DOC_IDENTIFIER);
    }

    public static boolean isPolymorphicClassReference(@NotNull String name, @Nullable PhpClass containingClass) {
        // Every special name counts as polymorphic except "self", which counts only inside a
        // trait, where in PHP it binds to the class using the trait.
        return PhpLangUtil.isClassNameSpecial(name) && (!"self".equals(name) || (containingClass != null && containingClass.isTrait()));
    }

    /**
     * Returns the type of the given doc type computed from its own text.
     */
    @NotNull
    public static PhpType getLocalType(@NotNull PhpDocType type) {
        return getType(type, type.getText());
    }
}
