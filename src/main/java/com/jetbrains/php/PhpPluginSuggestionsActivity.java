/*
 * At project startup, suggests enabling plugins that are disabled although the project's PHP doc
 * comments use their tags. The two names in the map are checked against the plugin model; for the
 * disabled ones the doc-tag index is scanned for tags starting with "@name-". Each name found gets
 * an information notification with an action that enables that plugin. The model created in
 * runActivity is shared by the notifications and used when the plugin is enabled.
 */
package com.jetbrains.php;

import com.intellij.ide.plugins.newui.MyPluginModel;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpDocTagNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpPluginSuggestionsActivity implements StartupActivity {
  private static final Logger LOG = Logger.getInstance(PhpPluginSuggestionsActivity.class);

  /**
   * Each key is both the name shown in the notification and the tag prefix searched for, so it
   * must match the tag spelling, ignoring case.
   */
  private static final Map<@NlsSafe String, PluginId> PLUGIN_NAMES_TO_IDS =
    Map.of("Psalm", PluginId.getId("com.intellij.php.psalm"),
           "PHPStan", PluginId.getId("com.intellij.php.tools.quality.phpstan"));

  @Override
  public void runActivity(@NotNull Project project) {
    MyPluginModel model = new MyPluginModel(project);
    // Only disabled plugins are candidates; with none disabled, the index scan is skipped.
    Collection<String> dependencies = ContainerUtil.filter(PLUGIN_NAMES_TO_IDS.keySet(), name -> model.isDisabled(PLUGIN_NAMES_TO_IDS.get(name)));
    for (String name : getPluginNamesToEnable(project, dependencies)) {
      notify(project, model, name);
    }
  }

  private static void notify(@NotNull Project project, MyPluginModel model, String name) {
    Notification notification = new Notification(
      "PHP",
      PhpBundle.message("notification.content.usage.found.in.project", name),
      NotificationType.INFORMATION);

    notification
      .setSuggestionType(true)
      .addAction(new AnAction(PhpBundle.message("action.enable.plugin.text", name)) {
        @Override
        public void actionPerformed(final @NotNull AnActionEvent e) {

          // Expiring first removes the notification, so the action runs once per notification.
          notification.expire();

          enablePlugin(PLUGIN_NAMES_TO_IDS.get(name), model);
        }
      })
      .notify(project);
  }

  private static void enablePlugin(PluginId id, MyPluginModel model) {
    // Checks again at click time, so nothing is changed if the plugin is no longer disabled.
    if (model.isDisabled(id)) {
      model.enableById(Collections.singleton(id));
      try {
        // The enable takes effect only once the model is applied; a configuration failure is just
        // logged as a warning.
        model.apply(null);
      }
      catch (ConfigurationException ex) {
        LOG.warn(ex.getMessage());
      }
    }
  }

  private static @NotNull Collection<@NlsSafe String> getPluginNamesToEnable(@NotNull Project project,
                                                                             Collection<String> dependencies) {
    if (dependencies.isEmpty()) return Collections.emptySet();

    Collection<@NlsSafe String> res = new HashSet<>();
    PhpFlatCollectionIndexBase.processValues(PhpDocTagNameIndex.KEY, (file, value) -> {
        for (String customTag : value) {
          for (String dependency : dependencies) {
            // For the name "X", a tag such as "@x-type" matches, while "@x" alone or "@xtype" does
            // not.
            if (StringUtil.startsWithIgnoreCase(customTag, "@" + dependency + "-")) {
              res.add(dependency);
            }
          }
        }
        // Returning false stops the index walk; two names is every key in the map, so nothing more
        // can be found.
        return res.size() < 2; // no need to catch more
      },
      GlobalSearchScope.allScope(project));
    return res;
  }
}
