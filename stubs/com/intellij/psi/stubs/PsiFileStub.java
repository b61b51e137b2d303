// Stand-in for the IDE platform's PsiFileStub: the root of a file's stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;

public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
}
