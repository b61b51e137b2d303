/*
 * Maps a PhpDoc AST node or tag stub to the PSI class that wraps it. Both public entry points feed
 * one private dispatcher, each passing one non-null source. Generic tags are split further by
 * their name text, so @link, @covers, PHPUnit tags and others get dedicated implementations, and
 * unmatched names fall back to a plain tag. Non-tag types after the tag kinds are built from the
 * node alone, and unknown types get a generic PHP PSI element.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocMethodImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocMethodTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocPropertyImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocRefImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocVarImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocCoversTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocDataProviderImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocDependsImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocExpectedExceptionImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocGroupTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocLangTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocLinkTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocParamTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocPropertyTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocReturnTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocThrowsTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.StringLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocPsiCreator implements PhpDocElementTypes {
  /**
   * Used when the parser has built an AST node; the stub argument is left null.
   */
  public static PsiElement createElement(@NotNull ASTNode node) {
    return createElement(node, null);
  }

  /**
   * Used when restoring from stubs without a parsed tree; the node argument is left null.
   */
  public static PsiElement createElement(@NotNull PhpDocTagStub stub) {
    return createElement(null, stub);
  }

  /**
   * Every branch tests node first, so a non-null node wins; the element type and tag name come
   * from whichever source is present.
   */
  private static PsiElement createElement(@Nullable ASTNode node, @Nullable PhpDocTagStub stub) {
    IElementType type = node != null ? node.getElementType() : stub.getStubType();
    if (type == phpDocTag) {
      // For a tag node the first child is the name token, e.g. "@covers", and a stub stores the
      // same name. Matching is exact and case-sensitive, so "@Covers" falls through to the plain
      // tag.
      String text = node != null ? node.getFirstChildNode().getText() : stub.getName();
      if (text.equals("@link")) {
        return node != null ? new PhpDocLinkTagImpl(node) : new PhpDocLinkTagImpl(stub);
      }
      if (text.equals("@property")) {
        return node != null ? new PhpDocPropertyTagImpl(node) : new PhpDocPropertyTagImpl(stub);
      }
      // The write-only and read-only variants share the @property implementation.
      if (text.equals("@property-write")) {
        return node != null ? new PhpDocPropertyTagImpl(node) : new PhpDocPropertyTagImpl(stub);
      }
      if (text.equals("@property-read")) {
        return node != null ? new PhpDocPropertyTagImpl(node) : new PhpDocPropertyTagImpl(stub);
      }
      if (text.equals("@global")) {
        // @global is modeled as a parameter tag; from a stub it gets phpDocTag as its element
        // type, unlike real @param tags, which get phpDocParam below.
        return node != null ? new PhpDocParamTagImpl(node) : new PhpDocParamTagImpl(stub, phpDocTag);
      }
      if (text.equals("@group")) {
        return node != null ? new PhpDocGroupTagImpl(node) : new PhpDocGroupTagImpl(stub);
      }
      if (text.equals("@expectedException")) {
        return node != null ? new PhpDocExpectedExceptionImpl(node) : new PhpDocExpectedExceptionImpl(stub);
      }
      if (text.equals("@dataProvider")) {
        return node != null ? new PhpDocDataProviderImpl(node) : new PhpDocDataProviderImpl(stub);
      }
      if (text.equals("@depends")) {
        return node != null ? new PhpDocDependsImpl(node) : new PhpDocDependsImpl(stub);
      }
      if (text.equals("@covers")) {
        return node != null ? new PhpDocCoversTagImpl(node) : new PhpDocCoversTagImpl(stub);
      }
      if (text.equals("@lang")) {
        return node != null ? new PhpDocLangTagImpl(node) : new PhpDocLangTagImpl(stub);
      }
      // Any other tag name, including custom ones, becomes a generic tag.
      return node != null ? new PhpDocTagImpl(node) : new PhpDocTagImpl(stub, phpDocTag);
    }
    else if (type == phpDocSpecialTag) {
      return node != null ? new PhpDocMethodTagImpl(node) : new PhpDocMethodTagImpl(stub);
    }
    else if (type == phpDocReturn) {
      return node != null ? new PhpDocReturnTagImpl(node) : new PhpDocReturnTagImpl(stub);
    }
    else if (type == phpDocMixin) {
      // Mixin tags have no dedicated class but keep their own element type when restored from a
      // stub.
      return node != null ? new PhpDocTagImpl(node) : new PhpDocTagImpl(stub, phpDocMixin);
    }
    else if (type == phpDocThrows) {
      return node != null ? new PhpDocThrowsTagImpl(node) : new PhpDocThrowsTagImpl(stub);
    }
    else if (type == phpDocParam) {
      return node != null ? new PhpDocParamTagImpl(node) : new PhpDocParamTagImpl(stub, phpDocParam);
    }
    else if (type == phpDocType) {
      // From here on only the node is used to build the element.
      return new PhpDocTypeImpl(node);
    }
    else if (type == phpDocRef) {
      return new PhpDocRefImpl(node);
    }
    else if (type == phpDocVariable) {
      return new PhpDocVarImpl(node);
    }
    else if (type == phpDocString) {
      return new StringLiteralExpressionImpl(node);
    }
    else if (type == phpDocProperty) {
      return new PhpDocPropertyImpl(node);
    }
    else if (type == phpDocMethod) {
      return new PhpDocMethodImpl(node);
    }
    // Fallback for any other element type.
    return new PhpPsiElementImpl<>(node);
  }
}
