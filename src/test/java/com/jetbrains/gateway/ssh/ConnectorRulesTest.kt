package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.util.BuildNumber
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.impl.ShellArgumentUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull

/**
 * Rules of the connector that need no host: the product list filters, backend versions, link
 * parameters and shell quoting.
 */
class ConnectorRulesTest {
  init {
    ApplicationImpl.getOrCreate(false)
  }

  /**
   * Every product URL points at a temp file holding the JSON, so no network is used. The null
   * overrides leave the wrapper's own defaults.
   */
  private fun wrapper(productsJson: String, eap: Boolean, build: String, latestOnly: Boolean = false): CachingProductsJsonWrapper {
    val file = Files.createTempFile("products", ".json")
    Files.writeString(file, productsJson)
    val configuration = object : CachingProductsJsonWrapperConfiguration {
      override fun shouldShowOnlyLatestVersion() = latestOnly
      override fun getProductsJsonUrl(productCode: String) = file.toUri().toString()
      override fun getReleasePatternRegex(): Regex? = null
      override fun shouldFilterOutByReleaseTypeOverride(): Boolean? = null
      override fun shouldFilterOutBuildByMajorVersionOverride(): Boolean? = null
    }
    return CachingProductsJsonWrapper(configuration, eap, BuildNumber.fromString(build))
  }

  /**
   * Four PS builds: a 233 release, a 233 rc with an absolute link, a 232 release, and a 233
   * release with no downloads. The other links are relative.
   */
  private val products = """[{"code":"PS","releases":[
    {"build":"233.200","version":"2023.3.1","type":"release","downloads":{"linux":{"link":"ps-233.200.tar.gz"}}},
    {"build":"233.100","version":"2023.3-rc","type":"rc","downloads":{"linux":{"link":"https://example.invalid/ps-233.100.tar.gz"}}},
    {"build":"232.50","version":"2023.2","type":"release","downloads":{"linux":{"link":"ps-232.50.tar.gz"}}},
    {"build":"233.1","version":"2023.3","type":"release","downloads":{}}]}]"""

  private val linux = DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.X86_64)

  @Test
  fun releaseBuildKeepsOnlyReleasesOfItsMajorVersionWithRelativeLinksResolved() {
    // A release build of major version 233 keeps only 233.200. 233.100 is an rc, 232.50 is another
    // major version, and 233.1 has no linux download. The relative link resolves against the file
    // URI, so it starts with "file:/".
    val ides = wrapper(products, eap = false, build = "GW-233.5").getAvailableIdes(IntelliJPlatformProduct.PHP, linux)
    assertEquals(listOf("233.200"), ides.map { it.buildNumber })
    assertEquals("2023.3.1", ides.single().presentableVersion)
    assertEquals(true, ides.single().download.link.startsWith("file:/"), ides.single().download.link)
  }

  @Test
  fun eapBuildSeesEveryReleaseTypeAndMajorVersion() {
    // An EAP build keeps the rc and the 232 build, and they stay in JSON order. 233.1 still drops
    // out because it has no download. The rc shows as "2023.3 RC".
    val ides = wrapper(products, eap = true, build = "GW-233.5").getAvailableIdes(IntelliJPlatformProduct.PHP, linux)
    assertEquals(listOf("233.200", "233.100", "232.50"), ides.map { it.buildNumber })
    assertEquals("2023.3 RC", ides[1].presentableVersion)
  }

  @Test
  fun noDownloadsForOtherArchitectures() {
    // No entry has an ARM download, so the list is empty and there is no default download. On
    // linux, asking for build 233.100 returns it.
    val arm = DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.ARM_64)
    val products = wrapper(products, eap = true, build = "GW-233.5")
    assertEquals(emptyList<AvailableIde>(), products.getAvailableIdes(IntelliJPlatformProduct.PHP, arm))
    assertNull(products.getDownloadForIde(IntelliJPlatformProduct.PHP, arm, null))
    assertEquals("233.100", products.getDownloadForIde(IntelliJPlatformProduct.PHP, linux, "233.100")!!.buildNumber)
  }

  @Test
  fun installedBackendComesFromTheStatusVersion() {
    // appVersion is a product code, a dash, then a dotted build. PS maps to PHP. A build with no
    // dots, or an unknown code, throws.
    val status = UnattendedHostStatus.fromJson("""{"appVersion":"PS-233.11799.300","idePath":"/opt/ps","unattendedMode":true}""")
    val ide = getInstalledIDEFrom(status)
    assertEquals(IntelliJPlatformProduct.PHP, ide.product)
    assertEquals("233.11799.300", ide.buildNumber)
    assertEquals("/opt/ps", ide.pathToIde)
    assertThrows<IllegalArgumentException> { getInstalledIDEFrom(status.copy(appVersion = "PS-233-1")) }
    assertThrows<IllegalArgumentException> { getInstalledIDEFrom(status.copy(appVersion = "XX-233.1")) }
  }

  @Test
  fun linkParametersChooseTheDeployKind() {
    // deploy=false needs idePath, or the result is null. localUploadPath counts only when the
    // second argument is true. An ftp sourceUrl throws.
    assertInstanceOf(DeployTargetInfo.NoDeploy::class.java, DeployTargetInfo.fromGtwLinkParameters(mapOf("deploy" to "false", "idePath" to "/opt/ps"), false))
    assertNull(DeployTargetInfo.fromGtwLinkParameters(mapOf("deploy" to "false"), false))
    assertNull(DeployTargetInfo.fromGtwLinkParameters(mapOf("localUploadPath" to "/tmp/ps.tar.gz"), false))
    assertInstanceOf(DeployTargetInfo.DeployFromLocalFile::class.java, DeployTargetInfo.fromGtwLinkParameters(mapOf("localUploadPath" to "/tmp/ps.tar.gz"), true))
    assertThrows<IllegalArgumentException> { DeployTargetInfo.fromGtwLinkParameters(mapOf("sourceUrl" to "ftp://host/ps.tar.gz"), false) }
  }

  @Test
  fun shellArgumentsAreQuotedByKind() {
    // PlainText escapes spaces and $ with backslashes, so "a b$HOME" becomes a\ b\$HOME.
    // Substituted keeps $ for expansion but escapes the space. ShellPipeline is written as is.
    // With false, a pipeline argument throws.
    val line = ShellArgumentUtil.stringifyCommandLine(arrayOf(ShellArgument.PlainText("echo"), ShellArgument.PlainText("a b\$HOME"),
                                                              ShellArgument.Substituted("\$HOME/x y"), ShellArgument.ShellPipeline(">>")), true)
    assertEquals("echo a\\ b\\\$HOME \$HOME/x\\ y >>", line)
    assertThrows<IllegalArgumentException> { ShellArgumentUtil.stringifyCommandLine(arrayOf(ShellArgument.ShellPipeline("|")), false) }
  }

  @Test
  fun archivePathSplitsIntoFolderAndName() {
    // A backslash also counts as a separator, so "\a.tar.gz" gives "/" and the name. A trailing
    // separator leaves an empty name and throws.
    assertEquals("/opt/ides" to "a.tar.gz", splitToParentAndFilename("/opt/ides/a.tar.gz"))
    assertEquals("/" to "a.tar.gz", splitToParentAndFilename("\\a.tar.gz"))
    assertThrows<IllegalStateException> { splitToParentAndFilename("/opt/ides/") }
  }
}
