// Stand-in for the IDE platform's ListWithElements: a list's PSI element and its items, as a split/join context finds them.
package com.intellij.openapi.editor.actions.lists

import com.intellij.psi.PsiElement

class ListWithElements<T : PsiElement>(val list: T, val elements: List<T>)
