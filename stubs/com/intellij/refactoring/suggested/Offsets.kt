// Stand-in for the IDE platform's refactoring.suggested offset helpers: where a PSI element's text starts and ends in its file.
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int get() = textRange.startOffset

val PsiElement.endOffset: Int get() = textRange.endOffset
