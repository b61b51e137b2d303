/*
 * Builds the documentation title for a named element that carries PHP attribute lists. Every
 * attribute list of the owner is rendered first, then the element's own source text is appended,
 * HTML-escaped. When the attribute lists sit inside the element, that text starts after them. An
 * owner with no attribute lists falls back to the inherited title.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlStringUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpAttributesOwnerElementDocSource extends PhpNamedElementDocSource {
    private final PhpAttributesOwner myAttributesOwner;

    public PhpAttributesOwnerElementDocSource(PhpNamedElement elem, PhpAttributesOwner attributesOwner) {
        super(elem);
        myAttributesOwner = attributesOwner;
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        // Only direct children of the owner are collected, in source order, so an owner without
        // attribute lists gives an empty list and a null last item.
        List<PhpAttributesList> attributeLists = PhpPsiUtil.getChildren(myAttributesOwner, PhpAttributesList.class::isInstance);
        PhpAttributesList lastAttributeList = ContainerUtil.getLastItem(attributeLists);
        if (lastAttributeList != null) {
            StringBuilder sb = new StringBuilder();
            for (PhpAttributesList attributeList : attributeLists) {
                PhpDocUtil.appendAttributeListDoc(sb, attributeList);
            }

            // If the last attribute list is part of the element's own text, appending the whole
            // text would repeat attributes already rendered. The cut therefore starts at the first
            // following whitespace or doc-comment sibling, at that sibling's offset within its
            // parent.
            PsiElement anchor = PsiTreeUtil.isAncestor(myElement, lastAttributeList, false)
                    ? PhpPsiUtil.getNextSiblingByCondition(lastAttributeList, e -> e instanceof PsiWhiteSpace || e instanceof PhpDocComment)
                    : null;
            // With no anchor, either because the attributes lie outside the element or because no
            // such sibling follows, the full element text is used.
            if (anchor != null)
                sb.append(XmlStringUtil.escapeString(myElement.getText().substring(anchor.getStartOffsetInParent()), false));
            else
                sb.append(XmlStringUtil.escapeString(myElement.getText(), false));

            return sb.toString();
        }

        return super.getTitle();
    }
}
