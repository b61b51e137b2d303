/*
 * Defines how a string form is found from any PSI element, checked for availability, and split
 * into ordered part descriptors, all over the same element type T.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpStringRepresentationPartsSupplier<T extends PsiElement> {
  @NotNull
  List<PhpStringPartDescriptor> getStringParts(@NotNull T reference, @Nullable Editor editor);

  boolean isAvailable(@NotNull T reference, @Nullable Editor editor);

  @Nullable
  T getTargetElement(@NotNull PsiElement element);
}
