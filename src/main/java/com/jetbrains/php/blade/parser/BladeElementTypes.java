/*
 * Declares the shared element type constants for Blade's syntax tree. The debug names of the
 * text-block types spell out their delimiters. BLADE_OUTER_TYPE uses the platform's
 * OuterLanguageElementType to mark outer-language parts that lie in PHP or HTML.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.psi.BladeElementType;

public interface BladeElementTypes {
    IElementType TEXT_BLOCK = new BladeElementType("TEXT_BLOCK_{{_}}");
    IElementType RAW_TEXT_BLOCK = new BladeElementType("RAW_TEXT_BLOCK_@{{_}}");
    IElementType ESCAPED_TEXT_BLOCK = new BladeElementType("ESCAPED_TEXT_BLOCK_{!!_!!}");
    IElementType DIRECTIVE = new BladeElementType("DIRECTIVE");
    IElementType DIRECTIVE_PARAMETER = new BladeElementType("DIRECTIVE_PARAMETER");
    IElementType PHP_DIRECTIVE_BLOCK = new BladeElementType("PHP_DIRECTIVE_BLOCK");
    IElementType PHP_FRAGMENT = new BladeElementType("PHP_FRAGMENT");

    IElementType INJECTABLE_TEMPLATE_HTML = new BladeElementType("INJECTABLE_TEMPLATE_HTML");
    IElementType INJECTION_HOST = new BladeElementType("INJECTION_HOST");
    IElementType BLADE_OUTER_TYPE = new OuterLanguageElementType("Blade outer type in PHP/HTML", BladeLanguage.INSTANCE);
}
