/*
 * Supplies CachingProductsJsonWrapper with its products JSON URL and download-filter settings; a
 * null override means fall back to the application's EAP status.
 */
package com.jetbrains.gateway.ssh

import kotlin.text.Regex

interface CachingProductsJsonWrapperConfiguration {
  fun shouldShowOnlyLatestVersion(): Boolean
  fun getProductsJsonUrl(productCode: String): String

  fun getReleasePatternRegex(): Regex?

  fun shouldFilterOutByReleaseTypeOverride(): Boolean?
  fun shouldFilterOutBuildByMajorVersionOverride(): Boolean?
}
