/*
 * Extends InstalledIde with a display version and a mutable remoteDevType that starts as null.
 */
package com.jetbrains.gateway.ssh

class InstalledIdeUIEx(product: IntelliJPlatformProduct, buildNumber: String, pathToIde: String, val presentableVersion: String) :
  InstalledIde(product, buildNumber, pathToIde) {
  var remoteDevType: String? = null
}
