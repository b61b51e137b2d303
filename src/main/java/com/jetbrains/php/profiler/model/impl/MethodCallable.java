/*
 * Describes a PHP class method as a profiler callable. The constructor keeps the method and class
 * names and turns the namespace segments into one interned prefix string. The stored names then
 * feed a colored tree-cell label, a search key, a plain text form and an identity key. Source
 * lookup goes through the position inherited from CallableImpl.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.PhpCodeGenerationUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodCallable extends CallableImpl {
  @NotNull
  @NlsSafe private final String myMethodName;

  @NotNull
  @NlsSafe private final String myClassName;

  @NotNull
  @NlsSafe private final String myNamespace;

  public MethodCallable(
    @NotNull @NlsSafe String methodName, @NotNull @NlsSafe String className, String @NotNull [] namespace,
    @Nullable ProfilerSourcePositionData sourcePositionData
  ) {
    super(sourcePositionData);

    myMethodName = methodName;
    myClassName = className;
    // The segment array is collapsed into a single prefix string once here, so the render and id
    // methods only concatenate fields.
    myNamespace = INTERNER.intern(PhpCodeGenerationUtil.generateNamespaceNamePrefix(namespace));
  }

  @Override
  public void computePresentation(final @NotNull SimpleColoredComponent coloredComponent) {
    // The namespace prefix is drawn gray, then the class name and "->", then the method name in
    // bold; the append order is the on-screen order.
    coloredComponent.append(myNamespace, SimpleTextAttributes.GRAY_ATTRIBUTES);
    coloredComponent.append(myClassName, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    coloredComponent.append("->", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    coloredComponent.append(myMethodName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
    coloredComponent.setIcon(PhpIcons.METHOD);
  }

  @Override
  public @NotNull @NlsSafe String getSearchKey() {
    return myMethodName;
  }

  @Override
  public PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator fileLocator) {
    final ProfilerSourcePositionData profilerSourcePositionData = getSourcePosition();

    // A callable built without a source position yields null here instead of searching the
    // project.
    return profilerSourcePositionData != null
           ? ProfilerUtil.findCallableAtSourcePosition(project, Method.class, fileLocator, profilerSourcePositionData)
           : null;
  }

  @Override
  public String toString() {
    return myClassName + "->" + myMethodName;
  }

  @Override
  public String getId() {
    // Unlike toString, the namespace prefix is included and no separator is put between class and
    // method, so class "Foo" and method "bar" with prefix P give P + "->Foobar".
    return myNamespace + "->" + myClassName + myMethodName;
  }
}
