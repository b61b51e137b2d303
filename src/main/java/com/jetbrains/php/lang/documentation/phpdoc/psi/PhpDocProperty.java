/*
 * Stub-backed Field contract for a PhpDoc-declared property; its defaults report no class field
 * list and a property that is never readonly.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocPropertyStub;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;

import org.jetbrains.annotations.Nullable;

public interface PhpDocProperty extends PhpDocPsiElement, Field, StubBasedPsiElement<PhpDocPropertyStub>  {
  @Override
  default @Nullable PhpClassFieldsList getParentList() {
    return null;
  }

  @Override
  default boolean isReadonly() {
    return false;
  }
}
