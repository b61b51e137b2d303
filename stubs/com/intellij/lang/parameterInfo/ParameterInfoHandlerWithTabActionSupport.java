// Stand-in for the IDE platform's ParameterInfoHandlerWithTabActionSupport: a parameter-info handler that also says how to walk the arguments with Tab.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface ParameterInfoHandlerWithTabActionSupport<ParameterOwner extends PsiElement, ParameterType, ActualParameterType extends PsiElement>
  extends ParameterInfoHandler<ParameterOwner, ParameterType> {

  ActualParameterType @NotNull [] getActualParameters(@NotNull ParameterOwner o);

  @NotNull IElementType getActualParameterDelimiterType();

  @NotNull IElementType getActualParametersRBraceType();

  @NotNull Set<Class<?>> getArgumentListAllowedParentClasses();

  @NotNull Set<? extends Class<?>> getArgListStopSearchClasses();

  @NotNull Class<ParameterOwner> getArgumentListClass();
}
