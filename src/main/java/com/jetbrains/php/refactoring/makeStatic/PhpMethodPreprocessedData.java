/*
 * Mutable store of results gathered while analyzing a method before it is made static: the
 * parameter infos, whether an object is needed, and the method references and variables found.
 * Both lists start empty and are handed out live, not copied, so anything added through them is
 * seen by every holder.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayList;
import java.util.List;

public class PhpMethodPreprocessedData {
  private PhpMakeStaticParameterInfo[] parameterInfo;
  /**
   * Defaults to false until setObjectIsNeeded runs; parameterInfo likewise stays null until
   * setParameterInfo.
   */
  private boolean objectIsNeeded;
  private final List<MemberReference> myMethodReferences = new ArrayList<>();
  private final List<Variable> myVariables = new ArrayList<>();

  public boolean isObjectIsNeeded() {
    return objectIsNeeded;
  }

  public void setObjectIsNeeded(boolean objectIsNeeded) {
    this.objectIsNeeded = objectIsNeeded;
  }

  public List<MemberReference> getMethodReferences() {
    return myMethodReferences;
  }

  public void addMemberReference(MethodReference methodReference) {
    myMethodReferences.add(methodReference);
  }

  public List<Variable> getVariables() {
    return myVariables;
  }

  public void addVariable(Variable variable) {
    myVariables.add(variable);
  }

  public PhpMakeStaticParameterInfo[] getParameterInfo() {
    return parameterInfo;
  }

  public void setParameterInfo(PhpMakeStaticParameterInfo[] parameterInfo) {
    this.parameterInfo = parameterInfo;
  }
}
