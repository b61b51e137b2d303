// Stand-in for the IDE platform's PsiCodeFragment: a file made from a piece of code typed outside any real file.
package com.intellij.psi;

public interface PsiCodeFragment extends PsiFile {
}
