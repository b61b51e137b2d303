/*
 * Computes how the PHP classes, their members and their extends/implements links differ between a
 * before and an after version of a file, for the diagram change view. Nodes, members and
 * relationships are each found through PsiFilter instances. Their accept picks the elements, and
 * their areEquivalent pairs old with new elements by fully qualified name. Class results are
 * cached in map on the first call. Relationships are recomputed on every call and turned into
 * EXTENDS or IMPLEMENTS edges from the containing class's FQN to the referenced FQN.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.ChangeTracker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.PsiChangeTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiFilter;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PhpUmlChangeTracker extends ChangeTracker<PhpClass, PsiNamedElement, ClassReference> {
  /**
   * Matching is by FQN only, so an element counts as the same across versions even when its body
   * changes; a null FQN on e1 throws NullPointerException here and the pair is treated as not
   * equivalent.
   */
  private static boolean namedAreEquivalent(PhpNamedElement e1, PhpNamedElement e2) {
    try {
      return e1.getFQN().equals(e2.getFQN());
    }
    catch (NullPointerException | ClassCastException e) {
      return false;
    }
  }

  private static final PsiFilter<Method> METHOD_FILTER = new PsiFilter<Method>(Method.class) {
    public boolean accept(Method method) {
      return true;
    }

    public boolean areEquivalent(Method m1, Method m2) {
      return namedAreEquivalent(m1, m2);
    }
  };

  private static final PsiFilter<Field> FIELD_FILTER = new PsiFilter<Field>(Field.class) {
    public boolean accept(Field field) {
      return true;
    }

    public boolean areEquivalent(Field f1, Field f2) {
      return namedAreEquivalent(f1, f2);
    }
  };

  private static final PsiFilter<PhpClass> CLASS_FILTER = new PsiFilter<PhpClass>(PhpClass.class) {
    public boolean accept(PhpClass phpClass) {
      return true;
    }

    public boolean areEquivalent(PhpClass c1, PhpClass c2) {
      return namedAreEquivalent(c1, c2);
    }
  };

  /**
   * Only whole classes are diagram nodes; fields and methods are tracked as node content through
   * CONTENT_FILTERS.
   */
  @SuppressWarnings("unchecked") private static final PsiFilter<PhpClass>[] NODE_FILTERS = new PsiFilter[]{CLASS_FILTER};
  private static final PsiFilter[] CONTENT_FILTERS = new PsiFilter[]{FIELD_FILTER, METHOD_FILTER};

  /**
   * Filters class references by their role in extends statement
   */
  private static final PhpRefFilter EXTENDS_FILTER = new PhpRefFilter(PhpElementTypes.EXTENDS_LIST);

  /**
   * Filters class references by their role in implements statement
   */
  private static final PhpRefFilter IMPLEMENTS_FILTER = new PhpRefFilter(PhpElementTypes.IMPLEMENTS_LIST);

  /**
   * Holds the two role filters; getRelationships tells them apart by identity with EXTENDS_FILTER.
   */
  @SuppressWarnings("unchecked") private static final PhpRefFilter[] REL_FILTERS = new PhpRefFilter[]{EXTENDS_FILTER, IMPLEMENTS_FILTER};
  
  public PhpUmlChangeTracker(Project project, PsiFile before, PsiFile after) {
    super(project, before, after);
  }

  public PsiFilter<PhpClass>[] getNodeFilters() {
    return NODE_FILTERS;
  }

  public PsiFilter<PsiNamedElement>[] getNodeContentFilters() {
    //noinspection unchecked
    return CONTENT_FILTERS;
  }

  public PsiFilter<ClassReference>[] getRelationshipFilters() {
    return REL_FILTERS;
  }

  @Override
  public String getPresentableName(PsiNamedElement e) {
    return super.getPresentableName(e);
  }

  public String getQualifiedName(PhpClass psiClass, VirtualFile containingFile) {
    return psiClass.getFQN();
  }

  public String getType(PsiNamedElement member) {
    PhpType type = null;
    if (member instanceof Method) {
      type = ((Method)member).getType();
    }
    else if (member instanceof Field) {
      type = ((Field)member).getType();
    }
    // A Method or Field with a PHP type shows it globally resolved in the member's project. Other
    // elements, or a member whose getType returns null, fall back to the base class.
    return type == null ? super.getType(member) : type.global(member.getProject()).toStringResolved();
  }

  /**
   * Filled on the first getNodeElements call and kept for the life of this tracker.
   */
  private Map<PhpClass, FileStatus> map = null;

  public Map<PhpClass, FileStatus> getNodeElements() {
    if (map == null) {
      map = new HashMap<>();
      for (PsiFilter<PhpClass> filter : getNodeFilters()) {
        // The after file is passed before the before file. If a class appeared under two filters,
        // the later entry would replace the earlier one.
        map.putAll(PsiChangeTracker.getElementsChanged(getAfter(), getBefore(), filter));
      }
    }
    return map;
  }

  public RelationshipInfo[] getRelationships() {
    List<RelationshipInfo> result = new ArrayList<>();
    for (PsiFilter<ClassReference> filter : getRelationshipFilters()) {
      // This local map shadows the cached field and holds only this filter's changed references
      // with their status.
      Map<ClassReference, FileStatus> map = PsiChangeTracker.getElementsChanged(getAfter(), getBefore(), filter);
      // Any filter other than EXTENDS_FILTER is taken as the implements one, which holds because
      // REL_FILTERS has exactly these two.
      EdgeType type = filter == EXTENDS_FILTER ? EdgeType.EXTENDS : EdgeType.IMPLEMENTS;
      for (ClassReference key : map.keySet()) {
        // References whose grandparent is not a PhpClass are dropped. An interface's extends list
        // still counts, because interfaces are PhpClass too.
        PhpClass cls = getContainingClass(key);
        if (cls != null) {
          result.add(new RelationshipInfo(cls.getFQN(), key.getFQN(), type, map.get(key)));
        }
      }
    }
    return result.toArray(RelationshipInfo.EMPTY);
  }

  @Nullable
  private static PhpClass getContainingClass(PhpPsiElement ref) {
    PsiElement p = ref.getParent();
    if (p != null) {
      PsiElement cls = p.getParent();
      if (cls instanceof PhpClass) {
        return (PhpClass)cls;
      }
    }
    return null;
  }

  public PsiNamedElement findElementByFQN(Project project, String fqn) {
    Collection<PhpClass> classes = PhpIndex.getInstance(project).getClassesByFQN(fqn);
    // Several classes can share an FQN in the index; the first one from the iterator is returned,
    // and an unknown FQN gives null.
    return !classes.isEmpty() ? classes.iterator().next() : null;
  }

  /**
   * This filter only finds class references which are placed in extends or implements statement
   */
  private static class PhpRefFilter extends PsiFilter<ClassReference> {
    private final IElementType myRole;

    PhpRefFilter(IElementType role) {
      super(ClassReference.class);
      myRole = role;
    }

    /**
     * Keeps only references whose direct parent has the list type given as role, so class
     * references anywhere else, such as in a method body, are ignored.
     */
    public boolean accept(ClassReference element) {
      PsiElement parent = element.getParent();
      return PhpPsiUtil.isOfType(parent, myRole);
    }

    public boolean areEquivalent(ClassReference e1, ClassReference e2) {
      // Two references match only if both the referenced FQN and the declaring class's FQN agree.
      // A missing containing class makes getContainingClass return null, the resulting
      // NullPointerException is caught, and the pair counts as different.
      try {
        return e1.getFQN().equals(e2.getFQN()) && 
               getContainingClass(e1).getFQN().equals(getContainingClass(e2).getFQN());
      }
      catch (NullPointerException | ClassCastException e) {
        return false;
      }
    }
  }
}
