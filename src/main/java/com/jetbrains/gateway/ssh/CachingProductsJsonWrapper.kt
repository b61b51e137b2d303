/*
 * Fetches a per-product JSON release list from a file or HTTP(S) location, cleans up its download
 * links, caches it, and turns its releases into AvailableIde entries for a target OS.
 * getReleasesResponseForProductCode reads the source named by the configuration and hands the text
 * to parseResponse. parseResponse keeps the first product, resolves relative links against the
 * source location and drops builds that have no downloads. HTTP(S) results stay in cachedResponse
 * for a day, while file results are read again on every call. getDownloadForIde, getRemoteDevType
 * and getAvailableIdes all use that lookup, and getAvailableIdes also filters by a configured
 * pattern, the running application's major version and release type.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.openapi.util.BuildNumber
import com.intellij.util.application
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.readText
import com.jetbrains.gateway.ssh.DeployTargetOS.OSArch.X86_64
import com.jetbrains.gateway.ssh.DeployTargetOS.OSKind
import com.jetbrains.gateway.ssh.ReleaseType.EAP
import com.jetbrains.gateway.ssh.ReleaseType.RC
import com.jetbrains.gateway.ssh.ReleaseType.RELEASE
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.IOException
import java.net.URI
import java.nio.file.Paths
import java.time.Duration
import kotlinx.coroutines.time.delay
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlinx.serialization.modules.SerializersModule


/**
 * Registers contextual serializers for the three model types in the module that jsonFormat uses.
 */
private val jsonSerializerModule = SerializersModule {
  contextual(ProductData::class, serializer<ProductData>())
  contextual(ProductBuild::class, serializer<ProductBuild>())
  contextual(Download::class, serializer<Download>())
}

/**
 * ignoreUnknownKeys lets the products JSON carry fields the model classes do not declare without
 * failing the decode, and encodeDefaults=false leaves default-valued properties out when encoding.
 */
val jsonFormat = Json {
  prettyPrint = false
  encodeDefaults = false
  ignoreUnknownKeys = true
  serializersModule = jsonSerializerModule
}

/**
 * The EAP flag and build number are injected rather than read inside, so the filter defaults in
 * getAvailableIdes depend only on what the constructor was given.
 */
class CachingProductsJsonWrapper(
  private val configuration: CachingProductsJsonWrapperConfiguration,
  private val isCurrentApplicationEap: Boolean,
  private val currentApplicationBuildNumber: BuildNumber,
) {
  companion object {
    /**
     * The factory object is itself the initializer function, so the shared instance is built on
     * the first getInstance call; lazy's default mode is synchronized, so it is created once.
     */
    private val ourInstance : CachingProductsJsonWrapper by lazy(CachingProductsJsonWrapperInstanceFactory)
    fun getInstance() = ourInstance
    internal val logger = Logger.getInstance(CachingProductsJsonWrapper::class.java)
  }

  /**
   * Keyed by product code and holds only parsed HTTP(S) responses; each entry is removed by its
   * own background job one day after it was stored.
   */
  private var cachedResponse = mutableMapOf<String, ProductData>()

  /**
   * Returns null when decoding throws or the list is empty; with more than one entry it logs a
   * warning and still uses only the first.
   */
  private fun parseResponse(content: String, productsJsonSource: URI): ProductData? {
    val productDataList = try {
      jsonFormat.decodeFromString<List<ProductData>>(content)
    } catch (e: Exception) {
      logger.warn("Failed to decode product data from '$productsJsonSource'", e)
      logger.info("content: $content")
      return null
    }
    if (productDataList.isEmpty()) {
      logger.warn("'$productsJsonSource' response is empty")
      logger.info("content: $content")
      return null
    }
    if (productDataList.size != 1) {
      logger.warn("$productsJsonSource returns more than 1 list. This is strange")
      logger.info("content: $content")
    }
    val productData = productDataList.first()
    val productCode = productData.code
    // Query and fragment are dropped from the source so relative links resolve against its path: a
    // source path /a/products.json with link b/x resolves to /a/b/x on the same scheme and host.
    val baseLocation = URI(productsJsonSource.scheme, productsJsonSource.authority, productsJsonSource.path, null, null)
    val releases = productData.releases.mapNotNull { build: ProductBuild ->
      val newDownloads = build.downloads.mapNotNull {
        val link = it.value.link
        val isHttpScheme = link.startsWith("http://")
        val isHttpsScheme = link.startsWith("https://")
        if (isHttpScheme) {
          logger.info("Link ${it.value.link} is insecure. Be mindful.")
        }
        var valueToReturn = it.value
        // The checksum link is resolved only together with a relative download link; when the
        // download link is absolute, checksumLink is kept exactly as given.
        if (!isHttpScheme && !isHttpsScheme) {
          val toString = baseLocation.resolve(valueToReturn.link).toString()
          val checksumLink = valueToReturn.checksumLink
          val checksumLinkResolved = if (checksumLink != null) {
            baseLocation.resolve(checksumLink).toString()
          } else {
            null
          }
          valueToReturn = valueToReturn.copy(link = toString, checksumLink = checksumLinkResolved)
        }
        // Entries keep their OS key, and this lambda never returns null, so the inner mapNotNull
        // keeps every entry and newDownloads is empty only when the build listed none.
        it.key to valueToReturn
      }.toMap()
      if (newDownloads.isEmpty()) {
        if (logger.isDebugEnabled) {
          logger.debug("Product/build $productCode/${build.build} has no downloads, excluding from list")
        }
        return@mapNotNull null
      }
      build.copy(downloads = newDownloads)
    }
    return productData.copy(releases = releases)
  }

  /**
   * Must run off the dispatch thread because it may block on disk or network I/O. A cache hit
   * returns at once. An IOException from HTTP is logged as a warning, and any other throwable is
   * logged as an error, including the one raised for unsupported schemes; both give null, so
   * callers never see an exception.
   */
  private fun getReleasesResponseForProductCode(productCode: String): ProductData? {
    application.assertIsNonDispatchThread()
    if (cachedResponse[productCode] != null) {
      return cachedResponse[productCode]
    }
    val targetUrlString = configuration.getProductsJsonUrl(productCode)
    logger.debug("Getting product list from $targetUrlString")
    try {
      val targetUrl = URI(targetUrlString)
      when (targetUrl.scheme) {
        "file" -> {
          // File sources are parsed on each call and never stored in cachedResponse.
          val path = Paths.get(targetUrl)
          val contents = path.readText()
          return parseResponse(contents, targetUrl)
        }
        "http", "https" -> {
          return try {
            val response = HttpRequests.request(targetUrl.toString()).readString()
            // A parse failure returns before caching, so the next call requests the URL again.
            val data = parseResponse(response, targetUrl) ?: return null
            cachedResponse[productCode] = data
            // the cached response expires after a day
            Lifetime.Eternal.launchNonUrgentBackground {
              delay(Duration.ofDays(1))
              cachedResponse.remove(productCode)
            }
            cachedResponse[productCode]
          } catch (e: IOException) {
            logger.warn("Failed to read products from '$targetUrl'", e)
            null
          }
        }
        else -> {
          logger.warn("Failed to get products from $targetUrl")
          throw IllegalStateException("$targetUrl url is not applicable. Only 'file', 'http' and 'https' links are supported")
        }
      }
    } catch (e: Throwable) {
      logger.error(e)
      return null
    }
  }

  /**
   * Returns the first release in JSON order that has a download for the target OS and, when
   * buildNumber is given, whose build equals it exactly. No pattern, major-version or release-type
   * filtering is applied here. Targets that are not X86_64 give null.
   */
  fun getDownloadForIde(product: IntelliJPlatformProduct, deployTargetOs: DeployTargetOS, buildNumber: String?): AvailableIde? {
    if (deployTargetOs.osArch != X86_64) {
      // download for bundle is not available for non-64bit targets
      return null
    }
    val response = getReleasesResponseForProductCode(product.productCode) ?: return null
    response.releases.forEach { release ->
      val releaseBuildNumber = release.build
      val downloads = release.downloads
      // Linux, macOS and Windows map to the download keys "linux", "mac" and "windows"; any other
      // OS kind returns null from the whole function, not just for this release.
      val download = downloads[when (deployTargetOs.osKind) {
        OSKind.Linux -> "linux"
        OSKind.MacOs -> "mac"
        OSKind.Windows -> "windows"
        else -> return null
      }]
      if (download != null) {
        if (buildNumber == null || buildNumber == releaseBuildNumber) {
          val releaseType = ReleaseType.fromSerializedName(release.type)
          return AvailableIde(product,
                              releaseBuildNumber,
                              download,
                              "${release.version.trimSuffix()}${getReleaseType(releaseType, release.printableReleaseType)}",
                              release.remoteDevType,
                              releaseType
          )
        }
      }
    }
    return null
  }

  /**
   * Picks the first release whose build equals buildNumber exactly; gives null when none matches
   * or the product lookup failed.
   */
  fun getRemoteDevType(product: IntelliJPlatformProduct, buildNumber: String): String? {
    return getReleasesResponseForProductCode(product.productCode)
      ?.releases
      ?.firstOrNull { it.build == buildNumber }
      ?.remoteDevType
  }

  /**
   * Checks each release in JSON order. A configured pattern, when set, replaces the other filters;
   * otherwise the major-version and release-type filters apply, and latest-only stops after the
   * first release that passes. Non-X86_64 targets, a failed lookup or an unknown OS kind give an
   * empty list.
   */
  fun getAvailableIdes(product: IntelliJPlatformProduct, deployTargetOs: DeployTargetOS): List<AvailableIde> {
    if (deployTargetOs.osArch != X86_64) {
      // downloads for bundle is not available for non-64bit targets
      logger.warn("Target OS is not a 64bit os, which is unsupported. Returning empty list of downloads")
      return listOf()
    }
    val response = getReleasesResponseForProductCode(product.productCode)
    if (response == null) {
      logger.warn("Failed to get releases for ${product.productCode}. Returning empty list")
      return listOf()
    }
    val shouldFilterOutByMajorVersionOverride = configuration.shouldFilterOutBuildByMajorVersionOverride()
    val shouldFilterOutByReleaseTypeOverride = configuration.shouldFilterOutByReleaseTypeOverride()
    val shouldShowOnlyLatestVersion = configuration.shouldShowOnlyLatestVersion()
    val releasePattern = configuration.getReleasePatternRegex()
    if (releasePattern != null) {
      logger.warn("Release pattern is not null. Ignoring all other download settings")
    }
    // A non-null override wins; otherwise both filters are on for non-EAP applications and off for
    // EAP ones.
    val filterByMajorVersion = shouldFilterOutByMajorVersionOverride ?: !isCurrentApplicationEap
    if (filterByMajorVersion) {
      logger.info(
        "Filtering by current major version is enabled. shouldFilterOutByMajorVersionOverride=$shouldFilterOutByMajorVersionOverride, isCurrentApplicationEap=$isCurrentApplicationEap")
    }
    val filterByReleaseType = shouldFilterOutByReleaseTypeOverride ?: !isCurrentApplicationEap
    if (filterByReleaseType) {
      logger.info(
        "Filtering by release type is enabled. shouldFilterOutByMajorVersionOverride=$shouldFilterOutByReleaseTypeOverride, isCurrentApplicationEap=$isCurrentApplicationEap")
    }
    val availableIdes = mutableListOf<AvailableIde>()
    for (release in response.releases) {
      val buildNumber = release.build
      val downloads = release.downloads
      // An OS kind outside these three returns an empty list for the whole call.
      val download = downloads[when (deployTargetOs.osKind) {
        OSKind.Linux -> "linux"
        OSKind.MacOs -> "mac"
        OSKind.Windows -> "windows"
        else -> return listOf()
      }]
      // A release missing this OS's download is logged as an error but only that release is
      // skipped.
      if (download == null) {
        logger.error("download for ($product $buildNumber ${deployTargetOs.osKind}) is null")
        continue  // skipping this version
      }
      val releaseType = ReleaseType.fromSerializedName(release.type)
      val versionSuffix = getReleaseType(releaseType, release.printableReleaseType)
      // matches requires the whole build string to match. Because of the continue below, the
      // major-version, release-type and latest-only settings have no effect while a pattern is
      // set, and every matching build is added.
      if (releasePattern != null) {
        if (releasePattern.matches(buildNumber)) {
          availableIdes += AvailableIde(product,
                                        buildNumber,
                                        download,
                                        "${release.version.trimSuffix()}$versionSuffix",
                                        release.remoteDevType, releaseType)
        } else {
          logger.debug("Release ($product $buildNumber) was filtered out by release pattern")
        }
        continue
      }
      if (filterByMajorVersion) {
        // Uses the first component of the running build as a prefix: with components 231, 8109,
        // 175 the prefix is "231.", so "231.9011.34" passes while "232.1.1" and "2310.5" are
        // skipped.
        val majorVersion = currentApplicationBuildNumber.components.first()
        if (!buildNumber.startsWith("$majorVersion.")) {
          logger.debug("Release ($product $buildNumber) was filtered out by major version filter ($majorVersion)")
          continue
        }
      }
      if (filterByReleaseType) {
        // Only RELEASE passes; RC, EAP and any other type are skipped.
        if (releaseType != RELEASE) {
          logger.debug("Release ($product $buildNumber) was filtered out by release type (${release.type})")
          continue
        }
      }
      availableIdes += AvailableIde(product, buildNumber, download,
                                    "${release.version.trimSuffix()}$versionSuffix",
                                    release.remoteDevType,
                                    releaseType)
      // Stops after the first release that passes, so "latest" means the earliest passing entry in
      // JSON order.
      if (shouldShowOnlyLatestVersion) {
        logger.debug("Showing only latest version ($product $buildNumber)")
        break
      }
    }
    logger.info("Resulting available IDEs for ${product.productCode} (${availableIdes.size}): $availableIdes")
    return availableIdes
  }

  /**
   * A printable type wins, so "Beta" gives " Beta". Otherwise RC gives " RC", EAP gives " EAP" and
   * any other type gives "". The leading space is there because the result is appended straight
   * onto the version.
   */
  private fun getReleaseType(type: ReleaseType, printableReleaseType: String?): String {
    logger.info("Get release type for type: '$type' and printableReleaseType '$printableReleaseType'")
    if (printableReleaseType != null) {
      return " $printableReleaseType"
    }
    return when (type) {
      RC -> " RC"
      EAP -> " EAP"
      else -> ""
    }
  }

  /**
   * Keeps the text before the first hyphen: "2023.2-SNAPSHOT" becomes "2023.2", a string with no
   * hyphen is returned unchanged, and a leading hyphen gives "".
   */
  private fun String.trimSuffix(): String {
    if (this.contains('-')) {
      return this.split('-')[0]
    }
    return this
  }
}
