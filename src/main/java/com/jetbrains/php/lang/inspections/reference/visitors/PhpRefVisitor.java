/*
 * A visitor for PHP reference-graph elements that funnels most specific kinds into the generic
 * visitElement of RefVisitor. Fields and methods pass through visitRefMember first, so one
 * override there covers both. Files and namespaces stop at empty methods and never reach
 * visitElement unless a subclass overrides them.
 */
package com.jetbrains.php.lang.inspections.reference.visitors;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefVisitor;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFileImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefNamespaceImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;

import org.jetbrains.annotations.Nullable;

public class PhpRefVisitor extends RefVisitor {
  /**
   * Dispatches through accept so that the element's own type picks the visit method. A null
   * element does nothing.
   */
  public void apply(@Nullable final RefElement refElement) {
    if (refElement != null) {
      refElement.accept(this);
    }
  }

  public void visitRefClass(final PhpRefClass refClass) {
    visitElement(refClass);
  }

  public void visitRefParameter(final PhpRefParameter refParameter) {
    visitElement(refParameter);
  }

  public void visitRefFunction(final PhpRefFunction refFunction) {
    visitElement(refFunction);
  }

  public void visitRefConstant(PhpRefConstant refConstant) {
    visitElement(refConstant);
  }

  public void visitRefField(PhpRefField refField) {
    visitRefMember(refField);
  }

  public void visitRefMethod(PhpRefMethod refMethod) {
    visitRefMember(refMethod);
  }

  /**
   * The common step for fields and methods before visitElement. Overriding it catches both kinds,
   * while visitRefField and visitRefMethod can still be overridden to tell them apart.
   */
  public void visitRefMember(PhpRefClassMember refClassMember) {
    visitElement(refClassMember);
  }

  /**
   * Empty by default, so files reach no handler at all unless this method is overridden.
   */
  public void visitRefFile(final PhpRefFileImpl refFile) {
  }

  public void visitRefNamespace(final PhpRefNamespaceImpl refNamespace) {
  }
}
