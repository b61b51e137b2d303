/*
 * Plugs PHP class diagrams into the IntelliJ diagram framework under the id "PHP". The constructor
 * builds one element manager, category manager, VFS resolver, color manager, relationship manager
 * and extras object, and the getters return these same instances on every call. The create methods
 * for visibility, ordering and node content managers return a new object each time. The element
 * manager is given a link back to this provider right after it is built, data models are made per
 * request, and edges may start only at PHP classes in project content.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramItemOrderingManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.uml.providers.member.CreateNewPhpField;
import com.jetbrains.php.uml.providers.member.CreateNewPhpMethod;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUmlProvider extends DiagramProvider<PsiElement> implements DumbAware {
  private static final String ID = "PHP";

  /**
   * Shared by every provider instance; it holds no fields, so one object serves all diagrams.
   */
  private static final DiagramEdgeCreationPolicy<PsiElement> EDGE_CREATION_POLICY = new DiagramEdgeCreationPolicy<PsiElement>() {
    @Override
    public boolean acceptSource(@NotNull final DiagramNode<PsiElement> source) {
      // Only class nodes may start an edge; a node for any other element is refused before its
      // file is looked at.
      if (!(source.getIdentifyingElement() instanceof PhpClass)) {
        return false;
      }
      final PhpClass psiClass = (PhpClass)source.getIdentifyingElement();
      final PsiFile file = psiClass.getContainingFile();
      final Project prj = psiClass.getProject();
      // A class with no file, or a file with no virtual file (such as one built in memory), cannot
      // be checked against the project index and is refused.
      if (file == null) {
        return false;
      }
      final VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile == null) {
        return false;
      }
      // isInContent is false for files outside the project's content roots, such as library
      // sources, so those classes cannot start an edge.
      return ProjectRootManager.getInstance(prj).getFileIndex().isInContent(virtualFile);
    }

    @Override
    public boolean acceptTarget(@NotNull final DiagramNode<PsiElement> target) {
      // Any node may be a target; the source check alone decides.
      return true;
    }
  };
  private final PhpUmlVisibilityManager myVisibilityManager;
  private final PhpUmlCategoryManager myCategoryManager;
  private final PhpUmlElementManager myElementManager;
  private final PhpUmlVfsResolver myVfsResolver;
  private final PhpUmlRelationshipManager myRelationshipManager;
  private final DiagramColorManager myColorManager;
  private final PhpUmlExtras myExtras;

  public PhpUmlProvider() {
    myVisibilityManager = new PhpUmlVisibilityManager();
    myCategoryManager = new PhpUmlCategoryManager();
    myElementManager = new PhpUmlElementManager();
    myVfsResolver = new PhpUmlVfsResolver();
    myColorManager = new PhpUmlColorManager();
    myRelationshipManager = new PhpUmlRelationshipManager();
    myElementManager.setUmlProvider(this);
    myExtras = new PhpUmlExtras();
  }

  public static DiagramProvider<PsiElement> getInstance() {
    // Returns the registered instance, not a new one; the assert catches a missing registration
    // only when assertions are enabled.
    DiagramProvider<PsiElement> provider = DiagramProvider.findByID(ID);
    assert provider != null;
    return provider;
  }

  @NotNull
  @Pattern(value = "[a-zA-Z0-9_-]*")
  @Override
  public String getID() {
    return ID;
  }


  @NotNull
  @Override
  public PhpUmlVisibilityManager createVisibilityManager() {
    return new PhpUmlVisibilityManager();
  }

  @NotNull
  @Override
  public DiagramItemOrderingManager createItemOrderingManager() {
    return new PhpUmlOrderingManager();
  }

  @NotNull
  @Override
  public PhpUmlCategoryManager getNodeContentManager() {
    return myCategoryManager;
  }

  /**
   * Unlike getNodeContentManager, which returns the one category manager built in the constructor,
   * this gives a fresh one per call.
   */
  @NotNull
  @Override
  public DiagramNodeContentManager createNodeContentManager() {
    return new PhpUmlCategoryManager();
  }

  @NotNull
  @Override
  public PhpUmlElementManager getElementManager() {
    return myElementManager;
  }

  @NotNull
  @Override
  public PhpUmlVfsResolver getVfsResolver() {
    return myVfsResolver;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return PhpBundle.message("php.uml.provider.presentable.name");
  }

  @NotNull
  @Override
  public PhpUmlRelationshipManager getRelationshipManager() {
    return myRelationshipManager;
  }

  @NotNull
  @Override
  public DiagramColorManager getColorManager() {
    return myColorManager;
  }

  /**
   * The presentation model is not passed on; the data model depends only on the project, the
   * element and the file, and either of the last two may be null.
   */
  @NotNull
  @Override
  public PhpUmlDataModel createDataModel(@NotNull final Project project,
                                               @Nullable final PsiElement element,
                                               @Nullable final VirtualFile file,
                                               @NotNull final DiagramPresentationModel presentationModel) {
    return new PhpUmlDataModel(project, element, file);
  }

  @NotNull
  @Override
  public PhpUmlExtras getExtras() {
    return myExtras;
  }

  @Override
  public DiagramEdgeCreationPolicy<PsiElement> getEdgeCreationPolicy() {
    return EDGE_CREATION_POLICY;
  }

  /**
   * The same array, holding the field and method actions, is returned on every call, so all
   * callers share it.
   */
  DiagramCreateNewNodeElementAction[] myNodeElementActions = {
    new CreateNewPhpField(), new CreateNewPhpMethod()
  };

  @NotNull
  @Override
  public DiagramCreateNewNodeElementAction<PhpClass, ?>[] getCreateNewNodeElementActions() {
    return myNodeElementActions;
  }

}
