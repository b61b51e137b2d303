/*
 * Stub type for PHPDoc comments; it declares nothing beyond the generic stub element.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

public interface PhpDocCommentStub extends StubElement<PhpDocComment>{
}
