/*
 * Models a PHP field or class constant as a node in the inspection reference graph. During
 * initialize the node links itself both ways with each direct super field: it records the super
 * field, and the super field records it as derived. buildReferences attaches the declared type,
 * registers this node as the mirror of the field that getMirror returns, and adds references from
 * the default value expression. Read, write and initializer-only usage are bit flags in the
 * inherited flag word. The super and derived sets and the mirror are read and written under the
 * instance monitor, and referenceRemoved undoes the super links.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.inspections.deadcode.local.PhpUnusedSymbolsFilterVisitor;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefFieldImpl extends PhpRefClassMemberImpl implements PhpRefField {
  /**
   * Each usage flag has its own bit (0x10000, 0x20000, 0x40000), so setFlag and checkFlag can
   * switch one without touching the others.
   */
  private static final int USED_FOR_READING_MASK = 0x10000;
  private static final int USED_FOR_WRITING_MASK = 0x20000;
  private static final int ASSIGNED_ONLY_IN_INITIALIZER_MASK = 0x40000;
  /**
   * Stays null until the first super field is attached; the getters return an empty set for null,
   * so callers never see a difference between null and empty.
   */
  @Nullable
  private Set<PhpRefField> mySuperFields;
  @Nullable
  private Set<PhpRefField> myDerivedFields;
  /**
   * Filled in only when another field's bindMirrorField registers this node; otherwise it stays
   * null.
   */
  @Nullable
  private PhpRefField myMirrorField;

  public PhpRefFieldImpl(@NotNull Field psi, @NotNull RefManager manager) {
    super(psi, manager);
  }

  @Override
  protected synchronized void initialize() {
    super.initialize();
    // Each direct super member found for PhpRefFieldImpl is handed to attachSuperField, which
    // builds the two-way link.
    appendDirectSuperMembers(PhpRefFieldImpl.class, member -> attachSuperField((PhpRefFieldImpl)member));
  }

  /**
   * The super link is recorded here first and the back link second, and each side is changed under
   * its own instance lock.
   */
  void attachSuperField(PhpRefFieldImpl superRefField) {
    addOverlappedField(superRefField);
    superRefField.markFieldOverlap(this);
  }

  @Override
  public @Nullable Field getPhpElement() {
    return super.getPhpElement(Field.class);
  }

  @Override
  public @NotNull Collection<? extends PhpRefClassMember> getDerivedMembers() {
    return getDerivedFields();
  }

  @Override
  public @NotNull Collection<? extends PhpRefClassMember> getSuperMembers() {
    return getSuperFields();
  }

  @Override
  public void buildReferences() {
    super.buildReferences();

    final Field field = getPhpElement();
    if (field == null) return;

    PhpRefUtil.attachTypeToDeclaration(field.getType(), field, this);

    // Runs before the default-value check so that a field with no default still gets its mirror
    // bound; the early return below would otherwise skip it.
    bindMirrorField(field);

    PsiElement defaultValue = field.getDefaultValue();
    if (defaultValue == null) return;

    PhpRefUtil.addReferencesTo(field, this, defaultValue);
  }

  private void bindMirrorField(@NotNull Field field) {
    // The lookup may give null or a different kind of node, and the instanceof test skips both
    // cases, leaving no mirror set.
    RefElement mirrorFieldRef = PhpRefUtil.getReferenceEx(PhpUnusedSymbolsFilterVisitor.getMirror(field), getRefManager());
    if (mirrorFieldRef instanceof PhpRefFieldImpl) {
      ((PhpRefFieldImpl)mirrorFieldRef).setMirror(this);
    }
  }

  @Override
  public boolean isConstant() {
    final Field field = getPhpElement();
    return field != null && field.isConstant();
  }

  @Override
  public boolean isForReading() {
    return checkFlag(USED_FOR_READING_MASK);
  }

  public void setForReading(boolean isForReading) {
    setFlag(isForReading, USED_FOR_READING_MASK);
  }

  @Override
  public boolean isForWriting() {
    return checkFlag(USED_FOR_WRITING_MASK);
  }

  public void setForWriting(boolean isForWriting) {
    setFlag(isForWriting, USED_FOR_WRITING_MASK);
  }

  @Override
  public boolean isOnlyAssignedInInitializer() {
    return checkFlag(ASSIGNED_ONLY_IN_INITIALIZER_MASK);
  }

  /**
   * Returns the stored set itself when one exists, not a copy.
   */
  private synchronized @NotNull Collection<PhpRefField> getSuperFields() {
    return ObjectUtils.notNull(mySuperFields, Collections.emptySet());
  }

  @Override
  public synchronized @NotNull Collection<PhpRefField> getDerivedFields() {
    return ObjectUtils.notNull(myDerivedFields, Collections.emptySet());
  }

  private synchronized void addOverlappedField(PhpRefField refSuperField) {
    // addRefMemberTo returns the collection to keep, which may be newly created when the field was
    // null, so the result is assigned back.
    mySuperFields = addRefMemberTo(refSuperField, mySuperFields);
  }

  private synchronized void markFieldOverlap(PhpRefField refOverlappingField) {
    myDerivedFields = addRefMemberTo(refOverlappingField, myDerivedFields);
  }

  @Override
  public synchronized @Nullable PhpRefField getRefMirror() {
    return myMirrorField;
  }

  public synchronized void setMirror(@NotNull PhpRefField fieldMirror) {
    myMirrorField = fieldMirror;
  }

  @Override
  public void accept(@NotNull RefVisitor refVisitor) {
    if (refVisitor instanceof PhpRefVisitor) {
      ReadAction.run(() -> ((PhpRefVisitor)refVisitor).visitRefField(this));
    }
    else {
      super.accept(refVisitor);
    }
  }

  @Override
  public void referenceRemoved() {
    super.referenceRemoved();

    // Super fields are first copied into an array because removeSuper changes the super set;
    // iterating the live set while removing from it could fail.
    PhpRefUtil.runOnCollection(superField -> removeSuper(superField), getSuperFields().toArray(PhpRefField.EMPTY_FIELD_ARRAY));
  }

  /**
   * Removes both sides of the link: this field from the super's derived set, then the super from
   * this field's super set.
   */
  private synchronized void removeSuper(@NotNull PhpRefField superField) {
    removeRefMemberFrom(this, superField.getDerivedFields());
    removeRefMemberFrom(superField, getSuperFields());
  }

  public void setAssignedOnlyInInitializer(boolean assignedOnlyInInitializer) {
    setFlag(assignedOnlyInInitializer, ASSIGNED_ONLY_IN_INITIALIZER_MASK);
  }

  /**
   * The external name holds a class part and a field name split by a single space, e.g. "\Foo bar"
   * gives ["\Foo", "bar"]; any other number of parts returns null.
   */
  public static @Nullable RefEntity fieldFromExternalName(RefManagerImpl manager, String fqn) {
    final List<String> qualifiedPath = StringUtil.split(fqn, " ");
    if (qualifiedPath.size() != 2) return null;

    final PhpClass phpClass = classFromClassMemberExternalName(manager, qualifiedPath);
    // The lookup with false is used first; the one with true is used only when it finds nothing,
    // and a missing class gives null.
    return phpClass != null ? PhpRefUtil.getReferenceEx(
      ObjectUtils.chooseNotNull(phpClass.findOwnFieldByName(qualifiedPath.get(1), false), phpClass.findOwnFieldByName(qualifiedPath.get(1),
                                                                                                                     true)), manager) : null;
  }
}
