/*
 * Swing form that lets the user choose the PHP interpreter for a PhpInterpreterBasedConfig and
 * write that choice back. The constructor builds the layout, wires the browse button to the
 * interpreters settings dialog and, for an initialized project, listens for project configuration
 * changes to resync the combo box. reset copies the config's name into the combo box, isModified
 * compares the two with null treated as empty, and apply stores the selection and publishes
 * interpreterChanged. Subclasses can supply their own combo box and react through
 * onInterpreterChange and an initially hidden customizable panel.
 */
package com.jetbrains.php.config;

import com.intellij.DynamicBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersConfigurable;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInterpreterConfigurationForm implements Disposable {
  private JPanel myMainPanel;
  private JBLabel myInterpreterLabel;
  /**
   * Empty panel below the interpreter row; it is hidden in the constructor and shown through
   * showCustomizablePanel.
   */
  protected JPanel myCustomizablePanel;
  protected PhpInterpreterComboBox myInterpreterComboBox;
  protected Project myProject;
  protected PhpInterpreterBasedConfig myInterpreterBasedConfig;
  /**
   * When false, the combo box is disabled and a selection made in the browse dialog is not
   * applied.
   */
  private boolean myIsEditable = true;

  public PhpInterpreterConfigurationForm(@NotNull Project project, @NotNull final PhpInterpreterBasedConfig config) {
    myProject = project;
    myInterpreterBasedConfig = config;

    // Must run before any use of the combo box or label, because it creates and assigns them.
    $$$setupUI$$$();

    PhpInterpretersManagerImpl.getInstance(myProject);

    initBrowseAction(project, config);

    // Ties the label to the combo box, so the label's mnemonic moves focus to it.
    myInterpreterLabel.setLabelFor(myInterpreterComboBox);

    // The subscription is tied to this form through connect(this), so it ends when the form is
    // disposed.
    if (myProject.isInitialized()) {
      myProject.getMessageBus()
        .connect(this)
        .subscribe(PhpProjectConfigurationFacade.StateChangedListener.TOPIC, new PhpProjectConfigurationFacade.StateChangedListener() {
        @Override
        public void stateChanged() {
          String name = config.getInterpreterName();
          // An empty name leaves the current selection as it is, but onInterpreterChange still
          // runs.
          if (StringUtil.isNotEmpty(name)) {
            myInterpreterComboBox.reset(name);
          }
          onInterpreterChange();
        }
      });
    }

    showCustomizablePanel(false);
    // The combo box is disposed together with the form.
    Disposer.register(this, myInterpreterComboBox);
  }

  private void initBrowseAction(@NotNull final Project project, @NotNull final PhpInterpreterBasedConfig config) {
    myInterpreterComboBox.setProject(project);
    myInterpreterComboBox.getButton().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog opens with the interpreter currently selected in the combo box.
        final PhpInterpretersConfigurable interpretersConfigurable =
            new PhpInterpretersConfigurable(project, myInterpreterComboBox.getSelectedItemName());

        // The config's interpreter is looked up before the dialog so that a rename can be detected
        // afterward by comparing names for the same id. For example, if id X goes from "PHP 8" to
        // "PHP 8.2", onSelectedInterpreterRename receives both names.
        PhpInterpreter oldSelected = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(config.getInterpreterName());
        boolean isOk = PhpUiUtil.editConfigurable(project, interpretersConfigurable);

        if (isOk && oldSelected != null) {
          PhpInterpreter updated = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(oldSelected.getId());
          if (updated != null) {
            String oldName = oldSelected.getName();
            String newName = updated.getName();
            if (!StringUtil.equals(oldName, newName)) {
              PhpProjectConfigurationFacade.getInstance(project).onSelectedInterpreterRename(config, oldName, newName);
            }
          }
        }

        // After OK on an editable form, the dialog's last selected interpreter becomes the
        // selection.
        if (isOk && myIsEditable) {
          myInterpreterComboBox.reset(interpretersConfigurable.getLastSelectedItemName());
        }
        else myInterpreterComboBox.reset(); // update combo box because of possible changes of interpreters list
      }
    });
  }

  public void setInterpreterEditable(boolean isEditable) {
    myIsEditable = isEditable;
    // Only the combo box itself is disabled; the browse button stays clickable, and myIsEditable
    // keeps its result from being applied.
    myInterpreterComboBox.getComboBox().setEnabled(isEditable);
  }

  @NotNull
  public JPanel getMainComponent() {
    return myMainPanel;
  }

  /**
   * Hook that runs after each project configuration state change; it does nothing by default.
   */
  protected void onInterpreterChange() {}

  public void showCustomizablePanel(boolean show) {
    myCustomizablePanel.setVisible(show);
  }

  /**
   * Lets the label's width follow the anchor component so it lines up with labels in other forms.
   */
  public void setAnchor(JComponent anchor) {
    myInterpreterLabel.setAnchor(anchor);
  }

  @Nullable
  public String getInterpreterName() {
    return myInterpreterComboBox.getSelectedItemName();
  }

  public void addInterpreterListener(@NotNull ChangeListener listener) {
    myInterpreterComboBox.addChangeListener(listener);
  }

  @Nullable
  public PhpInterpreter findSelectedInterpreter() {
    // Returns null when the manager finds no interpreter with the selected name.
    return PhpInterpretersManagerImpl.getInstance(myProject).findInterpreter(getInterpreterName());
  }

  @Nullable
  public PhpSdkAdditionalData findSelectedInterpreterData() {
    final PhpInterpreter interpreter = findSelectedInterpreter();
    return interpreter == null ? null : interpreter.getPhpSdkAdditionalData();
  }

  private void createUIComponents() {
    // Runs first in the layout setup, so the combo box exists before it is added to its panel.
    myInterpreterComboBox = createInterpreterComboBox();
  }

  @NotNull
  protected PhpInterpreterComboBox createInterpreterComboBox() {
    return new PhpInterpreterComboBox(null, null, false);
  }

  @Override
  public void dispose() {
    // After disposal the config reference is gone, so isModified, apply and reset must only be
    // called before dispose.
    myInterpreterBasedConfig = null;
  }

  public boolean isModified() {
    String configInterpreterName = StringUtil.notNullize(myInterpreterBasedConfig.getInterpreterName());
    String uiInterpreterName = StringUtil.notNullize(getInterpreterName());
    // Null and empty names count as equal, so a null config name with nothing selected is not a
    // modification.
    return !uiInterpreterName.equals(configInterpreterName);
  }

  public void apply() {
    String oldValue = myInterpreterBasedConfig.getInterpreterName();
    String newValue = getInterpreterName();

    // For the same reason, a null config name and a null selection cause no write and no event.
    if (!StringUtil.notNullize(newValue).equals(StringUtil.notNullize(oldValue))) {
      myInterpreterBasedConfig.setInterpreterName(newValue);
      final MessageBus messageBus = myProject.getMessageBus();
      // Listeners run synchronously, before apply returns.
      messageBus.syncPublisher(PhpProjectWorkspaceConfiguration.TOPIC).interpreterChanged();
    }
  }

  public void reset() {
    myInterpreterComboBox.reset(myInterpreterBasedConfig.getInterpreterName());
  }

  private void $$$setupUI$$$() {
    createUIComponents();
    Container root = new JPanel();
    // The root has two rows: the main panel on top and a spacer below that pushes it upward.
    root.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // Grid of two rows and two columns: the label and the combo box share the first row, and the
    // customizable panel spans the second.
    mainPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    root.add(mainPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));
    Container comboBoxPanel = new JPanel();
    comboBoxPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add(comboBoxPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
    comboBoxPanel.add(myInterpreterComboBox, "Center");
    JBLabel interpreterLabel = new JBLabel();
    myInterpreterLabel = interpreterLabel;
    // The label text comes from the PhpBundle key and is scanned for a mnemonic marker.
    $$$loadLabelText$$$(interpreterLabel,
                        DynamicBundle.getBundle("messages/PhpBundle", PhpInterpreterConfigurationForm.class)
                          .getString("PhpProjectConfigurable.interpreter"));
    mainPanel.add(interpreterLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JPanel customizablePanel = new JPanel();
    myCustomizablePanel = customizablePanel;
    customizablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(customizablePanel, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null, 0, true));
    root.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
  }

  // The first single '&' marks the mnemonic character; "&&" stands for a literal '&'.
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer buffer = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == '&') {
        // Skips the '&' to inspect the character after it; a lone '&' at the end of the text is
        // dropped.
        index++;
        if (index == text.length()) {
          break;
        }
        // Only the first marked character becomes the mnemonic. For example, "E&xit && Go"
        // displays as "Exit & Go" with mnemonic 'x' at index 1.
        if (!haveMnemonic && text.charAt(index) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(index);
          // The index refers to the displayed text, which has no '&' markers, rather than to the
          // source text.
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(index));
    }
    label.setText(buffer.toString());
    // Without a marker, no mnemonic is set on the label.
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
