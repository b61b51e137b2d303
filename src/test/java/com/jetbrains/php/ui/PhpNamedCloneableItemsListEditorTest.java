package com.jetbrains.php.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.ui.Namer;
import org.junit.jupiter.api.Test;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpNamedCloneableItemsListEditorTest {
  static final class Item {
    String name;

    Item(String name) { this.name = name; }

    Item copy() { return new Item(name); }
  }

  /**
   * Loads a copy of the stored list and writes back by replacing that list's contents. Items get a
   * configurable with no UI and no changes.
   */
  static final class Editor extends PhpNamedCloneableItemsListEditor<Item> {
    Editor(List<Item> stored) {
      super(new Namer<>() {
              @Override public String getName(Item item) { return item.name; }
              @Override public boolean canRename(Item item) { return true; }
              @Override public void setName(Item item, String name) { item.name = name; }
            }, () -> new Item(""), Item::copy, () -> new ArrayList<>(stored),
            items -> { stored.clear(); stored.addAll(items); },
            item -> new UnnamedConfigurable() {
              @Override public JComponent createComponent() { return null; }
              @Override public boolean isModified() { return false; }
              @Override public void apply() { }
            },
            new DefaultItemModelHandler<>(), null);
    }

    /**
     * Refuses any item with an empty name. The second test shows apply runs this check before
     * writing back.
     */
    @Override
    protected void validate() throws ConfigurationException {
      if (getItems().stream().anyMatch(item -> item.name.isEmpty())) throw new ConfigurationException("empty name");
    }

    @Override
    public String getDisplayName() { return "items"; }

    /**
     * Exposes the protected onItemCreated to the tests.
     */
    void add(Item item) { onItemCreated(item); }
  }

  @Test
  void itemsAreEditedAsCopiesAndWrittenBackOnApply() throws ConfigurationException {
    List<Item> stored = new ArrayList<>(List.of(new Item("PHP 8.2")));
    Editor editor = new Editor(stored);
    editor.reset();
    assertFalse(editor.isModified());
    // The editor holds copies, not the stored objects.
    assertNotSame(stored.get(0), editor.getItems().get(0));

    editor.add(new Item("PHP 8.2"));
    assertTrue(editor.isModified());
    // A name that is already taken gets " (1)" appended.
    assertEquals("PHP 8.2 (1)", editor.getItems().get(1).name);

    editor.apply();
    assertEquals(List.of("PHP 8.2", "PHP 8.2 (1)"), stored.stream().map(item -> item.name).toList());
    assertFalse(editor.isModified());
  }

  @Test
  void aRefusedApplyLeavesTheStoredItemsAlone() {
    List<Item> stored = new ArrayList<>();
    Editor editor = new Editor(stored);
    editor.reset();
    Item item = new Item("PHP");
    editor.add(item);
    // The editor keeps the added object itself, so this rename after adding is what validate sees.
    item.name = "";
    assertThrows(ConfigurationException.class, editor::apply);
    assertTrue(stored.isEmpty());
  }
}
