// Stand-in for the IDE platform's ContributedReferenceHost: an element whose references come from registered contributors.
package com.intellij.psi;

public interface ContributedReferenceHost extends PsiElement {
}
