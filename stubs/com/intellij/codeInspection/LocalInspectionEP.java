// Stand-in for the IDE platform's LocalInspectionEP: a registered local inspection (localInspection).
package com.intellij.codeInspection;

import com.intellij.openapi.extensions.ExtensionPointName;

public class LocalInspectionEP extends InspectionEP {
  public static final ExtensionPointName<LocalInspectionEP> LOCAL_INSPECTION = ExtensionPointName.create("com.intellij.localInspection");
}
