// Stand-in for the IDE platform's PsiRecursiveVisitor marker interface.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
