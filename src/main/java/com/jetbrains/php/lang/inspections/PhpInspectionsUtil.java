/*
 * Builds a panel holding one hyperlink that opens a given settings page. On a click, the data
 * context of the focused component is fetched asynchronously. If a Settings dialog is present in
 * that context, the matching configurable is found and selected there. Otherwise a new
 * configurable is built for the context's project and opened in its own editor. The optional
 * consumer receives the configurable in either path, and nothing happens when neither a Settings
 * dialog nor a project is available.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ex.Settings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInspectionsUtil {

  public static <T extends Configurable> JPanel createPanelWithSettingsLink(@NotNull @NlsContexts.LinkLabel String linkText,
                                                                            @NotNull Class<T> configurableClass,
                                                                            @NotNull Function<? super Project, ? extends T> configurableConstructor) {
    // Same as the four-argument overload, with no consumer.
    return createPanelWithSettingsLink(linkText, configurableClass, configurableConstructor, null);
  }

  public static <T extends Configurable> JPanel createPanelWithSettingsLink(@NotNull @NlsContexts.LinkLabel String linkText,
                                                                            @NotNull Class<T> configurableClass,
                                                                            @NotNull Function<? super Project, ? extends T> configurableConstructor,
                                                                            @Nullable Consumer<? super T> consumer) {
    HyperlinkLabel settingsLink = new HyperlinkLabel(linkText);
    settingsLink.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // The callback runs only once the data context has been resolved successfully, after this
        // event handler has already returned.
        DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
          Settings settings = Settings.KEY.getData(dataContext);
          if (settings != null) {
            // In this branch the instance already registered in the open dialog is used, so
            // configurableConstructor is not called.
            T configurable = settings.find(configurableClass);
            // The consumer runs only after selection finishes, so it acts on a page that is
            // already shown.
            settings.select(configurable).doWhenDone(() -> {
              if (consumer != null) {
                consumer.accept(configurable);
              }
            });
          }
          else {
            Project project = CommonDataKeys.PROJECT.getData(dataContext);
            if (project != null) {
              // Outside a Settings dialog, a fresh configurable is built on every click and handed
              // to the consumer before editConfigurable opens it.
              final T configurable = configurableConstructor.apply(project);
              if (consumer != null) {
                consumer.accept(configurable);
              }
              PhpUiUtil.editConfigurable(project, configurable);
            }
          }
        });
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // Five pixels of top padding set the link apart, scaled by JBUI; NORTH keeps the link at its
    // preferred height at the top of the panel.
    panel.setBorder(JBUI.Borders.emptyTop(5));
    panel.add(settingsLink, BorderLayout.NORTH);
    return panel;
  }
}
