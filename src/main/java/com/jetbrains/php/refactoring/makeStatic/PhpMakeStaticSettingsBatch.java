/*
 * Holds make-static settings in two stages. The pass-by choices, object name and parameter infos
 * come from a constructor or from MakeStaticSettingsBuilder. The method and the preprocessed data
 * are filled in later through setMethod and setData. isObjectNeeded and getCalls read straight
 * from that data, so they work only after setData has been called.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PhpMakeStaticSettingsBatch implements PhpMakeStaticSettings {
  private final boolean myDelegateUsageToStatic;
  private final boolean myIsPassedByObject;
  private final String myObjectName;
  private final boolean myIsPassedByFields;
  /**
   * Not final, because setParameterInfos can replace the array after construction.
   */
  private PhpMakeStaticParameterInfo[] myParameterInfos;
  /**
   * Starts null and is set only through setMethod; myData likewise starts null and is set only
   * through setData.
   */
  private Method myMethod;
  private PhpMethodPreprocessedData myData;

  public PhpMakeStaticSettingsBatch(boolean delegateUsageToStatic, boolean isPassedByFields, boolean isPassedByObject,
                                    String objectName, PhpMakeStaticParameterInfo[] parameterInfos, boolean objectIsNeeded, MethodReference firstCallUsage) {
    myDelegateUsageToStatic = delegateUsageToStatic;
    myIsPassedByFields = isPassedByFields;
    myIsPassedByObject = isPassedByObject;
    myObjectName = objectName;
    myParameterInfos = parameterInfos;
  }

  public PhpMakeStaticSettingsBatch(MakeStaticSettingsBuilder builder) {
    myDelegateUsageToStatic = builder.myDelegateUsageToStatic;
    myIsPassedByObject = builder.myIsPassedByObject;
    myObjectName = builder.myObjectName;
    myIsPassedByFields = builder.myIsPassedByFields;
    myParameterInfos = builder.myParameterInfos;
  }

  public void setParameterInfos(PhpMakeStaticParameterInfo[] parameterInfos) {
    myParameterInfos = parameterInfos;
  }

  @Override
  public boolean isPassedByFields() {
    return myIsPassedByFields;
  }

  @Override
  public boolean isPassedByObject() {
    return myIsPassedByObject;
  }

  @Override
  public String getObjectName() {
    return myObjectName;
  }

  @Override
  public PhpMakeStaticParameterInfo[] getSelectedParameterInfos() { return myParameterInfos; }

  @NotNull
  @Override
  public Method getMethod() {
    return myMethod;
  }

  @Override
  public boolean isObjectNeeded() {
    // Throws NullPointerException if setData has not been called yet; getCalls has the same
    // precondition.
    return myData.isObjectIsNeeded();
  }

  @Override
  public List<MemberReference> getCalls() {
    // Returns the data object's own list, not a copy, so changes made through it are seen by that
    // data object too.
    return myData.getMethodReferences();
  }

  @Override
  public PhpMethodPreprocessedData getData() {
    return myData;
  }

  @Override
  public void setData(PhpMethodPreprocessedData data) {
    myData = data;
  }

  public void setMethod(Method method) {
    myMethod = method;
  }

  public static class MakeStaticSettingsBuilder {
    /**
     * No builder method sets this flag, so settings built here always have it false.
     */
    private boolean myDelegateUsageToStatic;
    private boolean myIsPassedByFields;
    private String myObjectName;
    /**
     * Defaults to an empty array, so a builder that never calls setParametersInfo still yields
     * non-null parameter infos.
     */
    private PhpMakeStaticParameterInfo[] myParameterInfos = new PhpMakeStaticParameterInfo[0];
    private boolean myIsPassedByObject;

    public MakeStaticSettingsBuilder setPassedByFields(boolean isPassedByFields) {
      myIsPassedByFields = isPassedByFields;
      return this;
    }

    public MakeStaticSettingsBuilder setPassedByObject(boolean isPassedByObject) {
      myIsPassedByObject = isPassedByObject;
      return this;
    }

    public MakeStaticSettingsBuilder setObjectName(String name) {
      myObjectName = name;
      return this;
    }

    /**
     * Stores the varargs array itself; calling it with no arguments stores an empty array.
     */
    public MakeStaticSettingsBuilder setParametersInfo(PhpMakeStaticParameterInfo... parametersInfo) {
      myParameterInfos = parametersInfo;
      return this;
    }

    public PhpMakeStaticSettingsBatch build() {
      return new PhpMakeStaticSettingsBatch(this);
    }
  }
}
