/*
 * Injects PHP into Blade injection hosts. For each host, it walks the host's subtree and finds
 * every element that carries Blade injection info. All of those elements are registered as pieces
 * of one PHP injection for that host. The injection is started only when the first piece is found
 * and is finished once, after the walk ends.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;
import com.jetbrains.php.lang.PhpLanguage;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeInjector implements MultiHostInjector {
  private static final List<? extends Class<? extends PsiElement>> ELEMENTS_TO_INJECT =
    Collections.singletonList(BladePsiLanguageInjectionHost.class);

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    BladePsiLanguageInjectionHost bladeInjectionHost = ObjectUtils.tryCast(context, BladePsiLanguageInjectionHost.class);
    if (bladeInjectionHost == null) {
      return;
    }
    // A Ref is used because the anonymous visitor cannot assign a local variable. It stays empty
    // until the first piece is found, so a host with no pieces never starts an injection.
    Ref<MultiHostRegistrar> injection = new Ref<>();
    // Hosts are handled only if they are physical or their containing file is a Blade file.
    if (bladeInjectionHost.isPhysical() || bladeInjectionHost.getContainingFile() instanceof BladeFileImpl) {
      bladeInjectionHost.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          BladeInjectionInfo injectionInfo = getInjectionInfo(element);
          if (injectionInfo == null) {
            // The walk recurses into children only for elements without injection info, so nothing
            // nested inside a registered element is visited.
            super.visitElement(element);
            return;
          }
          if (injection.isNull()) {
            injection.set(registrar.startInjecting(PhpLanguage.INSTANCE));
          }
          // Pieces are added to the shared registrar in the order the walk visits them.
          injectionInfo.register(injection.get(), bladeInjectionHost, element);
        }
      });
      // Calling doneInjecting once, after the whole walk, makes all pieces of this host part of a
      // single PHP injection.
      MultiHostRegistrar startedInjection = injection.get();
      if (startedInjection != null) {
        startedInjection.doneInjecting();
      }
    }
  }

  @Nullable
  private static BladeInjectionInfo getInjectionInfo(@NotNull PsiElement element) {
    // Only BladeTranslatableElement instances supply injection info. Every other element yields
    // null and is descended into.
    BladeTranslatableElement translatableElement = ObjectUtils.tryCast(element, BladeTranslatableElement.class);
    if (translatableElement != null) {
      return translatableElement.getInfo();
    }
    return null;
  }

  @NotNull
  @Override
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return ELEMENTS_TO_INJECT;
  }
}
