package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.remote.RemoteConnectionType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's options of the SSH console: which connection it opens (type, id and additional data, as
 * {@link RemoteConnectionSettingsForm} reports them) and the terminal's encoding.
 */
public class SshConsoleOptionsProvider implements PersistentStateComponent<SshConsoleOptionsProvider.State> {
  /**
   * A fresh state has every field null: no connection type, and the charset falls back to UTF-8.
   */
  private State myState = new State();

  public static SshConsoleOptionsProvider getInstance(@NotNull Project project) {
    // One instance per project.
    return project.getService(SshConsoleOptionsProvider.class);
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The given object is kept as is; getState hands the same object back.
    myState = state;
  }

  /**
   * Null when no connection has been chosen yet; the console then asks for one.
   */
  public @Nullable RemoteConnectionType getConnectionType() {
    return myState.myConnectionType;
  }

  public @Nullable String getConnectionId() {
    return myState.myConnectionId;
  }

  public @Nullable String getAdditionalData() {
    return myState.myAdditionalData;
  }

  /**
   * The stored encoding, or UTF-8 when none is stored or its name is unknown.
   */
  public @NotNull Charset getCharset() {
    String encoding = myState.myEncoding;
    Charset charset = encoding != null ? CharsetToolkit.forName(encoding) : null;
    return charset != null ? charset : StandardCharsets.UTF_8;
  }

  /**
   * Public mutable fields, since the platform's serializer reads and writes them; each stays null
   * until set.
   */
  public static class State {
    public String myEncoding;
    public RemoteConnectionType myConnectionType;
    public String myConnectionId;
    public String myAdditionalData;
  }
}
