// Stand-in for the IDE platform's RepositoryHelper: reads a plug-in repository's list (<plugin id url version> elements of its XML).
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.BuildNumber;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class RepositoryHelper {
  private RepositoryHelper() { }

  public static @NotNull List<PluginNode> loadPlugins(@NotNull String repositoryUrl, @Nullable BuildNumber build,
                                                      @Nullable ProgressIndicator indicator) throws IOException {
    URL url = URI.create(repositoryUrl).toURL();
    try (InputStream in = url.openStream()) {
      // build and indicator are ignored here; the platform drops plug-ins that are incompatible
      // with the build.
      NodeList plugins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("plugin");
      List<PluginNode> result = new ArrayList<>();
      for (int i = 0; i < plugins.getLength(); i++) {
        Element plugin = (Element)plugins.item(i);
        String id = plugin.getAttribute("id");
        if (id.isEmpty()) continue;
        String download = plugin.getAttribute("url");
        result.add(new PluginNode(PluginId.getId(id), emptyToNull(plugin.getAttribute("name")), emptyToNull(plugin.getAttribute("version")),
                                  download.isEmpty() ? null : url.toURI().resolve(download).toString()));
      }
      return result;
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IOException("Cannot read the plug-in list of " + repositoryUrl + ": " + e.getMessage(), e);
    }
  }

  private static @Nullable String emptyToNull(String value) { return value == null || value.isEmpty() ? null : value; }
}
