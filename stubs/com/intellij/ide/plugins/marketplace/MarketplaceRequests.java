// Stand-in for the IDE platform's MarketplaceRequests: the plug-in marketplace is the repository list at idea.plugins.marketplace.url (none when unset).
package com.intellij.ide.plugins.marketplace;

import com.intellij.ide.plugins.PluginNode;
import com.intellij.ide.plugins.RepositoryHelper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.*;

public final class MarketplaceRequests {
  private static final MarketplaceRequests ourInstance = new MarketplaceRequests();
  private static final Logger LOG = Logger.getInstance(MarketplaceRequests.class);

  public static @NotNull MarketplaceRequests getInstance() { return ourInstance; }

  private static @NotNull List<PluginNode> load(@Nullable ProgressIndicator indicator) {
    String url = System.getProperty("idea.plugins.marketplace.url");
    if (url == null || url.isEmpty()) return List.of();
    try {
      return RepositoryHelper.loadPlugins(url, null, indicator);
    }
    catch (IOException e) {
      LOG.warn("Cannot reach the marketplace: " + e.getMessage());
      return List.of();
    }
  }

  public @NotNull Set<PluginId> getMarketplacePlugins(@Nullable ProgressIndicator indicator) {
    Set<PluginId> ids = new LinkedHashSet<>();
    for (PluginNode node : load(indicator)) ids.add(node.getPluginId());
    return ids;
  }

  public static @NotNull List<PluginNode> loadLastCompatiblePluginDescriptors(@NotNull Set<PluginId> pluginIds) {
    List<PluginNode> result = new ArrayList<>();
    // Every listed node with a matching id is kept, with no build check, unlike the platform's
    // last compatible version.
    for (PluginNode node : load(null)) if (pluginIds.contains(node.getPluginId())) result.add(node);
    return result;
  }
}
