package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the declarations of type aliases, the "&#64;psalm-type Name = ..." and "&#64;phpstan-type Name = ..." tags, that a
 * name written as a doc type refers to: in the doc comment the type is written in and in the doc comment of the class
 * around it.
 */
public final class PhpDocTagAliasTypeProvider {
  private PhpDocTagAliasTypeProvider() {
  }

  /** The alias tags declaring the name the doc type is written with, nearest comment first. */
  public static @NotNull List<PhpDocTag> resolveTypeAliases(@NotNull PhpDocType type) {
    String name = type.getName();
    List<PhpDocTag> result = new ArrayList<>();
    // A qualified name (one with a backslash), an empty name or a null name is never an alias, so
    // the result is an empty list.
    if (name == null || name.isEmpty() || name.contains("\\")) return result;
    for (PhpDocComment comment : getScopeComments(type)) {
      // Every registered prefix provider adds one tag name: its prefix followed by "type".
      for (PhpDocPrefixProvider provider : PhpDocPrefixProvider.EP_NAME.getExtensionList()) {
        for (PhpDocTag tag : comment.getTagElementsByName(provider.getPrefix() + "type")) {
          PsiElement identifier = getAliasIdentifier(tag);
          // The alias identifier must match exactly, with case. Tags without an identifier are
          // skipped.
          if (identifier != null && identifier.getText().equals(name)) result.add(tag);
        }
      }
    }
    // Order: comments from nearest to farthest, then by provider, then by tag order within the
    // comment.
    return result;
  }

  /** The alias name that the tag declares (its identifier), or null for a tag without one. */
  public static @Nullable PsiElement getAliasIdentifier(@NotNull PhpDocTag tag) {
    return PhpPsiUtil.getChildOfType(tag, PhpDocTokenTypes.DOC_IDENTIFIER);
  }

  private static @NotNull Set<PhpDocComment> getScopeComments(@NotNull PsiElement element) {
    // The set keeps the insertion order and scans a class comment only once, when it is reached
    // both as the owner's class and as the surrounding class.
    Set<PhpDocComment> comments = new LinkedHashSet<>();
    PhpDocComment own = PsiTreeUtil.getParentOfType(element, PhpDocComment.class);
    if (own != null) {
      comments.add(own);
      PsiElement owner = own.getOwner();
      // For a comment on a class member, the comment of the member's class is also in scope.
      PhpClass ownerClass = owner instanceof PhpClass ? (PhpClass)owner
                            : owner instanceof PhpClassMember ? ((PhpClassMember)owner).getContainingClass() : null;
      if (ownerClass != null && ownerClass.getDocComment() != null) comments.add(ownerClass.getDocComment());
    }
    // The class around the element itself is also in scope, even when no doc comment encloses the
    // element.
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF);
    if (containingClass != null && containingClass.getDocComment() != null) comments.add(containingClass.getDocComment());
    return comments;
  }
}
