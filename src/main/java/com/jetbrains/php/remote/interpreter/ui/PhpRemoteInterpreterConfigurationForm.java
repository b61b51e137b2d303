/*
 * Adds a panel of extra per-project components to the interpreter settings form, shown only while
 * a remote interpreter is selected. The constructor creates one component per registered provider,
 * hides the panel, and has onInterpreterChange rebuild it whenever the combo box selection changes
 * or a provider is loaded or unloaded at runtime. The component list is shared by these paths and
 * by dispose, which releases each component's UI. The extension listener is registered with this
 * form as its parent disposable, so it is removed together with the form.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.messages.Topic;
import com.jetbrains.php.config.PhpInterpreterBasedConfig;
import com.jetbrains.php.config.PhpInterpreterConfigurationForm;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.ui.PhpProjectConfigComponentProvider.PhpProjectConfigComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteInterpreterConfigurationForm extends PhpInterpreterConfigurationForm {
  private static final Logger LOG = Logger.getInstance(PhpRemoteInterpreterConfigurationForm.class);

  private final List<PhpProjectConfigComponent> myConfigComponents;

  /**
   * Message-bus topic for announcing that a remote interpreter configuration changed; fireChanges
   * publishes to it through the project's synchronous publisher.
   */
  public interface PhpRemoteInterpreterChangedListener {
    Topic<PhpRemoteInterpreterChangedListener> TOPIC =
      Topic.create("configChanged", PhpRemoteInterpreterChangedListener.class);

    void configChanged();
  }

  public static void fireChanges(@NotNull Project project) {
    project.getMessageBus().syncPublisher(PhpRemoteInterpreterChangedListener.TOPIC).configChanged();
  }

  public PhpRemoteInterpreterConfigurationForm(@NotNull final Project project, @NotNull PhpInterpreterBasedConfig config) {
    super(project, config);

    PhpProjectConfigComponentProvider[] configComponentProviders = PhpProjectConfigComponentProvider.getInstances();
    // The list must stay mutable because loading and unloading extensions later adds and removes
    // components.
    myConfigComponents = new ArrayList<>(configComponentProviders.length);
    if (configComponentProviders.length > 0) {
      for (PhpProjectConfigComponentProvider provider : configComponentProviders) {
        myConfigComponents.add(provider.create(myProject));
      }
    }
    // The panel stays hidden until a remote interpreter with at least one available component is
    // selected.
    myCustomizablePanel.setVisible(false);

    myInterpreterComboBox.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        onInterpreterChange();
      }
    });
    PhpProjectConfigComponentProvider.EP_NAME.addExtensionPointListener(new ExtensionPointListener<>() {
      @Override
      public void extensionAdded(@NotNull PhpProjectConfigComponentProvider extension, @NotNull PluginDescriptor pluginDescriptor) {
        myConfigComponents.add(extension.create(project));
        onInterpreterChange();
      }

      @Override
      public void extensionRemoved(@NotNull PhpProjectConfigComponentProvider extension, @NotNull PluginDescriptor pluginDescriptor) {
        // Matches are collected first and removed afterwards, because removing from an ArrayList
        // while iterating over it throws ConcurrentModificationException.
        List<PhpProjectConfigComponent> toDelete = new ArrayList<>();
        for (PhpProjectConfigComponent component : myConfigComponents) {
          if (extension.isChildComponent(component)) {
            component.disposeUI();
            toDelete.add(component);
          }
        }
        myConfigComponents.removeAll(toDelete);
        // The panel is rebuilt so the disposed components' panels are no longer shown.
        onInterpreterChange();

        if (LOG.isTraceEnabled()) {
          String extensionName = extension.getClass().getSimpleName();
          LOG.trace("On unloading '" + extensionName + "' disposed " + toDelete.size() + " PHP interpreter components");
        }
      }
    }, this);
  }

  /**
   * Rebuilds the customizable panel for the current selection. The panel is shown only for remote
   * data with a non-empty interpreter id and at least one available component; a local
   * interpreter, an id that cannot be found, or zero available components hides it. Example: with
   * three components of which two report isAvailable, the grid gets two rows and the panel is
   * shown.
   */
  protected void onInterpreterChange() {
    final PhpSdkAdditionalData data = findSelectedInterpreterData();
    final boolean isRemote = data instanceof PhpRemoteSdkAdditionalData;
    if (isRemote) {
      final PhpRemoteSdkAdditionalData remoteData = (PhpRemoteSdkAdditionalData)data;
      final String interpreterId = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterId(getInterpreterName());
      // An empty id short-circuits to zero, so isAvailable is never asked and the panel stays
      // hidden.
      final int validComponents = StringUtil.isEmpty(interpreterId) ? 0 :  validComponents(remoteData);

      if (validComponents > 0) {
        showCustomizablePanel(false);
        myCustomizablePanel.removeAll();
        // should be done every time whe panel is changed
        GridLayoutManager layoutManager = new GridLayoutManager(validComponents, 2);
        myCustomizablePanel.setLayout(layoutManager);
        // One constraints object is reused for every add: each panel spans both columns, and only
        // the row advances.
        GridConstraints gc = new GridConstraints();
        gc.setUseParentLayout(true);
        gc.setRow(0);
        gc.setColumn(0);
        gc.setColSpan(2);
        gc.setFill(GridConstraints.FILL_BOTH);
        gc.setVSizePolicy(GridConstraints.SIZEPOLICY_CAN_SHRINK);

        for (PhpProjectConfigComponent projectConfigComponent : myConfigComponents) {
          // This relies on isAvailable giving the same answer here as in validComponents, so the
          // added rows fit the grid's row count.
          if (projectConfigComponent.isAvailable(remoteData)) {
            projectConfigComponent.onInterpreterChange(interpreterId, remoteData);
            myCustomizablePanel.add(projectConfigComponent.getMainPanel(), gc);
            gc.setRow(gc.getRow() + 1);
          }
        }
        // Marks the panel for re-layout after its children changed.
        myCustomizablePanel.invalidate();
      }
      else {
        LOG.debug("Can not find selected interpreter '" + getInterpreterName() + "'");
      }
      showCustomizablePanel(validComponents > 0);
    }
    else {
      showCustomizablePanel(false);
    }
  }

  /**
   * Counts the components whose isAvailable accepts the data; the count is zero for an empty list.
   */
  private int validComponents(@NotNull PhpRemoteSdkAdditionalData data) {
    int validComponents = 0;
    for (PhpProjectConfigComponent projectConfigComponent : myConfigComponents) {
      if (projectConfigComponent.isAvailable(data)) {
        validComponents++;
      }
    }
    return validComponents;
  }

  @Override
  public void dispose() {
    super.dispose();
    // The components' UIs are released and the panel is emptied so their panels no longer hang off
    // it.
    for (PhpProjectConfigComponent projectConfigComponent : myConfigComponents) {
      projectConfigComponent.disposeUI();
    }
    myCustomizablePanel.removeAll();
  }
}
