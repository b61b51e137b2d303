package com.jetbrains.gateway.ssh

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * The IDE backends the connector can deploy, by product code.
 */
enum class IntelliJPlatformProduct(val productCode: String, val ideName: String) {
  IDEA("IU", "IDEA"),
  PHP("PS", "PHP backend");

  /** The product's icon, a placeholder under icons/gateway/products. */
  val icon: Icon get() = IconLoader.getIcon("/icons/gateway/products/${productCode.lowercase()}.svg", IntelliJPlatformProduct::class.java)

  companion object {
    // Exact, case-sensitive match; an unknown code gives null rather than an exception.
    fun fromProductCode(productCode: String): IntelliJPlatformProduct? = values().firstOrNull { it.productCode == productCode }
  }
}
