// Stand-in for the IDE platform's RefEntity: a node of the reference graph that global inspections build.
package com.intellij.codeInspection.reference;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public interface RefEntity extends UserDataHolder {
  RefEntity[] EMPTY_ELEMENTS_ARRAY = new RefEntity[0];

  @NotNull String getName();

  @NotNull String getQualifiedName();

  @NotNull List<RefEntity> getChildren();

  @Nullable RefEntity getOwner();

  void accept(@NotNull RefVisitor refVisitor);

  @NotNull String getExternalName();

  boolean isValid();

  @NotNull RefManager getRefManager();

  @Nullable Icon getIcon(boolean expanded);
}
