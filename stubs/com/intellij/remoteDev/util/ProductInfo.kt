// Stand-in for the IDE platform's ProductInfo: the product-info.json of an installed IDE.
package com.intellij.remoteDev.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

data class ProductInfo(
  val name: String = "",
  val version: String = "",
  val versionSuffix: String? = null,
  val buildNumber: String,
  val productCode: String,
) {
  fun presentableVersion(): String = if (versionSuffix.isNullOrBlank()) version else "$version $versionSuffix"

  companion object {
    fun fromJson(json: String): ProductInfo = Json.decodeFromString(serializer<ProductInfo>(), json)
  }
}
