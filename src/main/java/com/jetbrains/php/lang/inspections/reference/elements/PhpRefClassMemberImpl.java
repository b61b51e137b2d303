package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Common part of the class members of the reference graph: the owner class, the modifiers, the links to overridden
 * and overriding members, the duplicates, and how the member was used (through static::, only through self:: or
 * parent::).
 */
public abstract class PhpRefClassMemberImpl extends PhpRefElementImpl implements PhpRefClassMember {
  /**
   * Bits of the element's flag word, set while references are built.
   */
  private static final int USED_BY_STATIC_REFERENCE = 0x1000;
  /**
   * Stored negatively: any usage not through self:: or parent:: sets it. An unset bit together
   * with wasCalled() therefore means every usage went through them.
   */
  private static final int USED_NOT_BY_SELF_OR_PARENT = 0x2000;

  private PhpRefClass myOwnerClass;

  protected PhpRefClassMemberImpl(@NotNull PhpClassMember member, @NotNull RefManager manager) {
    super(member.getName(), member, manager);
  }

  @Override
  public @Nullable PhpClassMember getPhpElement() {
    return getPhpElement(PhpClassMember.class);
  }

  @Override
  protected synchronized void initialize() {
    super.initialize();
    // Resolves the owner while initializing. A found owner is cached and returned from then on.
    getOwnerClass();
  }

  @Override
  public synchronized @Nullable PhpRefClass getOwnerClass() {
    // A null result is not cached, so a later call tries again.
    if (myOwnerClass == null) {
      PhpClassMember member = getPhpElement();
      PhpClass containingClass = member != null ? member.getContainingClass() : null;
      RefElement refClass = containingClass != null ? PhpRefUtil.getReferenceEx(containingClass, getRefManager()) : null;
      myOwnerClass = refClass instanceof PhpRefClass ? (PhpRefClass)refClass : null;
    }
    return myOwnerClass;
  }

  @Override
  public @NotNull PhpModifier getAccessModifier() {
    PhpClassMember member = getPhpElement();
    return member != null ? member.getModifier() : PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC;
  }

  public boolean isPublic() {
    return getAccessModifier().isPublic();
  }

  @Override
  public boolean isStatic() {
    return getAccessModifier().isStatic();
  }

  @Override
  public boolean isAbstract() {
    return getAccessModifier().isAbstract();
  }

  @Override
  public boolean isFinal() {
    return getAccessModifier().isFinal();
  }

  /** "Owner\Class member": the owner's fully qualified name and the member's name, as the graph stores it. */
  @Override
  public @NotNull String getExternalName() {
    PhpClassMember member = getPhpElement();
    PhpClass containingClass = member != null ? member.getContainingClass() : null;
    // For example, "\App\User save", whose qualified name is "\App\User.save".
    return containingClass != null ? containingClass.getFQN() + " " + getName() : getName();
  }

  @Override
  public @NotNull String getQualifiedName() {
    return getExternalName().replace(' ', '.');
  }

  /**
   * Hands the members that this one overrides in the direct superclasses, interfaces and traits of its owner to
   * the consumer: the nearest declaration of the same name in each of them, if it is of the given kind.
   */
  protected void appendDirectSuperMembers(@NotNull Class<? extends PhpRefClassMemberImpl> memberClass,
                                          @NotNull Consumer<? super PhpRefClassMemberImpl> consumer) {
    PhpClassMember member = getPhpElement();
    PhpClass containingClass = member != null ? member.getContainingClass() : null;
    if (containingClass == null) return;
    List<PhpClass> supers = new ArrayList<>(List.of(containingClass.getSupers()));
    supers.addAll(List.of(containingClass.getTraits()));
    for (PhpClass superClass : supers) {
      // For a field, the constant flag keeps a property and a class constant of the same name
      // apart.
      PhpClassMember superMember = member instanceof Method
                                   ? superClass.findMethodByName(member.getName())
                                   : member instanceof Field ? superClass.findFieldByName(member.getName(), ((Field)member).isConstant()) : null;
      // Skips the member itself, so it is never recorded as overriding itself.
      if (superMember == null || superMember == member) continue;
      RefElement refSuper = PhpRefUtil.getReferenceEx(superMember, getRefManager());
      if (memberClass.isInstance(refSuper)) {
        consumer.accept(memberClass.cast(refSuper));
      }
    }
  }

  @Override
  public @NotNull Collection<? extends PhpRefClassMember> getDuplicates() {
    PhpRefClass owner = getOwnerClass();
    if (owner == null || !owner.isWithDuplicates()) return List.of();
    List<PhpRefClassMember> duplicates = new ArrayList<>();
    for (PhpRefClass duplicateClass : owner.getDuplicates()) {
      // The owner's duplicate list contains the owner itself, which is skipped here.
      if (duplicateClass == owner || duplicateClass.getPhpElement() == null) continue;
      PhpClass psiClass = duplicateClass.getPhpElement();
      PhpClassMember member = getPhpElement();
      // Only own declarations count: members a duplicate class merely inherits are not its
      // duplicates.
      PhpClassMember same = member instanceof Method
                            ? psiClass.findOwnMethodByName(getName())
                            : member instanceof Field ? psiClass.findOwnFieldByName(getName(), ((Field)member).isConstant()) : null;
      RefElement refSame = same != null ? PhpRefUtil.getReferenceEx(same, getRefManager()) : null;
      if (refSame instanceof PhpRefClassMember) duplicates.add((PhpRefClassMember)refSame);
    }
    return duplicates;
  }

  @Override
  public boolean wasUsedBySelfOrParentOnly() {
    // Requires a usage, so an unused member is never reported as used only through self:: or
    // parent::.
    return wasCalled() && !checkFlag(USED_NOT_BY_SELF_OR_PARENT);
  }

  @Override
  public boolean wasUsedByStaticReference() {
    return checkFlag(USED_BY_STATIC_REFERENCE);
  }

  /** Records how the member is referenced: "static::m()" reaches overriding members, "self::m()" and "parent::m()" do not. */
  @Override
  protected void markReferenced(RefElementImpl refFrom, PsiElement psiFrom, PsiElement psiWhat, boolean forWriting, boolean forReading,
                                PhpPsiElement expressionFrom) {
    // The qualifier is the class reference's source text, such as "static" in "static::m()". It is
    // null for "$obj->m()", which counts as a usage not through self:: or parent::.
    String qualifier = getQualifier(psiFrom);
    if ("static".equalsIgnoreCase(qualifier)) {
      setFlag(true, USED_BY_STATIC_REFERENCE);
    }
    // Compared without case, as PHP keywords are. A class name such as "Foo::m()" also sets this
    // bit.
    if (!"self".equalsIgnoreCase(qualifier) && !"parent".equalsIgnoreCase(qualifier)) {
      setFlag(true, USED_NOT_BY_SELF_OR_PARENT);
    }
    super.markReferenced(refFrom, psiFrom, psiWhat, forWriting, forReading, expressionFrom);
  }

  private static @Nullable String getQualifier(@Nullable PsiElement psiFrom) {
    if (psiFrom instanceof MemberReference && ((MemberReference)psiFrom).getClassReference() instanceof ClassReference) {
      return ((MemberReference)psiFrom).getClassReference().getText();
    }
    return null;
  }

  /**
   * A member that overrides a member which is used counts as used by the users of that member, as calls through
   * the parent type may reach it.
   */
  public static void inferUsagesByInheritance(@NotNull PhpRefClassMember refClassMember) {
    if (!(refClassMember instanceof PhpRefClassMemberImpl)) return;
    PhpRefClassMemberImpl member = (PhpRefClassMemberImpl)refClassMember;
    Set<PhpRefClassMember> visited = new HashSet<>();
    // Walks all super members transitively. The visited set stops an ancestor reached through two
    // paths from being processed twice. For example, if B::run overrides A::run, every user of
    // A::run becomes an in-reference of B::run. The member itself is never added, and no user is
    // added twice.
    List<PhpRefClassMember> queue = new ArrayList<>(member.getSuperMembers());
    while (!queue.isEmpty()) {
      PhpRefClassMember superMember = queue.remove(queue.size() - 1);
      if (!visited.add(superMember)) continue;
      for (RefElement user : superMember.getInReferences()) {
        if (user != member && !member.getInReferences().contains(user)) {
          member.addInReference(user);
        }
      }
      queue.addAll(superMember.getSuperMembers());
    }
  }

  /** Adds the member to the set, made when there is none yet; the set is returned. */
  protected static <T> @NotNull Set<T> addRefMemberTo(@NotNull T member, @Nullable Set<T> members) {
    // A null set is made here, so the caller must keep the returned set.
    Set<T> result = members != null ? members : new HashSet<>();
    result.add(member);
    return result;
  }

  protected static <T> void removeRefMemberFrom(@NotNull T member, @NotNull Collection<T> members) {
    members.remove(member);
  }

  /** The class named by the first part of a member's external name ("Owner\Class member"), or null. */
  protected static @Nullable PhpClass classFromClassMemberExternalName(@NotNull RefManagerImpl manager, @NotNull List<String> qualifiedPath) {
    if (qualifiedPath.isEmpty()) return null;
    Collection<PhpClass> classes = PhpIndex.getInstance(manager.getProject()).getAnyByFQN(qualifiedPath.get(0));
    // When the class is declared more than once, the first class the index returns is used.
    return classes.isEmpty() ? null : classes.iterator().next();
  }
}
