/*
 * Models a PHP type declaration (the type written on a parameter, return or field) and rewrites
 * it, and the matching PHPDoc tag, to a new type. getType builds the type from the direct
 * ClassReference children, joins intersections into one entry and adds null for a leading `?`.
 * update(PhpType) diffs old and new types through updateElementsFromNewType, applies the same diff
 * to the doc tag with the static update, then switches between the `?T` and `T|null` forms. The
 * doc-tag path either creates doc types after the tag name or diffs the existing ones, then sorts
 * them with reorderDocType.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.collect.Iterables;
import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTypeDeclarationImpl extends PhpASTElementImpl implements PhpTypeDeclaration {

  /**
   * Holds both the code separators and the PHPDoc separators, so one set serves checking and
   * removing separators in either kind of declaration.
   */
  private static final TokenSet ALL_POSSIBLE_SEPARATORS =
    TokenSet.create(PhpTokenTypes.opBIT_AND, PhpTokenTypes.opBIT_OR, PhpDocTokenTypes.DOC_PIPE, PhpDocTokenTypes.DOC_AMPERSAND);

  public PhpTypeDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public Collection<ClassReference> getClassReferences() {
    // Only direct ClassReference children are returned; `?`, `|` and `&` tokens are skipped.
    final List<ClassReference> children = PhpPsiUtil.getChildren(this, ClassReference.class::isInstance);
    return children;
  }

  @Override
  public boolean isNullable() {
    // Only the short form counts: `?int` is nullable here, while `int|null` returns false because
    // its first child is a reference.
    return PhpPsiUtil.isOfType(getFirstChild(), PhpTokenTypes.opQUEST);
  }

  @Override
  public boolean isIntersection() {
    return PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opBIT_AND)  != null;
  }

  @Override
  @NotNull
  public PhpType getType() {
    // With no references, such as an empty declaration, the shared empty type is returned before
    // any nullability check.
    final Collection<ClassReference> types = getClassReferences();
    if (types.isEmpty()) return PhpType.EMPTY;
    PhpType result = new PhpType();
    for (ClassReference child : types) {
      result.add(child.resolveLocalType());
    }
    // The join happens before null is added, so for a nullable declaration null stays a separate
    // entry outside the joined intersection.
    result = updateTypeWithIntersection(result);
    if (isNullable()) {
      result.add(PhpType.NULL);
    }
    return result.createImmutableType();
  }

  public PhpType updateTypeWithIntersection(PhpType result) {
    return updateTypeWithIntersection(result, isIntersection());
  }

  @NotNull
  public static PhpType updateTypeWithIntersection(@NotNull PhpType result, boolean intersection) {
    // For `A&B` the resolved types are joined with `&` into one entry, in the iteration order of
    // getTypes().
    if (intersection) {
      return new PhpType().add(StringUtil.join(result.getTypes(), "&"));
    }
    return result;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpTypeDeclaration(this);
  }

  public ClassReference findNullReference() {
    // Matches by exact text, so only a reference written literally as `null` is found.
    return ContainerUtil.find(getClassReferences(), c -> c.textMatches("null"));
  }

  public void addTypeReference(@NotNull String typeReferenceText) {
    final PsiElement child = getLastChild();
    String textToAdd = createTextToAdd(this, typeReferenceText);
    // After a trailing `?` or `|` the reference can follow directly; otherwise a `|` is inserted
    // first, taken from a parsed dummy function whose return type is `string|int`.
    if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opQUEST) || PhpPsiUtil.isOfType(child, PhpTokenTypes.opBIT_OR)) {
      addAfter(PhpPsiElementFactory.createClassReference(getProject(), textToAdd), child);
    } else {
      final PsiElement pipe = addAfter(PhpPsiElementFactory.createFromText(getProject(), PhpTokenTypes.opBIT_OR, "function f():string|int {}"), child);
      addAfter(PhpPsiElementFactory.createClassReference(getProject(), textToAdd), pipe);
    }
  }

  @Nullable
  public abstract PhpDocTag getDocTag();

  @NotNull
  private static String createTextToAdd(PsiElement point, @NotNull String typeReferenceText) {
    // Climbs to the enclosing Function when there is one, so the scope holder is looked up from
    // it; otherwise the element itself is used.
    point = ObjectUtils.notNull(PhpPsiUtil.getParentByCondition(point, Function.class::isInstance), point);
    PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(point);
    if (scope == null) {
      return typeReferenceText;
    }
    // The name is made fully qualified, then shortened as far as the scope allows; with no scope
    // the text is used as given.
    String s = PhpCodeInsightUtil.createQualifiedName(scope, PhpLangUtil.toFQN(typeReferenceText));
    return s;
  }

  private static void updateElementsFromNewType(PhpType newType, PhpType oldType, List<? extends PhpTypedElement> elementsToUpdate, BiFunction<PhpType, Boolean, PsiElement> elementCreator, boolean phpDoc) {
    // switching between union and intersection form requires rebuilding the whole declaration
    boolean shouldReplaceTypeCompletely = newType.hasIntersectionType() != oldType.hasIntersectionType() && (newType.hasIntersectionType() || newType.size() > 1);

    // Without a full replacement, each old element is removed only if its type shares nothing with
    // the flattened new type; intersects also treats any two array types, or any two boolean
    // types, as overlapping.
    List<? extends PhpTypedElement> elementsToRemove = shouldReplaceTypeCompletely ? elementsToUpdate :
                                                       ContainerUtil.filter(elementsToUpdate, e -> !intersects(e.getType().global(e.getProject()), unwrapIntersectionTypes(newType)));

    // Each member of the new type becomes its own PhpType, kept only if the old type lacks it,
    // e.g. old `int|string` and new `int|float` keep only `float`.
    List<PhpType> typesToAdd = unwrapIntersectionTypes(newType).getTypes().stream()
      .map(t -> new PhpType().add(t))
      .filter(t -> shouldReplaceTypeCompletely || !intersects(unwrapIntersectionTypes(oldType), t))
      .collect(Collectors.toList());
    // Counts added plus surviving elements: for the example above, 1 + (2 - 1) = 2, so the result
    // is a union and a `false` member will not be widened to `bool`.
    boolean isUnionType = typesToAdd.size() + (elementsToUpdate.size() - elementsToRemove.size()) > 1;
    PsiElement lastItem = ContainerUtil.getLastItem(elementsToUpdate);
    // An empty element list means there is no anchor to insert after, so nothing is added or
    // removed.
    if (lastItem == null){
      return;
    }
    Collection<String> addedElementTexts = new HashSet<>();
    for (PhpType typeToAdd : typesToAdd) {
      final PsiElement createdElement = elementCreator.apply(typeToAdd, isUnionType);
      // Skips members that render to the same text, such as `true` and `bool` both becoming
      // `bool`.
      if (!addedElementTexts.add(createdElement.getText())) {
        continue;
      }
      // Reuses a separator already following the anchor, else inserts one whose kind and text
      // follow the new type: `&` for intersections, `|` otherwise. The anchor then moves to the
      // new element, so additions keep their order.
      final PsiElement docPipe = PhpPsiUtil.isOfType(lastItem.getNextSibling(), ALL_POSSIBLE_SEPARATORS) ? lastItem.getNextSibling()
                                                                                                         : lastItem.getParent()
                                                                                                           .addAfter(createTypeSeparator(lastItem.getProject(), getNewSeparatorType(
                                                                                                             newType, phpDoc), getNewSeparatorText(newType)), lastItem);
      lastItem = docPipe.getParent().addAfter(createdElement, docPipe);
    }
    // Removal runs after insertion because the insertion anchor is the last old element, which may
    // itself be in the removal list.
    for (PhpTypedElement elementToRemove : elementsToRemove) {
      PhpCodeEditUtil.removeStatementWithDelivery(elementToRemove, ALL_POSSIBLE_SEPARATORS);
    }
  }

  private static IElementType getNewSeparatorType(PhpType type, boolean phpDoc) {
    if (type.hasIntersectionType()) {
      return phpDoc ? PhpDocTokenTypes.DOC_AMPERSAND : PhpTokenTypes.opBIT_AND;
    }
    return phpDoc ? PhpDocTokenTypes.DOC_PIPE : PhpTokenTypes.opBIT_OR;
  }

  /**
   * Flattens the intersections into one plain type so their members can be compared and added one
   * by one.
   */
  private static PhpType unwrapIntersectionTypes(PhpType type) {
    if (!type.hasIntersectionType()) {
      return type;
    }
    PhpType res = new PhpType();
    for (Collection<String> intersection : type.getTypesIntersections()) {
      for (String s : intersection) {
        res.add(s);
      }
    }
    return res;
  }

  public static String createTypeToAdd(PsiElement point, boolean isUnionType, PhpType typeToAdd) {
    // `true` is always written as `bool`; `false` becomes `bool` only outside a union, and null is
    // written literally.
    if (typeToAdd.equals(PhpType.TRUE) || !isUnionType && typeToAdd.equals(PhpType.FALSE)) {
      return getTypePresentation(point, PhpType.BOOLEAN);
    }
    else if (typeToAdd.equals(PhpType.NULL)) {
      return "null";
    }
    return getTypePresentation(point, typeToAdd);
  }

  @NotNull
  private static String getTypePresentation(PsiElement point, PhpType typeToAdd) {
    // An absent declared form becomes an empty string.
    String s = StringUtil.notNullize(PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(point.getProject(), typeToAdd, point));
    return s;
  }

  /**
   * Reapplies the current declared type, globalized, to the doc tag only; the declaration itself
   * is untouched.
   */
  public void update() {
    update(getDocTag(), getType().global(getProject()));
  }

  @Override
  public void update(@NotNull PhpType type) {
    type = type.global(getProject());
    assert !type.equals(PhpType.NULL);

    final PhpDocTag docTag = getDocTag();
    final PhpType oldType = getType().global(getProject());
    // Records whether the old declaration was written as two references, one of them `null`, so
    // that form is not collapsed to `?T` below.
    final boolean oldDeclarationUsesFullNullabilityForm = getClassReferences().size() == 2 && findNullReference() != null;
    updateElementsFromNewType(type, oldType, new ArrayList<>(getClassReferences()),
                              (t, isUnionType) -> PhpPsiElementFactory.createClassReference(getProject(), createTypeToAdd(this, isUnionType, t)),
                              false);
    PhpTypeDeclarationImpl.update(docTag, type);

    // The new type drops null but a `?` remains, so the leading `?` token is deleted.
    if (oldType.isNullable() && !type.isNullable() && isNullable()) {
      getFirstChild().delete();
    }
    else if (!oldDeclarationUsesFullNullabilityForm && type.isNullable() && !isNullable() && findNullReference() != null) {
      final Collection<ClassReference> references = getClassReferences();
      if (references.size() == 2) {
        final ClassReference item = ContainerUtil.getFirstItem(references);
        assert item != null;
        item.getParent().addBefore(PhpPsiElementFactory.createQuest(getProject()), item);
        PhpCodeEditUtil.removeStatementWithDelivery(findNullReference(), PhpTokenTypes.opBIT_OR);
      }
    }

    // `?` cannot be combined with a union, so for e.g. `int|string|null` (size 3) the `?` is
    // dropped and `|null` is appended.
    if (isNullable() && type.size() > 2) {
      getFirstChild().delete();
      final PsiElement lastChild = getLastChild();
      final PsiElement pipe =
        lastChild.getParent().addAfter(createTypeSeparator(getProject(), PhpTokenTypes.opBIT_OR, "|"),
                                       lastChild);
      lastChild.getParent().addAfter(PhpPsiElementFactory.createClassReference(getProject(),
                                                                               PhpType.NULL.toString()), pipe);
    }
  }

  @NotNull
  private static String getNewSeparatorText(@NotNull PhpType type) {
    return type.hasIntersectionType() ? "&" : "|";
  }

  /**
   * Without a tag nothing happens. Without doc types, new ones are created unless the new type is
   * empty; otherwise the existing ones are diffed. Reordering runs in both cases.
   */
  public static void update(@Nullable PhpDocTag docTag, @NotNull PhpType newType) {
    if (docTag == null) {
      return;
    }
    final List<PhpDocType> docTypes = PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class);
    final PhpType resolvedNewType = newType.global(docTag.getProject());
    if (docTypes.isEmpty()) {
      if (resolvedNewType.isEmpty()) {
        return;
      }
      createNewDocType(docTag, resolvedNewType);
    }
    else {
      PhpType docType = docTag.getType().global(docTag.getProject());
      // A variadic param tag states the collection type, so it is unpluralized before comparing
      // with the per-element new type.
      boolean isVariadic = docTag instanceof PhpDocParamTag && ((PhpDocParamTag)docTag).isVariadic();
      updateElementsFromNewType(resolvedNewType, isVariadic ? docType.unpluralize() : docType, docTypes, (t, isUnionType) -> createDocType(docTag, t), true);
    }
    reorderDocType(docTag);
  }

  private static void createNewDocType(@NotNull PhpDocTag docTag, PhpType resolvedNewType) {
    // Created doc types are inserted right after the tag name, so a tag without one is left
    // unchanged.
    final PsiElement docTagName = PhpPsiUtil.getChildOfType(docTag, PhpDocTokenTypes.DOC_TAG_NAME);
    if (docTagName == null) {
      return;
    }
    Collection<PhpDocType> newDocTypes = createDocTypes(docTag, resolvedNewType);
    final PhpDocType first = Iterables.getFirst(newDocTypes, null);
    if (first == null) {
      return;
    }
    // The range starts at the sibling before the first created type, so what precedes it in the
    // generated text is copied as well.
    docTag.addRangeAfter(first.getPrevSibling(), Iterables.getLast(newDocTypes), docTagName);
  }

  @NotNull
  private static PhpDocType createDocType(PsiElement point, PhpType t) {
    final PhpDocType type =
      PhpPsiElementFactory.createPhpDocType(point.getProject(), PhpDocUtil.getTypePresentation(point.getProject(),
                                                                                               t,
                                                                                               PhpPsiUtil.getScopeHolder(point)));
    return type;
  }

  @NotNull
  private static Collection<PhpDocType> createDocTypes(PsiElement point, PhpType t) {
    final Collection<PhpDocType> collection =
      PhpPsiElementFactory.createPhpDocTypes(point.getProject(), PhpDocUtil.getTypePresentation(point.getProject(),
                                                                                                t,
                                                                                                PhpPsiUtil.getScopeHolder(point)));
    return collection;
  }

  // the separator token is taken from a dummy class whose doc comment and field type both use it
  public static PsiElement createTypeSeparator(final Project project, IElementType separator, String separatorText) {
    return PhpPsiElementFactory.createFromText(
      project, separator,
      String.format("class a {/** @var int%sfloat */ private int%1$sfloat $a; }", separatorText)
    );
  }

  private static boolean intersects(PhpType type, PhpType docType) {
    return
      PhpType.hasArray(type) && PhpType.hasArray(docType) ||
      type.isBoolean() && docType.isBoolean() ||
      ContainerUtil.intersects(type.getTypes(), docType.getTypes());
  }

  private static Comparator<PhpDocType> phpDocTypeComparator(@Nullable PhpTypeDeclaration sortBy, @Nullable PhpCodeStyleSettings codeStyleSettings) {
    Comparator<String> docTypesComparator = PhpDocUtil.docTypesComparator(sortBy, codeStyleSettings);
    return (o1, o2) -> docTypesComparator.compare(extractSingleType(o1), extractSingleType(o2));
  }

  @NotNull
  private static String extractSingleType(@NotNull PhpDocType type) {
    // Compares by the first global type only, so each doc type is treated as holding a single
    // type.
    final String s = type.getGlobalType().getTypes().iterator().next();
    return s;
  }

  @Nullable
  public static PhpTypeDeclarationOwner<?> getTagOwner(@NotNull PhpDocTag tag) {
    // Returns null for a tag outside a doc comment.
    PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
    if (docComment == null) return null;
    PsiElement commentOwner = docComment.getOwner();

    PhpDocParamTag paramTag = ObjectUtils.tryCast(tag, PhpDocParamTag.class);
    if (paramTag != null) {
      Function function = ObjectUtils.tryCast(commentOwner, Function.class);
      if (function != null) {
        // A param tag belongs to the function's parameter whose own doc tag is this exact tag
        // instance; with no such parameter the result is null.
        return ContainerUtil.find(function.getParameters(), p -> p.getDocTag() == paramTag);
      }
    }

    // Any other tag falls back to the comment owner, if that owner carries a type declaration.
    return ObjectUtils.tryCast(commentOwner, PhpTypeDeclarationOwner.class);
  }

  private static void reorderDocType(PhpDocTag docTag) {
    final PhpTypeDeclaration ownerTypeDeclaration = Optional.ofNullable(getTagOwner(docTag)).map(o -> o.getTypeDeclaration()).orElse(null);
    final PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(docTag.getContainingFile(), PhpCodeStyleSettings.class);
    final Comparator<PhpDocType> comparator = phpDocTypeComparator(ownerTypeDeclaration, settings);

    // Sorting happens on a copy so the replacements come from detached elements, not from the ones
    // being replaced.
    List<PhpDocType> updatedDocTypes = PsiTreeUtil.getChildrenOfTypeAsList(docTag.copy(), PhpDocType.class);
    List<PhpDocType> newOrder = ContainerUtil.sorted(updatedDocTypes, comparator);
    // The live doc types are fetched again for every index because each replace swaps a child out,
    // which would leave a list taken earlier holding stale elements.
    EntryStream.of(newOrder)
      .mapToKey((newIndex, type) -> PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class).get(newIndex))
      .forKeyValue((oldType, newType) -> oldType.replace(newType));
  }
}
