package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.uml.providers.PhpSupersProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The nodes and edges of a PHP diagram. Opened on a class it shows the class with all its supertypes; on a file, the file's
 * classes; on a directory, the directory. Edges link the nodes present: extends (interface extends interface apart), implements
 * and trait use.
 */
public class PhpUmlDataModel extends DiagramDataModel<PsiElement> {
  /** Nodes by qualified name, in the order they were added. */
  private final Map<String, PhpUmlNode> myNodes = new LinkedHashMap<>();
  /**
   * Rebuilt from scratch by refreshDataModel, and only ever links two nodes that are both in
   * myNodes.
   */
  private final List<PhpUmlEdge> myEdges = new ArrayList<>();

  public PhpUmlDataModel(@NotNull Project project, @Nullable PsiElement element, @Nullable VirtualFile file) {
    super(project, PhpUmlProvider.getInstance());
    if (element instanceof PhpClass) {
      // The class goes in before its supertypes, so it stays first in the node order. A supertype
      // reached by several paths is added once, because both the set and the FQN map collapse
      // duplicates.
      addElement(element);
      Set<PhpClass> supers = new LinkedHashSet<>();
      PhpSupersProvider.collectAllSupers((PhpClass)element, supers);
      supers.forEach(this::addElement);
    }
    else if (element != null) {
      addElement(element);
    }
    else if (file != null) {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile instanceof PhpFile) PhpPsiUtil.findAllClasses((PhpFile)psiFile).forEach(this::addElement);
    }
  }

  @Override
  public @NotNull Collection<PhpUmlNode> getNodes() {
    return myNodes.values();
  }

  @Override
  public @NotNull Collection<PhpUmlEdge> getEdges() {
    return myEdges;
  }

  @Override
  public @Nullable DiagramNode<PsiElement> addElement(@Nullable PsiElement element) {
    // Null and elements the element manager rejects add nothing and return null.
    if (element == null || !getProvider().getElementManager().isAcceptableAsNode(element)) return null;
    String fqn = PhpUmlUtil.getFQN(element);
    // An FQN that is already present returns the existing node, so the first element with that
    // name keeps its slot and later ones are dropped.
    return myNodes.computeIfAbsent(fqn, key -> new PhpUmlNode(element, getProvider()));
  }

  @Override
  public void refreshDataModel() {
    // Clearing first lets refresh run any number of times without doubling edges.
    myEdges.clear();
    for (PhpUmlNode node : myNodes.values()) {
      if (!(node.getElement() instanceof PhpClass)) continue;
      PhpClass phpClass = (PhpClass)node.getElement();
      // A null super FQN (no parent) or a parent not on the diagram gives no edge.
      addEdge(node, phpClass.getSuperFQN(), PhpUmlRelationships.GENERALIZATION);
      for (String name : phpClass.getInterfaceNames()) {
        // An interface's listed interfaces are ones it extends; a class's are ones it implements.
        addEdge(node, name, phpClass.isInterface() ? PhpUmlRelationships.INTERFACE_GENERALIZATION : PhpUmlRelationships.REALIZATION);
      }
      // Interfaces an enum gets implicitly are drawn like declared ones.
      for (PhpClass implicit : phpClass.getImplicitEnumInterfaces()) {
        addEdge(node, implicit.getFQN(), PhpUmlRelationships.REALIZATION);
      }
      for (String name : phpClass.getTraitNames()) {
        addEdge(node, name, PhpUmlRelationships.INCLUDE);
      }
    }
  }

  private void addEdge(PhpUmlNode from, @Nullable String targetFqn, DiagramRelationshipInfo relationship) {
    // Targets that are not nodes are skipped silently, so hiding a node also hides its edges.
    PhpUmlNode to = targetFqn == null ? null : myNodes.get(targetFqn);
    if (to != null) myEdges.add(new PhpUmlEdge(from, to, relationship));
  }
}
