/*
 * Models a promoted constructor field as a reference-graph element that is also a parameter at a
 * fixed index. It always reports a write and never a read. When its references are built, it adds
 * that write to the enclosing method's reference node, on top of the field references the
 * superclass builds.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefManager;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;

public class PhpRefPromotedFieldParameterImpl extends PhpRefFieldImpl implements PhpRefParameter {
  private final int myIndex;

  public PhpRefPromotedFieldParameterImpl(@NotNull Field psi, int index, @NotNull RefManager manager) {
    super(psi, manager);
    myIndex = index;
  }

  @Override
  public boolean isUsedForReading() {
    return false;
  }

  @Override
  public boolean isUsedForWriting() {
    return true;
  }

  @Override
  public int getIndex() {
    return myIndex;
  }

  @Override
  public void paramReferenced(boolean forWriting) {

  }

  @Override
  public boolean isPromotedField() {
    return true;
  }

  @Override
  public void buildReferences() {
    super.buildReferences();

    final Field promotedField = getPhpElement();
    // Nearest Method ancestor of the field.
    final Method method = PhpPsiUtil.getParentByCondition(promotedField, Method.INSTANCEOF);

    final RefElement refMethod = PhpRefUtil.getReferenceEx(method, getRefManager());
    // getReferenceEx may return something other than a PhpRefMethod, and then no reference is
    // added.
    if (refMethod instanceof PhpRefMethod) {
      ((PhpRefMethod)refMethod).addReference(this, promotedField, method, isUsedForWriting(), isUsedForReading(), promotedField);
    }
  }
}
