package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.elements.PhpClass

private class DocCommentProcessor(private val processor: Processor<in Any>) : Processor<PhpClass> {
    override fun process(phpClass: PhpClass): Boolean {
        // Inverts the delegate: iteration stops once the delegate returns true.
        return !processor.process(phpClass.docComment)
    }
}
