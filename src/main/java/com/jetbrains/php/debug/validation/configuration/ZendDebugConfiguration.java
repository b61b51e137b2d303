/*
 * Reads Zend Debugger settings from XML attributes and turns them into validation messages.
 * parseConfiguration stores the raw host and deny_hosts values and maps the enable value to an
 * ExposeRemotely mode. validate then appends, in order, the loaded-extension info, a host error or
 * info, a deny_hosts error, and an expose-remotely message. The severity and description of that
 * last message depend on the mode.
 */
package com.jetbrains.php.debug.validation.configuration;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;

public class ZendDebugConfiguration extends PhpDebugConfiguration {
  /**
   * Never null after parseConfiguration, because getInstance falls back to NEVER. validate
   * dereferences it without a check.
   */
  private ExposeRemotely myRemoteMode;
  private String myHost;
  private String myDenyHosts;

  @NotNull
  public static ZendDebugConfiguration parseConfiguration(@NotNull Attributes attributes) {
    ZendDebugConfiguration configuration = new ZendDebugConfiguration();
    configuration.myRemoteMode = ExposeRemotely.getInstance(attributes.getValue("enable"));
    configuration.myHost = attributes.getValue("host");
    configuration.myDenyHosts = attributes.getValue("deny_hosts");
    return configuration;
  }

  @Override
  public void validate(@NotNull List<PhpInfoValidationMessage> messages, @Nullable PhpProjectDebugConfiguration.State state,
                       @NotNull String serverHost,
                       @Nullable String remoteAddr) {
    String name = PhpDebugUtil.getDebuggerNameById("php.debugger.ZendDebugger");
    messages.add(PhpInfoValidationMessage.info(
      PhpBundle.message("php.web.server.validation.loaded.debugger.extension", name),
      null
    ));
    // The server counts as local when either the server host or the remote address is localhost.
    boolean isLocalServer = isLocalhost(serverHost) || isLocalhost(remoteAddr);
    // Trimming is used only for the localhost test, while the info message below shows the host
    // untrimmed. On a local server, a localhost host falls through to the info branch.
    if (!isLocalServer && myHost != null && isLocalhost(myHost.trim())) {
      String description = PhpBundle.message("php.web.server.validation.zend.debugger.localhost.description");
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.zend.debugger.localhost"),
        description
      ));
    }
    else if (StringUtil.isNotEmpty(myHost)) {
      messages.add(PhpInfoValidationMessage.info(
        PhpBundle.message("php.web.server.validation.zend.debugger.host", myHost),
        null
      ));
    }
    // Any non-empty deny_hosts value is reported as an error, whatever hosts it lists.
    if (StringUtil.isNotEmpty(myDenyHosts)) {
      String text = PhpBundle.message("php.web.server.validation.zend.debugger.deny.host", myDenyHosts);
      messages.add(PhpInfoValidationMessage.error(
        text,
        PhpBundle.message("php.web.server.validation.zend.debugger.deny.host.description")
      ));
    }
    String text = PhpBundle.message("php.web.server.validation.zend.expose.remotely", myRemoteMode.getPresentableName());
    // Only NEVER is an error. ALWAYS and ALLOWED_HOSTS are info, and each gets its own
    // description.
    messages.add(PhpInfoValidationMessage.message(
      myRemoteMode == ExposeRemotely.NEVER ? PhpInfoValidationMessage.MessageType.ERROR : PhpInfoValidationMessage.MessageType.INFO,
      text,
      getDescription(myRemoteMode)
    ));
  }

  @NotNull
  @Nls
  private static String getDescription(@NotNull ExposeRemotely mode) {
    // The default branch shares NEVER's text, so any constant without its own case gets the
    // "never" description.
    switch (mode) {
      case ALWAYS:
        return PhpBundle.message("php.web.server.validation.zend.expose.remotely.always.description");
      case ALLOWED_HOSTS:
        return PhpBundle.message("php.web.server.validation.zend.expose.remotely.allowed.hosts.description");
      case NEVER:
      default:
        return PhpBundle.message("php.web.server.validation.zend.expose.remotely.never.description");
    }
  }

  private enum ExposeRemotely {
    /**
     * Keys are compared case-insensitively, so "1", "always" or "ALWAYS" all map here.
     */
    ALWAYS("always", ContainerUtil.newArrayList("always", "1")),
    ALLOWED_HOSTS("allowed hosts only", ContainerUtil.newArrayList("allowed_hosts", "2")),
    /**
     * With no keys, NEVER is only ever reached through the fallback in getInstance, for example
     * for "0" or "never".
     */
    NEVER("never", ContainerUtil.emptyList());

    private final String myPresentableName;
    private final List<String> myKeys;

    ExposeRemotely(@NotNull String name, @NotNull List<String> keys) {
      myPresentableName = name;
      myKeys = keys;
    }

    @NotNull
    public String getPresentableName() {
      return myPresentableName;
    }

    // Unknown or empty keys fall back to NEVER.
    public static ExposeRemotely getInstance(@Nullable String inputKey) {
      if (StringUtil.isNotEmpty(inputKey)) {
        // Scans every constant's keys in declaration order and returns the first match. No key
        // appears under two constants, so the order does not change the result.
        for (ExposeRemotely option : values()) {
          for (String optionKey : option.myKeys) {
            if (optionKey.equalsIgnoreCase(inputKey)) {
              return option;
            }
          }
        }
      }
      return NEVER;
    }
  }
}
