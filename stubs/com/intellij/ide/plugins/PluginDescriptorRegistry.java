// Stand-in for the IDE platform's plug-in loading: reads the descriptors on the class path and keeps what they declare.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

public final class PluginDescriptorRegistry {
  /** One element of a descriptor: an extension, service, action, group or listener. */
  public record Declaration(@NotNull String kind, @NotNull String name, @NotNull Map<String, String> attributes,
                            @NotNull Element xml, @NotNull PluginDescriptor plugin) {
    public @Nullable String get(@NotNull String attribute) { return attributes.get(attribute); }
  }

  /** A declared extension point: its qualified name and either its interface or its bean class. */
  public record ExtensionPointDeclaration(@NotNull String name, @Nullable String interfaceName, @Nullable String beanClass,
                                          @NotNull String area, @NotNull PluginDescriptor plugin) { }

  private static PluginDescriptorRegistry ourInstance;

  private final List<PluginDescriptor> myPlugins = new ArrayList<>();
  private final Map<String, ExtensionPointDeclaration> myExtensionPoints = new LinkedHashMap<>();
  private final Map<String, List<Declaration>> myExtensions = new LinkedHashMap<>();
  private final List<Declaration> myServices = new ArrayList<>();
  private final List<Declaration> myActions = new ArrayList<>();
  private final List<Declaration> myListeners = new ArrayList<>();

  public static synchronized @NotNull PluginDescriptorRegistry getInstance() {
    if (ourInstance == null) {
      PluginDescriptorRegistry registry = new PluginDescriptorRegistry();
      registry.loadAll(PluginDescriptorRegistry.class.getClassLoader());
      ourInstance = registry;
    }
    return ourInstance;
  }

  private void loadAll(@NotNull ClassLoader loader) {
    try {
      for (String root : List.of("META-INF/platform.xml", "META-INF/plugin.xml")) {
        for (URL url : Collections.list(loader.getResources(root))) load(url, loader, null, new HashSet<>());
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read plug-in descriptors: " + e, e);
    }
  }

  private void load(@NotNull URL url, @NotNull ClassLoader loader, @Nullable PluginDescriptor owner, @NotNull Set<String> seen) throws Exception {
    if (!seen.add(url.toString())) return;
    Element root;
    try (InputStream in = url.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      root = factory.newDocumentBuilder().parse(in).getDocumentElement();
    }
    PluginDescriptor plugin = owner;
    if (plugin == null) {
      String id = childText(root, "id");
      if (id == null) id = childText(root, "name");
      plugin = new Descriptor(PluginId.getId(id == null ? url.toString() : id), loader, childText(root, "name"), childText(root, "version"),
                              pluginPath(url));
      myPlugins.add(plugin);
    }
    for (Element child : children(root)) {
      switch (child.getTagName()) {
        case "extensionPoints" -> {
          for (Element ep : children(child)) {
            String qualified = ep.getAttribute("qualifiedName");
            if (qualified.isEmpty()) qualified = plugin.getPluginId().getIdString() + "." + ep.getAttribute("name");
            myExtensionPoints.put(qualified, new ExtensionPointDeclaration(qualified, emptyToNull(ep.getAttribute("interface")),
                                                                           emptyToNull(ep.getAttribute("beanClass")),
                                                                           ep.getAttribute("area"), plugin));
          }
        }
        case "extensions" -> {
          String ns = child.getAttribute("defaultExtensionNs");
          if (ns.isEmpty()) ns = child.getAttribute("xmlns");
          for (Element ext : children(child)) {
            String name = ns.isEmpty() ? ext.getTagName() : ns + "." + ext.getTagName();
            Declaration declaration = new Declaration("extension", name, attributes(ext), ext, plugin);
            switch (name) {
              case "com.intellij.applicationService", "com.intellij.projectService" -> myServices.add(declaration);
              default -> myExtensions.computeIfAbsent(name, k -> new ArrayList<>()).add(declaration);
            }
          }
        }
        case "actions" -> collectActions(child, null, plugin);
        case "applicationListeners", "projectListeners" -> {
          for (Element listener : children(child)) {
            myListeners.add(new Declaration(child.getTagName(), listener.getAttribute("topic"), attributes(listener), listener, plugin));
          }
        }
        // The config file is read whether or not the depended-on plug-in is present; the platform
        // reads it only when that plug-in is loaded.
        case "depends" -> {
          String config = child.getAttribute("config-file");
          if (!config.isEmpty()) {
            URL nested = loader.getResource("META-INF/" + config);
            if (nested != null) load(nested, loader, plugin, seen);
          }
        }
        default -> { }
      }
    }
  }

  private void collectActions(@NotNull Element parent, @Nullable String groupId, @NotNull PluginDescriptor plugin) {
    for (Element element : children(parent)) {
      String tag = element.getTagName();
      if (!tag.equals("action") && !tag.equals("group")) continue;
      Map<String, String> attributes = attributes(element);
      if (groupId != null) attributes.putIfAbsent("parent-group", groupId);
      myActions.add(new Declaration(tag, element.getAttribute("id"), attributes, element, plugin));
      if (tag.equals("group")) collectActions(element, element.getAttribute("id"), plugin);
    }
  }

  public @NotNull List<PluginDescriptor> getPlugins() { return myPlugins; }

  public @Nullable ExtensionPointDeclaration getExtensionPoint(@NotNull String name) { return myExtensionPoints.get(name); }

  public @NotNull Map<String, List<Declaration>> getExtensions() { return myExtensions; }

  public @NotNull List<Declaration> getExtensions(@NotNull String extensionPointName) {
    return myExtensions.getOrDefault(extensionPointName, List.of());
  }

  public @NotNull List<Declaration> getServices() { return myServices; }

  public @NotNull List<Declaration> getActions() { return myActions; }

  public @NotNull List<Declaration> getListeners() { return myListeners; }

  public static @NotNull List<Element> children(@NotNull Element element) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element child) result.add(child);
    }
    return result;
  }

  /** The element's attributes, and the text of child elements that hold only text (bean properties written as tags). */
  private static @NotNull Map<String, String> attributes(@NotNull Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < element.getAttributes().getLength(); i++) {
      Node attribute = element.getAttributes().item(i);
      result.put(attribute.getNodeName(), attribute.getNodeValue());
    }
    for (Element child : children(element)) {
      if (children(child).isEmpty() && child.getAttributes().getLength() == 0) result.putIfAbsent(child.getTagName(), child.getTextContent().trim());
    }
    return result;
  }

  private static @Nullable String childText(@NotNull Element element, @NotNull String tag) {
    for (Element child : children(element)) {
      if (child.getTagName().equals(tag)) return child.getTextContent().trim();
    }
    return null;
  }

  private static @Nullable String emptyToNull(@NotNull String value) { return value.isEmpty() ? null : value; }

  /** The folder or jar that holds the descriptor's META-INF folder. */
  private static @Nullable java.nio.file.Path pluginPath(@NotNull URL url) {
    try {
      if ("jar".equals(url.getProtocol())) {
        String file = url.getFile();
        return java.nio.file.Path.of(new URL(file.substring(0, file.indexOf("!/"))).toURI());
      }
      if ("file".equals(url.getProtocol())) return java.nio.file.Path.of(url.toURI()).getParent().getParent();
    }
    catch (Exception ignored) {
      // not a local descriptor
    }
    return null;
  }

  private record Descriptor(@NotNull PluginId getPluginId, @NotNull ClassLoader getPluginClassLoader, @Nullable String getName,
                            @Nullable String getVersion, @Nullable java.nio.file.Path getPluginPath) implements PluginDescriptor { }
}
