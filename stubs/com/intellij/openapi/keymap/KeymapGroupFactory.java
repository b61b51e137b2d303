// Stand-in for the IDE platform's KeymapGroupFactory: makes keymap groups (plain lists of action ids and subgroups).
package com.intellij.openapi.keymap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class KeymapGroupFactory {
  private static final KeymapGroupFactory INSTANCE = new KeymapGroupFactory();

  public static @NotNull KeymapGroupFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull KeymapGroup createGroup(@NotNull String name) {
    return createGroup(name, null);
  }

  public @NotNull KeymapGroup createGroup(@NotNull String name, @Nullable Icon icon) {
    return new Group(name, icon);
  }

  /** A group holding its action ids and subgroups in order. */
  public static final class Group implements KeymapGroup {
    private final String myName;
    private final Icon myIcon;
    private final List<Object> myChildren = new ArrayList<>();

    Group(@NotNull String name, @Nullable Icon icon) {
      myName = name;
      myIcon = icon;
    }

    public @NotNull String getName() { return myName; }

    public @Nullable Icon getIcon() { return myIcon; }

    /** The action ids (strings) and subgroups of this group. */
    public @NotNull List<Object> getChildren() { return myChildren; }

    @Override
    public void addActionId(@NotNull String id) { myChildren.add(id); }

    @Override
    public void addGroup(@NotNull KeymapGroup group) { myChildren.add(group); }
  }
}
