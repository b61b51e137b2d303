// Stand-in for the IDE platform's RemoteDevSystemSettings: where the product lists come from, set by the remotedev.products.url property.
package com.intellij.remoteDev

object RemoteDevSystemSettings {
  /** The property may hold "{code}" for the product code; otherwise "?code=<code>" is added. */
  fun getProductsUrl(productCode: String): OsRegistryConfigProvider.OsRegistrySystemSetting<String> {
    val template = System.getProperty("remotedev.products.url")
                   ?: error("No product list location: set -Dremotedev.products.url=<url>")
    val url = if (template.contains("{code}")) template.replace("{code}", productCode)
              else template + (if (template.contains('?')) "&" else "?") + "code=" + productCode
    return OsRegistryConfigProvider.OsRegistrySystemSetting(url, "system property remotedev.products.url")
  }
}
