// Stand-in for the IDE platform's RefManagerImpl: builds and holds the reference graph (one node per PSI element) for a global inspection run.
package com.intellij.codeInspection.reference;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.lang.RefManagerExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class RefManagerImpl implements RefManager {
  private final Project myProject;
  private final AnalysisScope myScope;
  private final GlobalInspectionContext myContext;
  private final RefProjectImpl myRefProject;
  private final Map<PsiElement, RefElement> myRefTable = new LinkedHashMap<>();
  private final Map<Key<?>, RefManagerExtension<?>> myExtensions = new LinkedHashMap<>();
  private final java.util.Set<RefElement> myBuilt = new java.util.HashSet<>();
  private boolean myDeclarationsFound;
  private boolean myOfflineView;

  public RefManagerImpl(@NotNull Project project, @Nullable AnalysisScope scope, @NotNull GlobalInspectionContext context) {
    myProject = project;
    myScope = scope;
    myContext = context;
    myRefProject = new RefProjectImpl(this);
    for (com.intellij.codeInspection.lang.InspectionExtensionsFactory factory : com.intellij.codeInspection.lang.InspectionExtensionsFactory.EP_NAME.getExtensionList()) {
      RefManagerExtension<?> extension = factory.createRefManagerExtension(this);
      if (extension != null) registerExtension(extension);
    }
  }

  public void registerExtension(@NotNull RefManagerExtension<?> extension) { myExtensions.put(extension.getID(), extension); }

  @Override
  public void iterate(@NotNull RefVisitor visitor) {
    for (RefElement element : new ArrayList<>(myRefTable.values())) {
      element.accept(visitor);
    }
    for (RefManagerExtension<?> extension : myExtensions.values()) extension.iterate(visitor);
  }

  @Override
  public @Nullable AnalysisScope getScope() { return myScope; }

  @Override
  public @NotNull Project getProject() { return myProject; }

  @Override
  public @NotNull RefEntity getRefProject() { return myRefProject; }

  /** The node of the element: an existing one, else one made by the language extension that accepts it. */
  @Override
  public synchronized @Nullable RefElement getReference(@Nullable PsiElement elem) {
    if (elem == null || !elem.isValid()) return null;
    RefElement existing = myRefTable.get(elem);
    if (existing != null) return existing;
    RefElement created = null;
    for (RefManagerExtension<?> extension : myExtensions.values()) {
      created = extension.createRefElement(elem);
      if (created != null) break;
    }
    if (created == null && elem instanceof PsiFile file) created = new RefFileImpl(file, this);
    if (created == null) return null;
    myRefTable.put(elem, created);
    initialize(created, elem);
    return created;
  }

  /** Initializes a new node once it is in the table (so that nodes it looks up in turn find it) and tells the extensions. */
  private void initialize(@NotNull RefElement created, @NotNull PsiElement elem) {
    if (created instanceof RefElementImpl impl && !impl.isInitialized()) {
      impl.setInitialized(true);
      impl.initialize();
    }
    for (RefManagerExtension<?> extension : myExtensions.values()) extension.onEntityInitialized(created, elem);
  }

  @Override
  public @Nullable RefEntity getReference(@Nullable String type, @Nullable String fqName) {
    for (RefManagerExtension<?> extension : myExtensions.values()) {
      RefEntity entity = extension.getReference(type, fqName);
      if (entity != null) return entity;
    }
    for (RefElement element : myRefTable.values()) {
      if (element.getExternalName().equals(fqName)) return element;
    }
    return null;
  }

  /** The node of the element, made by the factory the first time it is asked for. */
  public synchronized <T extends RefElement> @Nullable T getFromRefTableOrCache(@NotNull PsiElement element, @NotNull Supplier<? extends T> factory) {
    @SuppressWarnings("unchecked") T existing = (T)myRefTable.get(element);
    if (existing != null) return existing;
    T created = factory.get();
    if (created != null) {
      myRefTable.put(element, created);
      if (created instanceof RefElementImpl impl) impl.setInitialized(true);
    }
    return created;
  }

  @Override
  public @NotNull GlobalInspectionContext getContext() { return myContext; }

  @SuppressWarnings("unchecked")
  @Override
  public <T> @Nullable T getExtension(@NotNull Key<T> key) { return (T)myExtensions.get(key); }

  @Override
  public @Nullable String getType(@NotNull RefEntity ref) {
    for (RefManagerExtension<?> extension : myExtensions.values()) {
      String type = extension.getType(ref);
      if (type != null) return type;
    }
    return ref instanceof RefFile ? SmartRefElementPointer.FILE : null;
  }

  @Override
  public @NotNull RefEntity getRefinedElement(@NotNull RefEntity ref) {
    for (RefManagerExtension<?> extension : myExtensions.values()) {
      ref = extension.getRefinedElement(ref);
    }
    return ref;
  }

  @Override
  public boolean belongsToScope(@Nullable PsiElement psiElement) {
    if (psiElement == null || !psiElement.isValid()) return false;
    if (myScope != null && !myScope.contains(psiElement)) return false;
    for (RefManagerExtension<?> extension : myExtensions.values()) {
      if (!extension.belongsToScope(psiElement)) return false;
    }
    return true;
  }

  @Override
  public @Nullable String getQualifiedName(@Nullable RefEntity refEntity) {
    return refEntity == null ? null : refEntity.getQualifiedName();
  }

  @Override
  public boolean isDeclarationsFound() { return myDeclarationsFound; }

  public void setDeclarationsFound(boolean found) { myDeclarationsFound = found; }

  @Override
  public boolean isOfflineView() { return myOfflineView; }

  public void setOfflineView(boolean offlineView) { myOfflineView = offlineView; }

  /** Builds the references out of the element once, marking it initialized. */
  public void buildReferences(@NotNull RefElement refElement) {
    boolean first;
    synchronized (this) {
      first = myBuilt.add(refElement);
    }
    if (first && refElement instanceof RefElementImpl impl) impl.buildReferences();
  }

  /** Called by a node once it has built its references. */
  public void fireBuildReferences(@NotNull RefElement refElement) {
    // This stub only records the node as built, while the IDE's class reports the node to its
    // graph annotators.
    synchronized (this) {
      myBuilt.add(refElement);
    }
  }

  /** Called when a node gets a reference from another; the reference itself is already recorded on both nodes. */
  public void fireNodeMarkedReferenced(@NotNull RefElement refWhat, @NotNull RefElement refFrom, boolean referencedFromClassInitializer,
                                       boolean forReading, boolean forWriting, @Nullable PsiElement element) {
    // This stub only passes reachability on to the referenced node, while the IDE's class reports
    // the reference to its graph annotators.
    if (refFrom.isReachable() && refWhat instanceof RefElementImpl impl) impl.setReachable(true);
  }

  /**
   * In this stub the PSI form does nothing; the IDE's class reports the reference to its graph
   * annotators.
   */
  public void fireNodeMarkedReferenced(@Nullable PsiElement what, @Nullable PsiElement from) { }

  /** Removes the node and the nodes it owns from the graph, collecting each removed node. */
  public void removeRefElement(@NotNull RefElement refElement, @NotNull List<? super RefElement> deletedRefs) {
    for (RefEntity child : refElement.getChildren()) {
      if (child instanceof RefElement childElement) removeRefElement(childElement, deletedRefs);
    }
    synchronized (this) {
      myRefTable.values().remove(refElement);
    }
    for (RefManagerExtension<?> extension : myExtensions.values()) extension.removeReference(refElement);
    if (refElement instanceof RefElementImpl impl) impl.referenceRemoved();
    deletedRefs.add(refElement);
  }

  @Override
  public @Nullable Element export(@NotNull RefEntity refEntity) {
    int line = -1;
    if (refEntity instanceof RefElement refElement && refElement.getPsiElement() != null) {
      PsiElement psi = refElement.getPsiElement();
      PsiFile file = psi.getContainingFile();
      if (file != null) {
        String text = file.getText();
        int offset = Math.min(psi.getTextOffset(), text.length());
        line = 0;
        for (int i = 0; i < offset; i++) if (text.charAt(i) == '\n') line++;
      }
    }
    Element problems = new Element("problems");
    Element problem = export(refEntity, problems, line);
    if (problem != null) problems.removeContent(problem);
    return problem;
  }

  /** Writes the node's location as a problem element of an exported report. */
  public @Nullable Element export(@NotNull RefEntity refEntity, @NotNull Element element, int actualLine) {
    // This stub writes only the entry point, the line and what the extensions add, while the IDE's
    // class also writes the file element.
    Element problem = new Element("problem");
    Element entity = new Element("entry_point");
    entity.setAttribute("TYPE", String.valueOf(getType(refEntity)));
    entity.setAttribute("FQNAME", refEntity.getExternalName());
    problem.addContent(entity);
    if (actualLine >= 0) {
      Element line = new Element("line");
      line.addContent(String.valueOf(actualLine + 1));
      problem.addContent(line);
    }
    for (RefManagerExtension<?> extension : myExtensions.values()) extension.export(refEntity, problem);
    element.addContent(problem);
    return problem;
  }

  public void cleanup() {
    myRefTable.clear();
    for (RefManagerExtension<?> extension : myExtensions.values()) extension.cleanup();
  }
}
