package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Extension point for extra rows in the PHP interpreter settings; each provider creates one
 * component per project.
 */
public abstract class PhpProjectConfigComponentProvider {

  public static final ExtensionPointName<PhpProjectConfigComponentProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.remote.interpreter.ui.customConfigProvider");

  public static PhpProjectConfigComponentProvider @NotNull [] getInstances() {
    return EP_NAME.getExtensions();
  }

  @NotNull
  public abstract PhpProjectConfigComponent create(@NotNull Project project);

  /**
   * @param remoteComponent component to be checked
   * @return if the provided remoteComponent corresponds to this {@link PhpProjectConfigComponent}
   */
  public abstract boolean isChildComponent(@NotNull PhpProjectConfigComponent remoteComponent);

  /**
   * One labeled row; subclasses must call init() first, or getMainPanel() returns null.
   */
  public abstract static class PhpProjectConfigComponent {

    protected JBLabel myLabel;
    protected JPanel myPanel;

    protected void init(@NotNull JComponent component, @NotNull @NlsContexts.Label String label) {
      // A 1x2 grid: label in column 0, component in column 1.
      myPanel = new JPanel(new GridLayoutManager(1, 2));

      GridConstraints gc = new GridConstraints();

      // Uses the parent's grid so rows from several components line up.
      gc.setUseParentLayout(true);
      gc.setFill(GridConstraints.FILL_BOTH);
      gc.setVSizePolicy(GridConstraints.SIZEPOLICY_CAN_SHRINK);

      // The same constraints object is reused; only the column differs between the two adds.
      gc.setColumn(0);
      myLabel = new JBLabel(label);
      myPanel.add(myLabel, gc);

      gc.setColumn(1);
      myPanel.add(component, gc);
    }

    @NotNull
    public JPanel getMainPanel() {
      return myPanel;
    }

    /**
     * @return is current component should be displayed depending on the provided {@link PhpRemoteSdkAdditionalData}
     */
    public abstract boolean isAvailable(@NotNull PhpRemoteSdkAdditionalData data);

    /**
     * Updates the component when the current interpreter changes.
     *
     * @param interpreterId id of the interpreter
     * @param data PHP related data
     */
    public abstract void onInterpreterChange(@NotNull String interpreterId, @NotNull PhpRemoteSdkAdditionalData data);

    /**
     * Releases resources held by the component; called when the settings UI goes away.
     */
    public abstract void disposeUI();
  }
}
