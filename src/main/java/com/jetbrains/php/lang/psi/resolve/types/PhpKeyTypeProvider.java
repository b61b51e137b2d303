/*
 * Extension point for providers that complete types on the key side of array signatures. It
 * narrows getType and complete to non-null results and offers two static helpers that match a
 * signature against registered providers by their key character.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Type providers that implement this interface can be used on the key-side to complete types.
 */
@ApiStatus.Internal
public interface PhpKeyTypeProvider extends PhpTypeProvider4 {
  ExtensionPointName<PhpKeyTypeProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.keyTypeProvider");

  @Override
  @NotNull PhpType getType(PsiElement element);

  @Override
  @NotNull PhpType complete(String expression, Project project);

  static Collection<PhpKeyTypeProvider> getProviders(String sig) {
    // A provider matches only when the signature starts with '#' and its second character equals
    // the provider's key.
    return ContainerUtil.filter(EP_NAME.getExtensions(), provider -> StringUtil.startsWithChar(sig, '#') && provider.getKey() == sig.charAt(1));
  }

  static boolean isArrayKeySignature(@NotNull String typeName) {
    // Unlike getProviders, the key may appear anywhere after a '#', so signatures with a
    // key-provider sign nested inside also count.
    return StringUtil.startsWithChar(typeName, '#')
           && EP_NAME.getExtensionList().stream().anyMatch(s -> typeName.contains("#" + s.getKey()));
  }
}
