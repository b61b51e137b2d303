package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.ContributedReferenceHost;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/**
 * Base interface for PhpDoc PSI elements in the PSI tree.
 */
public interface PhpDocPsiElement extends PhpPsiElement, ContributedReferenceHost {
}
