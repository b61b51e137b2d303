/*
 * Shows the configurations found in a chosen configuration file, as a label with an info icon
 * above a read-only styled text pane. When the form reports a new path, updateConfigurations
 * canonicalizes it. For a non-empty path the subclass analyzes the file; for an empty one the
 * defaults are taken. The result is stored and the text is redrawn. Subclasses own both the
 * in-memory list and its persistence, while reset, apply and isModified move the list between
 * memory and settings or compare the two with equals.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkConfigurationInfoComponent<T> implements PhpTestAdditionalInfoComponent{

  @NotNull private final static Logger LOG = Logger.getInstance(PhpTestFrameworkConfigurationInfoComponent.class);

  @NotNull protected final Project myProject;
  @NotNull private final JTextPane myTextPane;
  @NotNull private final JBLabel myLabel;
  @NotNull private final JPanel myComponent;

  public PhpTestFrameworkConfigurationInfoComponent(@NotNull Project project, @Nullable PhpTestFrameworkBaseConfigurableForm<?> form) {
    myProject = project;
    myComponent = new JPanel(new BorderLayout());

    myLabel = new JBLabel();
    myComponent.add(myLabel, BorderLayout.NORTH);

    myTextPane = new JTextPane();
    myTextPane.setEditable(false);
    myTextPane.setBackground(UIUtil.getPanelBackground());
    final JBScrollPane scrollPane = new JBScrollPane(myTextPane);
    scrollPane.setBorder(JBUI.Borders.emptyTop(5));
    myComponent.add(scrollPane, BorderLayout.WEST);

    if (form != null) {
      // Each path change the form reports reruns updateConfigurations; with a null form, updates
      // happen only through direct calls.
      form.addConfigurationPathListener(this::updateConfigurations);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  private void updateText(@NotNull String newPath) {
    // Label, icon and text are cleared first, so a file without configurations leaves no stale
    // header or text behind.
    myLabel.setText("");
    myLabel.setIcon(null);
    myTextPane.setText("");
    final StyledDocument doc = (StyledDocument)myTextPane.getDocument();

    // The italic style is rebuilt on each redraw and passed to subclasses to use in their output.
    final Style italicStyle = doc.addStyle("italicPhpTestFrameworkConfigurationInfoComponentStyle", null);
    StyleConstants.setItalic(italicStyle, true);

    // Subclasses get the folder holding the file: '/app/phpunit.xml' gives '/app'. An empty path
    // falls back to the project base path, or to an empty string if that is null.
    final String directoryPath =
      StringUtil.isNotEmpty(newPath) ? PathUtil.getParentPath(newPath) : StringUtil.notNullize(myProject.getBasePath());

    try {
      // The header is driven by getConfigurations, so the list must already be updated before
      // updateText runs.
      printConfigurationsHeader();
      printConfigurationsInfo(doc, italicStyle, directoryPath);
    }
    catch (BadLocationException e) {
      LOG.error(e);
    }

    myComponent.updateUI();
  }

  private void printConfigurationsHeader() {
    // An empty list leaves the header blank.
    if (getConfigurations().isEmpty()) {
      return;
    }
    myLabel.setText(getConfigurationsHeaderText());
    myLabel.setIcon(UIUtil.getBalloonInformationIcon());
  }

  @Nls
  @NotNull
  protected abstract String getConfigurationsHeaderText();

  protected abstract void printConfigurationsInfo(@NotNull StyledDocument doc,
                                                  @NotNull Style italicStyle,
                                                  @NotNull String directoryPath) throws BadLocationException;

  /**
   * Returns the configurations parsed from the file at the given canonical path. The result is
   * compared with equals against the current list.
   */
  public abstract List<T> analyzeConfigurationFile(@NotNull String newPath);

  public void updateConfigurations(@NotNull String newPath) {
    // Canonicalizing means '/app/./tests/../phpunit.xml' and '/app/phpunit.xml' are analyzed and
    // shown the same way.
    final String canonicalNewPath = FileUtil.toCanonicalPath(newPath);
    if (StringUtil.isNotEmpty(canonicalNewPath)) {
      final List<T> newConfigurations = analyzeConfigurationFile(canonicalNewPath);
      // The list is replaced only when the analyzed result differs, so re-reading an unchanged
      // file stores nothing.
      if (!getConfigurations().equals(newConfigurations)) {
        setConfigurations(newConfigurations);
      }
    } else {
      // An empty path takes the defaults without analyzing any file.
      setConfigurations(getDefaultConfigurations());
    }
    // Both branches redraw, and always after the list has been set.
    updateText(canonicalNewPath);
  }

  public abstract @NotNull List<T> getDefaultConfigurations();
  public abstract @NotNull List<T> getConfigurations();
  public abstract @NotNull List<T> getConfigurationsFromSettings();
  public abstract void setConfigurations(@NotNull List<T> configurations);
  public abstract void setConfigurationsToSettings(@NotNull List<T> configurations);

  @Override
  public void reset(@NotNull PhpTestFrameworkConfiguration state) {
    // The in-memory list is overwritten from settings, and the text pane is not redrawn here.
    setConfigurations(getConfigurationsFromSettings());
  }

  @Override
  public void apply(@NotNull PhpTestFrameworkConfiguration state) {
    // Writes the current list into settings; the state argument is not used.
    setConfigurationsToSettings(getConfigurations());
  }

  @Override
  public boolean isModified(@NotNull PhpTestFrameworkConfiguration state) {
    // Relies on List.equals, so the order of the elements matters along with each element's
    // equals.
    return !getConfigurations().equals(getConfigurationsFromSettings());
  }
}
