/*
 * Declares the composite node types that the PhpDoc tag parsers mark. Inheriting the token types
 * and stub element types lets the parsers reach every type through this one interface.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocElementType;

public interface PhpDocElementTypes extends PhpDocTokenTypes, PhpDocStubElementTypes {

    /**
     * Left-bound: if a tag value ends up empty, PsiBuilder places it after the preceding
     * whitespace, next to the following element, rather than right after the previous one.
     */
    PhpDocElementType phpDocTagValue = new PhpDocElementType("PhpDocTagValue") {
        @Override
        public boolean isLeftBound() {
            return true;
        }
    };

    PhpDocElementType phpDocType = new PhpDocElementType("PhpDocType");
    PhpDocElementType phpDocRef = new PhpDocElementType("PhpDocRef");
    PhpDocElementType phpDocVariable = new PhpDocElementType("PhpDocVariable");
    PhpDocElementType phpDocString = new PhpDocElementType("PhpDocString");
    /**
     * Each parsed type alternative in a method signature is wrapped in this type.
     */
    PhpDocElementType phpDocMethodType = new PhpDocElementType("phpDocMethodType");
    PhpDocElementType phpDocAttributeList = new PhpDocElementType("PhpDocAttributeList");
}
