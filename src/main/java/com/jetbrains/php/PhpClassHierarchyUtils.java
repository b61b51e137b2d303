package com.jetbrains.php;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks of the PHP class hierarchy: the parents, interfaces and traits of a class, its subclasses (through
 * the index), and the members that a member overrides or is overridden by. A processor returning false
 * stops a walk; the walk then returns false.
 */
public final class PhpClassHierarchyUtils {
  /** The class of the bundled runtime stubs that declares the magic methods every class has. */
  public static final String ROOT_OBJECT_FQN = "\\object";

  private PhpClassHierarchyUtils() {
  }

  /** Gets a member with the class it was found in (subClass) and the class declaring it (baseClass). */
  @FunctionalInterface
  public interface TypedHierarchyMemberProcessor<T extends PhpClassMember> {
    boolean process(T member, PhpClass subClass, PhpClass baseClass);
  }

  @FunctionalInterface
  public interface HierarchyMethodProcessor extends TypedHierarchyMemberProcessor<Method> {
  }

  @FunctionalInterface
  public interface HierarchyFieldProcessor extends TypedHierarchyMemberProcessor<Field> {
  }

  @FunctionalInterface
  public interface HierarchyClassMemberProcessor extends TypedHierarchyMemberProcessor<PhpClassMember> {
  }

  /** Gives the classes a walk goes on to from a class. */
  @FunctionalInterface
  public interface SuperAppender {
    void appendNextElements(@NotNull PhpClass phpClass, @NotNull Collection<PhpClass> next);
  }

  /** The parents (every class of the parent's name), interfaces, traits and mixins of a class. */
  public static final SuperAppender SUPER_APPENDER_AMBIGUITY_WITH_MIXINS = (phpClass, next) -> {
    // Every declaration of the parent's name goes in. next may get duplicates, and nothing here
    // removes them.
    next.addAll(getSuperClasses(phpClass));
    next.addAll(getMemberInterfaces(phpClass));
    Collections.addAll(next, phpClass.getTraits());
    Collections.addAll(next, phpClass.getMixins());
  };

  /**
   * The interfaces whose members the class has; for an enum the implicit one of its backing type, as
   * PhpClassImpl finds methods (IntBackedEnum: its value is an int).
   */
  private static @NotNull List<PhpClass> getMemberInterfaces(@NotNull PhpClass phpClass) {
    // Non-enums get all implemented interfaces. Enums get their direct interfaces followed by the
    // implicit enum ones.
    if (!phpClass.isEnum()) return Arrays.asList(phpClass.getImplementedInterfaces());
    List<PhpClass> result = new ArrayList<>(phpClass.getDirectImplementedInterfaces());
    result.addAll(phpClass.getTypeAwareImplicitEnumInterfaces());
    return result;
  }

  public static @Nullable PhpClass getObject(@NotNull Project project) {
    Collection<PhpClass> classes = PhpIndex.getInstance(project).getClassesByFQN(ROOT_OBJECT_FQN);
    // When \object is declared more than once, the first the index returns is used; null when
    // there is none.
    return classes.isEmpty() ? null : classes.iterator().next();
  }

  /** The classes named as parent by the class (several when the name is declared more than once). */
  public static @NotNull Collection<PhpClass> getSuperClasses(@NotNull PhpClass phpClass) {
    String superFqn = phpClass.getSuperFQN();
    // No parent named: empty, never null.
    if (superFqn == null) return Collections.emptyList();
    List<PhpClass> result = new ArrayList<>();
    for (PhpClass superClass : PhpIndex.getInstance(phpClass.getProject()).getClassesByFQN(superFqn)) {
      // Compared by identity: the class itself is left out when its parent name resolves to it,
      // but another declaration of the same name stays.
      if (superClass != phpClass) result.add(superClass);
    }
    return result;
  }

  /** The parent classes, interfaces and traits that the class names directly. */
  public static @NotNull Collection<PhpClass> getImmediateParents(@NotNull PhpClass phpClass) {
    // LinkedHashSet keeps the order parents, interfaces, traits and drops a class met twice.
    Set<PhpClass> result = new LinkedHashSet<>(getSuperClasses(phpClass));
    Collections.addAll(result, phpClass.getImplementedInterfaces());
    Collections.addAll(result, phpClass.getTraits());
    return result;
  }

  public static @NotNull Collection<PhpClass> getDirectSubclasses(@NotNull PhpClass phpClass) {
    return PhpIndex.getInstance(phpClass.getProject()).getDirectSubclasses(phpClass.getFQN());
  }

  public static @NotNull Collection<PhpClass> getAllSubclasses(@NotNull PhpClass phpClass) {
    return PhpIndex.getInstance(phpClass.getProject()).getAllSubclasses(phpClass.getFQN());
  }

  public static boolean classesEqual(@Nullable PhpClass class1, @Nullable PhpClass class2) {
    if (class1 == null || class2 == null) return false;
    // Null never equals anything, not even null. Otherwise the same instance or the same FQN
    // ignoring case, so two declarations of one name count as equal.
    return class1 == class2 || class1.getFQN().equalsIgnoreCase(class2.getFQN());
  }

  /**
   * True when {@code superClass} is a parent or interface of {@code subClass}, directly or not; with
   * {@code allowSelf} true, a class counts as its own super class as well.
   */
  public static boolean isSuperClass(@NotNull PhpClass superClass, @NotNull PhpClass subClass, boolean allowSelf) {
    // Equality is settled first, so allowSelf alone decides it and the walk never sees the class
    // itself.
    if (classesEqual(superClass, subClass)) return allowSelf;
    // The processor stops at the first match, which makes processSupers return false; negated,
    // that is true. allVariants is on, so any declaration of a parent's name can match.
    return !processSupers(subClass, false, true, phpClass -> !classesEqual(phpClass, superClass));
  }

  /**
   * As {@link #isSuperClass(PhpClass, PhpClass, boolean)}; without {@code allowInterfaces} only the chain of parent
   * classes counts, not the interfaces.
   */
  public static boolean isSuperClass(@NotNull PhpClass superClass, @NotNull PhpClass subClass, boolean allowSelf, boolean allowInterfaces) {
    if (allowInterfaces) return isSuperClass(superClass, subClass, allowSelf);
    if (classesEqual(superClass, subClass)) return allowSelf;
    // visited stops a cyclic chain (A extends B, B extends A) from looping forever; getSuperClass
    // gives one parent per step.
    Set<PhpClass> visited = new HashSet<>();
    for (PhpClass parent = subClass.getSuperClass(); parent != null && visited.add(parent); parent = parent.getSuperClass()) {
      if (classesEqual(parent, superClass)) return true;
    }
    return false;
  }

  /**
   * The trait methods that "insteadof" rules exclude, as "\\Trait.method", each mapped to the method chosen in its
   * place ("A::foo insteadof B" maps "\\B.foo" to "\\A.foo").
   */
  public static @NotNull java.util.Map<String, String> getTraitUseRulesConflictResolutions(@NotNull List<? extends com.jetbrains.php.lang.psi.elements.PhpTraitUseRule> rules) {
    // Entries keep the order of the rules; a later rule with the same key overwrites an earlier
    // one.
    java.util.Map<String, String> resolutions = new java.util.LinkedHashMap<>();
    for (com.jetbrains.php.lang.psi.elements.PhpTraitUseRule rule : rules) {
      // Other rules, such as "as" aliases, add no exclusion.
      if (!rule.isInsteadOf()) continue;
      com.jetbrains.php.lang.psi.elements.MethodReference original = rule.getOriginalReference();
      String name = original == null ? null : original.getName();
      if (name == null) continue;
      // The chosen side is known only when the original names a class reference; otherwise its
      // values stay null.
      String chosen = original.getClassReference() instanceof com.jetbrains.php.lang.psi.elements.ClassReference
                      ? ((com.jetbrains.php.lang.psi.elements.ClassReference)original.getClassReference()).getFQN() : null;
      for (com.jetbrains.php.lang.psi.elements.ClassReference excluded : rule.getOverrides()) {
        String fqn = excluded.getFQN();
        // Values may be null when the chosen class is unknown, so readers must expect null.
        // Excluded classes without an FQN are skipped.
        if (fqn != null) resolutions.put(fqn + "." + name, chosen == null ? null : chosen + "." + name);
      }
    }
    return resolutions;
  }

  /** True when the class uses the trait, directly or through its traits. */
  public static boolean isMyTrait(@NotNull PhpClass phpClass, @Nullable PhpClass trait, @Nullable Collection<PhpClass> visited) {
    // False before any walk when the trait is null or is not a trait.
    if (trait == null || !trait.isTrait()) return false;
    Collection<PhpClass> seen = visited != null ? visited : new HashSet<>();
    // seen stops cycles among traits and is shared down the recursion. A caller's set that already
    // holds phpClass makes the answer false.
    if (!seen.add(phpClass)) return false;
    for (PhpClass used : phpClass.getTraits()) {
      if (classesEqual(used, trait) || isMyTrait(used, trait, seen)) return true;
    }
    return false;
  }

  /**
   * Walks the parent classes, interfaces and traits of the class, each once.
   *
   * @param withSelf    whether the class itself comes first
   * @param allVariants whether every class of a parent's name is walked, rather than the first one
   */
  public static boolean processSupers(@NotNull PhpClass phpClass, boolean withSelf, boolean allVariants,
                                      @NotNull Processor<? super PhpClass> processor) {
    // Interfaces and traits are walked as well as parents.
    return walk(phpClass, withSelf, allVariants, true, true, processor);
  }

  /** Walks the chain of parent classes. */
  public static boolean processSuperClasses(@NotNull PhpClass phpClass, boolean withSelf, boolean allVariants,
                                            @NotNull Processor<? super PhpClass> processor) {
    // Parent classes only; with allVariants, every declaration of a parent's name.
    return walk(phpClass, withSelf, allVariants, false, false, processor);
  }

  /** Walks the interfaces that the class and its parents implement, and their parents. */
  public static boolean processSuperInterfaces(@NotNull PhpClass phpClass, boolean withSelf, boolean allVariants,
                                               @NotNull Processor<? super PhpClass> processor) {
    // The walk still passes through classes to reach their interfaces. Non-interfaces get true, so
    // they never stop it. Traits are not followed.
    return walk(phpClass, withSelf, allVariants, true, false, candidate -> !candidate.isInterface() || processor.process(candidate));
  }

  /**
   * Breadth-first over a list read by index. C extends B implements I, with B extends A, is met as
   * C, B, I, A. Each class is met at most once.
   */
  private static boolean walk(PhpClass start, boolean withSelf, boolean allVariants, boolean interfaces, boolean traits,
                              Processor<? super PhpClass> processor) {
    Set<PhpClass> visited = new HashSet<>();
    List<PhpClass> queue = new ArrayList<>();
    queue.add(start);
    // The start is marked visited so a cycle back to it cannot process it again, even with
    // withSelf false.
    visited.add(start);
    for (int i = 0; i < queue.size(); i++) {
      PhpClass current = queue.get(i);
      // The start goes to the processor only with withSelf; a false return ends the walk at once.
      if ((current != start || withSelf) && !processor.process(current)) return false;
      List<PhpClass> next = new ArrayList<>();
      Collection<PhpClass> superClasses = getSuperClasses(current);
      if (allVariants) next.addAll(superClasses);
      else if (!superClasses.isEmpty()) next.add(superClasses.iterator().next());
      if (interfaces) next.addAll(getMemberInterfaces(current));
      if (traits) Collections.addAll(next, current.getTraits());
      for (PhpClass candidate : next) {
        // A class is marked visited when queued, so one reached twice (a shared interface) is
        // processed once.
        if (visited.add(candidate)) queue.add(candidate);
      }
    }
    return true;
  }

  // -------------------------------------------------------------------------------------------------------
  // members

  public static boolean processMethods(@NotNull PhpClass phpClass, @NotNull PhpClass subClass,
                                       @NotNull TypedHierarchyMemberProcessor<? super Method> processor) {
    // The whole hierarchy, without \object.
    return processMethods(phpClass, subClass, processor, false, false);
  }

  /**
   * Walks the methods of the class: its own, then (unless {@code ownOnly}) those of its traits, parents and
   * interfaces, each class once; with {@code withObject}, also those of the root object class.
   */
  public static boolean processMethods(@NotNull PhpClass phpClass, @NotNull PhpClass subClass,
                                       @NotNull TypedHierarchyMemberProcessor<? super Method> processor,
                                       boolean ownOnly, boolean withObject) {
    // Each class gives only its own methods, so a method redeclared along the hierarchy is met
    // once per declaring class, in walk order. baseClass is the declaring class; subClass passes
    // through unchanged.
    return processMemberClasses(phpClass, ownOnly, withObject, aClass -> {
      for (Method method : aClass.getOwnMethods()) {
        if (!processor.process(method, subClass, aClass)) return false;
      }
      return true;
    });
  }

  public static boolean processFields(@NotNull PhpClass phpClass, @NotNull PhpClass subClass,
                                      @NotNull TypedHierarchyMemberProcessor<? super Field> processor) {
    return processFields(phpClass, subClass, processor, false, false);
  }

  /** Like {@link #processMethods(PhpClass, PhpClass, TypedHierarchyMemberProcessor, boolean, boolean)} for fields and constants. */
  public static boolean processFields(@NotNull PhpClass phpClass, @NotNull PhpClass subClass,
                                      @NotNull TypedHierarchyMemberProcessor<? super Field> processor,
                                      boolean ownOnly, boolean withObject) {
    return processMemberClasses(phpClass, ownOnly, withObject, aClass -> {
      for (Field field : aClass.getOwnFields()) {
        if (!processor.process(field, subClass, aClass)) return false;
      }
      return true;
    });
  }

  private static boolean processMemberClasses(PhpClass phpClass, boolean ownOnly, boolean withObject,
                                              Processor<PhpClass> processor) {
    // ownOnly takes the class alone. Otherwise the walk includes the class, interfaces and traits,
    // but only the first declaration of each parent name.
    if (ownOnly ? !processor.process(phpClass) : !walk(phpClass, true, false, true, true, processor)) return false;
    if (withObject) {
      PhpClass object = getObject(phpClass.getProject());
      // \object comes last and is skipped when absent or when it is the class itself.
      if (object != null && object != phpClass && !processor.process(object)) return false;
    }
    return true;
  }

  /** Walks the methods of the parents, interfaces and traits that the method overrides or implements. */
  public static boolean processSuperMethods(@NotNull Method method, @NotNull TypedHierarchyMemberProcessor<? super Method> processor) {
    PhpClass containingClass = method.getContainingClass();
    // A member outside any class has nothing to walk: true.
    if (containingClass == null) return true;
    return processSupers(containingClass, false, true, superClass -> {
      Method superMethod = superClass.findOwnMethodByName(method.getName());
      // Matched by name only. subClass is the method's own class, and baseClass the class the
      // match was found in.
      return superMethod == null || superMethod == method || processor.process(superMethod, containingClass, superClass);
    });
  }

  /** Walks the methods of the subclasses that override or implement the method. */
  public static boolean processOverridingMethods(@NotNull Method method, @NotNull TypedHierarchyMemberProcessor<? super Method> processor) {
    PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) return true;
    // For a trait, its users, directly or through other traits; otherwise every subclass from the
    // index.
    Collection<PhpClass> subclasses = containingClass.isTrait()
                                      ? PhpIndex.getInstance(containingClass.getProject()).getNestedTraitUsages(containingClass, null)
                                      : getAllSubclasses(containingClass);
    for (PhpClass subclass : subclasses) {
      Method overriding = subclass.findOwnMethodByName(method.getName());
      // Here baseClass is the given method's class, not the overriding one's. Only methods
      // declared in the subclass itself count.
      if (overriding != null && overriding != method && !processor.process(overriding, subclass, containingClass)) return false;
    }
    return true;
  }

  public static boolean processSuperFields(@NotNull Field field, @NotNull TypedHierarchyMemberProcessor<? super Field> processor) {
    PhpClass containingClass = field.getContainingClass();
    if (containingClass == null) return true;
    return processSupers(containingClass, false, true, superClass -> {
      // By name, and constants match only constants and properties only properties.
      Field superField = superClass.findOwnFieldByName(field.getName(), field.isConstant());
      return superField == null || superField == field || processor.process(superField, containingClass, superClass);
    });
  }

  /** Walks the fields (or constants) of the subclasses that redeclare the field. */
  public static boolean processOverridingFields(@NotNull Field field, @NotNull TypedHierarchyMemberProcessor<? super Field> processor) {
    PhpClass containingClass = field.getContainingClass();
    if (containingClass == null) return true;
    // Only index subclasses are searched; unlike methods, the users of a trait are not.
    for (PhpClass subclass : getAllSubclasses(containingClass)) {
      Field overriding = subclass.findOwnFieldByName(field.getName(), field.isConstant());
      if (overriding != null && overriding != field && !processor.process(overriding, subclass, containingClass)) return false;
    }
    return true;
  }

  public static boolean processSuperMembers(@NotNull PhpClassMember member, @NotNull TypedHierarchyMemberProcessor<? super PhpClassMember> processor) {
    // The wider processor is adapted by method reference. Members other than methods and fields
    // walk nothing and return true.
    if (member instanceof Method) return processSuperMethods((Method)member, processor::process);
    if (member instanceof Field) return processSuperFields((Field)member, processor::process);
    return true;
  }

  public static boolean processOverridingMembers(@NotNull PhpClassMember member,
                                                 @NotNull TypedHierarchyMemberProcessor<? super PhpClassMember> processor) {
    if (member instanceof Method) return processOverridingMethods((Method)member, processor::process);
    if (member instanceof Field) return processOverridingFields((Field)member, processor::process);
    return true;
  }

  /** A private, static or final method, or one of a final class, cannot be overridden. */
  public static boolean methodCanHaveOverride(@NotNull Method method) {
    PhpClass containingClass = method.getContainingClass();
    // A method outside any class: false.
    if (containingClass == null) return false;
    // Per the code, only private and final count here.
    if (method.getModifier().isPrivate() || method.isFinal()) return false;
    // A final container blocks overriding, but not when it is a trait.
    return !containingClass.isFinal() || containingClass.isTrait();
  }
}
