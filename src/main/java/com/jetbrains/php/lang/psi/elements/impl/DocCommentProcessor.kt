/*
 * Adapts a doc-comment processor to classes by passing each class's doc comment on and returning
 * that processor's result unchanged.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment

internal class DocCommentProcessor(private val processor: Processor<PhpDocComment>) : Processor<PhpClass> {
    override fun process(phpClass: PhpClass): Boolean {
        return processor.process(phpClass.docComment)
    }
}
