/*
 * Holds one IDE entry with its install status and sorts entries. IDEA comes first, then other
 * products by ideName, then installed before downloadable, then builds newest first.
 */
package com.jetbrains.gateway.ssh

data class IdeWithStatus(
  val product: IntelliJPlatformProduct,
  val buildNumber: String,
  val status: IdeStatus,
  val download: Download?,
  val pathOnHost: String?,
  val presentableVersion: String,
  val remoteDevType: String?,
) :
  Comparable<IdeWithStatus> {
  override fun compareTo(other: IdeWithStatus): Int {
    return if (product != other.product) {
      if (product == IntelliJPlatformProduct.IDEA) {
        -1
      }
      else if (other.product == IntelliJPlatformProduct.IDEA) {
        1
      }
      else {
        product.ideName.compareTo(other.product.ideName)
      }
    }
    else if (status != other.status) {
      // Any status other than ALREADY_INSTALLED sorts after it.
      if (status == IdeStatus.ALREADY_INSTALLED) {
        -1
      }
      else {
        1
      }
    }
    else {
      // order from newest to oldest
      if (buildNumber != other.buildNumber) -1 * buildNumber.compareTo(other.buildNumber)
      else 0
    }
  }
}
