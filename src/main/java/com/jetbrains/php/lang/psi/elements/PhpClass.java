package com.jetbrains.php.lang.psi.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;

/**
 * A class, interface, trait or enum (also an anonymous class): its members, its supertypes, traits and mixins, and the flags of its kind.
 */
public interface PhpClass extends PhpNamedElement, PhpAttributesOwner, PhpElementWithModifier, StubBasedPsiElement<PhpClassStub> {
  PhpClass[] EMPTY_ARRAY = new PhpClass[0];
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpClass;

  Collection<Field> getFields();
  Field[] getOwnFields();
  Field[] getOwnFields(boolean dynamicFieldsOnlyFromConstructor);
  Collection<Method> getMethods();
  Method[] getOwnMethods();
  boolean hasConstructorFields();
  @Nullable String getSuperName();
  String getSuperFQN();
  @Nullable PhpClass getSuperClass();
  Collection<PhpClass> getSuperClasses();
  String @NotNull [] getInterfaceNames();
  PhpClass[] getImplementedInterfaces();
  @NotNull Collection<PhpClass> getImplicitEnumInterfaces();
  boolean hasTraitUses();
  String @NotNull [] getTraitNames();
  PhpClass[] getTraits();
  String @NotNull [] getMixinNames();
  PhpClass[] getMixins();
  @Nullable Method getConstructor();
  @Nullable Method getOwnConstructor();
  PhpOverloadedMethods findOwnMethodsByName(@Nullable CharSequence name);
  boolean isAbstract();
  boolean isFinal();
  boolean hasStaticMembers();
  boolean isAnonymous();
  boolean isInterface();
  boolean isTrait();
  boolean isEnum();
  @NotNull PhpType getBackedEnumType();
  JBIterable<PhpTraitUseRule> traitUseRules();
  PhpClass[] getSupers();
  boolean hasOwnStaticMembers();
  @NotNull ExtendsList getExtendsList();
  @NotNull ImplementsList getImplementsList();
  @Nullable Method findOwnMethodByName(@Nullable CharSequence name);
  @Nullable Method findMethodByName(@Nullable CharSequence name);
  @Nullable Method findMethodByName(@Nullable CharSequence name, Collection<PhpClass> visited);
  @NotNull Collection<Method> findMethodsByName(@Nullable CharSequence name);
  @NotNull Collection<PhpClass> getTypeAwareImplicitEnumInterfaces();
  @Nullable Field findOwnFieldByName(@Nullable CharSequence name, boolean findConstant);
  @Nullable Field findFieldByName(@Nullable CharSequence name, boolean findConstant);
  @NotNull String getPresentableFQN();
  Collection<PhpEnumCase> getEnumCases();

  boolean hasMethodTags();

  boolean hasPropertyTags();

  /**
   * The interfaces named after "implements" (for an interface, after "extends"), found in the index;
   * a new list each time.
   */
  default @NotNull List<PhpClass> getDirectImplementedInterfaces() {
    // A new ArrayList on each call, so the caller may change it freely.
    List<PhpClass> result = new ArrayList<>();
    com.jetbrains.php.PhpIndex index = com.jetbrains.php.PhpIndex.getInstance(getProject());
    for (String fqn : getInterfaceNames()) {
      // One name can resolve to several interfaces in the index, and all of them are added. A name
      // with no match adds nothing.
      result.addAll(index.getInterfacesByFQN(fqn));
    }
    return result;
  }

  /**
   * Where a field that the class does not declare gets its first value: in the constructor, in a
   * PHPUnit set-up method, or anywhere else.
   */
  enum PhpDynamicFieldInitPlace {
    CONSTRUCTOR, PHPUNIT_SETUP, PHPUNIT_SETUP_BEFORE_CLASS, DYNAMIC
  }

  /**
   * The methods of one name that a class declares or inherits: usually one, more when several
   * traits, interfaces or doc entries give the same name.
   */
  final class PhpOverloadedMethods {
    /**
     * Every empty group is this instance, because the constructor is private and from, fromMethods
     * and filter return EMPTY for an empty result.
     */
    public static final PhpOverloadedMethods EMPTY = new PhpOverloadedMethods(Collections.emptyList());

    private final List<Method> myMethods;

    /**
     * Private, so lists reach it only through from: deduplicated, copied and not empty, except the
     * one in EMPTY.
     */
    private PhpOverloadedMethods(@NotNull List<Method> methods) {
      myMethods = methods;
    }

    public static @NotNull PhpOverloadedMethods from(@Nullable Collection<? extends Method> methods) {
      // LinkedHashSet drops repeats and keeps the first-seen order, then List.copyOf makes the
      // list unmodifiable. For example, [a, b, a] gives [a, b].
      return methods == null || methods.isEmpty() ? EMPTY : new PhpOverloadedMethods(List.copyOf(new LinkedHashSet<>(methods)));
    }

    /**
     * Joins the methods of several groups, without repeats.
     */
    public static @NotNull PhpOverloadedMethods fromMethods(@NotNull Collection<PhpOverloadedMethods> groups) {
      List<Method> all = new ArrayList<>();
      for (PhpOverloadedMethods group : groups) all.addAll(group.myMethods);
      // Repeats across groups are dropped by from, and the order follows the order of the groups.
      return from(all);
    }

    public @NotNull PhpOverloadedMethods filter(@NotNull Predicate<? super Method> condition) {
      List<Method> kept = new ArrayList<>();
      for (Method method : myMethods) {
        if (condition.test(method)) kept.add(method);
      }
      // When nothing is filtered out, the same instance is returned. When everything is filtered
      // out, from returns EMPTY.
      return kept.size() == myMethods.size() ? this : from(kept);
    }

    public boolean isEmpty() {
      return myMethods.isEmpty();
    }

    public @NotNull Collection<Method> getMethods() {
      // The list is unmodifiable, because it comes from List.copyOf or emptyList, so callers
      // cannot change the group through it.
      return myMethods;
    }

    /**
     * The first of the methods, or null when there is none.
     */
    public @Nullable Method getAny() {
      // The first method in insertion order, which is the order in which from first saw each
      // method.
      return myMethods.isEmpty() ? null : myMethods.get(0);
    }
  }
}
