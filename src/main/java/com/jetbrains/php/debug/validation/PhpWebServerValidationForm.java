/*
 * Swing form for checking a PHP web server setup, against either a local server reached by URL or
 * a remote deployment server. The constructor builds the widgets in setupUI, fills the warning
 * area, wires the radio buttons and folder chooser, then loads saved values through reset and
 * calls radioSelected to show the fields for the chosen mode. doValidateAction saves the inputs
 * with apply, picks a validator and replaces myWarningLabels with its messages. myWarningLabels is
 * the state shared by these steps, and updateWarningPanel redraws it. After disposeUI,
 * updateWarningPanel stops touching the panel.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.DynamicBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessors;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpDeploymentAwareUtil;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.validation.deploymentAware.PhpRemoteWebServerValidationForm;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.ui.PhpInfoLabelPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWebServerValidationForm extends JPanel {
  /**
   * Starting text of the URL field; reset replaces it when the project cache holds a saved web
   * path.
   */
  private static final String DEFAULT_HOST = "http://127.0.0.1/";
  private JPanel myMainPanel;
  private JRadioButton myLocalWebServerRadio;
  private JRadioButton myRemoteWebServerRadio;
  private TextFieldWithHistoryWithBrowseButton myPathToValidationScriptDir;
  private JTextField myValidationScriptUrl;

  private JPanel myWarningContainer;
  private JLabel myWebPathLabel;
  private JLabel myDeploymentLabel;
  private JLabel myPathToScriptLabel;

  /**
   * Stays null when the deployment plugin is disabled; every remote-only step checks for this.
   */
  @Nullable private PhpRemoteWebServerValidationForm myRemoteWebServerForm = null;
  private ActionListener myRadioButtonListener;
  private JPanel myWebServerPanel;
  private final Project myProject;
  /**
   * Label panels shown in the information box, in order; updateWarningPanel rebuilds the box from
   * this list each time.
   */
  private final List<PhpInfoLabelPanel> myWarningLabels;
  /**
   * Set by disposeUI so that a late updateWarningPanel call leaves the Swing tree alone.
   */
  private boolean myDisposed;
  /**
   * Shared static instances, so radioSelected can compare them by identity to tell whether the box
   * still shows only the starting hint.
   */
  private static final PhpInfoLabelPanel LOCAL_INITIAL_LABEL;
  private static final PhpInfoLabelPanel REMOTE_INITIAL_LABEL;

  private JPanel myWarningPanel;

  static {
    String localDescription = PhpBundle.message("validation.script.will.be.created.locally.and.the.result.will.be.fetched.by.http.request");
    String local = PhpBundle.message("php.web.server.validation.configure.local");
    LOCAL_INITIAL_LABEL = PhpInfoLabelPanel.create(PhpInfoValidationMessage.error(local, localDescription));

    HtmlBuilder builder = new HtmlBuilder();
    // The remote hint is built as HTML with line breaks and a link whose target is the key
    // deployment.configure.server rather than a URL.
    builder.append(PhpBundle.message("validation.script.will.be.created.locally.and.deployed.to.the.remote.server")).br();
    builder.append(PhpBundle.message("the.result.of.validation.will.be.fetched.by.http.request")).br();
    builder.append(PhpBundle.message("follow.this.0.for.more.information.about.deployment",
                                     HtmlChunk.link("deployment.configure.server", PhpBundle.message("link")).toString())).br();
    String remote = PhpBundle.message("php.web.server.validation.configure.remote");

    REMOTE_INITIAL_LABEL = PhpInfoLabelPanel.create(PhpInfoValidationMessage.error(remote, builder.toString()));
  }

  public PhpWebServerValidationForm(@NotNull Project project, @NotNull Disposable parent) {
    super(new BorderLayout());
    // setupUI must run first, because the later steps use the components it creates, such as
    // myWarningContainer and the radio buttons.
    setupUI();
    // Must be created before createWarningPanel, which fills this list through resetWarnings.
    myWarningLabels = new ArrayList<>();
    myDisposed = false;
    myProject = project;
    add(myMainPanel, BorderLayout.CENTER);
    // At this point myRemoteWebServerForm is still null and no radio is selected, so the warning
    // box starts with REMOTE_INITIAL_LABEL; radioSelected below swaps it for the local one.
    createWarningPanel();
    myRadioButtonListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        radioSelected();
      }
    };
    myLocalWebServerRadio.addActionListener(myRadioButtonListener);
    myRemoteWebServerRadio.addActionListener(myRadioButtonListener);
    final String title = PhpBundle.message("php.web.server.validation.chose.path.to.script");
    final String description = PhpBundle.message("php.web.server.validation.chose.path.to.script.description");

    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    final TextFieldWithHistory textFieldComponent = myPathToValidationScriptDir.getChildComponent();
    // Browse button opens a single-folder chooser that writes the whole path into the text field.
    myPathToValidationScriptDir.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<TextFieldWithHistory>(title, description,
                                                                                                       myPathToValidationScriptDir,
                                                                                                       project,
                                                                                                       descriptor,
                                                                                                       TextComponentAccessors.TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT) {
      @Override
      protected void onFileChosen(@NotNull VirtualFile chosenFile) {
        super.onFileChosen(chosenFile);
        // The chosen folder is also added to the field's history list, so it can be picked again
        // later.
        textFieldComponent.addCurrentTextToHistory();
      }
    });
    // Path completion in the editor lives as long as the parent disposable.
    FileChooserFactory.getInstance().installFileCompletion(textFieldComponent.getTextEditor(), descriptor, true, parent);

    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null) {
      // The project base directory is the default script folder; reset may replace it with the
      // cached path.
      textFieldComponent.setText(FileUtil.toSystemDependentName(baseDir.getPath()));
    }
    textFieldComponent.addCurrentTextToHistory();

    // Ties the browse component's lifetime to the parent passed in by the caller.
    Disposer.register(parent, myPathToValidationScriptDir);
    if (!PhpDeploymentAwareUtil.isDeploymentPluginEnabled()) {
      myRemoteWebServerRadio.setVisible(false);
    }
    else {
      // Only built when deployment is available; it places its own widgets into myWebServerPanel
      // and uses myDeploymentLabel.
      myRemoteWebServerForm = new PhpRemoteWebServerValidationForm(myProject, myWebServerPanel, myDeploymentLabel);
    }
    myPathToScriptLabel.setLabelFor(myPathToValidationScriptDir);
    myWebPathLabel.setLabelFor(myValidationScriptUrl);
    myValidationScriptUrl.setText(DEFAULT_HOST);
    // setSelected does not fire ActionEvents, so radioSelected is called by hand below to sync
    // visibility and the hint.
    myLocalWebServerRadio.setSelected(true);
    reset();
    radioSelected();
  }

  /**
   * Forces local mode with the given URL; radioSelected must be called again because setSelected
   * alone fires no listener.
   */
  public void setLocalUrl(@NotNull String url) {
    myValidationScriptUrl.setText(url);
    myLocalWebServerRadio.setSelected(true);
    radioSelected();
  }

  private void createUIComponents() {
  }

  /**
   * Shows the URL row only in local mode, and the deployment row only in remote mode when the
   * remote form exists.
   */
  private void radioSelected() {
    boolean local = myLocalWebServerRadio.isSelected();
    myWebPathLabel.setVisible(local);
    myValidationScriptUrl.setVisible(local);
    boolean remote = myRemoteWebServerForm != null && myRemoteWebServerRadio.isSelected();
    myDeploymentLabel.setVisible(remote);
    if (myRemoteWebServerForm != null) {
      myRemoteWebServerForm.setVisible(remote);
    }

    // Swaps the hint only when the box holds just the other mode's starting label, so results from
    // an earlier validation stay put when the user switches modes.
    if (myWarningLabels.size() == 1 &&
        (myWarningLabels.get(0) == LOCAL_INITIAL_LABEL && remote ||
         myWarningLabels.get(0) == REMOTE_INITIAL_LABEL && local)) {
      resetWarnings();
    }
  }

  /**
   * Wraps the information box in a titled border plus a 5-pixel inner margin on three sides, and
   * puts it in the CENTER slot of myWarningContainer, which setupUI filled with a Spacer.
   */
  protected void createWarningPanel() {
    myWarningPanel = new JPanel(new VerticalFlowLayout(0));
    Border border = IdeBorderFactory.createTitledBorder(PhpBundle.message("information"), false);
    Border emptyBorder = JBUI.Borders.empty(0, 5, 5, 5);
    border = BorderFactory.createCompoundBorder(border, emptyBorder);
    myWarningPanel.setBorder(border);

    // When called from the constructor the remote form is still null, so the starting hint is
    // always put in place.
    if (myRemoteWebServerForm == null || !myRemoteWebServerForm.isValid()) {
      resetWarnings();
    }
    myWarningContainer.add(myWarningPanel, BorderLayout.CENTER);
    // Fixed preferred size, scaled by JBUI for screen density, so the form does not resize as
    // messages change.
    myWarningContainer.setPreferredSize(JBUI.size(530, 170));
  }

  /**
   * Saves the inputs first, so the cache keeps them even when validation fails or is cancelled.
   */
  protected void doValidateAction() {
    apply();
    final VirtualFile directory = PhpRunUtil.findDirectory(myPathToValidationScriptDir.getChildComponent().getText());
    // A path that does not resolve to a directory replaces all messages with one failed entry and
    // skips the validator.
    if (directory == null) {
      myWarningLabels.clear();
      final PhpInfoValidationMessage message =
        PhpInfoValidationMessage.failed(PhpBundle.message("php.web.server.validation.invalid.path.to.script"), null);
      myWarningLabels.add(PhpInfoLabelPanel.create(message));
      updateWarningPanel();
      return;
    }

    final PhpWebServerValidator validator = createWebServerValidator();
    try {
      // The validator receives myWarningContainer as the component it may use as a parent, and it
      // returns the messages to show.
      final List<PhpInfoValidationMessage> validate = validator.validate(directory, myWarningContainer);

      myWarningLabels.clear();
      for (PhpInfoValidationMessage message : validate) {
        myWarningLabels.add(PhpInfoLabelPanel.create(message));
      }
      updateWarningPanel();
    }
    catch (ProcessCanceledException e) {
      // A cancelled run puts back the starting hint for the current mode; other exceptions go to
      // the caller.
      resetWarnings();
    }
  }

  /**
   * Falls back to the local validator whenever there is no remote form, even if the remote radio
   * is selected.
   */
  private PhpWebServerValidator createWebServerValidator() {
    if (myLocalWebServerRadio.isSelected() || myRemoteWebServerForm == null) {
      return new PhpLocalWebServerValidator(myProject, myValidationScriptUrl.getText());
    }
    else {
      return myRemoteWebServerForm.createWebServerValidator(myProject, myMainPanel);
    }
  }

  private void resetWarnings() {
    myWarningLabels.clear();
    // Picks the starting hint from the radio state, so with neither radio selected the remote hint
    // is chosen.
    myWarningLabels.add(myLocalWebServerRadio.isSelected() ? LOCAL_INITIAL_LABEL : REMOTE_INITIAL_LABEL);
    updateWarningPanel();
  }

  private void updateWarningPanel() {
    // Runs the rebuild on the event thread and blocks the caller until it finishes, so the method
    // can be called from any thread.
    UIUtil.invokeAndWaitIfNeeded((Runnable)() -> {
      if (myDisposed) {
        return;
      }
      myWarningPanel.removeAll();
      for (PhpInfoLabelPanel label : myWarningLabels) {
        myWarningPanel.add(label);
      }
      // updateUI refreshes the look of the rebuilt box after its children are replaced.
      myWarningPanel.updateUI();
    });
  }

  /**
   * Marks the form disposed before detaching the listeners, so a pending panel update returns
   * early.
   */
  protected void disposeUI() {
    myDisposed = true;
    myLocalWebServerRadio.removeActionListener(myRadioButtonListener);
    myRemoteWebServerRadio.removeActionListener(myRadioButtonListener);
    myRadioButtonListener = null;
    if (myRemoteWebServerForm != null) {
      myRemoteWebServerForm.disposeUI();
    }
  }

  /**
   * Writes the current mode, script folder and URL into the project-level cache; a null cache
   * state means nothing is saved. Empty fields are stored as empty strings, not null.
   */
  private void apply() {
    final PhpWebServerValidationCache.State state = PhpWebServerValidationCache.getInstance(myProject).getState();
    if (state != null) {
      state.setType(myRemoteWebServerRadio.isSelected() ? PhpWebServerValidationCache.PhpWebServerValidationType.REMOTE
                                                        : PhpWebServerValidationCache.PhpWebServerValidationType.LOCAL);
      state.setPathToValidationScript(StringUtil.notNullize(myPathToValidationScriptDir.getText()));
      state.setWebPathToValidationScript(StringUtil.notNullize(myValidationScriptUrl.getText()));
      if (myRemoteWebServerForm != null) {
        // The remote form adds its own fields to the same state object.
        myRemoteWebServerForm.apply(state);
      }
    }
  }

  /**
   * Inverse of apply: loads the cached folder and URL, skipping null values so the defaults set by
   * the constructor remain.
   */
  private void reset() {
    final PhpWebServerValidationCache.State state = PhpWebServerValidationCache.getInstance(myProject).getState();
    if (state != null) {
      final String pathToScript = state.getPathToValidationScript();
      if (pathToScript != null) {
        final TextFieldWithHistory textField = myPathToValidationScriptDir.getChildComponent();
        textField.setText(pathToScript);
      }
      final String webPath = state.getWebPathToValidationScript();
      if (webPath != null) {
        myValidationScriptUrl.setText(webPath);
      }

      final boolean deploymentEnabled = PhpDeploymentAwareUtil.isDeploymentPluginEnabled();
      // Remote mode is restored only when deployment is enabled; in that case the constructor has
      // already created myRemoteWebServerForm, which the assert relies on.
      if (deploymentEnabled && state.getType() == PhpWebServerValidationCache.PhpWebServerValidationType.REMOTE) {
        //noinspection ConstantConditions
        assert myRemoteWebServerForm != null;
        myRemoteWebServerRadio.setSelected(true);
      }
      else {
        // A cached REMOTE type with deployment disabled falls back to local.
        myLocalWebServerRadio.setSelected(true);
      }
      if (deploymentEnabled) {
        // Same precondition as the assert above: deployment enabled means the remote form was
        // created.
        myRemoteWebServerForm.reset(myProject, state);
      }
    }
  }

  /**
   * Builds the layout. The radios sit in the top row. Below them is a three-row grid of label and
   * field pairs: script folder, URL, and deployment server with myWebServerPanel. The warning
   * container fills the rest.
   */
  private void setupUI() {
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    mainPanel.setLayout(new BorderLayout(0, 0));
    JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(panel1, BorderLayout.NORTH);
    JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myLocalWebServerRadio = new JRadioButton();
    // Label texts come from the PHP bundle and can mark a mnemonic with an ampersand, which
    // loadButtonText parses.
    loadButtonText(myLocalWebServerRadio, DynamicBundle.getBundle("messages/PhpBundle", PhpWebServerValidationForm.class).getString("php.web.server.validation.local.web.server.radio"));
    panel2.add(myLocalWebServerRadio, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myRemoteWebServerRadio = new JRadioButton();
    loadButtonText(myRemoteWebServerRadio, DynamicBundle.getBundle("messages/PhpBundle", PhpWebServerValidationForm.class).getString("php.web.server.validation.remote.web.server.radio"));
    panel2.add(myRemoteWebServerRadio, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myPathToValidationScriptDir = new TextFieldWithHistoryWithBrowseButton();
    panel3.add(myPathToValidationScriptDir, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPathToScriptLabel = new JLabel();
    loadLabelText(myPathToScriptLabel, DynamicBundle.getBundle("messages/PhpBundle", PhpWebServerValidationForm.class).getString("php.web.server.validation.local.path.to.script"));
    myPathToScriptLabel.setToolTipText(ResourceBundle.getBundle("messages/PhpBundle").getString("php.web.server.validation.local.path.to.script.tooltip"));
    panel3.add(myPathToScriptLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWebPathLabel = new JLabel();
    loadLabelText(myWebPathLabel, DynamicBundle.getBundle("messages/PhpBundle", PhpWebServerValidationForm.class).getString("php.web.server.validation.url.to.validation.script"));
    myWebPathLabel.setToolTipText(ResourceBundle.getBundle("messages/PhpBundle").getString("php.web.server.validation.url.to.validation.script.tooltip"));
    panel3.add(myWebPathLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myValidationScriptUrl = new JTextField();
    // Preferred width of 150 pixels for the URL field; the -1 height leaves it unspecified.
    panel3.add(myValidationScriptUrl, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    myDeploymentLabel = new JLabel();
    loadLabelText(myDeploymentLabel, DynamicBundle.getBundle("messages/PhpBundle", PhpWebServerValidationForm.class).getString("php.web.server.validation.deployment.server"));
    myDeploymentLabel.setToolTipText(ResourceBundle.getBundle("messages/PhpBundle").getString("php.web.server.validation.deployment.server.tooltip"));
    panel3.add(myDeploymentLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWebServerPanel = new JPanel();
    myWebServerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel3.add(myWebServerPanel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myWarningContainer = new JPanel();
    myWarningContainer.setLayout(new BorderLayout(0, 0));
    mainPanel.add(myWarningContainer, BorderLayout.CENTER);
    myWarningContainer.add(new Spacer(), BorderLayout.CENTER);
    final ButtonGroup buttonGroup;
    // Grouping makes the two radios mutually exclusive.
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myLocalWebServerRadio);
    buttonGroup.add(myRemoteWebServerRadio);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same inner panel that the constructor places at the center of this component.
    return myMainPanel;
  }

  /**
   * Removes ampersand markers from text and sets the first marked character as the label's
   * mnemonic. For example, "&Path" gives the text "Path" with mnemonic 'P' at index 0, while
   * "A&&B" gives "A&B" with no mnemonic.
   */
  private void loadLabelText(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing single ampersand is dropped and ends the loop.
        if (i == text.length()) break;
        // Only the first marker counts; a doubled ampersand is kept as a literal character.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken from the output built so far, so earlier markers that were removed
          // do not shift it.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Same ampersand parsing as loadLabelText, but sets the button's mnemonic key, so the shortcut
   * activates the button itself rather than a linked component.
   */
  private void loadButtonText(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
