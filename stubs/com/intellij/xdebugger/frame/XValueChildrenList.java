// Stand-in for the IDE platform's XValueChildrenList: named child values plus top and bottom groups.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

  private final List<String> myNames;
  private final List<XValue> myValues;
  private final List<XValueGroup> myTopGroups;
  private final List<XValueGroup> myBottomGroups;

  public XValueChildrenList() { this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()); }

  /**
   * The capacity is ignored here; in the platform it only presizes the lists, so the children end
   * up the same.
   */
  public XValueChildrenList(int initialCapacity) { this(); }

  private XValueChildrenList(List<String> names, List<XValue> values, List<XValueGroup> top, List<XValueGroup> bottom) {
    myNames = names;
    myValues = values;
    myTopGroups = top;
    myBottomGroups = bottom;
  }

  public static @NotNull XValueChildrenList singleton(@NotNull String name, @NotNull XValue value) {
    XValueChildrenList list = new XValueChildrenList();
    list.add(name, value);
    return list;
  }

  public static @NotNull XValueChildrenList bottomGroup(@NotNull XValueGroup group) {
    XValueChildrenList list = new XValueChildrenList();
    list.addBottomGroup(group);
    return list;
  }

  public static @NotNull XValueChildrenList topGroups(@NotNull List<? extends XValueGroup> groups) {
    XValueChildrenList list = new XValueChildrenList();
    groups.forEach(list::addTopGroup);
    return list;
  }

  public void add(@NotNull String name, @NotNull XValue value) {
    myNames.add(name);
    myValues.add(value);
  }

  public void add(@NotNull XNamedValue value) { add(value.getName(), value); }

  public void addTopGroup(@NotNull XValueGroup group) { myTopGroups.add(group); }

  public void addBottomGroup(@NotNull XValueGroup group) { myBottomGroups.add(group); }

  public int size() { return myNames.size(); }

  public @NotNull String getName(int i) { return myNames.get(i); }

  public @NotNull XValue getValue(int i) { return myValues.get(i); }

  public @NotNull List<XValueGroup> getTopGroups() { return myTopGroups; }

  public @NotNull List<XValueGroup> getBottomGroups() { return myBottomGroups; }
}
