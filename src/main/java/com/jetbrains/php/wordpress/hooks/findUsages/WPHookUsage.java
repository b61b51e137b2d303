/*
 * Wraps a plain text usage of a hook and adds a flag telling Find Usages whether it is a
 * declaration. Pointer, file and range all come from the wrapped usage, so only the flag belongs
 * to this object.
 */
package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.find.usages.api.PsiUsage;
import com.intellij.model.Pointer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public final class WPHookUsage implements PsiUsage {
  @NotNull
  private final PsiUsage myTextUsage;
  /**
   * Fixed at construction; the usage handler sets it to true for registrations.
   */
  private final boolean myDeclarationUsage;

  public WPHookUsage(@NotNull PsiUsage usage, boolean declaration) {
    myTextUsage = usage;
    myDeclarationUsage = declaration;
  }

  @Override
  public @NotNull Pointer<? extends PsiUsage> createPointer() {
    return myTextUsage.createPointer();
  }

  @Override
  public @NotNull PsiFile getFile() {
    return myTextUsage.getFile();
  }

  @Override
  public @NotNull TextRange getRange() {
    return myTextUsage.getRange();
  }

  @Override
  public boolean getDeclaration() {
    return myDeclarationUsage;
  }
}
