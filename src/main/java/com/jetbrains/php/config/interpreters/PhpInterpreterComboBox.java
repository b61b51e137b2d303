package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses a PHP interpreter by name: a combo box of the interpreters (optionally filtered) with an entry for "none"
 * and a "..." button that opens the interpreters settings.
 */
public class PhpInterpreterComboBox extends ComboboxWithBrowseButton {
  protected @Nullable Project myProject;
  private final @Nullable Condition<? super PhpSdkAdditionalData> myFilter;
  private final boolean myNoItemAllowed;
  private final JComboBox<MyNamedItem> myComboBox;
  private final List<ChangeListener> myChangeListeners = new ArrayList<>();
  /**
   * Entries read this in toString, so a change appears the next time they are painted.
   */
  private String myNoItemText = "<no interpreter>";

  /**
   * One entry of the combo box; a null name stands for "no interpreter selected".
   */
  public abstract static class MyNamedItem {
    protected final @Nullable String myName;

    protected MyNamedItem(@Nullable String name) {
      myName = name;
    }

    public @Nullable String getName() {
      return myName;
    }
  }

  /**
   * An entry shown with the interpreter kind's icon, in error style when the attributes say so.
   */
  public class MyRegularNamedItem extends MyNamedItem {
    private final @Nullable SimpleTextAttributes myAttributes;
    private final @Nullable PhpInterpreterDecorator myDecorator;

    public MyRegularNamedItem(@Nullable String name, @Nullable PhpInterpreterDecorator decorator) {
      // Entries made without attributes use regular style.
      this(name, SimpleTextAttributes.REGULAR_ATTRIBUTES, decorator);
    }

    public MyRegularNamedItem(@Nullable String name, @Nullable SimpleTextAttributes attributes, @Nullable PhpInterpreterDecorator decorator) {
      super(name);
      myAttributes = attributes;
      myDecorator = decorator;
    }

    public @Nullable SimpleTextAttributes getAttributes() {
      return myAttributes;
    }

    public @Nullable PhpInterpreterDecorator getDecorator() {
      return myDecorator;
    }

    @Override
    public String toString() {
      // A non-static inner class, so the no-interpreter entry can show the combo box's current
      // text.
      return myName == null ? myNoItemText : myName;
    }
  }

  public PhpInterpreterComboBox(@Nullable Project project, @Nullable Condition<? super PhpSdkAdditionalData> filter) {
    this(project, filter, true);
  }

  public PhpInterpreterComboBox(@Nullable Project project, @Nullable Condition<? super PhpSdkAdditionalData> filter, boolean noItemAllowed) {
    this(project, filter, noItemAllowed, new JComboBox<>());
  }

  private PhpInterpreterComboBox(@Nullable Project project, @Nullable Condition<? super PhpSdkAdditionalData> filter, boolean noItemAllowed,
                                 @NotNull JComboBox<MyNamedItem> comboBox) {
    super(comboBox);
    myComboBox = comboBox;
    myProject = project;
    myFilter = filter;
    myNoItemAllowed = noItemAllowed;
    myComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Only the foreground colour is taken from the attributes. Items whose attributes have no
        // colour keep the list's default.
        if (value instanceof MyRegularNamedItem item && item.getAttributes() != null && item.getAttributes().getFgColor() != null) {
          component.setForeground(item.getAttributes().getFgColor());
        }
        return component;
      }
    });
    // A selection change fires two item events, one deselect and one select, so change listeners
    // may be told twice. Replacing the model in reset and setModel also fires them.
    myComboBox.addItemListener(e -> {
      ChangeEvent event = new ChangeEvent(this);
      for (ChangeListener listener : myChangeListeners) listener.stateChanged(event);
    });
  }

  /** Makes the combo box as wide as the given number of characters. */
  public void setTextFieldPreferredWidth(int charCount) {
    // The width is based on the "m" glyph. For example, 20 characters with an 8-pixel "m" gives
    // 160 pixels, and the height stays as it was.
    int width = myComboBox.getFontMetrics(myComboBox.getFont()).charWidth('m') * charCount;
    myComboBox.setPreferredSize(new java.awt.Dimension(width, myComboBox.getPreferredSize().height));
  }

  public void setProject(@Nullable Project project) {
    myProject = project;
  }

  public @NotNull JComboBox<MyNamedItem> getComboBox() {
    return myComboBox;
  }

  public void setNoItemText(@NotNull String noItemText) {
    myNoItemText = noItemText;
  }

  public boolean isNoItemAllowed() {
    return myNoItemAllowed;
  }

  public void addChangeListener(@NotNull ChangeListener listener) {
    myChangeListeners.add(listener);
  }

  /**
   * The interpreters to offer: all of the project's (global and project-level) that the filter accepts.
   */
  protected @NotNull List<PhpInterpreter> getItems() {
    List<PhpInterpreter> interpreters = PhpInterpretersManagerImpl.getInstance(myProject).getInterpreters();
    // The filter is given each interpreter's additional data, not the interpreter itself.
    return myFilter == null ? interpreters : ContainerUtil.filter(interpreters, i -> myFilter.value(i.getPhpSdkAdditionalData()));
  }

  public @Nullable String getSelectedItemName() {
    Object selected = myComboBox.getSelectedItem();
    // Null both for the no-interpreter entry and when nothing is selected.
    return selected instanceof MyNamedItem item ? item.getName() : null;
  }

  /**
   * Lists the interpreters again and keeps the current selection.
   */
  public void reset() {
    // The name is read before the model is replaced.
    reset(getSelectedItemName());
  }

  /**
   * Lists the interpreters again and selects the named one; a name no interpreter has stays listed, in error style.
   */
  public void reset(@Nullable String selectedItemName) {
    List<MyNamedItem> items = new ArrayList<>();
    MyNamedItem selected = null;
    // The no-interpreter entry is listed when it is allowed, or when nothing is selected. If it is
    // not allowed, it is shown in error style so the missing choice stands out.
    if (myNoItemAllowed || selectedItemName == null) {
      MyNamedItem noItem = new MyRegularNamedItem(null, myNoItemAllowed ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES, null);
      items.add(noItem);
      if (selectedItemName == null) selected = noItem;
    }
    for (PhpInterpreter interpreter : getItems()) {
      MyNamedItem item = new MyRegularNamedItem(interpreter.getName(), interpreter.getPhpSdkAdditionalData().getDecorator());
      items.add(item);
      // Names are compared exactly. If several interpreters share the name, the last one is
      // selected.
      if (interpreter.getName().equals(selectedItemName)) selected = item;
    }
    // Only reached with a non-null name that no interpreter has. That name is kept at the top in
    // error style, so the stale choice stays visible.
    if (selected == null) {
      selected = new MyRegularNamedItem(selectedItemName, SimpleTextAttributes.ERROR_ATTRIBUTES, null);
      items.add(0, selected);
    }
    myComboBox.setModel(new CollectionComboBoxModel<>(items, selected));
    myComboBox.setSelectedItem(selected);
  }

  /**
   * Lists the given interpreters and selects the given one (null selects "no interpreter"); an interpreter that is
   * not in the list is shown first, in error style.
   */
  public void setModel(@NotNull List<PhpInterpreter> interpreters, @Nullable PhpInterpreter selectedInterpreter) {
    List<MyNamedItem> items = new ArrayList<>();
    MyNamedItem selected = null;
    if (myNoItemAllowed || selectedInterpreter == null) {
      MyNamedItem noItem = new MyRegularNamedItem(null, myNoItemAllowed ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES, null);
      items.add(noItem);
      if (selectedInterpreter == null) selected = noItem;
    }
    for (PhpInterpreter interpreter : interpreters) {
      MyNamedItem item = new MyRegularNamedItem(interpreter.getName(), interpreter.getPhpSdkAdditionalData().getDecorator());
      items.add(item);
      // Matched by identity, not by name as reset does.
      if (interpreter == selectedInterpreter) selected = item;
    }
    // Only reached with a non-null selectedInterpreter, because a null one has already selected
    // the no-interpreter entry.
    if (selected == null) {
      selected = new MyRegularNamedItem(selectedInterpreter.getName(), SimpleTextAttributes.ERROR_ATTRIBUTES, null);
      items.add(0, selected);
    }
    myComboBox.setModel(new CollectionComboBoxModel<>(items, selected));
    myComboBox.setSelectedItem(selected);
  }

  /** The combo box itself, which takes the focus. */
  @Override
  public @NotNull JComboBox<MyNamedItem> getChildComponent() {
    return myComboBox;
  }

  @Override
  public void dispose() {
    // Item events after disposal still fire, but they reach no listener.
    myChangeListeners.clear();
  }
}
