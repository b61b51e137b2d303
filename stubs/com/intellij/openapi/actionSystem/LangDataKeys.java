// Stand-in for the IDE platform's LangDataKeys: data keys of language-aware actions.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;
import com.intellij.psi.PsiElement;

public class LangDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
  public static final DataKey<PsiElement[]> PSI_ELEMENT_ARRAY = PlatformCoreDataKeys.PSI_ELEMENT_ARRAY;
}
