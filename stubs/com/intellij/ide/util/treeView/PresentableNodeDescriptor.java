// Stand-in for the IDE platform's PresentableNodeDescriptor: a node descriptor that fills a presentation on update.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  private PresentationData myPresentation;

  protected PresentableNodeDescriptor(@Nullable Project project, @Nullable NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected abstract void update(@NotNull PresentationData presentation);

  @Override
  public boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    // Only text changes count here; the platform compares the whole presentation.
    boolean changed = myPresentation == null || !java.util.Objects.equals(myPresentation.getPresentableText(), presentation.getPresentableText());
    myPresentation = presentation;
    myName = presentation.getPresentableText();
    myClosedIcon = presentation.getIcon(false);
    return changed;
  }

  public @NotNull PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }
}
