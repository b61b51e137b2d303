/*
 * Builds the shared CachingProductsJsonWrapper from the default configuration plus the running
 * application's EAP flag and build number; the wrapper's lazy instance calls this once.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.util.application

internal object CachingProductsJsonWrapperInstanceFactory : () -> CachingProductsJsonWrapper {
  override fun invoke(): CachingProductsJsonWrapper {
    return CachingProductsJsonWrapper(
      configuration = DefaultCachingProductsJsonWrapperConfiguration(),
      isCurrentApplicationEap = application.isEAP,
      currentApplicationBuildNumber = ApplicationInfo.getInstance().build
    )
  }
}
