// Stand-in for com.intellij.openapi.actionSystem.impl.SimpleDataContext: a data context over a fixed map of values.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> myData;
  private final DataContext myParent;

  private SimpleDataContext(@NotNull Map<String, Object> data, @Nullable DataContext parent) {
    myData = data;
    myParent = parent;
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (myData.containsKey(dataId)) return myData.get(dataId);
    return myParent != null ? myParent.getData(dataId) : null;
  }

  public static @NotNull DataContext getProjectContext(@NotNull Project project) {
    return getSimpleContext(CommonDataKeys.PROJECT, project);
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> key, @NotNull T value) {
    return getSimpleContext(key, value, null);
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> key, @NotNull T value, @Nullable DataContext parent) {
    Map<String, Object> data = new HashMap<>();
    data.put(key.getName(), value);
    return new SimpleDataContext(data, parent);
  }

  public static @NotNull Builder builder() { return new Builder(null); }

  public static final class Builder {
    private final Map<String, Object> myData = new HashMap<>();
    private DataContext myParent;

    private Builder(@Nullable DataContext parent) { myParent = parent; }

    public @NotNull Builder setParent(@Nullable DataContext parent) {
      myParent = parent;
      return this;
    }

    public <T> @NotNull Builder add(@NotNull DataKey<? super T> key, @Nullable T value) {
      if (value != null) myData.put(key.getName(), value);
      return this;
    }

    public @NotNull DataContext build() { return new SimpleDataContext(new HashMap<>(myData), myParent); }
  }
}
