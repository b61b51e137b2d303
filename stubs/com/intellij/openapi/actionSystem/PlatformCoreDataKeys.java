// Stand-in for the IDE platform's PlatformCoreDataKeys: the platform's basic data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.psi.PsiElement;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<PsiElement[]> PSI_ELEMENT_ARRAY = DataKey.create("psi.Element.array");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
}
