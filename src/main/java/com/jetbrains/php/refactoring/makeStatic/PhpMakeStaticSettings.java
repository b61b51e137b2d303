/*
 * Settings contract for making a PHP method static: how the instance is passed, which parameters
 * are selected, the method and its calls, plus a settable slot for preprocessed method data.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PhpMakeStaticSettings {
  boolean isPassedByFields();
  boolean isPassedByObject();
  String getObjectName();

  @NotNull
  Method getMethod();
  PhpMakeStaticParameterInfo[] getSelectedParameterInfos();

  boolean isObjectNeeded();
  List<MemberReference> getCalls();

  PhpMethodPreprocessedData getData();
  void setData(PhpMethodPreprocessedData data);
}
