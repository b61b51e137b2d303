/*
 * Models a Twig field access, either `owner.name` with an identifier as its last child, or
 * `owner['name']` / `owner[0]` with a bracketed string or number, as an element that is its own
 * reference. Reading the name, renaming and finding the name identifier all look at the last
 * child, and for the bracket form they look at the single string-text element between the quotes.
 * Resolution walks the file from its start and stops at the first field with the same name and an
 * equivalent owner, so the earliest such access acts as the declaration. Owners are compared
 * through the resolved target of the reference that comes before the field.
 */
package com.jetbrains.twig.elements;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.twig.TwigTokenTypes;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigFieldReference extends TwigPsiReference {

    public TwigFieldReference(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public String getName() {
        // An identifier last child gives its text directly. A `]` last child gives either a number
        // directly after `[`, or the quoted string text, so `foo['bar']` yields "bar". Every other
        // form yields null.
        PsiElement lastChild = getLastChild();

        if (isOfType(lastChild, TwigTokenTypes.IDENTIFIER)) {
            return lastChild.getText();
        }
        else if(isOfType(lastChild, TwigTokenTypes.RBRACE_SQ)) {
            PsiElement quoteOrNumber = lastChild.getPrevSibling();
            if (quoteOrNumber == null) return null;

            // The number must sit immediately between `[` and `]`, so `a[0]` gives "0", while any
            // other bracketed expression falls through to the quoted-string check.
            if (isOfType(quoteOrNumber, TwigTokenTypes.NUMBER) && isOfType(quoteOrNumber.getPrevSibling(), TwigTokenTypes.LBRACE_SQ)) {
                return quoteOrNumber.getText();
            }

            PsiElement text = getNameElementOfFieldWithBrackets();
            if (text != null) return text.getText();
        }
        return null;
    }

    @Override
    public @NotNull TextRange getRangeInElement() {
        PsiElement lbrace = findChildByType(TwigTokenTypes.LBRACE_SQ);
        if (lbrace != null && getNameElementOfFieldWithBrackets() != null) {
            //quotes, brackets, and at least one symbol
            int start = lbrace.getTextRangeInParent().getStartOffset() + 2;
            int end = getTextLength() - 2;
            if (start < end) {
                return new TextRange(start, end);
            }
        }
        return super.getRangeInElement();
    }

    /**
     * Returns the string text only when the element two siblings after the first `[`, and the
     * element two siblings before the final `]`, are the same STRING_TEXT node. So `a['b']`
     * qualifies, but `a[x]` or a concatenation inside the brackets does not.
     */
    @Nullable
    private PsiElement getNameElementOfFieldWithBrackets() {
        PsiElement rbrace = getLastChild();
        if (isOfType(rbrace, TwigTokenTypes.RBRACE_SQ)) {
            PsiElement lbrace = findChildByType(TwigTokenTypes.LBRACE_SQ);
            PsiElement lQuote = lbrace == null ? null : lbrace.getNextSibling();
            PsiElement lFieldName = lQuote == null ? null : lQuote.getNextSibling();
            PsiElement rQuote = rbrace.getPrevSibling();
            PsiElement rFieldName = rQuote == null ? null : rQuote.getPrevSibling();
            if (rFieldName == lFieldName && isOfType(lFieldName, TwigTokenTypes.STRING_TEXT)) {
                return lFieldName;
            }
        }
        return null;
    }

    @Override
    public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
        PsiElement lastChild = getLastChild();
        if (isOfType(lastChild, TwigTokenTypes.IDENTIFIER)) {
            // The identifier form swaps in a new identifier token and returns that replacement,
            // not this element.
            return lastChild.replace(TwigElementFactory.createFieldIdentifier(getProject(), name));
        }
        else {
            PsiElement fieldNameText = getNameElementOfFieldWithBrackets();
            if (fieldNameText != null) {
                // The bracket form keeps its quotes and replaces only the text between them. If
                // neither form matches, nothing changes.
                fieldNameText.replace(TwigElementFactory.createFieldNameText(getProject(), name));
            }
        }
        return this;
    }

    @Override
    @Nullable
    public PsiElement getNameIdentifier() {
        PsiElement lastChild = getLastChild();
        if (isOfType(lastChild, TwigTokenTypes.IDENTIFIER)) {
            return lastChild;
        }
        else {
            PsiElement fieldNameText = getNameElementOfFieldWithBrackets();
            if (fieldNameText != null) {
                return fieldNameText;
            }
        }
        return null;
    }

    /**
     * The owner is the nearest reference sibling before the last child, such as `user` in
     * `user.name`. If it resolves to another reference, that target is used instead, so accesses
     * through one variable share an owner. Returns null when there is no such sibling.
     */
    @Nullable
    public TwigPsiReference getOwner() {
        TwigPsiReference ownerReference = PsiTreeUtil.getPrevSiblingOfType(getLastChild(), TwigPsiReference.class);
        if (ownerReference == null) return null;
        TwigPsiReference resolved = ObjectUtils.tryCast(ownerReference.resolve(), TwigPsiReference.class);
        return resolved != null ? resolved : ownerReference;
    }

    @Override
    ResolveCache.PolyVariantResolver<TwigPsiReference> getReferenceResolver() {
        return RESOLVER;
    }

    @Override
    public boolean isEquivalentTo(final PsiElement another) {
        if (this == another) {
            return true;
        }
        // A non-field gives null here, which equalsName rejects, so field is non-null past that
        // check.
        final TwigFieldReference field = ObjectUtils.tryCast(another, TwigFieldReference.class);
        if (!equalsName(field, this)) {
            return false;
        }
        return isOwnerEquivalent(field.getOwner())
               || super.isEquivalentTo(another);
    }

    /**
     * Identical owners, including both being null, count as equivalent; otherwise the manager's
     * equivalence decides.
     */
    private boolean isOwnerEquivalent(@Nullable TwigPsiReference anotherOwner) {
        TwigPsiReference thisOwner = getOwner();
        if (thisOwner == anotherOwner) {
            return true;
        }
        return thisOwner != null
               && getOwner().getManager().areElementsEquivalent(thisOwner, anotherOwner);
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        final TwigFieldReference field = ObjectUtils.tryCast(element, TwigFieldReference.class);
        if (!equalsName(field, this)) {
            return false;
        }
        return isOwnerEquivalent(field.getOwner())
               || super.isReferenceTo(element);
    }

    /**
     * A null name never matches, so two unnamed fields are never equal by name.
     */
    private static boolean equalsName(TwigPsiReference ref1, TwigPsiReference ref2) {
        if (ref1 == null || ref2 == null || ref1.getName() == null || ref2.getName() == null) {
            return false;
        }
        return ref1.getName().equals(ref2.getName());
    }

    @Nullable
    @Override
    public Icon getIcon(final int flags) {
        return AllIcons.Nodes.Field;
    }

    private static final ResolveCache.PolyVariantResolver<TwigPsiReference> RESOLVER =
            (expression, incompleteCode) -> {
                // Only field references can be resolved here; anything else gets no results.
                TwigFieldReference targetField = ObjectUtils.tryCast(expression, TwigFieldReference.class);
                if (targetField == null) {
                    return ResolveResult.EMPTY_ARRAY;
                }
                Collection<PsiElement> myDeclarations = new LinkedList<>();
                PsiTreeUtil.processElements(expression.getContainingFile(), e -> {
                    // Stops the whole walk at the first element that starts after the target, so
                    // only elements starting at or before it are examined.
                    if (targetField.getTextRange().getStartOffset() < e.getTextRange().getStartOffset()) {
                        return false;
                    }
                    TwigFieldReference field = ObjectUtils.tryCast(e, TwigFieldReference.class);
                    // The target itself passes both checks when it has a name and its owner
                    // compares equal to itself, so a named field can resolve to itself when it is
                    // the first access.
                    if (equalsName(field, expression) && targetField.isOwnerEquivalent(field.getOwner())) {
                        myDeclarations.add(field);
                        // Returning false ends the traversal, so there is at most one result: the
                        // earliest match in document order.
                        return false;
                    }
                    return true;
                });
                return PsiElementResolveResult.createResults(myDeclarations);
            };

}
