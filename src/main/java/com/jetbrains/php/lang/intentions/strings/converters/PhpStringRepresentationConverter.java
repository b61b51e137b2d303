/*
 * Adds the reverse step to the parts supplier: building a new expression of type T from a list of
 * PSI parts.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PhpStringRepresentationConverter<T extends PsiElement> extends PhpStringRepresentationPartsSupplier<T> {
  @NotNull
  T createExpression(@NotNull Project project, @NotNull List<PsiElement> parts);
}
