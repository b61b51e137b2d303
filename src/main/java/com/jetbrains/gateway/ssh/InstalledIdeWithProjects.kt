/*
 * Groups an IDE's path, link and ProductInfo with the host statuses of its opened projects.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.remoteDev.util.ProductInfo

class InstalledIdeWithProjects(val pathToIde: String, val linkToIde: String, val productInfo: ProductInfo,
                               val openedProjects: List<UnattendedHostStatus>)
