/*
 * Keeps the per-project Xdebug Cloud settings in the workspace file and derives from them the host
 * and port to connect to. The platform calls getState to save and loadState to restore, and the
 * annotated getters of the State bean map to XML attributes. getCloudHost and getCloudPort choose
 * between the on-premise host and port and the public service, whose host calculateHost builds
 * from the cloud id.
 */
package com.jetbrains.php.debug.xdebug.cloud;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpXdebugCloud", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class XdebugCloudSettings implements PersistentStateComponent<XdebugCloudSettings.State> {
  private static final String DEFAULT_BASE_HOST = "cloud.xdebug.com";
  private static final int DEFAULT_PORT = 9021;
  /**
   * getState hands out this same object, so setter calls on it change what is saved next;
   * loadState swaps it for the deserialized instance.
   */
  private State myState = new State();

  public static XdebugCloudSettings getInstance(@NotNull Project project) {
    return project.getService(XdebugCloudSettings.class);
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }

  public static class State {
    private boolean myIsEnabled = false;
    private boolean myIsOnPremiseCloud = false;
    private String myCloudId = null;
    private String myOnPremiseCloudHost = null;
    private int myOnPremisePort = DEFAULT_PORT;

    @Attribute("enabled")
    public boolean isEnabled() {
      return myIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
      myIsEnabled = isEnabled;
    }

    @Attribute("on_premise")
    public boolean isOnPremiseCloud() {
      return myIsOnPremiseCloud;
    }

    public void setOnPremiseCloud(boolean isOnPremise) {
      myIsOnPremiseCloud = isOnPremise;
    }

    @Attribute("user_id")
    public @Nullable String getCloudId() {
      return myCloudId;
    }

    public void setCloudId(@Nullable String cloudId) {
      // An empty id becomes null and surrounding whitespace is dropped; an id of only spaces ends
      // up as an empty string, which getCloudHost treats like no id.
      myCloudId = StringUtil.trim(StringUtil.nullize(cloudId));
    }

    @Attribute("on_premise_host")
    public @Nullable String getOnPremiseCloudHost() {
      return myOnPremiseCloudHost;
    }

    public void setOnPremiseCloudHost(@Nullable String proxyHost) {
      myOnPremiseCloudHost = StringUtil.nullize(proxyHost);
    }

    @Attribute("on_premise_port")
    public int getOnPremisePort() {
      return myOnPremisePort;
    }

    public void setOnPremisePort(int port) {
      myOnPremisePort = port;
    }

    @Transient
    public @Nullable String getCloudHost() {
      // In on-premise mode the stored host is returned as is, possibly null; otherwise a host
      // exists only once a non-empty cloud id is set.
      if (myIsOnPremiseCloud) {
        return getOnPremiseCloudHost();
      }
      return StringUtil.isNotEmpty(myCloudId) ? calculateHost(myCloudId, DEFAULT_BASE_HOST) : null;
    }

    public int getCloudPort() {
      return myIsOnPremiseCloud ? getOnPremisePort() : DEFAULT_PORT;
    }
  }

  public static @NotNull String calculateHost(@NotNull String cloudId, @NotNull String baseHost) {
    // the region letter is picked from the low 4 bits of the CRC32 of the cloud id
    var crc32 = new CRC32();
    crc32.update(cloudId.getBytes(StandardCharsets.UTF_8));
    final var request_checksum = crc32.getValue();
    // Masking with 15 keeps values 0 to 15, so the region runs from 'a' to 'p'; for example a
    // checksum ending in hex 5 gives 'f' and the host f.cloud.xdebug.com.
    final var num_checksum = request_checksum & 15;
    final var region = (char)('a' + num_checksum);

    return region + "." + baseHost;
  }
}
