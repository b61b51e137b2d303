package com.jetbrains.php.config.servers;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Namer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.ui.PhpNamedCloneableItemsListEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's list of PHP servers (host, port, debugger and path mappings), one form each.
 */
public class PhpServersConfigurable extends PhpNamedCloneableItemsListEditor<PhpServer> implements SearchableConfigurable {
  @NonNls private static final String HELP_TOPIC = "reference.settings.php.servers";
  @NonNls private static final String SUBJ_DISPLAY_NAME = "server";

  public PhpServersConfigurable(@NotNull Project project) {
    this(project, null);
  }

  public PhpServersConfigurable(@NotNull Project project, @Nullable String selectedServerName) {
    // Every server may be renamed here. Uniqueness of names is enforced only in validate.
    super(new Namer<>() {
            @Override
            public String getName(PhpServer server) {
              return server.getName();
            }

            @Override
            public boolean canRename(PhpServer server) {
              return true;
            }

            @Override
            public void setName(PhpServer server, String name) {
              server.setName(name);
            }
          }, PhpServer::new,
          PhpServer::clone,
          () -> new ArrayList<>(PhpProjectConfigurationFacade.getInstance(project).getServers()),
          items -> PhpProjectConfigurationFacade.getInstance(project).setServers(items),
          server -> new PhpServerConfigurable(project, server),
          new DefaultItemModelHandler<>(), selectedServerName);
    // The subject name is the word used for one item of the list, "server".
    setSubjectDisplayName(SUBJ_DISPLAY_NAME);
  }

  /** Opens the servers page with the named server selected. */
  public static void openSettings(@NotNull Project project, @Nullable String serverName) {
    ShowSettingsUtil.getInstance().editConfigurable(project, new PhpServersConfigurable(project, serverName));
  }

  /**
   * The id and the help topic are the same string.
   */
  @Override
  @NotNull
  public String getId() {
    return HELP_TOPIC;
  }

  @Override
  @NotNull
  public String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return PhpBundle.message("configurable.PhpServersConfigurable.display.name");
  }

  /** A copied server is a new server, so it gets an id of its own. */
  @Override
  protected void onItemCreated(PhpServer item) {
    // The id check runs before super, so the item is registered with its final id. A server made
    // by PhpServer::new keeps its id when no other server has it.
    if (getItems().stream().anyMatch(server -> server.getId().equals(item.getId()))) {
      item.setId(PhpServer.getNextId());
    }
    super.onItemCreated(item);
  }

  /** Names must be unique: servers are looked up by name from run configurations. */
  @Override
  protected void validate() throws ConfigurationException {
    // Names are compared exactly, so "Local" and "local" may coexist. HashSet takes one null, so
    // two unnamed servers also count as duplicates. The first repeated name is the one reported.
    final Set<String> names = new HashSet<>();
    for (PhpServer server : getItems()) {
      String name = server.getName();
      if (!names.add(name)) {
        throw new ConfigurationException(PhpBundle.message("dialog.message.duplicate.server.name", name));
      }
    }
  }
}
