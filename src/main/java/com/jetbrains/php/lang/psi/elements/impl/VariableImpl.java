/*
 * Implements the PSI element for a PHP variable, which also acts as its own reference, so name
 * handling, resolution, write-access detection, completion variants and type signatures all live
 * here. Resolution walks the innermost scope holder (or the file) once with DeclarationCollector,
 * which sorts write accesses, parameters and @var doc variables into offset-ordered sets keyed by
 * scope and name; the map for each scope is cached until any PSI change. Candidates are then cut
 * to those that start no later than the usage, redirected to the global index for superglobals and
 * variables declared in a global statement, and widened to outer scopes when a closure's use list
 * or an arrow function captures them. multiResolve caches its results through ResolveCache, and
 * resolve picks a single element by lowest file id, then lowest offset.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.PhpVariantsUtil;
import com.jetbrains.php.completion.insert.PhpVariableInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocParamTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpCustomDocTagTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.stubs.PhpVariableStub;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VariableImpl extends PhpNamedElementImpl<PhpVariableStub> implements Variable {
  /** The superglobal names (without "$"), which resolve through the global index, never in the file. */
  private static final java.util.Set<String> SUPERGLOBALS = new HashSet<>(java.util.Arrays.asList(PhpLangUtil.SUPERGLOBALS));
  /**
   * Returned by resolveGlobal for superglobals, so the in-file walk is skipped for them and only
   * the index is consulted.
   */
  private static final java.util.Set<PhpNamedElement> EMPTY_SET = java.util.Collections.emptySet();
  private static final Logger LOG = Logger.getInstance(VariableImpl.class);

  /**
   * Orders declarations by text offset, so every declaration set iterates in source order and the
   * first element is the earliest declaration.
   */
  private static final OffsetComparator OFFSET_COMPARATOR = new OffsetComparator();
  /**
   * Both token kinds count as a name node, so getNameNode and getNameCS find a name even when the
   * element has no VARIABLE token.
   */
  private static final TokenSet NN = TokenSet.create(PhpTokenTypes.VARIABLE, PhpTokenTypes.VARIABLE_NAME);

  /**
   * Shared resolver for multiResolve: it delegates to resolveGlobal and wraps each found element
   * as a resolve result.
   */
  private static final ResolveCache.PolyVariantResolver<PhpReference> MY_RESOLVER = (expression, incompleteCode) -> {
    final Collection<? extends PhpNamedElement> globals = expression.resolveGlobal(incompleteCode);
    return PsiElementResolveResult.createResults(globals);
  };

  /**
   * Separate cache keys for the local and the global collection mode, because the two modes save
   * different declarations for the same scope.
   */
  private static final Key<CachedValue<Map<String, TreeSet<PhpNamedElement>>>> CHILDREN_TO_PROCESS_KEY = Key.create("php.variables.scope");
  private static final Key<CachedValue<Map<String, TreeSet<PhpNamedElement>>>> CHILDREN_TO_PROCESS_KEY_GLOBAL =
    Key.create("php.variables.scope.global");

  public VariableImpl(ASTNode node) {
    super(node);
  }
  public VariableImpl(PhpVariableStub stub) {
    super(stub, PhpStubElementTypes.VARIABLE);
  }

  @Override
  @NotNull
  @NlsSafe
  public String getName() {
    // A green stub, when present, supplies the name without loading the AST.
    PhpVariableStub stub = getGreenStub();
    if (stub != null) {
      String name = stub.getName();
      return name;
    }
    // Only plain $name variables yield a name; variable variables such as $$a get the empty
    // string. The leading "$" is stripped, so "$foo" becomes "foo".
    if (canReadName()) {
      String name = getNameNode().getText();
      return name.charAt(0) == '$' ? name.substring(1) : name;
    }
    return "";
  }

  @Override
  @NotNull
  public CharSequence getNameCS() {
    PhpVariableStub stub = getGreenStub();
    if (stub != null) {
      String name = stub.getName();
      return name;
    }

    // Unlike getName, this does not require canReadName, so any VARIABLE or VARIABLE_NAME child is
    // used, and the empty string is returned when there is none.
    final ASTNode nameNode = getNameNode();
    CharSequence name = nameNode != null ? nameNode.getChars() : "";
    return name.length() > 0 && name.charAt(0) == '$' ? name.subSequence(1, name.length()) : name;
  }

  @Override
  public ASTNode getNameNode() {
    return getNode().findChildByType(NN);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Renames only when the name is readable and actually differs, so the PSI tree is left
    // untouched for identical names.
    if (canReadName() && !PhpLangUtil.equalsVariableNames(getName(), name)) {
      final ASTNode nameNode = getNameNode();
      assert nameNode != null;
      // A throwaway variable is built with the same "$" prefix style as the current token, and
      // only its name node is moved into this tree.
      ASTNode newNameNode = PhpPsiElementFactory.createVariable(getProject(), name,
                                                                nameNode.getChars().charAt(0) == '$').getNameNode();
      if (newNameNode != null) {
        nameNode.getTreeParent().replaceChild(nameNode, newNameNode);
      }
    }
    return this;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpVariable(this);
  }

  @Override
  public boolean isDeclarationGlobal() {
    // The global flag given to isWriteAccess only changes how pass-by-reference arguments are
    // judged.
    return isWriteAccess();
  }

  @Override
  public boolean isDeclaration() {
    return isWriteAccess(false);
  }

  @Override
  public boolean canReadName() {
    // A readable name needs at least one child, no DOLLAR token (as in $$a) and a VARIABLE token.
    final ASTNode node = getNode();
    return node.getChildren(null).length > 0 &&
           node.findChildByType(PhpTokenTypes.DOLLAR) == null &&
           node.findChildByType(PhpTokenTypes.VARIABLE) != null;
  }

  @Override
  public PsiReference getReference() {
    // Only a variable with a readable name acts as a reference; variable variables return null.
    if (canReadName()) {
      return this;
    }
    return null;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return this;
  }

  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // The range covers the whole element text, including the "$".
    return new TextRange(0, getTextLength());
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    final String text = getText();
    return text;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String s) throws IncorrectOperationException {
    return setName(s);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement psiElement) throws IncorrectOperationException {
    // TODO: implement!!!
    throw new UnsupportedOperationException("Method bindToElement is not yet implemented in " + getClass().getName());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement psiElement) {
    // The target qualifies when this is a $this reference and the target is a class, or when the
    // target is a variable, parameter or doc variable with an equal name.
    if ((psiElement instanceof PhpClass && PhpLangUtil.isThisReference(this)) ||
        ((psiElement instanceof Variable || psiElement instanceof Parameter || psiElement instanceof PhpDocVariable) &&
         PhpLangUtil.equalsVariableNames(getNameCS(), ((PhpNamedElement)psiElement).getNameCS()))) {
      // When both share the same scope holder, a name match is accepted without resolving,
      // whatever their order in the text.
      if (PhpPsiUtil.getParentByCondition(psiElement, PhpScopeHolder.INSTANCE_OF) ==
          PhpPsiUtil.getParentByCondition(this, PhpScopeHolder.INSTANCE_OF)) {
        return true;
      }

      // Otherwise the target must be one of the resolve results, compared by identity.
      final ResolveResult[] results = multiResolve(false);
      for (ResolveResult result : results) {
        if (psiElement == result.getElement()) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  @Override
  @NotNull
  public SearchScope getUseScope() {
    // Usages inside a function can only be found within that function, so searches are limited to
    // it; top-level variables use the inherited scope.
    Function f = PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF);
    if (f != null) {
      return new LocalSearchScope(f);
    }
    else {
      return super.getUseScope();
    }
  }

  @Override
  @NotNull
  public Icon getIcon() {
    return PhpIcons.VARIABLE;
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getVarPresentation(this);
  }

  @Override
  public boolean isWriteAccess() {
    return isWriteAccess(true);
  }

  @Override
  public boolean isWriteAccess(boolean global) {
    // A variable is written either by its syntactic position or by being passed to a by-reference
    // parameter.
    return isLocalWriteAccess(this) || PhpCodeInsightUtil.isPassByRefParameter(this, global);
  }

  /**
   * Decides from the parent node alone whether the element is the target of a write: assignment
   * target, list destructuring, unset, ++/-- style update, static declaration, foreach key or
   * value, catch variable, closure use list or global statement.
   */
  public static boolean isLocalWriteAccess(final PsiElement variable) {
    PsiElement that = variable;
    PsiElement parent = variable.getParent();
    if (parent == null) {
      return false;
    }
    IElementType parentType = parent.getNode().getElementType();
    // Climbs through array access parents, so in $a['k'][0] = 1 the outermost array expression
    // becomes "that" and the assignment check below matches $a.
    while (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(parentType)) {
      that = parent;
      parent = parent.getParent();
      parentType = parent.getNode().getElementType();
    }

    if (inMultiAssignment(parent)) {
      return true;
    }

    if (parent instanceof AssignmentExpression) {
      // Only the left side counts; in $b = $a the variable $a is a read.
      return ((AssignmentExpression)parent).getVariable() == that;
    }
    else if (parent instanceof PhpUnset) {
      return true;
    }
    if (parent instanceof UnaryExpression) {
      if (parentType == PhpElementTypes.INFIX_WRITE_EXPRESSION || parentType == PhpElementTypes.POSTFIX_EXPRESSION) {
        return true;
      }
    }
    if (PhpElementTypes.STATIC_STATEMENT.equals(parentType)) {
      return true;
    }
    if (parent instanceof ForeachStatement) {
      ForeachStatement foreach = (ForeachStatement)parent;
      // Foreach compares the original element, not the array expression climbed to above.
      return foreach.getKey() == variable || foreach.getValue() == variable || foreach.getVariables().contains(variable);
    }
    if (parent instanceof Catch) {
      return ((Catch)parent).getException() == variable;
    }
    if (parent instanceof PhpUseList) {
      return true;
    }
    if (parent instanceof Global) {
      // The variable must be one of the names listed in the global statement.
      return ArrayUtilRt.find(((Global)parent).getVariables(), variable) > -1;
    }
    return false;
  }

  /**
   * True when an enclosing MultiassignmentExpression is found (with Statement.INSTANCEOF passed as
   * the second condition) and the element is not inside its value, so list($a, $b) = $c writes $a
   * and $b but not $c.
   */
  public static boolean inMultiAssignment(final PsiElement parent) {
    MultiassignmentExpression multi = PhpPsiUtil.getParentByCondition(parent, false, MultiassignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
    return multi != null && !PsiTreeUtil.isAncestor(multi.getValue(), parent, false);
  }

  public static LookupElement @NotNull [] getVariableVariants(@NotNull PsiElement point, boolean includeGlobal) {
    return getVariableVariants(point, null, includeGlobal);
  }

  /**
   * Builds completion items: declared names in scope, then $this, then optionally every variable
   * name known to the global index, each name offered once.
   */
  public static LookupElement @NotNull [] getVariableVariants(@NotNull PsiElement point, @Nullable PsiElement originalPosition, boolean includeGlobal) {

    Project project = point.getProject();
    Set<String> locals = new HashSet<>();
    Collection<LookupElement> allVariants = new ArrayList<>();

    for (@NotNull PhpNamedElement namedElement : getDeclarationsUnionWithExternalRefs(point)) {
      // Skips a declaration that contains the original caret position, so the variable being typed
      // does not suggest itself.
      if (originalPosition != null && namedElement.getContainingFile() == originalPosition.getContainingFile() && PsiTreeUtil.isAncestor(namedElement, originalPosition, false)) {
        continue;
      }
      String name = namedElement.getName();
      // The first declaration of each name wins, in offset order, so later redeclarations add no
      // duplicate item.
      if (locals.add(name)) {
        LookupElement lookupElement = PhpVariantsUtil.getLookupElementForVariable(namedElement);
        if (lookupElement != null) {
          allVariants.add(lookupElement);
        }
      }
    }

    if (!locals.contains("this")) {
      // Searching stops at a class, so only a non-static method of the nearest class gets $this,
      // typed with that class.
      Method method = PsiTreeUtil.getParentOfType(point, Method.class, true, PhpClass.class);
      if (method != null && !method.isStatic()) {
        PhpClass phpClass = method.getContainingClass();
        if (phpClass != null) {
          allVariants.add(new PhpLookupElement("this", PhpVariableIndex.KEY, PhpIcons.VARIABLE, phpClass.getType(), project, PhpVariableInsertHandler.getInstance()));
        }
      }
    }

    if (includeGlobal) {
      PhpIndex phpIndex = PhpIndex.getInstance(project);
      Collection<String> globalNames = phpIndex.getAllVariableNames(null);
      List<LookupElement> globals = new ArrayList<>(globalNames.size());
      for (String global : globalNames) {
        // Global names that are empty or already offered locally are skipped.
        if (StringUtil.isNotEmpty(global) && !locals.contains(global)) {
          globals.add(new PhpLookupElement(global, PhpVariableIndex.KEY, project, PhpVariableInsertHandler.getInstance()));
        }
      }
      allVariants.addAll(globals);
    }

    return allVariants.toArray(LookupElement.EMPTY_ARRAY);
  }

  @NotNull
  private static Collection<? extends PhpNamedElement> getDeclarationsUnionWithExternalRefs(@NotNull PsiElement point) {
    TreeSet<PhpNamedElement> result = createVariableDeclarationsSet();
    Set<? extends PhpNamedElement> declarations = collectDeclarations(point, false, null);
    result.addAll(declarations);
    result.addAll(updateDeclarationsWithExternalRef(declarations, point, null));
    return result;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    // Reduces the resolve results to one element; empty results give null.
    return getLeastByPathAndOffset(multiResolve(false));
  }

  @Nullable
  public static PsiElement getLeastByPathAndOffset(ResolveResult @NotNull [] results) {
    if (results.length == 0) {
      return null;
    }
    if (results.length > 1) {
      PsiElement result = null;
      int resultId = Integer.MAX_VALUE;
      int resultTextOffset = Integer.MAX_VALUE;
      for (ResolveResult aR : results) {
        PsiElement candidate = aR.getElement();
        // Invalid or null candidates are skipped, so when none is usable the result is null.
        if (candidate != null && candidate.isValid()) {
          VirtualFile f = candidate.getContainingFile().getVirtualFile();
          // An in-memory copy is ranked by the id of the file it was copied from; files without an
          // id rank as 0.
          if (f instanceof LightVirtualFile) {
            f = ((LightVirtualFile)f).getOriginalFile();
          }
          int candidateId = f instanceof VirtualFileWithId ? ((VirtualFileWithId)f).getId() : 0;
          if (candidateId < resultId) {
            int candidateTextOffset = candidate.getTextOffset();
            result = candidate;
            resultId = candidateId;
            resultTextOffset = candidateTextOffset;
          }
          else {
            if (candidateId == resultId) {
              int candidateTextOffset = candidate.getTextOffset();
              if (candidateTextOffset < resultTextOffset) {
                result = candidate;
                resultTextOffset = candidateTextOffset;
              }
            }
          }
        }
      }
      return result;
    }

    // A single result is returned as is, without the validity check.
    return results[0].getElement();
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // Complete-code resolution is cached per element by ResolveCache; incomplete-code resolution
    // runs the resolver directly each time.
    if (!incompleteCode) {
      final ResolveResult[] results =
        ResolveCache.getInstance(getProject()).resolveWithCaching(this, MY_RESOLVER, true, false);
      return results;
    }
    final ResolveResult[] results = MY_RESOLVER.resolve(this, true);
    return results;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    return resolveLocal(this);
  }

  @Override
  @NotNull
  public PhpType resolveLocalType() {
    return getType();
  }

  @NotNull
  public static Set<? extends PhpNamedElement> resolveLocal(@NotNull final VariableImpl variable) {
    return variable.resolveInFile(false);
  }

  @NotNull
  private Set<? extends PhpNamedElement> resolveInFile(boolean allowGlobalLookup) {
    // The LinkedHashSet keeps the offset order of the stream.
    return resolveVariables(allowGlobalLookup).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @ApiStatus.Internal
  @NotNull
  public Stream<? extends PhpNamedElement> resolveVariables(boolean allowGlobalLookup) {
    // $this in any letter case resolves to the containing class when there is one; otherwise it
    // falls through to normal lookup.
    if ("this".equalsIgnoreCase(getName())) {
      final PhpClass aClass = PhpClassImpl.getContainingClass(this);
      if (aClass != null) return Stream.of(aClass);
    }
    final int variableOffset = getTextRange().getStartOffset();
    // Only declarations starting at or before this usage count, so for $x = 1 at offset 10, echo
    // $x at 30 and $x = 2 at 50, the echo resolves to the first assignment only. A declaration can
    // be this variable itself.
    return collectDeclarations(this, allowGlobalLookup, getName()).stream()
      .filter(declaration -> declaration.getTextRange().getStartOffset() <= variableOffset);
  }

  @NotNull
  private static TreeSet<PhpNamedElement> createVariableDeclarationsSet() {
    return new TreeSet<>(OFFSET_COMPARATOR);
  }

  public static Set<? extends PhpNamedElement> collectDeclarations(@NotNull PsiElement position,
                                                                              boolean allowGlobalLookup,
                                                                              @Nullable String name) {
    // The innermost scope holder bounds the search; a missing holder or a file maps to the
    // original file, so copies made for completion share the cache of the real file.
    PsiElement scope = PhpPsiUtil.getScopeHolder(position);
    PsiFile containingFile = position.getContainingFile().getOriginalFile();
    if (scope == null || scope instanceof PsiFile) {
      scope = containingFile;
    }
    return collectDeclarationsByScope(scope, allowGlobalLookup, name);
  }

  public static Set<? extends PhpNamedElement> collectDeclarationsByScope(@NotNull PsiElement scope,
                                                                                    boolean allowGlobalLookup,
                                                                                    @Nullable String name) {
    // Name keys are matched exactly, without case folding.
    Map<String, TreeSet<PhpNamedElement>> scopeMap = getCachedScopeMap(scope, allowGlobalLookup);

    if (scopeMap != null) {
      // A null name asks for every declaration in the scope, merged into a fresh offset-ordered
      // set.
      if (name == null) {
        TreeSet<PhpNamedElement> decls = createVariableDeclarationsSet();
        Collection<TreeSet<PhpNamedElement>> treeSetCollection = scopeMap.values();
        for (TreeSet<PhpNamedElement> phpNamedElements : treeSetCollection) {
          decls.addAll(phpNamedElements);
        }
        return decls;
      }
      if (scopeMap.containsKey(name)) {
        // The cached set is wrapped read-only, so callers cannot alter the cached map.
        return Collections.unmodifiableSortedSet(scopeMap.get(name));
      }
    }
    return Collections.emptySet();
  }

  private static Map<String, TreeSet<PhpNamedElement>> getCachedScopeMap(@NotNull final PsiElement scope,
                                                                         final boolean allowGlobalLookup) {
    // Both branches cache per scope element and are dropped on any PSI modification in the
    // project.
    if (allowGlobalLookup) {
      return CachedValuesManager
        .getCachedValue(scope, CHILDREN_TO_PROCESS_KEY_GLOBAL,
                        () -> CachedValueProvider.Result
                          .create(doFetchScopeMap(scope, true), PsiModificationTracker.MODIFICATION_COUNT));
    }
    return CachedValuesManager
      .getCachedValue(scope, CHILDREN_TO_PROCESS_KEY,
                      () -> CachedValueProvider.Result
                        .create(doFetchScopeMap(scope, false), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private static Map<String, TreeSet<PhpNamedElement>> doFetchScopeMap(@NotNull final PsiElement scope,
                                                                       final boolean allowGlobalLookup) {
    Map<String, TreeSet<PhpNamedElement>> scopeMap = Collections.emptyMap();
    // The collector records a map for every scope it enters, including nested functions and
    // classes, but only the map keyed by the scope itself is returned.
    DeclarationCollector collector = new DeclarationCollector(allowGlobalLookup);
    scope.accept(collector);
    Map<PsiElement, Map<String, TreeSet<PhpNamedElement>>> all = collector.myAllDecls;
    for (PsiElement psiElement : all.keySet()) {
      if (psiElement == scope) {
        scopeMap = all.get(psiElement);
      }
    }
    // A scope in which nothing was saved yields an empty map.
    return scopeMap;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    Collection<? extends PhpNamedElement> result;
    // Superglobal names skip the in-file search entirely.
    boolean superGlobal = SUPERGLOBALS.contains(getName());

    result = !superGlobal ? resolveInFile(true) : EMPTY_SET;
    // The index is consulted for superglobals, for variables outside any function that have no
    // in-file declaration, and for variables whose earliest declaration lies inside a global
    // statement.
    final boolean globOnly = superGlobal || PsiTreeUtil.getParentOfType(this, Function.class, false) == null &&
                                            result.size() == 0 ||
              result.size() > 0 && PhpPsiUtil.getParentByCondition(result.iterator().next(), Global.INSTANCEOF) != null;
    if (globOnly) {
      final Collection<Variable> glob = PhpIndex.getInstance(getProject()).getVariablesByName(getName());
      // In-file results are replaced only when the index finds something, so an empty index result
      // keeps them.
      if (glob.size() > 0) {
        result = glob;
      }
    }

    // Declarations captured from outer scopes replace the current result, as for a closure
    // variable taken through use.
    result = updateDeclarationsWithExternalRef(result, this, getName());

    return result;
  }

  public static Collection<? extends PhpNamedElement> collectDeclarationsWithExternalRef(@NotNull PsiElement element,
                                                                                                     boolean allowGlobalLookup,
                                                                                                     @Nullable String name) {
    Set<? extends PhpNamedElement> declarations = collectDeclarations(element, allowGlobalLookup, name);
    return updateDeclarationsWithExternalRef(declarations, element, name);
  }

  private static Collection<? extends PhpNamedElement> updateDeclarationsWithExternalRef(@NotNull Collection<? extends PhpNamedElement> declarations,
                                                                                         @NotNull PsiElement element,
                                                                                         @Nullable String name) {
    // Starts from the nearest enclosing function and moves outward one function per step while
    // declarations still point outside.
    Function my = PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF);

    // For function f() { $a = 1; $g = function() use ($a) { echo $a; }; }, the closure's $a first
    // resolves to its use list entry; the loop then collects $a = 1 from f's scope, and stops
    // because that declaration is not in a use list and f is not a closure.
    while (hasReferencesToExternalScope(declarations, my)) {
      Set<? extends PhpNamedElement> declarationFromParenScope = collectDeclarations(my.getParent(), false, name);
      // When the outer scope has no matching declaration, the last non-empty set is kept.
      if (declarationFromParenScope.isEmpty()) {
        return declarations;
      }
      declarations = declarationFromParenScope;

      my = PhpPsiUtil.getParentByCondition(my, true, Function.INSTANCEOF);
    }

    return declarations;
  }

  private static boolean hasReferencesToExternalScope(@NotNull Collection<? extends PhpNamedElement> declarations, @Nullable Function my) {
    // Arrow functions capture outer variables implicitly, so their outer scope is always
    // consulted.
    return my != null && (hasExternalRefInDeclaration(declarations) || my.isClosure() && FunctionImpl.isShortArrowFunction(my));
  }

  private static boolean hasExternalRefInDeclaration(@NotNull Collection<? extends PhpNamedElement> result) {
    for (PhpNamedElement element : result) {
      StubElement<?> stub = element instanceof StubBasedPsiElementBase ? ((StubBasedPsiElementBase<?>)element).getStub() : null;
      // A declaration counts only when its parent is a closure use list, and, for a stub-backed
      // element, when its parent stub is a closure.
      if (stub != null && !stubParentIsClosure(stub) || !(element.getParent() instanceof PhpUseList)) {
        continue;
      }
      return true;
    }
    return false;
  }

  private static boolean stubParentIsClosure(@NotNull StubElement<?> stub) {
    PsiElement psi = stub.getParentStub().getPsi();
    return psi instanceof Function && ((Function)psi).isClosure();
  }

  @Override
  @NotNull
  public Collection<String> getSignatureParts() {
    return getSignatures(this);
  }

  @NotNull
  private static Collection<String> getSignatures(VariableImpl variable) {
    // In a method of a class, $this gets the class FQN signature directly.
    final boolean isThis = "this".equalsIgnoreCase(variable.getName());
    if (isThis) {
      Function f = PsiTreeUtil.getParentOfType(variable, Function.class);
      if (f instanceof Method) {
        PhpClass phpClass = PsiTreeUtil.getParentOfType(variable, PhpClass.class);
        if (phpClass != null) {
          return Collections.singleton(PhpTypeSignatureKey.CLASS.sign(phpClass.getFQN()));
        }
      }
    }

    // Takes the first suitable local declaration in offset order; for $this outside a method any
    // declaration is accepted.
    PhpNamedElement decl = ContainerUtil.find(resolveLocal(variable), d -> isThis || variable.isSuitableDeclaration(d));
    if (decl != null) {
      // Variadic parameters give no signature, since their declared type describes each element,
      // not the variable.
      if (decl instanceof Parameter && ((Parameter)decl).isVariadic()) {
        return Collections.emptyList();
      }
      // When the variable is its own declaration, a non-empty @var type takes precedence over the
      // inferred type.
      PhpType type = variable == decl && !variable.getDocType().isEmpty() ? variable.getDocType() : decl.getType();
      // Primitive types, including plural ones, are dropped after removing parametrised parts; the
      // rest become class signatures unless already signed.
      return type.getTypesWithParametrisedParts().stream()
                 .filter(s -> !PhpType.isPrimitiveType(PhpType.removeParametrisedType(s)) && !PhpType.isPluralPrimitiveType(PhpType.removeParametrisedType(s)))
                 .map(PhpTypeSignatureKey.CLASS::signIfUnsigned).collect(Collectors.toList());
    }

    // A variable with no usable declaration that is a call argument is typed through the call, as
    // the call's signature plus "." and the argument index, e.g. "X.1" for the second argument of
    // a call signed "X".
    if (variable.getParent() instanceof ParameterList) {
      PsiElement element = variable.getParent().getParent();
      if (element instanceof FunctionReference) {
        return ContainerUtil.map(((FunctionReference)element).getSignatureParts(),
                                 s -> PhpTypeSignatureKey.PARAMETER.sign(s + "." + PhpCodeInsightUtil.getParameterIndex(variable)));
      }
    }
    // Otherwise the type is left to be inferred later from the variable's name.
    return Collections.singleton(PhpTypeSignatureKey.VARIABLE.sign(variable.getName()));
  }

  /**
   * Filters which declaration may supply this variable's type.
   */
  private boolean isSuitableDeclaration(PhpNamedElement decl) {
    final PsiElement parent = decl.getParent();

    if (decl instanceof Parameter || decl instanceof PhpDocVariable) {
      return true;
    }
    // Variables listed in a global statement or sitting directly in a parameter list do not give a
    // local type.
    if (PhpPsiUtil.getParentByCondition(decl, Global.INSTANCEOF) != null || parent instanceof ParameterList) {
      return false;
    }
    if (decl instanceof Variable && ((Variable)decl).isDeclaration()) {
      if (PhpPsiUtil.getParentByCondition(decl, Global.INSTANCEOF) != null) return false;
      // An assignment target is rejected when this variable sits inside the assigned value, so in
      // $x = $x + 1 the right-hand $x does not take its type from the assignment it computes.
      if ((parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == decl ||
           parent instanceof MultiassignmentExpression && ((MultiassignmentExpression)parent).getVariables().contains(decl))) {
        return !PsiTreeUtil.isAncestor(((AssignmentExpression)parent).getValue(), this, false);
      }
      return PhpPsiUtil.getParentByCondition(decl, Global.INSTANCEOF) == null;
    }
    return false;
  }

  @Override
  @NotNull
  public String getImmediateNamespaceName() {
    return "";
  }

  @Override
  public boolean isAbsolute() {
    return false;
  }

  @Override
  @NotNull
  public PhpType getType() {
    PhpTypedStub<?> stub = getGreenStub();
    // The stub type is used when a green stub is loaded; otherwise the inherited computation runs.
    PhpType type = stub != null ? stub.getType() : super.getType();

    return type;
  }

  @Override
  @NotNull
  public PhpType getDocType() {
    // Combines the @var tag naming this variable with any custom var tags naming it; no doc
    // comment gives the empty type.
    PhpDocComment comment = getDocComment();
    if (comment == null) return PhpType.EMPTY;
    final PhpType res = new PhpType();
    PhpDocParamTag varTag = getCurrentVarTag(comment);
    if (varTag != null) {
      res.add(varTag);
    }
    customTagsForVariable(comment).forEach(res::add);
    return res;
  }

  @Nullable
  public PhpDocParamTag getCurrentVarTag(PhpDocComment comment) {
    final PhpDocParamTag varTag = comment.getVarTag();
    // A @var tag naming a different variable is ignored.
    return varTag != null &&
           PhpLangUtil.equalsVariableNames(varTag.getVarName(), getName()) ? varTag : null;
  }

  @NotNull
  public Stream<PhpDocTag> customTagsForVariable(PhpDocComment comment) {
    return customVarTags(comment).stream()
      .filter(tag -> PhpLangUtil.equalsVariableNames(PhpDocParamTagImpl.getVarName(tag), getName()));
  }

  @NotNull
  public static Collection<PhpDocTag> customVarTags(PhpDocComment comment) {
    // Custom tags are found through the custom doc-tag type provider.
    return PhpCustomDocTagTypeProvider.getTypeFromCustomTag(comment, PhpCustomDocTagTypeProvider::getVarTag);
  }

  @Override
  public Collection<PhpDocTag> getDocTags() {
    // A Set removes a tag present in both sources.
    return Stream.concat(customTagsForVariable(getDocComment()), Stream.ofNullable(getDocTag(this))).collect(Collectors.toSet());
  }

  @Nullable
  public static PhpDocParamTag getDocTag(@NotNull Variable variable) {
    final PhpDocComment docComment = variable.getDocComment();
    if (docComment != null) {
      PhpDocParamTag varTag = docComment.getVarTag();
      if (varTag != null && PhpLangUtil.equalsVariableNames(varTag.getVarName(), variable.getName())) {
        return varTag;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public PhpDocComment getDocComment() {
    // Looks for the doc comment of the enclosing statement, searching no further than a group
    // statement, and otherwise falls back to the inherited doc comment.
    PhpDocComment docComment = PhpPsiUtil.getDocCommentFor(this,
                                                           element -> PhpPsiUtil.getParentByCondition(element, true, Statement.INSTANCEOF,
                                                                                                      GroupStatement.INSTANCEOF));
    return docComment != null ? docComment : super.getDocComment();
  }

  public static boolean isVariableVariable(@NotNull final Variable variable) {
    // A variable embedded in a string literal is never treated as a variable variable.
    if (variable.getParent() instanceof StringLiteralExpression) {
      return false;
    }
    // Without a readable name, the element is a variable variable when its first PSI child is a
    // Variable or an array access.
    if (!variable.canReadName()) {
      final PhpPsiElement child = variable.getFirstPsiChild();
      return child instanceof Variable || child instanceof ArrayAccessExpression;
    }
    // A readable name after "->" and not followed by "(" is a dynamic property access such as
    // $obj->$prop; $obj->$m() is excluded.
    return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(variable, true), PhpTokenTypes.ARROW) &&
           !PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(variable, true), PhpTokenTypes.chLPAREN);
  }

  private static class OffsetComparator implements Comparator<PhpNamedElement> {
    @Override
    public int compare(PhpNamedElement o1, PhpNamedElement o2) {
      // Two elements at the same offset compare as equal, so a TreeSet keeps only one of them.
      return o1.getTextOffset() - o2.getTextOffset();
    }
  }

  /**
   * Walks a scope once and records, for each scope element entered, its declarations grouped by
   * name in offset order.
   */
  private static class DeclarationCollector extends PhpRecursiveElementVisitor {
    /**
     * Subtrees deeper than this are not visited, which bounds recursion on deeply nested code.
     */
    private static final int MAX_TREE_DEPTH = 200;
    private final Stack<PsiElement> myScope = new Stack<>();
    /**
     * Points at the map of the scope last written to; save reassigns it on every call.
     */
    private Map<String, TreeSet<PhpNamedElement>> myDecls;
    /**
     * Keyed weakly by scope element.
     */
    private final Map<PsiElement, Map<String, TreeSet<PhpNamedElement>>> myAllDecls =
      new WeakHashMap<>();
    private final boolean global;
    private      int myDepth = 0;
    /**
     * Names already recorded during this walk, compared case-insensitively and shared across all
     * scopes visited.
     */
    private final Collection<String> myPossibleWrites = CollectionFactory.createCaseInsensitiveStringSet();

    DeclarationCollector(boolean global) {
      myDecls = new HashMap<>();
      this.global = global;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      try {
        // The counter is raised even when the subtree is skipped, so the finally block always
        // restores it.
        if (myDepth++ <= MAX_TREE_DEPTH) {
          super.visitElement(element);
        }
      }
      finally {
        myDepth--;
      }
    }

    @Override
    public void visitPhpFile(PhpFile phpFile) {
      // Each scope-holding element is pushed while its children are visited, so declarations are
      // attributed to the innermost one; namespaces and classes count as scopes too.
      myScope.push(phpFile);
      super.visitPhpFile(phpFile);
      myScope.pop();
    }

    @Override
    public void visitPhpFunction(Function function) {
      myScope.push(function);
      super.visitPhpFunction(function);
      myScope.pop();
    }

    @Override
    public void visitPhpNamespace(PhpNamespace namespace) {
      myScope.push(namespace);
      super.visitPhpNamespace(namespace);
      myScope.pop();
    }

    @Override
    public void visitPhpMethod(Method method) {
      myScope.push(method);
      super.visitPhpMethod(method);
      myScope.pop();
    }

    @Override
    public void visitPhpClass(PhpClass phpClass) {
      myScope.push(phpClass);
      super.visitPhpClass(phpClass);
      myScope.pop();
    }

    @Override
    public void visitPhpVariable(Variable element) {
      // Write accesses are always saved; in local mode the first occurrence of each name is also
      // saved even when it is only read, so an undeclared name still resolves to its first use.
      // The variable's own children are not visited.
      if (element.isWriteAccess(global) || !global && !myPossibleWrites.contains(element.getName())) {
        myPossibleWrites.add(element.getName());
        save(element);
      }
    }

    @Override
    public void visitPhpParameter(Parameter parameter) {
      // Every parameter is a declaration in its function scope.
      save(parameter);
    }

    @Override
    public void visitPhpDocVariable(PhpDocVariable expression) {
      PhpDocTag tag = PhpPsiUtil.getParentByCondition(expression, PhpDocTag.INSTANCEOF);
      if (tag != null) {
        String name = tag.getName();
        // Only @var and @type tags declare variables.
        if ("@var".equals(name) || "@type".equals(name)) {
          PhpDocComment docComment = PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
          // When a written variable in the commented code already carries this tag, that variable
          // is the declaration, so the doc variable is not saved as well.
          if (docComment != null && isDocCommentWithOwnerVariableToSave(tag, docComment)) {
            return;
          }
          save(expression);
        }
      }
    }

    private static boolean isDocCommentWithOwnerVariableToSave(PhpDocTag tag, PhpDocComment docComment) {
      //With inline phpDoc comments variable usages are annotated by the local phpDoc declarations.
      //We do not consider this declarations as variable annotations until they have annotated local variable usage.
      return ContainerUtil.exists(PsiTreeUtil.findChildrenOfAnyType(docComment.getOwner(), Variable.class),
                                  v -> (v.getDocTags().contains(tag) && isLocalWriteAccess(v)));
    }


    private void save(PhpNamedElement namedElement) {
      // Elements met outside any pushed scope are attributed to their file, which then stays on
      // the stack.
      if (myScope.isEmpty()) {
        myScope.push(namedElement.getContainingFile());
      }
      // Maps for each scope are created lazily on their first declaration.
      myDecls = myAllDecls.get(myScope.peek());
      if (myDecls == null) {
        myDecls = new THashMap<>();
        myAllDecls.put(myScope.peek(), myDecls);
      }
      String name = namedElement.getName();
      TreeSet<PhpNamedElement> decls = myDecls.get(name);
      if (decls == null) {
        decls = createVariableDeclarationsSet();
        myDecls.put(name, decls);
      }
      // A declaration at the same offset as an existing one is not added twice.
      decls.add(namedElement);
    }
  }
}
