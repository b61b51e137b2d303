/*
 * Contract for recording a reference to a target: the target PSI, the use site, read and write
 * flags and the source expression.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpRefEntity {

    void addReference(@Nullable RefElement refWhat, @Nullable PsiElement psiWhat, @Nullable PsiElement from, boolean wasUsedForWriting, boolean wasUsedForReading, @Nullable PhpPsiElement expressionFrom);
}
