// Stand-in for the IDE platform's MethodDescriptor: what the change-signature dialog starts from and may change.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MethodDescriptor<P extends ParameterInfo, V> {
  enum ReadWriteOption { ReadWrite, Read, None }

  String getName();

  @NotNull List<P> getParameters();

  int getParametersCount();

  V getVisibility();

  PsiElement getMethod();

  boolean canChangeVisibility();

  boolean canChangeParameters();

  boolean canChangeName();

  @NotNull ReadWriteOption canChangeReturnType();
}
