// Stand-in for the IDE platform's StubIndexExtension: a registered stub index.
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.io.KeyDescriptor;
import org.jetbrains.annotations.NotNull;

public interface StubIndexExtension<Key, Psi extends PsiElement> {
  ExtensionPointName<StubIndexExtension<?, ?>> EP_NAME = ExtensionPointName.create("com.intellij.stubIndex");

  @NotNull StubIndexKey<Key, Psi> getKey();

  int getVersion();

  @NotNull KeyDescriptor<Key> getKeyDescriptor();

  default int getCacheSize() { return 2 * 1024; }
}
