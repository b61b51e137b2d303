/*
 * Reads the download settings from IntelliJ registry keys and the products URL from
 * RemoteDevSystemSettings for each call. Nothing is cached, so registry changes take effect on the
 * next lookup.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.RemoteDevSystemSettings
import kotlin.text.Regex

class DefaultCachingProductsJsonWrapperConfiguration : CachingProductsJsonWrapperConfiguration {
  override fun getReleasePatternRegex(): Regex? {
    val regValue = Registry.stringValue("gateway.downloads.releasePattern")
    // An empty value means no pattern, and an invalid regex is logged and also treated as no
    // pattern rather than thrown.
    if (regValue == "") return null
    val regex = try {
      regValue.toRegex()
    }
    catch (e: Exception) {
      CachingProductsJsonWrapper.logger.warn("Failed to parse release pattern regex. pattern: '$regValue'", e)
      return null
    }
    CachingProductsJsonWrapper.logger.info("Pattern for release downloading is set to: '${regex.pattern}'")
    return regex
  }

  override fun shouldFilterOutBuildByMajorVersionOverride(): Boolean? {
    val regValue = Registry.get("gateway.downloads.filterOutByMajorVersionOverride")
    val strRegValue = regValue.asString()
    // A blank value yields null, so the wrapper falls back to its EAP-based default; any other
    // value is read with asBoolean.
    if (strRegValue.isNullOrBlank()) {
      return null
    }
    return regValue.asBoolean()
  }

  override fun shouldFilterOutByReleaseTypeOverride(): Boolean? {
    val regValue = Registry.get("gateway.downloads.filterOutReleaseTypeOverride")
    val strRegValue = regValue.asString()
    if (strRegValue.isNullOrBlank()) {
      return null
    }
    return regValue.asBoolean()
  }

  override fun shouldShowOnlyLatestVersion(): Boolean {
    return Registry.`is`("gateway.downloads.showOnlyLatestVersion")
  }

  override fun getProductsJsonUrl(productCode: String): String {
    return RemoteDevSystemSettings.getProductsUrl(productCode).value
  }
}
