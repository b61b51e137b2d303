/*
 * Marker for PhpDoc references that host contributed references.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.ContributedReferenceHost;

public interface PhpDocRef extends PhpDocPsiElement, ContributedReferenceHost {
}
