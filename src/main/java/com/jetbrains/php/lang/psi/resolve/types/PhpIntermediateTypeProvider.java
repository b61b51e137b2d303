package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Intermediate type reference is a signature that refers to another signature, which is used to complete the actual type.
 */
@ApiStatus.Internal
public interface PhpIntermediateTypeProvider extends PhpTypeProvider4 {
  /**
   * True when the signature's key belongs to an intermediate provider or to a key-side provider.
   */
  static boolean providerExists(@NotNull String sig) {
    return ContainerUtil.exists(EP_NAME.getExtensions(),
                                provider -> provider instanceof PhpIntermediateTypeProvider && isProviderApplicable(provider, sig)) ||
           ContainerUtil.exists(PhpKeyTypeProvider.EP_NAME.getExtensions(),
                                provider -> isProviderApplicable(provider, sig));
  }

  static boolean isProviderApplicable(PhpTypeProvider4 provider, @NotNull String sig) {
    // The key is the character right after "#", so signatures without "#" never match.
    return StringUtil.startsWithChar(sig, '#') && provider.getKey() == sig.charAt(1);
  }
}
