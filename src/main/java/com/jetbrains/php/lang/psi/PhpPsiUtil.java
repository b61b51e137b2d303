/*
 * Static helpers for navigating and querying the PHP PSI tree: climbing to ancestors that match a
 * predicate, scanning children and siblings with filters, testing element types, finding enclosing
 * scope holders and loop statements, collecting classes in a file, searching for references and
 * locating the doc comment attached to an element. Ancestor walks follow stub parents where a stub
 * is loaded, so they can avoid touching the AST. Most helpers take `Condition` predicates that
 * callers compose, and the three public constants are ready-made filters for the varargs sibling
 * walkers. The only state kept across calls is the per-element cache behind getScopeHolder, which
 * is dropped on any PSI modification.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.stubs.PhpAttributeStub;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStubBase;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpPsiUtil {

  /**
   * Ready-made predicates, usable as the `ignored` varargs of getNextSibling and getPrevSibling or
   * as filters for the condition-based walkers.
   */
  public static final Condition<PsiElement> PSI_COMMENT_INSTANCEOF = e -> e instanceof PsiComment;
  public static final Condition<PsiElement> PSI_WHITE_SPACE_INSTANCEOF = e -> e instanceof PsiWhiteSpace;
  public static final Condition<PsiElement> PSI_ERROR_ELEMENT_INSTANCEOF = e -> e instanceof PsiErrorElement;

  private PhpPsiUtil() {
  }

  /**
   * Strict form: the search starts at the parent, so the element itself is never returned even
   * when it matches.
   */
  @Contract(pure = true, value = "null, _ -> null")
  @Nullable
  public static <T extends PsiElement> T getParentByCondition(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    return getParentByCondition(element, true, condition, null);
  }

  @Contract(pure = true, value = "null, _, _ -> null")
  @Nullable
  public static <T extends PsiElement> T getParentByCondition(@Nullable PsiElement element, boolean strict, @NotNull Condition<? super PsiElement> condition) {
    return getParentByCondition(element, strict, condition, null);
  }

  /**
   * At each step stopAt is tested before condition, so an ancestor matching both yields null
   * rather than being returned. The walk goes up through stub parents when available and ends at
   * the first PsiFile, which is itself still tested, so a file can be the result. With strict
   * false and an element that already matches, the element itself is returned.
   */
  @Contract(pure = true, value = "null, _, _, _ -> null")
  @Nullable
  public static <T extends PsiElement> T getParentByCondition(
    @Nullable PsiElement element,
    boolean strict,
    @NotNull Condition<? super PsiElement> condition,
    @Nullable Condition<? super PsiElement> stopAt
  ) {
    PsiElement curElement = strict ? PsiTreeUtil.getStubOrPsiParent(element) : element;
    while (curElement != null) {
      if (stopAt != null && stopAt.value(curElement)) {
        return null;
      }

      if (condition.value(curElement)) {
        //noinspection unchecked
        return (T)curElement;
      }
      // A file's parent is a directory, so stopping here keeps the walk inside the PSI of one
      // file.
      if (curElement instanceof PsiFile) {
        return null;
      }
      curElement = PsiTreeUtil.getStubOrPsiParent(curElement);
    }
    return null;
  }

  /**
   * Only direct children whose AST node is a CompositeElement can be collected, so leaf tokens
   * such as whitespace, comments and keywords are never returned. stopAt is tested only on
   * children that were not collected: a composite child matching both predicates is added and
   * scanning continues, while a leaf child can still end the scan.
   */
  @Contract(pure = true)
  @NotNull
  public static <T extends PsiElement> List<T> getChildren(
    @Nullable PsiElement element,
    @NotNull Condition<? super PsiElement> condition,
    @NotNull Condition<? super PsiElement> stopAt
  ) {
    if (element == null) {
      return Collections.emptyList();
    }
    List<T> result = null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      //noinspection unchecked
      if (child.getNode() instanceof CompositeElement && condition.value(child)) {
        // The list is created lazily so the common no-match case allocates nothing and returns the
        // shared immutable empty list.
        if (result == null) {
          result = new SmartList<>();
        }
        result.add((T)child);
      }
      else if (stopAt.value(child)) {
        break;
      }
    }
    return result != null ? result : Collections.emptyList();
  }


  @Contract(pure = true)
  @NotNull
  public static <T extends PsiElement> List<T> getChildren(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    // A stop predicate that never fires makes the scan cover every child.
    return getChildren(element, condition, e -> false);
  }

  /**
   * Returns the first direct composite child that matches; like getChildren, leaf tokens are never
   * considered.
   */
  @Contract(pure = true, value = "null, _ -> null")
  @Nullable
  public static <T extends PsiElement> T getChildByCondition(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    if (element == null) {
      return null;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      //noinspection unchecked
      if (child.getNode() instanceof CompositeElement && condition.value(child)) {
        return (T)child;
      }
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@Nullable PsiElement element, @NotNull IElementType type) {
    if (element == null) {
      return null;
    }
    final ASTNode elementNode = element.getNode();
    if (elementNode != null) {
      final ASTNode childNode = elementNode.findChildByType(type);
      if (childNode != null) {
        return childNode.getPsi();
      }
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@NotNull PsiElement element, @NotNull TokenSet typesSet) {
    final ASTNode elementNode = element.getNode();
    if (elementNode != null) {
      final ASTNode childNode = elementNode.findChildByType(typesSet);
      if (childNode != null) {
        return childNode.getPsi();
      }
    }
    return null;
  }

  /**
   * The search starts at the node right after anchor, so anchor itself is never matched; null
   * comes back when anchor has no AST node or is the last child.
   */
  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@NotNull PsiElement element, @NotNull IElementType type, @NotNull PsiElement anchor) {
    final ASTNode elementNode = element.getNode();
    ASTNode anchorNode = anchor.getNode();
    if (anchorNode == null) {
      return null;
    }
    anchorNode = anchorNode.getTreeNext();
    if (elementNode != null && anchorNode != null) {
      final ASTNode childNode = elementNode.findChildByType(TokenSet.create(type), anchorNode);
      if (childNode != null) {
        return childNode.getPsi();
      }
    }
    return null;
  }

  /**
   * Useful for such cases:
   * // virtual element
   * <?php $a = 5; return $a;
   * ~~~~~~~~~~~~~~~~~~~~~
   * ^           ^          ^
   * | 1         | 2        |3
   * <p/>
   * Here we'll got 2 elements in range 1, 2: Assignment Expr and virtual return statement
   */
  @Contract(pure = true)
  public static PhpPsiElement @NotNull [] getPhpPsiElementsInRange(@NotNull PsiElement beginRange, @NotNull PsiElement endRange) {
    // Collects PhpPsiElement siblings strictly between the two bounds, excluding both. If endRange
    // is not a later sibling of beginRange, the scan runs to the end of the sibling list.
    List<PhpPsiElement> elements = new ArrayList<>();
    // Identical bounds describe an empty range.
    if (beginRange == endRange) {
      return PhpPsiElement.EMPTY_ARRAY;
    }
    PsiElement curChild = beginRange.getNextSibling();
    while (curChild != null && curChild != endRange) {
      if (curChild instanceof PhpPsiElement) {
        elements.add((PhpPsiElement)curChild);
      }
      curChild = curChild.getNextSibling();
    }

    // An empty result returns the shared empty array instead of allocating one.
    if (elements.size() == 0) return PhpPsiElement.EMPTY_ARRAY;

    return elements.toArray(PhpPsiElement.EMPTY_ARRAY);
  }

  @Contract(pure = true)
  @Nullable
  public static PhpScopeHolder getScopeHolder(@Nullable final PsiElement variable) {
    // The result is cached on the element and invalidated by any PSI modification in the project,
    // since PsiModificationTracker.MODIFICATION_COUNT is the dependency.
    if (variable == null) {
      return null;
    }
    return CachedValuesManager.getCachedValue(variable, () -> CachedValueProvider.Result.create(doGetScopeHolder(variable), PsiModificationTracker.MODIFICATION_COUNT));
  }

  /**
   * A variable listed in a closure's use list is captured from outside, so its scope is the holder
   * enclosing the closure rather than the closure itself; every other element gets its nearest
   * enclosing holder. In both branches a PhpDocMethod holder yields null.
   */
  @Nullable
  private static PhpScopeHolder doGetScopeHolder(@NotNull PsiElement variable) {
    PsiElement parent = variable.getParent();
    if (parent instanceof PhpUseList) {
      PsiElement parentParent = parent.getParent();
      if (parentParent instanceof Function) {
        PsiElement parentParentParent = parentParent.getParent();
        if (parentParentParent != null) {
          // The strict search skips parentParentParent itself and starts one level higher.
          PhpScopeHolder parentOfType = getParentByCondition(parentParentParent, PhpScopeHolder.INSTANCE_OF);
          return parentOfType instanceof PhpDocMethod ? null : parentOfType;
        }
      }
    }
    // Strict search, so the element itself is never its own scope holder.
    PhpScopeHolder parentOfType = getParentByCondition(variable, PhpScopeHolder.INSTANCE_OF);
    return parentOfType instanceof PhpDocMethod ? null : parentOfType;
  }

  /**
   * Function can use variables from outer scope via `use (...)` construction
   */
  @Contract(pure = true)
  @NotNull
  public static Collection<Variable> getUsedVariables(@NotNull Function function) {
    // Only the first PhpUseList child is read, and only its direct composite Variable children
    // count. Without a use list, or with an empty one, an immutable empty set is returned.
    PhpUseList useList = getChildByCondition(function, PhpUseList.INSTANCEOF);
    if (useList != null) {
      List<Variable> children = getChildren(useList, Variable.INSTANCEOF);
      if (!children.isEmpty()) {
        return children;
      }
    }

    return Collections.emptySet();
  }

  @Contract(pure = true)
  @Nullable
  public static Statement getLoopStatement(@NotNull final PhpPsiElement element, int argument) {
    // argument is the nesting level, as in `break 2`; zero and negative values are treated as
    // level 1.
    if (argument < 1) {
      argument = 1;
    }
    // Scope holders act as a barrier, so loops outside the enclosing function or scope are never
    // returned.
    Statement loopStatement = getParentByCondition(element, true, PhpCodeInsightUtil.LOOP_STATEMENTS, PhpScopeHolder.INSTANCE_OF);

    // The pre-decrement counts the first loop found as level 1. For argument 2 in a foreach inside
    // a while: the foreach is found, --argument gives 1, the while is found, --argument gives 0
    // and the loop ends. Too few enclosing loops yields null.
    while (loopStatement != null && --argument > 0) {
      // unwrap continue 2/break 2
      loopStatement = getParentByCondition(loopStatement, true, PhpCodeInsightUtil.LOOP_STATEMENTS, PhpScopeHolder.INSTANCE_OF);
    }
    return loopStatement;
  }

  @Contract(pure = true, value = "null, _ -> null")
  @Nullable
  public static PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    if (element == null) {
      return null;
    }
    PsiElement prevSibling = strict ? element.getPrevSibling() : element;
    while (prevSibling instanceof PsiWhiteSpace) {
      prevSibling = prevSibling.getPrevSibling();
    }
    return prevSibling;
  }

  @Contract(pure = true, value = "null, _ -> null")
  @Nullable
  public static PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    if (element == null) {
      return null;
    }
    PsiElement nextSibling = strict ? element.getNextSibling() : element;
    while (nextSibling instanceof PsiWhiteSpace) {
      nextSibling = nextSibling.getNextSibling();
    }
    return nextSibling;
  }

  /**
   * Skips following siblings that match any of the ignored predicates; with no predicates the
   * immediate next sibling is returned. The element itself is never a candidate.
   */
  @Contract(pure = true)
  @Nullable
  public static PsiElement getNextSibling(@NotNull PsiElement element, @NotNull Condition<PsiElement>... ignored) {
    PsiElement nextSibling = element.getNextSibling();
    while (nextSibling != null && appliesAtLeastOne(nextSibling, ignored)) {
      nextSibling = nextSibling.getNextSibling();
    }
    return nextSibling;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getPrevSibling(@Nullable PsiElement element, @NotNull Condition<PsiElement>... ignored) {
    if (element == null) {
      return null;
    }
    PsiElement prevSibling = element.getPrevSibling();
    while (prevSibling != null && appliesAtLeastOne(prevSibling, ignored)) {
      prevSibling = prevSibling.getPrevSibling();
    }
    return prevSibling;
  }

  @Contract(pure = true)
  public static boolean appliesAtLeastOne(@NotNull PsiElement child, @NotNull Condition<PsiElement>... conditions) {
    for (Condition<PsiElement> condition : conditions) {
      if (condition.value(child)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Scans every following sibling, leaves included, and returns the first match; the element
   * itself is excluded.
   */
  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T getNextSiblingByCondition(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    if (element == null) {
      return null;
    }
    PsiElement nextSibling = element.getNextSibling();
    while (nextSibling != null) {
      if (condition.value(nextSibling)) {
        //noinspection unchecked
        return (T)nextSibling;
      }
      nextSibling = nextSibling.getNextSibling();
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T getPrevSiblingByCondition(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    PsiElement prevSibling = element.getPrevSibling();
    while (prevSibling != null) {
      if (condition.value(prevSibling)) {
        //noinspection unchecked
        return (T)prevSibling;
      }
      prevSibling = prevSibling.getPrevSibling();
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement findNextSiblingOfAnyType(@NotNull PsiElement element, IElementType @NotNull ... types) {
    final ASTNode elementNode = element.getNode();
    if (elementNode == null) {
      return null;
    }
    ASTNode curNext = elementNode.getTreeNext();
    while (curNext != null) {
      final IElementType curType = curNext.getElementType();
      for (IElementType type : types) {
        if (curType.equals(type)) {
          return curNext.getPsi();
        }
      }
      curNext = curNext.getTreeNext();
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement findPrevSiblingOfAnyType(@Nullable PsiElement element, IElementType... types) {
    final ASTNode elementNode = element != null ? element.getNode() : null;
    if (elementNode == null) {
      return null;
    }
    ASTNode curPrev = elementNode.getTreePrev();
    while (curPrev != null) {
      final IElementType curType = curPrev.getElementType();
      for (IElementType type : types) {
        if (curType.equals(type)) {
          return curPrev.getPsi();
        }
      }
      curPrev = curPrev.getTreePrev();
    }

    return null;
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable PsiElement element, IElementType @NotNull ... aType) {
    // A null element has no element type, which short-circuits to false before the array lookup.
    final IElementType elementType = PsiUtilCore.getElementType(element);
    return elementType != null && ArrayUtil.contains(elementType, aType);
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable ASTNode node, IElementType @NotNull ... aType) {
    final IElementType elementType = PsiUtilCore.getElementType(node);
    return elementType != null && ArrayUtil.contains(elementType, aType);
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable PsiElement element, @NotNull IElementType type) {
    // Types are compared by identity; a null element yields a null type, which never equals the
    // non-null type argument.
    return PsiUtilCore.getElementType(element) == type;
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable ASTNode node, @NotNull IElementType type) {
    return PsiUtilCore.getElementType(node) == type;
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable PsiElement element, @NotNull TokenSet types) {
    return types.contains(PsiUtilCore.getElementType(element));
  }

  @Contract(pure = true, value = "null, _ -> false")
  public static boolean isOfType(@Nullable ASTNode node, @NotNull TokenSet types) {
    return types.contains(PsiUtilCore.getElementType(node));
  }

  @Contract(pure = true)
  public static @NotNull <T extends PsiElement> T getOuterParentOfType(@NotNull final T element, @NotNull final Class<T> parentType) {
    return getParentByCondition(element, false, e -> !parentType.isInstance(e.getParent()));
  }

  @Contract(pure = true)
  public static boolean hasReferences(@NotNull Project project, @NotNull PsiElement psiElement) {
    // Searches project scope and stops at the first reference, since FindFirstProcessor ends the
    // iteration once it has found one.
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    ReferencesSearch.SearchParameters searchParameters = new ReferencesSearch.SearchParameters(psiElement, scope, false);

    CommonProcessors.FindProcessor<PsiReference> finder = new CommonProcessors.FindFirstProcessor<>();
    ReferencesSearch.search(searchParameters).forEach(finder);
    return finder.isFound();
  }

  @Contract(pure = true)
  public static boolean hasReferencesInSearchScope(@NotNull SearchScope scope,
                                                   @NotNull PsiElement psiElement,
                                                   @NotNull CommonProcessors.FindProcessor<? super PsiReference> finder) {
    // The scope is used as given because ignoreAccessScope is true. The caller's finder decides
    // which references count and when to stop, and its isFound state after the search is the
    // result, including anything it had found before the call.
    ReferencesSearch.SearchParameters searchParameters = new ReferencesSearch.SearchParameters(psiElement, scope, true);
    ReferencesSearch.search(searchParameters).forEach(finder);
    return finder.isFound();
  }

  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T findElementOfClassAtRange(
    @NotNull final PsiFile file,
    final int startOffset,
    final int endOffset,
    @NotNull final Class<T> clazz,
    final boolean first,
    final boolean strictEnd
  ) {
    // For each language of the file, starts from the innermost clazz element at startOffset and
    // climbs while candidates start exactly at startOffset and end no later than endOffset. With
    // first the climb stops at the smallest fit, once it ends exactly at endOffset when strictEnd
    // is set; otherwise the largest fit is kept. With start 10 and end 20 and candidates [10,15),
    // [10,20) and [8,25): first without strictEnd gives [10,15), without first gives [10,20), and
    // first with strictEnd also climbs to [10,20).
    final FileViewProvider viewProvider = file.getViewProvider();
    T result = null;
    for (Language lang : viewProvider.getLanguages()) {
      final PsiElement elementAt = viewProvider.findElementAt(startOffset, lang);
      T run = PsiTreeUtil.getParentOfType(elementAt, clazz, false);
      // prev starts as the initial candidate so that one failing the loop test is still examined
      // below, where the offset check rejects it.
      T prev = run;
      while (run != null && run.getTextRange().getStartOffset() == startOffset && run.getTextRange().getEndOffset() <= endOffset) {
        prev = run;
        if (!strictEnd ? first : (run.getTextRange().getEndOffset() == endOffset && first)) {
          break;
        }
        run = PsiTreeUtil.getParentOfType(run, clazz);
      }
      // With strictEnd only a candidate ending exactly at endOffset is acceptable.
      if (prev != null && (!strictEnd || prev.getTextRange().getEndOffset() == endOffset)) {
        final int elementStartOffset = prev.getTextRange().getStartOffset();
        final int elementEndOffset = prev.getTextRange().getEndOffset();
        if (elementStartOffset == startOffset && elementEndOffset <= endOffset) {
          // Across languages the candidate reaching furthest toward endOffset wins; ties keep the
          // earlier language.
          if (result == null || result.getTextRange().getEndOffset() < elementEndOffset) {
            result = prev;
          }
        }
      }
    }
    return result;
  }

  @Contract(pure = true)
  @Nullable
  public static PhpClass findClass(@NotNull PhpFile file, @NotNull Condition<? super PhpClass> condition){
    // Picks the first element of an unordered HashSet, so with several matches the returned class
    // does not follow file order.
    return ContainerUtil.getFirstItem(findClasses(file, condition));
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findClasses(@NotNull PhpFile file, @NotNull Condition<? super PhpClass> condition) {
    // A set collapses duplicates; the immutable empty set is returned when nothing matches.
    Set<PhpClass> classes = new HashSet<>();
    // getGreenStub returns a stub only if one is already loaded, so the cheap stub path is taken
    // when possible and top-level definitions are used otherwise.
    StubElement<?> fileStub = (file instanceof PhpFileImpl) ? ((PhpFileImpl)file).getGreenStub() : null;
    if (fileStub != null) {
      // Only classes directly under the file stub or one level inside a namespace stub are
      // visited; class stubs nested deeper are not examined.
      for (Object fileChildStub : fileStub.getChildrenStubs()) {
        if (fileChildStub instanceof PhpClassStub) {
          PhpClass phpClass = ((PhpClassStub)fileChildStub).getPsi();
          if (condition.value(phpClass)) {
            classes.add(phpClass);
          }
        }
        else if (fileChildStub instanceof PhpNamespaceStub) {
          for (StubElement<?> namespaceChildStub : ((PhpNamespaceStub)fileChildStub).getChildrenStubs()) {
            if (namespaceChildStub instanceof PhpClassStub) {
              PhpClass phpClass = ((PhpClassStub)namespaceChildStub).getPsi();
              if (condition.value(phpClass)) {
                classes.add(phpClass);
              }
            }
          }
        }
      }
    }
    else {
      //noinspection unchecked
      for (PhpNamedElement element : file.getTopLevelDefs().values()) {
        if (element instanceof PhpClass && condition.value((PhpClass)element)) {
          classes.add((PhpClass)element);
        }
      }
    }

    return classes.size() > 0 ? classes : Collections.emptySet();
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findAllClasses(@NotNull PhpFile file) {
    return findClasses(file, Conditions.alwaysTrue());
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findAllClasses(@NotNull PsiFile file) {
    return file instanceof PhpFile ? findAllClasses((PhpFile)file) : Collections.emptyList();
  }

  @Contract(value = "null -> null", pure = true)
  @Nullable
  public static PhpReference getClassReferenceAt(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    // Only the nearest PhpReference at or above the element is checked: if it has no
    // PhpNamespaceReference descendant the result is null, with no further climbing.
    final PhpReference classReference = getParentByCondition(element, false, PhpReference.INSTANCEOF);
    if (classReference != null && PsiTreeUtil.findChildOfType(classReference, PhpNamespaceReference.class, true) != null) {
      return classReference;
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PhpDocComment getDocCommentFor(@NotNull PhpPsiElement element) {
    // The identity extractor makes the element itself the doc holder.
    return getDocCommentFor(element, e -> e);
  }

  /**
   * @return phpdoc for element, if exists
   */
  @Contract(pure = true)
  @Nullable
  public static PhpDocComment getDocCommentFor(
    @NotNull PhpPsiElement element,
    @NotNull NullableFunction<? super PhpPsiElement, ? extends PhpPsiElement> docHolderExtractor
  ) {
    // attempt to take PhpDocComment using stub
    if (element instanceof StubBasedPsiElementBase<?>) {
      // When a stub is loaded the answer comes from stubs only: the PSI fallback below and the
      // docHolderExtractor are not used.
      StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getGreenStub();
      if (stub != null) {
        // A named stub records whether a doc comment exists, so its absence ends the lookup
        // without scanning siblings.
        if (stub instanceof PhpNamedStubBase && !((PhpNamedStubBase)stub).hasDocComment()) {
          return null;
        }
        // A doc comment stub that precedes the element is stored as the sibling right before the
        // element's stub under the same parent.
        StubElement<?> parent = stub.getParentStub();
        if (parent != null) {
          final List<StubElement<?>> children = parent.getChildrenStubs();
          final int i = children.indexOf(stub);
          final PhpDocComment comment = i > 0 ? ObjectUtils.tryCast(children.get(i - 1).getPsi(), PhpDocComment.class) : null;
          if (comment != null) {
            return comment;
          }
        }

        // With attributes present, the doc comment stub is looked for among the element's own
        // child stubs.
        List<StubElement<?>> childrenStubs = stub.getChildrenStubs();
        if (ContainerUtil.exists(childrenStubs, PhpAttributeStub.class::isInstance)) {
          StubElement<?> docCommentStub = ContainerUtil.find(childrenStubs, PhpDocCommentStub.class::isInstance);
          return docCommentStub != null ? ObjectUtils.tryCast(docCommentStub.getPsi(), PhpDocComment.class) : null;
        }
        return null;
      }
    }

    // The extractor picks the element whose preceding siblings carry the doc comment; a null
    // holder is handled by the helper and the instanceof check below.
    PhpPsiElement docHolder = docHolderExtractor.fun(element);

    PhpDocComment comment = getPrevPsiSiblingSkippingCommentsWithOnlyNoInspectionTag(docHolder);
    if (comment != null) {
      return comment;
    }
    // For an element with attributes the doc comment can sit inside it after the attribute lists,
    // so the scan skips whitespace and PhpAttributesList siblings following the first child and
    // accepts only a PhpDocComment.
    if (docHolder instanceof PhpAttributesOwner && !((PhpAttributesOwner)docHolder).getAttributes().isEmpty()) {
      return ObjectUtils.tryCast(getNextSibling(docHolder.getFirstChild(), e -> e instanceof PsiWhiteSpace || e instanceof PhpAttributesList), PhpDocComment.class);
    }
    return null;
  }

  /**
   * Starts at the nearest preceding PhpPsiElement found by findPrevPhpPsiElement, steps back over
   * attribute lists and doc comments whose only tag is the no-inspection tag, and returns the
   * first remaining sibling only if it is a PhpDocComment.
   */
  @Nullable
  private static PhpDocComment getPrevPsiSiblingSkippingCommentsWithOnlyNoInspectionTag(@Nullable final PsiElement searchFrom) {
    if (searchFrom == null) return null;
    PhpPsiElement prevPsiSibling = PhpPsiElementImpl.findPrevPhpPsiElement(searchFrom.getPrevSibling());
    while (prevPsiSibling instanceof PhpAttributesList ||
           prevPsiSibling instanceof PhpDocComment && PhpDocUtil.hasOnlyNoInspectionTag((PhpDocComment)prevPsiSibling)) {
      prevPsiSibling = prevPsiSibling.getPrevPsiSibling();
    }
    return ObjectUtils.tryCast(prevPsiSibling, PhpDocComment.class);
  }

  @NotNull
  public static String getLiteralText(@NotNull PsiElement element) {
    // Number literals lose every run of underscores, so "1_000_000" becomes "1000000"; other
    // elements return their text unchanged.
    String s = isOfType(element, PhpElementTypes.NUMBER) ? element.getText().replaceAll("_+", "") : element.getText();
    return s;
  }

  @Contract("!null -> !null; null -> null")
  @Nullable
  public static PsiElement unparenthesize(@Nullable PsiElement element) {
    // Non-parenthesized elements, including null, pass through unchanged.
    return element instanceof ParenthesizedExpression ? ((ParenthesizedExpression)element).unparenthesize() : element;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T getNthChildOfClass(@Nullable PsiElement element, int index, Class<? extends T> aClass) {
    if (index < 0) return null;
    if (element == null) return null;
    int counter = 0;
    for (var cur = element.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
      // Because && short-circuits, the counter only advances on children of aClass.
      if (aClass.isInstance(cur) && counter++ == index) {
        return (T)aClass.cast(cur);
      }
    }
    return null;
  }

  public static boolean classConstantReferenceViaVariable(@Nullable FieldReference fieldReference) {
    ASTNode node = fieldReference != null ? fieldReference.getNameNode() : null;
    // True only for a static field reference whose name text does not begin with '$', which
    // separates constant-style names from `$`-prefixed static property names.
    return node != null && fieldReference.isStatic() && !StringUtil.startsWithChar(node.getText(), '$');
  }

  public static boolean isArgumentUnpacking(@Nullable PsiElement argument) {
    // Only the immediate previous sibling is checked, so any node between the variadic operator
    // and the argument makes this false.
    return argument != null && isOfType(argument.getPrevSibling(), PhpTokenTypes.opVARIADIC);
  }

  @Nullable
  public static ASTNode getLastChildByType(@NotNull ASTNode astNode, IElementType type) {
    // Scans direct children from the last backwards and returns the last one with exactly this
    // type, or null.
    for (var element = astNode.getLastChildNode(); element != null; element = element.getTreePrev()) {
      if (element.getElementType() == type) {
        return element;
      }
    }

    return null;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findChildrenNonStrict(final PsiElement element, final Class<? extends T> aClass) {
    Collection<T> children = PsiTreeUtil.findChildrenOfType(element, aClass);

    // Unlike PsiTreeUtil.findChildrenOfType, the element itself is included when it is an instance
    // of aClass.
    return aClass.isInstance(element)
           ? ContainerUtil.union(Collections.singleton(aClass.cast(element)), children)
           : children;
  }

  public static boolean areElementsEquivalent(@Nullable PsiElement first, @Nullable PsiElement second) {
    // Null on either side gives false. The comparator returning 0 treats any pair of resolved
    // targets as matching, and passing false makes comments insignificant to the comparison.
    return first != null && second != null
           && PsiEquivalenceUtil.areElementsEquivalent(first, second, (o1, o2) -> 0, null,
                                                       null, false);
  }

  /**
   * @return returns child of class PhpPsiElement if element contains only one child of this class and optional semicolon
   */
  @Nullable
  public static <T extends PsiElement> T getOnlyPsiChild(@Nullable Statement statement, Class<T> childClass) {
    // The first PSI child must be a childClass instance, and its next non-whitespace sibling must
    // be a semicolon that is also the statement's last child. For `foo();` the call is returned;
    // any further child, or no semicolon, gives null.
    if (statement != null) {
      PhpPsiElement child = statement.getFirstPsiChild();
      if (childClass.isInstance(child)) {
        PsiElement semicolon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
        if (isOfType(semicolon, PhpTokenTypes.opSEMICOLON) && semicolon == statement.getLastChild()){
          return childClass.cast(child);
        }
      }
    }

    return null;
  }
}
