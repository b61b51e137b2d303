package com.jetbrains.php.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.ui.Namer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings page over a list of named items (interpreters, servers, tool configurations): the
 * items are edited as copies, one form each, and written back through the setter on apply.
 */
public abstract class PhpNamedCloneableItemsListEditor<T> extends MasterDetailsComponent {
  private final Namer<T> myNamer;
  private final Supplier<? extends T> myFactory;
  private final UnaryOperator<T> myCloner;
  private final Supplier<? extends List<T>> myItemsGetter;
  private final Consumer<? super List<T>> myItemsSetter;
  private final Function<? super T, ? extends UnnamedConfigurable> myConfigurableFactory;
  private final ItemModelHandler<T> myModelHandler;
  private final @Nullable String myInitialSelection;
  /**
   * Used as the name of new items that have none; change it with setSubjectDisplayName.
   */
  private String mySubjectDisplayName = "item";
  /** The copies put into the page by the last reset or apply, to tell added and removed items. */
  private List<T> myOriginalItems = new ArrayList<>();
  /** The item selected when the page was last applied (or when it was reset). */
  protected T myLastSelectedItem;

  protected PhpNamedCloneableItemsListEditor(@NotNull Namer<T> namer,
                                             @NotNull Supplier<? extends T> factory,
                                             @NotNull UnaryOperator<T> cloner,
                                             @NotNull Supplier<? extends List<T>> itemsGetter,
                                             @NotNull Consumer<? super List<T>> itemsSetter,
                                             @NotNull Function<? super T, ? extends UnnamedConfigurable> configurableFactory,
                                             @NotNull ItemModelHandler<T> modelHandler,
                                             @Nullable String initialSelection) {
    this(namer, factory, cloner, itemsGetter, itemsSetter, configurableFactory, modelHandler, initialSelection, true);
  }

  /**
   * @param initTree whether the tree and the panel are set up here; a subclass that passes false
   *                 sets them up itself once its own fields are assigned
   */
  protected PhpNamedCloneableItemsListEditor(@NotNull Namer<T> namer,
                                             @NotNull Supplier<? extends T> factory,
                                             @NotNull UnaryOperator<T> cloner,
                                             @NotNull Supplier<? extends List<T>> itemsGetter,
                                             @NotNull Consumer<? super List<T>> itemsSetter,
                                             @NotNull Function<? super T, ? extends UnnamedConfigurable> configurableFactory,
                                             @NotNull ItemModelHandler<T> modelHandler,
                                             @Nullable String initialSelection,
                                             boolean initTree) {
    myNamer = namer;
    myFactory = factory;
    myCloner = cloner;
    myItemsGetter = itemsGetter;
    myItemsSetter = itemsSetter;
    myConfigurableFactory = configurableFactory;
    myModelHandler = modelHandler;
    myInitialSelection = initialSelection;
    // Setting up the tree asks for the actions, which subclasses may override. A subclass whose
    // overrides read its own fields passes false.
    if (initTree) {
      initTree();
      reInitWholePanelIfNeeded();
    }
  }

  public void setSubjectDisplayName(@NotNull String subjectDisplayName) {
    mySubjectDisplayName = subjectDisplayName;
  }

  @NotNull
  public String getSubjectDisplayName() {
    return mySubjectDisplayName;
  }

  @Override
  protected @Nullable ArrayList<AnAction> createActions(boolean fromPopup) {
    ArrayList<AnAction> actions = new ArrayList<>();
    actions.add(createAddAction());
    actions.add(createDeleteAction());
    if (isCopyAvailable()) {
      actions.add(new CopyAction());
    }
    return actions;
  }

  protected AnAction createAddAction() {
    return new AddAction();
  }

  protected AnAction createDeleteAction() {
    // Delete is offered only when every selected item may be deleted.
    return new MyDeleteAction(forAll(o -> {
      Object item = ((MyNode)o).getConfigurable().getEditableObject();
      //noinspection unchecked
      return canDelete((T)item);
    }));
  }

  protected boolean isCopyAvailable() {
    return true;
  }

  protected boolean canDelete(T item) {
    return true;
  }

  /** A new item from the factory, not yet in the list. */
  protected T createItem() {
    return myFactory.get();
  }

  @NotNull
  protected T cloneItem(T item) {
    return myCloner.apply(item);
  }

  /** Names a new item (where it can be named), adds it to the list and selects it. */
  protected void onItemCreated(T item) {
    // Items that cannot be renamed keep their name, even if it is taken.
    if (myNamer.canRename(item)) {
      myNamer.setName(item, suggestUniqueName(item));
    }
    addNode(new MyNode(new ItemConfigurable(item)), myRoot);
    selectNodeInTree(item);
  }

  @NotNull
  protected String suggestName(T item) {
    String name = myNamer.getName(item);
    // A null or empty name falls back to the subject name, for example "item".
    return name != null && !name.isEmpty() ? name : mySubjectDisplayName;
  }

  @NotNull
  public String suggestUniqueName(T item) {
    return suggestUniqueName(suggestName(item));
  }

  /** The given name, or the name followed by the first free number " (n)" when it is taken. */
  @NotNull
  public String suggestUniqueName(@NotNull String preferredName) {
    // Names are taken from the page as it stands. The new item is counted only if it is already in
    // the list; onItemCreated names it before adding it.
    Set<String> names = new HashSet<>();
    for (T item : getItems()) {
      names.add(myNamer.getName(item));
    }
    if (!names.contains(preferredName)) return preferredName;
    int i = 1;
    while (names.contains(preferredName + " (" + i + ")")) i++;
    return preferredName + " (" + i + ")";
  }

  /** The items as they stand in the page now, edits included. */
  @NotNull
  public List<T> getItems() {
    List<T> items = new ArrayList<>();
    for (MyNode node : getChildren()) {
      //noinspection unchecked
      items.add((T)node.getConfigurable().getEditableObject());
    }
    return items;
  }

  @NotNull
  protected List<UnnamedConfigurable> getItemConfigurables() {
    List<UnnamedConfigurable> result = new ArrayList<>();
    for (MyNode node : getChildren()) {
      // Every node added by this class holds an ItemConfigurable; a node of another kind would
      // fail this cast.
      result.add(((ItemConfigurable)node.getConfigurable()).myConfigurable);
    }
    return result;
  }

  @Nullable
  public T getSelectedItem() {
    //noinspection unchecked
    return (T)getSelectedObject();
  }

  @Nullable
  public String getLastSelectedItemName() {
    return myLastSelectedItem != null ? myNamer.getName(myLastSelectedItem) : null;
  }

  /** Checks the items before they are applied; throws to refuse the apply. */
  protected void validate() throws ConfigurationException {
  }

  /** Called after the items were written back. */
  protected void onApply() {
  }

  @Override
  public void reset() {
    // The page edits copies, so the stored items stay unchanged until apply. The same copies serve
    // as originals, so the list comparison in isModified finds added and removed items, while
    // edits inside an item are reported by the forms.
    myOriginalItems = new ArrayList<>();
    clearChildren();
    T toSelect = null;
    for (T item : myItemsGetter.get()) {
      T copy = cloneItem(item);
      myOriginalItems.add(copy);
      addNode(new MyNode(new ItemConfigurable(copy)), myRoot);
      // The last item with the matching name wins.
      if (myInitialSelection != null && myInitialSelection.equals(myNamer.getName(copy))) {
        toSelect = copy;
      }
    }
    // Runs after the nodes are added so that their forms are reset. The initial selection is made
    // after that.
    super.reset();
    if (toSelect != null) {
      selectNodeInTree(toSelect);
    }
    myLastSelectedItem = getSelectedItem();
  }

  @Override
  public boolean isModified() {
    // Edits in the forms are checked here.
    if (super.isModified()) return true;
    List<T> items = getItems();
    // The size check covers what the matching below misses: each item only needs some equal
    // original, so duplicates would otherwise pass.
    if (items.size() != myOriginalItems.size()) return true;
    for (T item : items) {
      if (myOriginalItems.stream().noneMatch(original -> myModelHandler.isEqual(item, original))) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    // The forms are written into the copies before validate so validate sees the edits. If
    // validate throws, the copies keep the form values but nothing is written back.
    super.apply();
    validate();
    List<T> items = new ArrayList<>();
    // The setter gets new clones, so the stored list shares no objects with the page and later
    // edits do not reach it until the next apply.
    for (T item : getItems()) {
      items.add(cloneItem(item));
    }
    myItemsSetter.accept(items);
    // From now on the page's own items are the originals, as after reset.
    myOriginalItems = getItems();
    myLastSelectedItem = getSelectedItem();
    onApply();
  }

  /** Compares an edited item with the stored one to tell whether the page was modified. */
  public interface ItemModelHandler<T> {
    boolean isEqual(T edited, T original);
  }

  /** Items are equal when {@code equals} says so. */
  public static class DefaultItemModelHandler<T> implements ItemModelHandler<T> {
    @Override
    public boolean isEqual(T edited, T original) {
      return Objects.equals(edited, original);
    }
  }

  /** Adds a new item made by the factory. */
  public class AddAction extends DumbAwareAction {
    public AddAction() {
      super("Add");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      onItemCreated(createItem());
    }
  }

  /** Adds a copy of the selected item. */
  private final class CopyAction extends DumbAwareAction {
    private CopyAction() {
      super("Copy");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      T selected = getSelectedItem();
      if (selected != null) {
        // The copy is renamed to a free name in onItemCreated, for example "PHP" becomes "PHP
        // (1)".
        onItemCreated(cloneItem(selected));
      }
    }
  }

  /** The form of one item under the item's name. */
  private final class ItemConfigurable extends NamedConfigurable<T> {
    private final T myItem;
    private final UnnamedConfigurable myConfigurable;

    private ItemConfigurable(T item) {
      myItem = item;
      myConfigurable = myConfigurableFactory.apply(item);
    }

    @Override
    public T getEditableObject() {
      return myItem;
    }

    @Override
    public void setDisplayName(String name) {
      // Renames of items that cannot be renamed are ignored.
      if (myNamer.canRename(myItem)) myNamer.setName(myItem, name);
    }

    @Override
    public String getDisplayName() {
      return myNamer.getName(myItem);
    }

    @Override
    public JComponent createComponent() {
      return myConfigurable.createComponent();
    }

    @Override
    public boolean isModified() {
      return myConfigurable.isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
      myConfigurable.apply();
    }

    @Override
    public void reset() {
      myConfigurable.reset();
    }

    @Override
    public void disposeUIResources() {
      myConfigurable.disposeUIResources();
    }
  }
}
