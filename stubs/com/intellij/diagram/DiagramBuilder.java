// Stand-in for the diagram plug-in's DiagramBuilder: one open diagram, its data model and what its nodes show.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DiagramBuilder {
  public static final DataKey<DiagramBuilder> DATA_KEY = DataKey.create("DiagramBuilder");
  private final DiagramPresentationModel myPresentationModel;
  private final DiagramDataModel<?> myDataModel;

  /** Opens the provider's diagram of the element (as the show-diagram action does) and builds its model. */
  public <T> DiagramBuilder(@NotNull Project project, @NotNull DiagramProvider<T> provider, @Nullable T element, @Nullable VirtualFile file) {
    myPresentationModel = new DiagramPresentationModel(provider);
    myDataModel = provider.createDataModel(project, element, file, myPresentationModel);
    myDataModel.refreshDataModel();
  }

  public @NotNull DiagramDataModel<?> getDataModel() { return myDataModel; }

  public @NotNull DiagramPresentationModel getPresentationModel() { return myPresentationModel; }

  /** The items a node shows: those in a shown category and visible at the chosen level, grouped by category (in the categories' order), each group in the chosen order. */
  public <T> @NotNull List<Object> getNodeItems(@NotNull DiagramNode<T> node) {
    DiagramNodeContentManager content = myPresentationModel.getNodeContentManager();
    T element = node.getIdentifyingElement();
    List<Object> items = new ArrayList<>();
    for (Object item : node.getProvider().getElementManager().getNodeItems(element)) {
      boolean shown = content.getContentCategories().length == 0;
      for (DiagramCategory category : content.getContentCategories()) {
        shown |= content.isCategoryEnabled(category) && content.isInCategory(element, item, category, this);
      }
      if (shown && myPresentationModel.getVisibilityManager().isVisible(item)) items.add(item);
    }
    DiagramCategory[] categories = content.getContentCategories();
    java.util.Comparator<Object> byCategory = java.util.Comparator.comparingInt(item -> {
      int index = 0;
      while (index < categories.length && !content.isInCategory(element, item, categories[index], this)) index++;
      return index;
    });
    items.sort(byCategory.thenComparing(myPresentationModel.getItemOrderingManager().getCurrentOrdering().getComparator()));
    return items;
  }
}
