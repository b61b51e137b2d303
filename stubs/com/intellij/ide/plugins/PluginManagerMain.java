// Stand-in for the IDE platform's PluginManagerMain: downloads plug-ins into the plug-ins folder, where the next start finds them.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;

public final class PluginManagerMain {
  private static final Logger LOG = Logger.getInstance(PluginManagerMain.class);

  private PluginManagerMain() { }

  /** Downloads each plug-in; the callback gets whether all of them were saved. */
  public static boolean downloadPlugins(@NotNull List<PluginNode> plugins, @NotNull List<PluginNode> customPlugins, boolean allowInstallWithoutRestart,
                                        @Nullable Runnable onSuccess, @NotNull PluginEnabler pluginEnabler, @Nullable ModalityState modalityState,
                                        @Nullable Consumer<? super Boolean> function) {
    // allowInstallWithoutRestart, pluginEnabler and modalityState are ignored here; the platform
    // can load a plug-in without a restart.
    boolean success = true;
    for (PluginNode plugin : plugins) {
      String url = plugin.getDownloadUrl();
      try {
        if (url == null) throw new IllegalStateException("no download URL");
        Path folder = Path.of(PathManager.getPluginsPath());
        Files.createDirectories(folder);
        String name = url.substring(url.lastIndexOf('/') + 1);
        try (InputStream in = URI.create(url).toURL().openStream()) {
          Files.copy(in, folder.resolve(name.isEmpty() ? plugin.getPluginId().getIdString() + ".zip" : name), StandardCopyOption.REPLACE_EXISTING);
        }
      }
      catch (Exception e) {
        LOG.warn("Cannot download " + plugin.getPluginId() + ": " + e.getMessage());
        success = false;
      }
    }
    if (success && onSuccess != null) onSuccess.run();
    if (function != null) function.accept(success);
    return success;
  }
}
