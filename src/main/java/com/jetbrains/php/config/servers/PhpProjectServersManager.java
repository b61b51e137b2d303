/*
 * Persists shared PHP server configurations under the "PhpProjectServersManager" component in
 * php.xml. It delegates the server list and the per-server XML to
 * PhpServersWorkspaceStateComponent. getState writes the servers returned by
 * getPhpServerConfigurations(true) into a "servers" child of a "root" element, passing a mapping
 * filter. loadState reads that child back through loadServers with the same true flag.
 */
package com.jetbrains.php.config.servers;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.util.PathMappingSettings.PathMapping;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "PhpProjectServersManager",
  storages = @Storage("php.xml")
)
public class PhpProjectServersManager implements PersistentStateComponent<Element> {
  private final PhpServersWorkspaceStateComponent myManager;

  public PhpProjectServersManager(Project project) {
    myManager = PhpServersWorkspaceStateComponent.getInstance(project);
  }

  public static PhpProjectServersManager getInstance(@NotNull Project project) {
    return project.getService(PhpProjectServersManager.class);
  }

  @Override
  public @Nullable Element getState() {
    Element root = new Element("root");
    List<PhpServer> list = myManager.getPhpServerConfigurations(true);
    // With no servers, an empty root is saved with no "servers" child.
    if (list.isEmpty()) return root;
    Element servers = new Element("servers");
    for (PhpServer server : list) {
      // myInsideProject is passed so only path mappings inside the project are written into this
      // file.
      myManager.serializeServerConfiguration(server, myInsideProject, servers);
    }
    root.addContent(servers);
    return root;
  }

  /**
   * The anonymous class reads myManager only when value() runs. This is why the field initializer
   * works even though myManager is assigned later, in the constructor body.
   */
  public final Condition<PathMapping> myInsideProject = new Condition<PathMapping>() {
    @Override
    public boolean value(PathMapping mapping) {
      return !myManager.getNotInsideProjectCondition().value(mapping);
    }
  };

  @Override
  public void loadState(@NotNull Element state) {
    Element rootElement = state.getChild("servers");
    // A state without a "servers" child leaves the manager's servers untouched.
    if (rootElement != null) {
      myManager.loadServers(rootElement, true);
    }
  }
}
