/*
 * Supplies the base documentation answers that the other sources override. The title is the
 * element's string form, description is empty, and most sections are null. The return type comes
 * from a typed element. Deprecated and internal status come from a deprecation attribute and from
 * doc tags. Those tags are read through getDocComment(), so subclasses that override it change
 * what is consulted.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDefaultDocSource implements PhpDocSource {
    protected PhpPsiElement myElement; // element that doc comment belongs to
    /**
     * Never assigned in this class; it stays null unless a subclass sets it.
     */
    protected @Nullable PhpDocComment myDocComment;

    public PhpDefaultDocSource(PhpPsiElement element) {
        myElement = element;
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        // show full path instead of directory name
        String title = myElement.toString();
        // Every "PsiDirectory:" occurrence in the string form is removed, not just a leading one.
        title = title.replace("PsiDirectory:", "");
        return title;
    }

    @Override
    public @Nullable PhpDocComment getDocComment() {
        return myDocComment;
    }

    @Override
    public @NotNull String getDescription() {
        return "";
    }

    @Override
    public String getParameters() {
        return null;
    }

    @Override
    public String getReturnType() {
        if (myElement instanceof PhpTypedElement) {
            StringBuilder buffer = new StringBuilder();
            if (buffer.length() != 0) {
                buffer.append(": ");
            }

            PhpType type = ((PhpTypedElement)myElement).getType();
            // An empty type still returns an empty string rather than null, as long as the element
            // is typed.
            if (!type.isEmpty()) {
                // During indexing (dumb mode), the raw type string is shown, because global type
                // resolution needs the indexes.
                buffer.append(DumbService.getInstance(myElement.getProject()).isDumb() ? type.toString() : type.global(myElement.getProject()));
            }
            return buffer.toString();
        }

        return null;
    }

    @Override
    public String getReturnDescription() {
        return null;
    }

    @Override
    public String getSince() {
        return null;
    }

    @Override
    public String getUses() {
        return null;
    }

    @Override
    public String getLinks() {
        return null;
    }

    @Override
    public String getSeeItems() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public String getNamespace() {
        return null;
    }

    @Override
    public String getPackage() {
        return null;
    }

    @Override
    public String getSubpackage() {
        return null;
    }

    @Override
    public String getDeclaredIn() {
        return null;
    }

    @Override
    public String getThrows() {
        return null;
    }

    @Override
    public boolean isDeprecated() {
        // A deprecation attribute alone is enough; the @deprecated doc tag is only checked when
        // the attribute gives no info.
        if (myElement instanceof PhpDeprecationAttributeOwner && ((PhpDeprecationAttributeOwner)myElement).getDeprecationInfo() != null) {
            return true;
        }

        final PhpDocComment docComment = getDocComment();
        return docComment != null && PhpDocUtil.hasDocTagWithName(docComment, "@deprecated");
    }

    @Override
    public String getDeprecationInfo() {
        // An attribute with an empty or missing reason falls through to the doc tag.
        if (myElement instanceof PhpDeprecationAttributeOwner) {
            final PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = ((PhpDeprecationAttributeOwner)myElement).getDeprecationInfo();
            final @Nullable String deprecationReason = deprecationInfo != null
                                                       ? deprecationInfo.getReason()
                                                       : null;
            if (StringUtil.isNotEmpty(deprecationReason)) {
                return deprecationReason;
            }
        }

        final PhpDocComment docComment = getDocComment();

        // Results are three-way: null without a doc comment, empty string without a @deprecated
        // tag, otherwise the first tag's value.
        if (docComment == null) {
            return null;
        }

        final PhpDocTag[] deprecatedList = docComment.getTagElementsByName("@deprecated");
        if (deprecatedList.length == 0) {
            return StringUtil.EMPTY;
        }
        return deprecatedList[0].getTagValue();
    }

    @Override
    public boolean isInternal() {
        final PhpDocComment docComment = getDocComment();
        return docComment != null && PhpDocUtil.hasDocTagWithName(docComment, "@internal");
    }

    @Override
    public String getInternalInfo() {
        // Follows the same null, empty, or first-tag-value rule as the deprecation info, for
        // @internal.
        final PhpDocComment docComment = getDocComment();

        if (docComment == null) {
            return null;
        }

        final PhpDocTag[] internalList = docComment.getTagElementsByName("@internal");
        if (internalList.length == 0) {
            return StringUtil.EMPTY;
        }
        return internalList[0].getTagValue();
    }
}
