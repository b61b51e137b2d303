// Stand-in for the IDE platform regexp plug-in's RegExpElement: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpElement extends PsiElement {
}
