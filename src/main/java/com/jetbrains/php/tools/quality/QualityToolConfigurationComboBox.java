/*
 * Shows the quality-tool configurations of one tool type in a combo box with a browse button,
 * drawing each entry as its name plus a gray bracketed description and notifying change listeners
 * whenever the selection or model changes. reset gathers configurations through getItems, which
 * adds unsaved on-the-fly ones for interpreters that have none, sorts them, rebuilds the model
 * through setModel and rebinds the browse button to a fresh editor action for the given project.
 * When that editor closes, the box is reset again. The selected entry always heads the model,
 * followed by the default-interpreter entry (unless it is the selection) and then the rest.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolConfigurationComboBox<C extends QualityToolConfiguration> extends ComboboxWithBrowseButton {
  /**
   * Shared entry for "by default project interpreter"; its empty description means render shows no
   * brackets, and setModel compares against this exact instance.
   */
  private final QualityToolConfigurationItem myDefaultConfigurationItem = new QualityToolConfigurationItem("DEFAULT_INTERPRETER",
                                                                                                          PhpBundle.message(
                                                                                                            "quality.tools.label.by.default.project.interpreter"),
                                                                                                          "");
  protected final Project myProject;
  private final QualityToolType<C> myQualityToolType;
  /**
   * Remembered so reset can detach the previous browse action before attaching a new one; without
   * it each reset would stack another handler on the button.
   */
  private ActionListener myButtonActionListener = null;

  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

  public QualityToolConfigurationComboBox(@Nullable Project project, @NotNull QualityToolType<C> qualityToolType) {
    super(new ComboBox<>());
    myProject = project;
    myQualityToolType = qualityToolType;

    getComboBox().setRenderer(new ColoredListCellRenderer<Object>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList list, Object value, int index, boolean selected, boolean hasFocus) {
        // Values that are not configuration items are left blank.
        if (value instanceof QualityToolConfigurationItem) {
          ((QualityToolConfigurationItem)value).render(this);
        }
      }
    });
    // Also fires for the programmatic setSelectedItem in setModel, so rebuilding the model
    // notifies listeners.
    getComboBox().addActionListener(e -> fireChanged());
    // Fixes the width at 200 while keeping the natural height.
    setPreferredSize(new Dimension(200, getPreferredSize().height));
  }

  public void addChangeListener(ChangeListener listener) {
    // Passing this as parent disposable removes the listener when the component is disposed.
    myEventDispatcher.addListener(listener, this);
  }

  private void fireChanged() {
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }


  @Nullable
  public String getSelectedItemId() {
    QualityToolConfigurationItem selectedItem = getSelectedItem();
    return selectedItem == null ? null : selectedItem.getId();
  }

  @Nullable
  public QualityToolConfigurationItem getSelectedItem() {
    // Yields null when nothing is selected or the selection is not a configuration item.
    return ObjectUtils.tryCast(getComboBox().getSelectedItem(), QualityToolConfigurationItem.class);
  }

  public void reset(@NotNull final Project project) {
    // Keeps the current selection; if nothing is selected the id is null and setModel falls back
    // to the default.
    reset(project, getSelectedItemId());
  }

  public void reset(@NotNull final Project project, @Nullable final String selectedItemId) {
    List<C> configurations = getItems();
    // Sorts in place by the configurations' natural order; getItems returns a list that may be
    // modified.
    Collections.sort(configurations);

    setModel(configurations, selectedItemId);
    if (myButtonActionListener != null) {
      getButton().removeActionListener(myButtonActionListener);
    }
    myButtonActionListener = createBrowserAction(project);
    getButton().addActionListener(myButtonActionListener);
    // Notifies listeners explicitly even when the rebuilt model kept the same selection.
    fireChanged();
  }

  @NotNull
  protected ActionListener createBrowserAction(@NotNull final Project project) {
    final ActionListener listener = e -> {
      final QualityToolConfigurationItem selectedItem = getSelectedItem();
      // The editor opens with the currently selected configuration's name preselected, or none.
      QualityToolConfigurableList<C> environment = new QualityToolConfigurableList<C>(project, myQualityToolType,
                                                                                      selectedItem == null ? null : selectedItem.getName()) {
        @Override
        protected QualityToolType<C> getQualityToolType() {
          return myQualityToolType;
        }
      };

      editConfigurableList(environment, selectedItem);
    };
    return listener;
  }

  /**
   * Rebuilds the model with the selection first. Example: items A, B, C and id of B give [B,
   * DEFAULT, A, C]; the default-interpreter id gives [DEFAULT, A, B, C].
   */
  public void setModel(@NotNull List<C> items,
                       @Nullable String selectedItemId) {
    LinkedList<QualityToolConfigurationItem> myItems = new LinkedList<>();
    if (selectedItemId == null) {
      // With no id, the local default configuration's presentable name is passed on as the id to
      // look up.
      selectedItemId = getDefaultItem().getPresentableName(myProject);
    }
    QualityToolConfigurationItem selected = getSelectedItem(items, selectedItemId);
    myItems.addFirst(selected);

    // Prevents the default-interpreter entry from appearing twice when it is the selection.
    if (selected != myDefaultConfigurationItem) {
      myItems.add(myDefaultConfigurationItem);
    }
    for (C item : items) {
      // Every item sharing the selected id is skipped, since the selection is already at the head.
      if (!item.getId().equals(selected.getId()))
        myItems.add(new QualityToolConfigurationItem(item.getId(), item.getPresentableName(myProject), item.getDescription(myProject)));
    }
    getComboBox().setModel(new CollectionComboBoxModel<>(myItems, selected));
    getComboBox().setSelectedItem(selected);
  }

  @NotNull
  private QualityToolConfigurationItem getSelectedItem(@NotNull List<C> configurations, @Nullable String selectedId) {
    // The default-interpreter id maps to the shared instance so setModel's identity check works.
    if (QualityToolProjectConfiguration.isByDefaultInterpreter(selectedId)) return myDefaultConfigurationItem;

    if (selectedId != null)
      for (C configuration : configurations) {
        if (selectedId.equals(configuration.getId())) {
          return new QualityToolConfigurationItem(configuration.getId(),
                                                  configuration.getPresentableName(myProject),
                                                  configuration.getDescription(myProject));
        }
      }

    // Null or unknown ids fall back to the tool's local settings.
    C defaultItem = getDefaultItem();
    return new QualityToolConfigurationItem(defaultItem.getId(), defaultItem.getPresentableName(myProject),
                                            defaultItem.getDescription(myProject));
  }

  @SuppressWarnings("unchecked")
  protected void editConfigurableList(QualityToolConfigurableList configurableList, QualityToolConfigurationItem item) {
    // On confirm, the old selection is kept if it was the default interpreter, otherwise the
    // editor's last selected id is used; on cancel, the current selection is reapplied.
    if (PhpUiUtil.editConfigurable(myProject, configurableList)) {
      String oldSelectedId = item == null ? null : item.getId();
      String newSelectedId = QualityToolProjectConfiguration.isByDefaultInterpreter(oldSelectedId)
                             ? oldSelectedId
                             : configurableList.getLastSelectedItemId();

      reset(myProject, newSelectedId);
    }
    else {
      reset(myProject);
    }
  }

  @NotNull
  protected List<C> getItems() {
    // Starts from all stored settings, then appends a configuration for each interpreter whose id
    // no setting references.
    List<C> settings = myQualityToolType.getConfigurationManager(myProject).getAllSettings();

    PhpInterpretersManagerImpl.getInstance(myProject).getInterpreters().stream()
      .filter(Objects::nonNull)
      .forEach(i -> {
        if (!ContainerUtil.exists(settings, s -> StringUtil.equals(s.getInterpreterId(), i.getId()))) {
          // Created with onTheFly true, so the manager fills defaults but does not store it.
          settings.add(myQualityToolType.getConfigurationManager(myProject).getOrCreateConfigurationByInterpreter(i, true));
        }
      });

    return settings;
  }

  protected C getDefaultItem() {
    // The local configuration of the project-level manager, created there if absent.
    return myQualityToolType.getConfigurationManager(myProject).getLocalSettings();
  }

  /**
   * Immutable display entry holding an id, label, optional description and text style.
   */
  protected static class QualityToolConfigurationItem {
    private final String myId;
    private final @NlsContexts.Label String myName;
    private final @Nullable
    @Nls String myDescription;
    private final SimpleTextAttributes myAttributes;

    protected QualityToolConfigurationItem(@NotNull String id,
                                           @NotNull final @NlsContexts.Label String name,
                                           @Nullable final @Nls String description,
                                           @NotNull SimpleTextAttributes attributes) {
      myId = id;
      myName = name;
      myDescription = description;
      myAttributes = attributes;
    }

    protected QualityToolConfigurationItem(@NotNull String id,
                                           @NotNull final @NlsContexts.Label String name,
                                           @Nullable final @NlsContexts.Label String description) {
      this(id, name, description, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    @NotNull
    public String getId() {
      return myId;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    /**
     * Example: name "X" with description "d" renders "X [d]" with the bracket part in gray; a null
     * or empty description leaves just "X ".
     */
    public void render(@NotNull SimpleColoredComponent wrapper) {
      wrapper.append(myName, myAttributes);
      wrapper.append(" ");

      if (StringUtil.isNotEmpty(myDescription)) {
        wrapper.append("[" + myDescription + "]", SimpleTextAttributes.GRAY_ATTRIBUTES);
      }
    }
  }

}
