// Stand-in for the IDE platform's MemberOrderService: where a new class member goes by the arrangement rules (this host has none).
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.Service
public class MemberOrderService {
  /** The member after which the new one goes; null as no arrangement rules are set up. */
  public @Nullable PsiElement getAnchor(@NotNull PsiElement member, @NotNull CommonCodeStyleSettings settings, @NotNull PsiElement context) {
    return null;
  }
}
