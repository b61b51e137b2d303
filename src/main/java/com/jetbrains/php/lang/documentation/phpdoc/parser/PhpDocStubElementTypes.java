/*
 * Declares the PhpDoc element types that are backed by stubs, each pairing a stub class with its
 * PSI class. Several share one element-type class and differ only by debug name, so code tells
 * them apart by the identity of these constants. This interface is inherited by
 * PhpDocElementTypes, so tag parsers refer to these constants directly.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocMethodElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocMethodStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocMethodTagElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocPropertyElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocPropertyStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

public interface PhpDocStubElementTypes {

  /**
   * Covers a whole doc comment and has its own element-type and stub classes.
   */
  PhpStubElementType<PhpDocCommentStub,PhpDocComment> DOC_COMMENT = new PhpDocCommentElementType("PhpDocComment");
  /**
   * The special tag uses the method-tag element type, not the general tag one. PhpDocLexer also
   * lists it among the types to merge, so adjacent occurrences lex as one token.
   */
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocSpecialTag = new PhpDocMethodTagElementType("DOC_SPECIAL");
  /**
   * Generic, return, mixin, throws and param tags all share PhpDocTagElementType and
   * PhpDocTagStub. For example, PhpDocReturnTagParser returns phpDocReturn, PhpDocMixinTagParser
   * returns phpDocMixin and PhpDocParamTagParser returns phpDocParam.
   */
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocTag = new PhpDocTagElementType("PhpDocTag");
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocReturn = new PhpDocTagElementType("phpDocReturn");
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocMixin = new PhpDocTagElementType("phpDocMixin");
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocThrows = new PhpDocTagElementType("phpDocThrows");
  PhpStubElementType<PhpDocTagStub,PhpDocTag> phpDocParam = new PhpDocTagElementType("phpDocParam");
  /**
   * Property tags get their own stub and PSI types.
   */
  PhpStubElementType<PhpDocPropertyStub,PhpDocProperty> phpDocProperty = new PhpDocPropertyElementType("PhpDocProperty");
  /**
   * PhpDocMethodSignatureTagParser marks each method signature it accepts with this type.
   */
  PhpStubElementType<PhpDocMethodStub, PhpDocMethod> phpDocMethod = new PhpDocMethodElementType("phpDocMethod");

}
