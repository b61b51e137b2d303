/*
 * Describes where an IDE should come from for a remote host, and converts that description to and
 * from a flat string map of link parameters. Each subclass adds its own keys to its parent's map
 * through getGtwLinkParameters, so the map an instance produces can be passed back into
 * fromGtwLinkParameters. Parsing checks keys in a fixed order: deploy=false first, then sourceUrl,
 * then localUploadPath, then the legacy download JSON. If none of these gives a result, it looks
 * up a Linux x86_64 download for the named build.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.EnvironmentUtil
import com.jetbrains.gateway.ssh.CachingProductsJsonWrapper
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.Download
import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.util.IdeInstallDir

import java.net.URI
import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
sealed class DeployTargetInfo private constructor(open val ideInfo: IdeInfo?) {
  /**
   * Build number and product code are added only together, and only when ideInfo is set; otherwise
   * the base map is empty.
   */
  open fun getGtwLinkParameters(): Map<String, String> = ideInfo?.let {
    mutableMapOf(
      "buildNumber" to it.buildNumber,
      "productCode" to it.product.productCode,
    )
  } ?: emptyMap()

  /**
   * Prints the simple class name with the pairs appended directly after it, separated by commas,
   * e.g. NoDeploydeploy=false, idePath=/opt/ide.
   */
  override fun toString(): String =
    getGtwLinkParameters()
      .entries.joinToString(prefix = javaClass.simpleName) { "${it.key}=${it.value}" }

  class NoDeploy(val remoteIdePath: String, ideInfo: IdeInfo?) : DeployTargetInfo(ideInfo) {
    override fun getGtwLinkParameters() = mapOf(
                                            "deploy" to "false",
                                            "idePath" to remoteIdePath
                                          ) +
                                          super.getGtwLinkParameters()
  }

  abstract class DeployBase(
    val installDir: IdeInstallDir?,
    ideInfo: IdeInfo?
  ) : DeployTargetInfo(ideInfo) {
    /**
     * installDir is stored as JSON under downloadLocation, which fromGtwLinkParameters reads back
     * with IdeInstallDir.fromJson.
     */
    override fun getGtwLinkParameters() = super.getGtwLinkParameters() +
                                          (installDir?.let { mapOf("downloadLocation" to it.toJson()) } ?: emptyMap())
  }

  class DeployWithDownload(
    val downloadUrl: URI,
    installDir: IdeInstallDir?,
    ideInfo: IdeInfo?
  ) : DeployBase(installDir, ideInfo) {
    init {
      // Any other scheme, or no scheme at all, throws IllegalArgumentException when the object is
      // constructed.
      require(downloadUrl.scheme == "http" || downloadUrl.scheme == "https") {
        "Only http[s] downloads are allowed"
      }
    }

    override fun getGtwLinkParameters() = super.getGtwLinkParameters() +
                                          mapOf("sourceUrl" to downloadUrl.toString())
  }

  class DeployFromLocalFile(
    val localFile: Path,
    installDir: IdeInstallDir?
  ) : DeployBase(installDir, null) {
    override fun getGtwLinkParameters() = super.getGtwLinkParameters() +
                                          mapOf("localUploadPath" to localFile.toString())
  }

  companion object {
    private val logger = Logger.getInstance(DeployTargetInfo::class.java)

    /**
     * Returns null when the parameters describe no usable target; a malformed URI or path, or a
     * non-http[s] sourceUrl, throws instead.
     */
    fun fromGtwLinkParameters(parameters: Map<String, String>, allowLocalPaths: Boolean): DeployTargetInfo? {
      val ideBuild = parameters["buildNumber"]
      val productCode = parameters["productCode"]
      val product = if (ideBuild.isNullOrEmpty() || productCode.isNullOrEmpty()) {
        null
      }
      else {
        IntelliJPlatformProduct.fromProductCode(productCode)
      }
      // ideInfo is null if either key is missing or empty, or if fromProductCode returns null for
      // the code.
      val ideInfo = if (product != null && ideBuild != null) IdeInfo(product, ideBuild) else null
      // Any value other than the exact string false, including a missing key, means the IDE is
      // deployed.
      val shouldDeploy = parameters["deploy"] != "false"

      if (!shouldDeploy) {
        val pathFromLink = parameters["idePath"]
        if (pathFromLink.isNullOrEmpty()) {
          logger.info("Link requests no deploy, but does not provide path to IDE; ignoring")
          return null
        }
        return NoDeploy(pathFromLink, ideInfo)
      }

      val downloadLocationJson = parameters["downloadLocation"]
      val downloadLocation = if (downloadLocationJson.isNullOrBlank())
        null
      else
        IdeInstallDir.fromJson(downloadLocationJson)

      val sourceUrl = parameters["sourceUrl"]
      // A present sourceUrl takes priority over every later option; even an empty value is used,
      // and it then fails the http[s] check.
      if (sourceUrl != null) {
        val directUri = URI.create(sourceUrl)
        return DeployWithDownload(directUri, downloadLocation, ideInfo)
      }

      val localUploadPath = parameters["localUploadPath"]
      if (localUploadPath != null) {
        // a token matching the environment variable allows local paths regardless of policy
        val tokenFromLink = parameters["runFromIdeToken"]
        val environmentVar = EnvironmentUtil.getValue("GTW_FROM_IDE_TOKEN")
        // The token is honored only when the link token and GTW_FROM_IDE_TOKEN are both non-blank
        // and equal.
        val tokenToHonor = tokenFromLink != null && !tokenFromLink.isNullOrBlank() && !environmentVar.isNullOrBlank() && tokenFromLink == environmentVar
        if (!allowLocalPaths && !tokenToHonor) {
          logger.info("Link requests a local path ($localUploadPath) when it's not allowed by policy, ignoring")
          return null
        }
        val localPath = Path.of(localUploadPath)
        return DeployFromLocalFile(localPath, downloadLocation)
      }

      val downloadOption = parameters["download"]
      val legacyDownloadOption = if (downloadOption.isNullOrBlank())
        null
      else
        Download.fromJson(downloadOption)

      if (legacyDownloadOption != null) {
        logger.info("Link contains legacy 'download' parameter; support for this will be dropped eventually")
        if (legacyDownloadOption.link.startsWith("https://")) {
          val directUri = URI.create(legacyDownloadOption.link)
          return DeployWithDownload(directUri, downloadLocation, ideInfo)
        }
        else {
          logger.info("Download link doesn't point to an HTTPS URL, ignoring")
          // proceed with the legacy flow to fetch the link
        }
      }
      // With no direct source, both the build and the product are needed to look up a download.
      if (ideInfo == null) {
        logger.info("No IDE specified in URL and no direct link or path, ignoring")
        return null
      }

      // Try to find an appropriate download link for the IDE
      val downloadInfo = CachingProductsJsonWrapper.getInstance().getDownloadForIde(ideInfo.product,
                                                                                    DeployTargetOS(DeployTargetOS.OSKind.Linux,
                                                                                                   DeployTargetOS.OSArch.X86_64),
                                                                                    ideInfo.buildNumber)
      // The lookup asked only for a Linux x86_64 build, whatever the real host is; a null result
      // means no target.
      if (downloadInfo == null) {
        logger.info("No download info available for IDE ${ideInfo.product} ${ideInfo.buildNumber}")
        return null
      }
      val uri = URI.create(downloadInfo.download.link)
      return DeployWithDownload(uri, downloadLocation, ideInfo)
    }
  }
}
