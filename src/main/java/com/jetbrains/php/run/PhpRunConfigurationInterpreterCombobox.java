/*
 * Interpreter picker for run configurations that rebuilds its list each time the popup opens. For
 * a shared configuration, only project-level interpreters are listed. The current choice is
 * flagged in error style when it no longer resolves or is not project-level in a shared
 * configuration. The chosen name always comes first in the model, followed by the "no item" entry
 * when allowed, then the remaining names.
 */
package com.jetbrains.php.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRunConfigurationInterpreterCombobox extends PhpInterpreterComboBox {
  public PhpRunConfigurationInterpreterCombobox(@Nullable Project project, @Nullable Condition<? super PhpSdkAdditionalData> filter) {
    super(project, filter);
    // The empty choice is labelled as the default project interpreter.
    setNoItemText(PhpBundle.message("framework.composer.interpreters.combo.default.project.interpreter"));
    getComboBox().addPopupMenuListener(new PopupMenuListenerAdapter() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Refresh the items every time the popup is opened
        updateItems(getSelectedItemName());
      }
    });
  }

  @Override
  public void reset(@Nullable String selectedItemName) {
    updateItems(selectedItemName);
  }

  protected void updateItems(@Nullable String selectedItemName) {
    List<PhpInterpreter> items = getItems();
    // Sharing is judged from the run manager's selected configuration, which may be null.
    RunnerAndConfigurationSettings configuration = RunManager.getInstance(myProject).getSelectedConfiguration();
    if (configuration != null && configuration.isShared()) {
      items = ContainerUtil.filter(items, PhpInterpreter::isProjectLevel);
    }
    setModel(ContainerUtil.map(items, PhpInterpreter::getName), selectedItemName, configuration);
  }

  public void setModel(@NotNull List<String> items,
                       @Nullable String selectedItemName,
                       @Nullable RunnerAndConfigurationSettings runnerAndConfigurationSettings) {
    // Resolving the name here lets the selected entry be styled by whether the interpreter still
    // exists.
    final PhpInterpreter selectedInterpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreter(selectedItemName);
    final MyNamedItem selected;
    // The empty entry shows the default label when a blank choice is allowed and error styling
    // when one is not.
    final MyNamedItem noItem = isNoItemAllowed()
                               ? new MyRegularNamedItem(null, null)
                               : new MyRegularNamedItem(null, SimpleTextAttributes.ERROR_ATTRIBUTES, null);
    final LinkedList<MyNamedItem> myItems = new LinkedList<>();
    
    if (selectedItemName != null) {
      if (selectedInterpreter == null ||
          runnerAndConfigurationSettings != null &&
          runnerAndConfigurationSettings.isShared() &&
          !selectedInterpreter.isProjectLevel()) {
        // An unknown name, or a non-project-level interpreter in a shared configuration, is still
        // shown so the stored value is not lost, but in error style.
        selected = new MyRegularNamedItem(selectedItemName, SimpleTextAttributes.ERROR_ATTRIBUTES, null);
      }
      else {
        selected = new MyRegularNamedItem(selectedItemName, selectedInterpreter.getPhpSdkAdditionalData().getDecorator());
      }
      // The empty entry is offered after a real choice only when a blank choice is allowed; if the
      // selection is itself empty it is already the selected item.
      if (isNoItemAllowed()) {
        myItems.add(noItem);
      }
    }
    else {
      selected = noItem;
    }

    // Example: names [A, B, C], selection "B", blank allowed gives [B, no item, A, C].
    myItems.addFirst(selected);
    
    for (String interpreterName : items) {
      // The selected name is skipped here because it already heads the list.
      if (!interpreterName.equals(selectedItemName)) {
        myItems.add(new MyRegularNamedItem(interpreterName, null));
      }
    }

    // The model and the combo box are both given the same selected item, which keeps them in sync.
    getComboBox().setModel(new CollectionComboBoxModel<MyNamedItem>(myItems, selected));
    getComboBox().setSelectedItem(selected);
  }
}
