/*
 * Builds the status panel that shows which php.ini file a PHP interpreter loads, based on the
 * configuration file and additional ini list in a PhpInfo. When no main file is reported, the
 * first additional ini is promoted to main file. create then picks one of three panels: a plain
 * label panel when no action is given, a simple clickable panel when there is no extra ini list,
 * or an expandable panel whose extra ini files are hyperlinks. Both custom panels pass the action
 * and file path to a shared PhpConfigurationFileInfoComponent, and the expandable one runs the
 * action with the clicked link's file path.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.ui.PhpExpandableInfoComponent;
import com.jetbrains.php.ui.PhpExpandableInfoLabelPanel;
import com.jetbrains.php.ui.PhpInfoLabelPanel;
import com.jetbrains.php.ui.PhpSimpleInfoLabelPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static factory only; a null PhpInfo yields a null panel.
 */
public class PhpConfigurationFilePanelGenerator {
  @Nullable
  public static PhpInfoLabelPanel createConfigurationFileInfo(@Nullable PhpInfo phpInfo,
                                                              @Nullable PhpConfigurationFileAction openInEditorAction,
                                                              @Nullable PhpConfigurationFileAction fixConfigurationFileAction) {
    if (phpInfo == null) {
      return null;
    }

    String configurationFile = phpInfo.getConfigurationFile();
    String additionalPhpIni = phpInfo.getAdditionalPhpIni();

    // Promotion example: an empty main file with additional "a.ini,b.ini,c.ini" gives main "a.ini"
    // and additional "b.ini,c.ini"; with additional "a.ini" alone, additional becomes null.
    if (StringUtil.isEmptyOrSpaces(configurationFile) && !StringUtil.isEmpty(additionalPhpIni)) {
      List<String> files = StringUtil.split(additionalPhpIni, ",");
      if (!files.isEmpty()) {
        configurationFile = files.get(0).trim();
        additionalPhpIni = files.size() == 1 ? null : StringUtil.join(files.subList(1, files.size()), ",");
      }
    }

    @NlsContexts.Label String text;
    Icon icon;

    // Checked again because promotion may have left it blank, for example when the split removed
    // every entry.
    if (StringUtil.isEmptyOrSpaces(configurationFile)) {
      // There is no PHP ini file
      text = PhpBundle.message("PhpInterpreterConfigurable.configuration.file.path.not.found");
      icon = UIUtil.getBalloonWarningIcon();
      // Additional info is always null here, so with a fix action the simple panel is chosen, and
      // without one only the warning title is shown.
      return create(text, icon, configurationFile, null, fixConfigurationFileAction);
    }
    else {
      text = PhpBundle.message("PhpInterpreterConfigurable.configuration.file.path", configurationFile);
      icon = UIUtil.getBalloonInformationIcon();
      return create(text, icon, configurationFile, additionalPhpIni, openInEditorAction);
    }
  }

  private static PhpInfoLabelPanel create(@NotNull @NlsContexts.Label String title, @NotNull Icon icon, @NotNull String pathToFile,
                                          @Nullable @Nls String additionalInfo, @Nullable PhpConfigurationFileAction action) {
    // Without an action nothing is clickable, so extra ini files are shown as static HTML; ", "
    // becomes ",<br>", putting each file on its own line.
    if (action == null) {
      if (StringUtil.isNotEmpty(additionalInfo)) {
        additionalInfo = "<html><body>" + StringUtil.replace(additionalInfo.trim(), ", ", "," + HtmlChunk.br().toString()) + "</body></html>";
      }
      return PhpInfoLabelPanel.create(title, icon, additionalInfo, true, false);
    }
    // An empty or null list needs no expand area, so the simple panel is enough.
    if (StringUtil.isEmpty(additionalInfo)) {
      return new PhpSimpleConfigurationFilePanel(title, icon, pathToFile, action);
    }
    else {
      return new PhpExpandableConfigurationFilePanel(title, icon, pathToFile, additionalInfo, action, false);
    }
  }

  private static class PhpSimpleConfigurationFilePanel extends PhpSimpleInfoLabelPanel {
    /**
     * Assigned only in createInfoComponent; it has no initializer, so a value set while the super
     * constructor runs is not reset afterwards.
     */
    private PhpConfigurationFileInfoComponent myConfigurationFileInfo;

    protected PhpSimpleConfigurationFilePanel(@NotNull @NlsContexts.Label String title,
                                              @NotNull Icon icon, @NotNull String pathToFile,
                                              @NotNull PhpConfigurationFileAction action) {
      super(title, icon);
      // Reads the field assigned by createInfoComponent, so it must run after super.
      myConfigurationFileInfo.init(action, pathToFile);
    }

    @Override
    @NotNull
    public JComponent createInfoComponent(@NotNull @NlsContexts.Label String title, @NotNull Icon icon) {
      myConfigurationFileInfo = new PhpConfigurationFileInfoComponent(title, icon);
      return myConfigurationFileInfo;
    }
  }

  private static class PhpExpandableConfigurationFilePanel extends PhpExpandableInfoLabelPanel {
    /**
     * Same shared-component pattern as the simple panel; myAction also serves the hyperlinks in
     * the expanded list.
     */
    private PhpConfigurationFileInfoComponent myConfigurationFileInfo;
    private final PhpConfigurationFileAction myAction;

    protected PhpExpandableConfigurationFilePanel(@NotNull String title, @NotNull Icon icon, @NotNull String pathToFile,
                                                  @NotNull @Nls String additionalInfo, @NotNull PhpConfigurationFileAction action,
                                                  boolean adjustWindow) {
      super(title, icon, additionalInfo, adjustWindow, false);
      myConfigurationFileInfo.init(action, pathToFile);
      myAction = action;
    }

    @Override
    @NotNull
    @Nls
    protected String prepareAdditionalInfo(@NotNull @Nls String additionalInfo) {
      if (StringUtil.isNotEmpty(additionalInfo)) {
        List<@NlsSafe String> iniFiles = StringUtil.split(additionalInfo, ",");
        HtmlBuilder htmlBuilder = new HtmlBuilder();
        // The first entry is not trimmed; later ones are trimmed, which strips the space left
        // after a comma.
        htmlBuilder.appendLink(iniFiles.get(0), iniFiles.get(0));
        for (int i = 1; i < iniFiles.size(); i++) {
          String file = iniFiles.get(i).trim();
          // The link target equals the path, so hyperlinkUpdate can pass it straight to the
          // action.
          htmlBuilder.append(",").br().appendLink(file, file);
        }
        return htmlBuilder.toString();
      }
      return additionalInfo;
    }

    @Override
    protected void installHyperlinkSupport(@NotNull JTextPane infoArea) {
      infoArea.addHyperlinkListener(new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // For an HTML link the description is its href text, which is the ini file path built
            // in prepareAdditionalInfo.
            myAction.run(e.getDescription());
          }
        }
      });
    }

    @Override
    @NotNull
    public PhpExpandableInfoComponent createInfoComponent(@NotNull @NlsContexts.Label String title, @NotNull Icon icon,
                                                          boolean adjustWindow) {
      myConfigurationFileInfo = new PhpConfigurationFileInfoComponent(title, icon);
      PhpExpandableInfoComponent<PhpConfigurationFileInfoComponent> component =
        new PhpExpandableInfoComponent<PhpConfigurationFileInfoComponent>(this, adjustWindow) {
        @Override
        protected PhpConfigurationFileInfoComponent createCenterComponent(@NotNull String text, @NotNull Icon icon) {
          // Returns the component made just above instead of building a new one, so the instance
          // set up in the constructor is the one displayed.
          return myConfigurationFileInfo;
        }

        @Override
        protected JLabel getLabel() {
          return myComponent.getLabel();
        }

        @Override
        public void setText(@NlsContexts.Label String title) {
          myComponent.setText(title);
        }

        @Override
        @NlsSafe
        public String getText() {
          return myComponent.getText();
        }
      };
      // Runs after construction so the overridden methods above are already active when the title
      // and icon are applied.
      component.init(title, icon);
      return component;
    }
  }
}
