/*
 * Keeps the project's PHP server list and writes it to and reads it from the workspace file as an
 * XML element. Each server id carries a shared flag in a map that lives beside the server list. On
 * save, non-shared servers are written in full. Shared servers are reduced to their id plus any
 * mappings whose local root lies outside the project content. loadState puts those leftover
 * mappings in a per-id stash, and loadServers(…, true) later merges them into the matching shared
 * servers and removes them from the stash.
 */
package com.jetbrains.php.config.servers;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.SerializationFilter;
import com.intellij.util.xmlb.SkipDefaultValuesSerializationFilters;
import com.intellij.util.xmlb.XmlSerializer;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "PhpServers",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE)
)
public final class PhpServersWorkspaceStateComponent implements PersistentStateComponent<Element> {
  private static final Logger LOG = Logger.getInstance(PhpServersWorkspaceStateComponent.class);
  /**
   * Serializes only bean properties that differ from their defaults, for both servers and
   * mappings.
   */
  private static final SerializationFilter myFilter = new SkipDefaultValuesSerializationFilters();
  private static final String SHARED_SERVER = "shared_server";

  private final Project myProject;

  private List<PhpServer> myServers = new ArrayList<>();
  /**
   * A server whose id is missing from this map counts as not shared, because isConfigurationShared
   * treats null as false.
   */
  private final Map<String, Boolean> mySharedConfigurations = new HashMap<>(); // serverId -> shared
  /**
   * Maps server id to mappings loaded from shared_server entries, or saved from a replaced server,
   * until loadServers merges them into the shared server with that id.
   */
  private final Map<String, List<PathMappingSettings.PathMapping>> myLibraryPathMappingsForShared = new HashMap<>();
  /**
   * Holds only when the local root resolves to an existing local file that is not in project
   * content, so a mapping whose local path does not exist is filtered out.
   */
  public final Condition<PathMappingSettings.PathMapping> myOutsideProject = new Condition<PathMappingSettings.PathMapping>() {
    @Override
    public boolean value(PathMappingSettings.PathMapping mapping) {
      VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(mapping.getLocalRoot());
      return localFile!=null && !ProjectRootManager.getInstance(myProject).getFileIndex().isInContent(localFile);
    }
  };

  public PhpServersWorkspaceStateComponent(Project project) {
    myProject = project;
  }

  public static PhpServersWorkspaceStateComponent getInstance(@NotNull Project project) {
    return project.getService(PhpServersWorkspaceStateComponent.class);
  }

  /**
   * Returns the live list, so callers that change it change this component's state directly.
   */
  @XCollection(elementName = "servers")
  public List<PhpServer> getServers() {
    return myServers;
  }

  /**
   * Stores the given list itself rather than a copy, and does not touch the shared flags.
   */
  public void setServers(@NotNull List<PhpServer> servers) {
    myServers = servers;
  }

  public Condition<PathMappingSettings.PathMapping> getNotInsideProjectCondition() {
    return myOutsideProject;
  }

  @Override
  public Element getState() {
    final Element state = new Element("state");
    final List<PhpServer> servers = myServers;
    // No servers gives a bare state element. Non-shared servers are written unfiltered, shared ones
    // as shared_server entries with their mappings outside the project, and stashed library
    // mappings are not written.
    if (!servers.isEmpty()) {
      final Element serversRootElement = new Element("servers");
      for (PhpServer server : servers) {
        if (isConfigurationShared(server)) {
          final Element sharedElement = new Element(SHARED_SERVER);
          sharedElement.setAttribute("id", StringUtil.notNullize(server.getId()));
          // The shared element gets no serialized bean properties, only the id attribute and the
          // filtered mappings, so its other settings are not written to the workspace.
          serializePathMappings(server, myOutsideProject, sharedElement, serversRootElement);
        }
        else {
          serializeServerConfiguration(server, null, serversRootElement);
        }
      }
      state.addContent(serversRootElement);
    }
    return state;
  }

  /**
   * With a null filter every serialized mapping is kept; getState passes null for non-shared
   * servers.
   */
  public void serializeServerConfiguration(@NotNull PhpServer server,
                                           @Nullable Condition<PathMappingSettings.PathMapping> pathMappingFilter,
                                           @NotNull Element parent) {
    final Element serverElement = XmlSerializer.serialize(server, myFilter);
    serializePathMappings(server, pathMappingFilter, serverElement, parent);
  }

  /**
   * Filters path mappings and writes them to {@code parent->serverElement[path_mappings]}.
   *
   */
  private static void serializePathMappings(@NotNull PhpServer server,
                                            @Nullable Condition<PathMappingSettings.PathMapping> pathMappingFilter,
                                            @NotNull Element serverElement,
                                            @NotNull Element parent) {
    // The filter runs over getSerializedMappings, the same source that
    // deserializeServerConfiguration fills through setSerializedMappings.
    final List<PathMappingSettings.PathMapping> mappings = pathMappingFilter == null ?
                                                           server.getSerializedMappings() :
                                                           ContainerUtil.filter(server.getSerializedMappings(), pathMappingFilter);
    if (!mappings.isEmpty()) {
      final Element mappingsElement = new Element("path_mappings");
      for (PathMappingSettings.PathMapping mapping : mappings) {
        final Element mappingElement = XmlSerializer.serialize(mapping, myFilter);
        mappingsElement.addContent(mappingElement);
      }
      serverElement.addContent(mappingsElement);
    }
    // The server element is added to the parent even when it has no mappings, so a server with
    // none is still saved.
    parent.addContent(serverElement);
  }

  @Override
  public void loadState(@NotNull Element element) {
    // Drops the stash and the non-shared servers; servers flagged shared stay in the list.
    clear(false);
    final Element serversRootElement = extractServerRootElement(element);
    if (serversRootElement != null) {
      for (Element serverElement : serversRootElement.getChildren("server")) {
        PhpServer server = deserializeServerConfiguration(serverElement);
        // Each server read here is registered as non-shared, and a later entry with the same id
        // replaces an earlier one.
        addServer(server, false);
      }
      final List<Element> children = serversRootElement.getChildren(SHARED_SERVER);
      for (Element e : children) {
        Attribute idAttribute = e.getAttribute("id");
        // Entries with no id or an empty id are skipped, and so is an entry without a
        // path_mappings child, because deserializePathMappings then returns null.
        if (idAttribute != null && StringUtil.isNotEmpty(idAttribute.getValue())) {
          final List<PathMappingSettings.PathMapping> mappings = deserializePathMappings(e);
          if (mappings != null) {
            myLibraryPathMappingsForShared.put(idAttribute.getValue(), mappings);
          }
        }
      }
    }
  }

  public void loadServers(@NotNull Element serversRootElement, boolean shared) {
    // With shared set, existing shared servers are only flagged non-shared and kept. addServer
    // then replaces any of them whose id reappears below.
    removeConfigurations(shared);
    for (Element serverElement : serversRootElement.getChildren("server")) {
      PhpServer server = deserializeServerConfiguration(serverElement);
      addServer(server, shared);
    }
    // merge path mappings of shared settings from config and from library
    for (PhpServer server : myServers) {
      if (isConfigurationShared(server)) {
        // Removing the stashed list means it is merged once; any stash left under an id with no
        // shared server stays until the next clear.
        final List<PathMappingSettings.PathMapping> libraryMappings = myLibraryPathMappingsForShared.remove(server.getId());
        if (libraryMappings != null && !libraryMappings.isEmpty()) {
          List<PathMappingSettings.PathMapping> mergedMappings = server.getMappings();
          if (mergedMappings == null) {
            mergedMappings = new ArrayList<>();
          }
          mergedMappings.addAll(libraryMappings);
        }
      }
    }
  }

  @NotNull
  private static PhpServer deserializeServerConfiguration(@NotNull Element element) {
    // XmlSerializer fills the bean; mappings are then read by hand so both attribute spellings are
    // accepted.
    PhpServer server = XmlSerializer.deserialize(element, PhpServer.class);

    final List<PathMappingSettings.PathMapping> mappings = deserializePathMappings(element);
    if (mappings != null) {
      server.setSerializedMappings(mappings);
    }
    return server;
  }

  @Nullable
  private static List<PathMappingSettings.PathMapping> deserializePathMappings(@NotNull Element element) {
    // Returns null when there is no path_mappings child and an empty list when that child exists
    // but no entry is usable; the caller keeps the bean's mappings only in the null case.
    Element mappingsRootElement = element.getChild("path_mappings");
    if (mappingsRootElement != null) {
      final List<Element> children = extractMappings(mappingsRootElement);
      final List<PathMappingSettings.PathMapping> mappings = new ArrayList<>();
      for (Element child : children) {
        Attribute local = child.getAttribute("local_path");
        if (local == null) {
          // old attribute name
          local = child.getAttribute("local-root");
        }
        Attribute remote = child.getAttribute("remote_path");
        if (remote == null) {
          remote = child.getAttribute("remote-root");
        }
        // An entry missing either the local or the remote path is dropped without notice.
        if (local != null && remote != null) {
          PathMappingSettings.PathMapping mapping = new PathMappingSettings.PathMapping(local.getValue(), remote.getValue());
          mappings.add(mapping);
        }
      }
      return mappings;
    }
    return null;
  }

  /**
   * Drops every listed server with the same id before appending, so ids stay unique in myServers
   * and the flag put below applies to the new server.
   */
  private void addServer(@NotNull PhpServer server, boolean shared) {
    for (Iterator<PhpServer> iterator = myServers.iterator(); iterator.hasNext(); ) {
      PhpServer existing = iterator.next();
      if (StringUtil.equals(existing.getId(), server.getId())) {
        if (shared) { // replace existing server configuration with new one
          LOG.info("Replacing existing server with the shared one with the same id");
          // Example: a non-shared server "a" has a mapping whose local root is an existing
          // directory outside the project, and a differing shared "a" arrives; that mapping is
          // stashed under "a", the old server is removed, and loadServers appends it to the new
          // one.
          if (!existing.equals(server)) {
            myLibraryPathMappingsForShared.put(existing.getId(), ContainerUtil.filter(existing.getMappings(), myOutsideProject));
          }
        }
        else {
          LOG.warn("Trying to create server '" + server.getName() + "' when another one with the same id exists");
        }
        iterator.remove();
      }
    }
    myServers.add(server);
    mySharedConfigurations.put(server.getId(), shared);
  }

  @NotNull
  private static List<Element> extractMappings(@NotNull Element mappingsRootElement) {
    // mappings are stored either as <path_mapping> or as <mapping> children
    final List<Element> oldMappings = mappingsRootElement.getChildren("path_mapping");
    // When any path_mapping children exist, mapping children are ignored.
    return oldMappings.isEmpty() ? mappingsRootElement.getChildren("mapping") : oldMappings;
  }

  @Nullable
  private static Element extractServerRootElement(@NotNull final Element element) {
    // servers root element may be an <option name="servers"> child
    final List<Element> children = element.getChildren("option");
    for (Element child : children) {
      final Attribute nameAttribute = child.getAttribute("name");
      if (nameAttribute != null && nameAttribute.getValue().equals("servers")) {
        return child;
      }
    }
    return element.getChild("servers");
  }

  @NotNull
  public List<PhpServer> getPhpServerConfigurations(boolean shared) {
    // The result list is only created on the first match, and notNullize turns a null into an
    // empty list.
    List<PhpServer> result = null;
    for (PhpServer configuration : myServers) {
      if (isConfigurationShared(configuration) == shared) {
        if (result == null) {
          result = new SmartList<>();
        }
        result.add(configuration);
      }
    }
    return ContainerUtil.notNullize(result);
  }

  public boolean isConfigurationShared(@NotNull PhpServer server) {
    Boolean aBoolean = mySharedConfigurations.get(server.getId());
    return aBoolean != null && aBoolean.booleanValue();
  }

  public void setConfigurationShared(@NotNull PhpServer server, boolean shared) {
    // Writes only on a change; the id need not belong to a server in myServers, so a flag can be
    // set before the server is added.
    if (isConfigurationShared(server) != shared) {
      mySharedConfigurations.put(server.getId(), shared);
    }
  }

  /**
   * With true it empties the list, flags and stash; with false it clears the stash and removes
   * only the non-shared servers with their flags.
   */
  private void clear(boolean removeSharedConfigurations) {
    // remove configurations from project
    if (removeSharedConfigurations) {
      myServers.clear();
      mySharedConfigurations.clear();
      myLibraryPathMappingsForShared.clear();
    }
    else {
      myLibraryPathMappingsForShared.clear();
      removeConfigurations(false);
    }
  }

  public void removeConfigurations(boolean shared) {
    for (Iterator<PhpServer> i = myServers.iterator(); i.hasNext(); ) {
      PhpServer server = i.next();
      if (isConfigurationShared(server) == shared) {
        // Shared servers are kept and become non-shared, while non-shared ones leave the list and
        // lose their flag entry.
        if (shared) {
          mySharedConfigurations.put(server.getId(), false);
        }
        else {
          i.remove();
          mySharedConfigurations.remove(server.getId());
        }
      }
    }
  }
}
