/*
 * Keeps per-project DBGp proxy settings (IDE key, proxy host and port) in the workspace file under
 * the name "PhpXdebugProxy". Each getter's attribute name sets its XML key. The proxy actions read
 * this state through getInstance(project).getState().
 */
package com.jetbrains.php.debug.xdebug.proxy;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpXdebugProxy", storages = @Storage("$WORKSPACE_FILE$"))
public class DBGPProxySettings implements PersistentStateComponent<DBGPProxySettings.State> {

  public static DBGPProxySettings getInstance(@NotNull final Project project) {
    return project.getService(DBGPProxySettings.class);
  }

  public static class State {

    /**
     * The setters store empty key and host text as null, so null is the only "not set" value these
     * fields hold.
     */
    private String myIdeKey = null;
    private String myProxyHost = null;
    /**
     * This is the default port for a fresh State; a loaded State replaces it with the saved value.
     */
    private int myProxyPort = 9001;

    @Attribute("ide_key")
    @Nullable
    public String getIdeKey() {
      return myIdeKey;
    }

    public void setIdeKey(@Nullable String ideKey) {
      myIdeKey = StringUtil.nullize(ideKey);
    }

    @Attribute("host")
    @Nullable
    public String getProxyHost() {
      return myProxyHost;
    }

    public void setProxyHost(@Nullable String proxyHost) {
      myProxyHost = StringUtil.nullize(proxyHost);
    }

    @Attribute("port")
    public int getProxyPort() {
      return myProxyPort;
    }

    public void setProxyPort(int proxyPort) {
      myProxyPort = proxyPort;
    }
  }

  /**
   * getState returns this same object, so changes made through its setters are what gets saved.
   * loadState swaps in a whole new instance instead of copying fields.
   */
  private State myState = new State();

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }
}
