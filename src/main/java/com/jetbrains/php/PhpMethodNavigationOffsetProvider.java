/*
 * Supplies the caret offsets used to jump between methods in PHP files. A recursive PSI visitor
 * gathers every function and method in the file, and the platform utility turns those elements
 * into offsets; files that are not PHP get null.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.navigation.MethodNavigationOffsetProvider;
import com.intellij.codeInsight.navigation.MethodUpDownUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.ArrayList;

public class PhpMethodNavigationOffsetProvider implements MethodNavigationOffsetProvider {
  @Override
  public int[] getMethodNavigationOffsets(PsiFile file, int caretOffset) {
    if (file instanceof PhpFile) {
      ArrayList<PsiElement> array = new ArrayList<>();
      // The visitor is recursive, so functions and methods nested at any depth are collected, in
      // visiting order.
      file.accept(new PhpRecursiveElementVisitor() {
        @Override
        public void visitPhpFunction(Function psiElement) {
          array.add(psiElement);
        }

        @Override
        public void visitPhpMethod(Method psiElement) {
          array.add(psiElement);
        }
      });
      // The caret offset is not used; the same offsets are returned wherever the caret is.
      return MethodUpDownUtil.offsetsFromElements(array);
    }
    return null;
  }
}
