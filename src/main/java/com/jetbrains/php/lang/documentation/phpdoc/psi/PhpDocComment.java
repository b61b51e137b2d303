package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLinkTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A PHPDoc comment, "/** ... *&#47;": its tags, and the element it documents.
 */
public interface PhpDocComment extends PhpDocPsiElement, PsiComment, StubBasedPsiElement<PhpDocCommentStub> {
  /**
   * Used to find the enclosing doc comment by walking up the parents.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpDocComment;

  /**
   * Where the documented element is kept once found.
   */
  Key<PsiElement> OWNER_KEY = Key.create("php.doc.comment.owner");

  PhpDocReturnTag getReturnTag();

  @Nullable PhpDocParamTag getVarTag();

  /**
   * May be null rather than an empty array, unlike getMethods and getTagElementsByName.
   */
  PhpDocLinkTag @Nullable [] getLinkTags();

  @NotNull List<PhpDocParamTag> getParamTags();

  @NotNull List<PhpDocPropertyTag> getPropertyTags();

  PhpDocMethod @NotNull [] getMethods();

  PhpDocTag @NotNull [] getTagElementsByName(String tagName);

  PhpType[] getExceptionClasses();

  /**
   * The element the comment documents: the class, function, field or statement after it.
   */
  PsiElement getOwner();

  @Nullable PhpDocParamTag getParamTagByName(String name);

  boolean hasInheritDocTag();
}
