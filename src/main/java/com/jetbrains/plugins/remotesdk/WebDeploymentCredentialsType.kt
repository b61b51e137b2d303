/*
 * Registers credentials based on a deployment server as a credentials type. It supplies the key
 * and handler for WebDeploymentCredentialsHolder, an editor, and an SSH path browser, and it marks
 * itself outdated in favour of SSH-configuration credentials. The holder keeps a deployment server
 * id. transformToNewerType resolves that id through GroupedServersConfigManager to an SSH
 * presentable id, and createRemoteCredentials resolves it through RemoteSdkCredentialsProducerImpl
 * to full remote credentials. getInstance finds the registered extension, so callers share the one
 * instance that the platform created.
 */
package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.remote.CredentialsType
import com.intellij.remote.OutdatedCredentialsType
import com.intellij.remote.RemoteCredentialException
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.remote.SshConfigCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.intellij.remote.ext.CredentialsEditor
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.intellij.remote.ext.PathsBrowserDialogProvider
import com.intellij.remote.ext.WebDeploymentCredentialsHandler
import com.intellij.remote.ui.BundleAccessor
import com.intellij.remote.ui.CredentialsEditorProvider
import com.intellij.remote.ui.RemoteSdkEditorForm
import com.intellij.util.text.nullize
import com.jetbrains.plugins.remotesdk.ui.SshBrowseActionListenerUtil
import com.jetbrains.plugins.remotesdk.ui.WebDeploymentCredentialsEditor
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import java.util.function.Supplier
import javax.swing.JTextField
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.NonNls

class WebDeploymentCredentialsType : CredentialsType<WebDeploymentCredentialsHolder>(RemoteSdkBundle.message("web.deployment"),
                                                                                     WebDeploymentCredentialsType.SFTP_DEPLOYMENT_PREFIX),
                                     CredentialsEditorProvider,
                                     PathsBrowserDialogProvider,
                                     OutdatedCredentialsType<SshConfigCredentialsHolder, WebDeploymentCredentialsHolder> {
  /**
   * Returns the companion constant, so every lookup of holders of this type uses the same Key
   * object.
   */
  override fun getCredentialsKey(): Key<WebDeploymentCredentialsHolder> {
    return WEB_DEPLOYMENT_BASED_CREDENTIALS
  }

  override fun getHandler(credentials: WebDeploymentCredentialsHolder): WebDeploymentCredentialsHandler {
    return WebDeploymentCredentialsHandler(credentials)
  }

  override fun createCredentials(): WebDeploymentCredentialsHolder {
    return WebDeploymentCredentialsHolder()
  }

  /**
   * Only the web deployment language contributor can offer this type; any other contribution, or
   * null, gives false.
   */
  override fun isAvailable(languageContribution: CredentialsLanguageContribution<*>?): Boolean {
    return languageContribution is WebDeploymentCredentialsLanguageContributor
  }

  override fun createEditor(project: Project?,
                            languageContribution: CredentialsLanguageContribution<*>,
                            parentForm: RemoteSdkEditorForm): CredentialsEditor<*> {
    return WebDeploymentCredentialsEditor(project, parentForm)
  }

  override fun getDefaultInterpreterPath(bundleAccessor: BundleAccessor): String {
    return bundleAccessor.message("remote.interpreter.default.interpreter.path")
  }

  override fun showPathsBrowserDialog(project: Project?,
                                      textField: JTextField,
                                      @NlsContexts.DialogTitle dialogTitle: String,
                                      supplier: Supplier<out RemoteSdkAdditionalData<*>>) {
    SshBrowseActionListenerUtil.showBrowseDialog(project, textField, dialogTitle, false, supplier)
  }

  /**
   * Migration target for outdated credentials: the deployment server reference is turned into an
   * SSH configuration reference.
   */
  override fun transformToNewerType(credentials: WebDeploymentCredentialsHolder,
                                    project: Project?): Pair<CredentialsType<SshConfigCredentialsHolder>, SshConfigCredentialsHolder> {
    val webServerConfigManager = GroupedServersConfigManager.getInstance(project)
    // The result is nullable: when no server has this id, the safe calls below still build a
    // holder, just with a null presentable id, instead of failing.
    val webServerConfig: WebServerConfig? = webServerConfigManager.findServer(credentials.webServerConfigId)
    val sshCredentialsType = SshConfigCredentialsType.getInstance()
    // Null if the server has no file transfer config or that config has no SSH presentable id.
    val sshPresentableId = webServerConfig?.fileTransferConfig?.sshPresentableId
    return Pair(sshCredentialsType, SshConfigCredentialsHolder(sshPresentableId))
  }

  override fun getWeight(): Int = 15

  companion object {
    @NonNls
    const val SFTP_DEPLOYMENT_PREFIX = "sftp://"
    /**
     * Passed to getCredentialsKey, so holders of this type are stored and found under this one
     * key.
     */
    val WEB_DEPLOYMENT_BASED_CREDENTIALS: Key<WebDeploymentCredentialsHolder> = Key.create<WebDeploymentCredentialsHolder>(
      "WEB_DEPLOYMENT_BASED_CREDENTIALS")

    @JvmStatic
    fun getInstance(): WebDeploymentCredentialsType {
      // Throws if the extension is not registered, so callers never receive null here.
      return CredentialsType.EP_NAME.findExtensionOrFail(WebDeploymentCredentialsType::class.java)
    }

    @JvmStatic
    fun createRemoteCredentials(project: Project?, cred: WebDeploymentCredentialsHolder): RemoteCredentials {
      // nullize turns an empty id into null, so a null id and an empty id both skip this block and
      // reach the outer "not configured" exception.
      cred.webServerConfigId.nullize()?.let { webServerConfigId ->
        val credentialsBySftpServerId =
          RemoteSdkCredentialsProducerImpl.getCredentialsBySftpServerId(project, webServerConfigId)
        // This return leaves createRemoteCredentials from inside the let. A lookup that finds
        // nothing throws an error naming the server, which keeps it apart from the unconfigured
        // case below.
        return credentialsBySftpServerId
               ?: throw RemoteCredentialException("Can't get remote credentials for deployment server " + cred.getWebServerConfigName())
      }
               ?: throw RemoteCredentialException("Deployment server is not configured")
    }
  }
}
