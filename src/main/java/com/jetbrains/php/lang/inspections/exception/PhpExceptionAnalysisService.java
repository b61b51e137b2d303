/*
 * Computes which exception classes a PHP function, method, closure, namespace or file body can
 * throw, each paired with the text range of the site that throws it. LocalControlFlowProcessor
 * walks a scope's control flow and turns throws, calls, constructor calls, include, eval and
 * closure uses into Signature records: codes for thrown-exception strings, the catch clause types
 * around the site (coughExceptions) and optional SignatureKind data. These records are stored per
 * file in a PSI-file gist, keyed by FQN or file name. At query time collectThrownExceptions
 * resolves deferred entries through PhpIndex and recurses into undocumented callees up to the
 * configured call-tree depth. addIfNotCough drops types that an enclosing catch clause takes;
 * range-free results are cached per scope and level, and a RecursionGuard ends cycles between
 * functions that call each other.
 */
package com.jetbrains.php.lang.inspections.exception;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ArrayFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.PsiFileGist;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEvalInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpIncludeInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInterruptibleInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.config.PhpAnalysisConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpSimpleFunctionDefinedDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpUnitMockBuilderTP;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionsWithNotCatchedDynamicPassedCallsIndex;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntHashMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exceptions analysis service.
 * Called elements are resolved in {@link PhpIndex} either by {@link PhpIndex#getBySignature(String)} signature or by fully qualified name.
 */
public final class PhpExceptionAnalysisService {

  /**
   * Used only by the externalizer, which logs an error with the offending string attached when an
   * exception name cannot be written.
   */
  private static final Logger LOG = Logger.getInstance(PhpExceptionAnalysisService.class);

  /**
   * Returns exceptions thrown from given function-like element. Fully qualified names of exception classes are returned as strings.
   */
  @NotNull
  public static Set<Pair<TextRange, String>> getThrownExceptionsWithRanges(@NotNull PhpScopeHolder scope,
                                                                           @Nullable TextRange thrownRange,
                                                                           @Nullable TextRange coughRange,
                                                                           boolean strictThrownRangeComparison) {
    // Unlike getThrownExceptions, this runs at level 0 without the per-scope cache and without
    // putting the scope itself on the recursion guard. Callees reached through CALL entries still
    // go through the guarded, cached path.
    Set<Pair<TextRange, String>> exceptions = new THashSet<>();
    // The adapter built by create drops the ambiguity flag, so an ambiguous site reaches this set
    // as a pair of its range and a null exception name instead of being skipped.
    PhpThrownExceptionItemCollector collector = PhpThrownExceptionItemCollector.create((r, e) -> exceptions.add(Pair.create(r, e)));
    collectThrownExceptions(collector, scope, 0, thrownRange, coughRange, strictThrownRangeComparison);
    return exceptions;
  }

  /**
   * Returns exceptions thrown from given function-like element with their thrown ranges.
   */
  @NotNull
  public static Set<PhpThrownExceptionItem> getThrownExceptions(@NotNull PhpScopeHolder scope,
                                                                @Nullable TextRange thrownRange,
                                                                @Nullable TextRange coughRange,
                                                                boolean strictThrownRangeComparison) {
    // Public calls always start at level 0; deeper levels are reached only when
    // collectThrownExceptions follows a call into an undocumented function.
    return getThrownExceptions(scope, 0, thrownRange, coughRange, strictThrownRangeComparison);
  }

  /**
   * For example, f calling g calling f stops when the inner f is reached, so that inner f adds
   * nothing to g's result. Without ranges the result is cached per scope and level; with ranges it
   * is recomputed on each call.
   */
  @NotNull
  private static Set<PhpThrownExceptionItem> getThrownExceptions(@NotNull PhpScopeHolder scopeHolder,
                                                                 int level,
                                                                 @Nullable TextRange thrownRange,
                                                                 @Nullable TextRange coughRange,
                                                                 boolean strictThrownRangeComparison) {
    //skip phpdoc methods and scopes that are already being analyzed (prevents recursion)
    if (!(scopeHolder instanceof PhpDocMethod) && !GUARD.currentStack().contains(scopeHolder)) {
      // Only range-free queries are cached, because their result depends on the scope and level
      // alone; results filtered by ranges would need the ranges in the key.
      if (thrownRange == null && coughRange == null) {
        // Each level has its own key because the depth cut-off depends on the level. The same
        // function analyzed at level 1 and at level 3 can give different sets, and one shared slot
        // would mix them.
        return CachedValuesManager.getManager(scopeHolder.getProject()).getCachedValue(scopeHolder, KEY_MAP.get(level), () -> {
          Set<PhpThrownExceptionItem> exceptions = getPreventingRecursion(scopeHolder, level, null, null, false);
          // The cached set is dropped on any PSI change in the project and whenever the configured
          // call-tree depth changes, since both can change which callees are resolved or cut off.
          return CachedValueProvider.Result.create(exceptions, PsiModificationTracker.MODIFICATION_COUNT,
                                                   PhpAnalysisConfiguration.getInstance(scopeHolder.getProject())
                                                     .getTreeAnalysisDepthModificationTracker());
        }, false);
      }
      else {
        return getPreventingRecursion(scopeHolder, level, thrownRange, coughRange, strictThrownRangeComparison);
      }
    }
    return Collections.emptySet();
  }

  /**
   * Runs the collection with the scope pushed on GUARD, so a nested getThrownExceptions on the
   * same scope finds it on the stack and returns empty instead of recursing.
   */
  @NotNull
  private static Set<PhpThrownExceptionItem> getPreventingRecursion(@NotNull PhpScopeHolder scope,
                                                                    int level,
                                                                    @Nullable TextRange thrownRange,
                                                                    @Nullable TextRange coughRange,
                                                                    boolean strictThrownRangeComparison) {
    return GUARD.doPreventingRecursion(scope, false, () -> {
      Set<PhpThrownExceptionItem> exceptions = new THashSet<>();
      PhpThrownExceptionItemCollector collector = new PhpThrownExceptionItemCollector() {
        @Override
        public void accept(TextRange range, String exception, boolean ambiguous) {
          // Ambiguous sites become items with an empty type and the ambiguous flag set; the null
          // exception passed for them is never wrapped in a PhpType.
          exceptions.add(ambiguous ? new PhpThrownExceptionItem(PhpType.EMPTY, range, true) : new PhpThrownExceptionItem(exception, range));
        }
      };
      collectThrownExceptions(collector, scope, level, thrownRange, coughRange, strictThrownRangeComparison);
      // An empty result is replaced by the shared immutable empty set, so cached values for scopes
      // that throw nothing hold no set of their own.
      return !exceptions.isEmpty() ? exceptions : Collections.emptySet();
    });
  }

  /**
   * Turns the stored signatures of one scope into concrete exception names. Each entry is a code
   * into signatureList.exceptions. Its string is either a class FQN, recorded as is, or a deferred
   * reference: the THROW or CALL marker, the '?' separator and a type signature, resolved here
   * through PhpIndex. CALL references to undocumented functions recurse with level + 1, and yield
   * DEPTH_EXCEEDED once level reaches the configured depth. Every name found passes through
   * addIfNotCough before it reaches the collector.
   */
  private static void collectThrownExceptions(PhpThrownExceptionItemCollector exceptionCollector,
                                              @NotNull PhpScopeHolder scope,
                                              int level,
                                              @Nullable TextRange thrownRange,
                                              @Nullable TextRange coughRange,
                                              boolean strictThrownRangeComparison) {
    int depth = PhpAnalysisConfiguration.getInstance(scope.getProject()).getCallTreeAnalysisDepth();
    SignatureList signatureList = loadSignatures(scope);
    Project project = scope.getProject();
    PhpIndex index = PhpIndex.getInstance(project);
    for (Signature signature : signatureList.signatures) {
      // Range filter: a null thrownRange keeps every signature; strict comparison keeps only a
      // signature whose range equals it; otherwise the signature's range must lie inside it. For
      // thrownRange [10,50) and a signature at [20,30), the non-strict query keeps it and the
      // strict one drops it.
      if (thrownRange == null || (!strictThrownRangeComparison || thrownRange.equals(signature.thrownRange)) &&
                                 (strictThrownRangeComparison || thrownRange.contains(signature.thrownRange))) {
        //stays false if there were some exceptions, but they were unresolved
        boolean resolved = false;
        for (int thrownExceptionCode : signature.thrownExceptions) {
          String thrownException = signatureList.exceptions[thrownExceptionCode];
          // Constructor calls are stored as CALL entries ending in ".__construct". Marking them
          // resolved up front keeps a class without its own constructor from making the
          // new-expression ambiguous when the index finds nothing.
          if (StringUtil.endsWith(thrownException, ".__construct")) {
            resolved = true;
          }
          // The marker is two characters and the separator sits at index 2. For an entry built as
          // "#C?" followed by a signature, targetType is "#C" and targetSignature is everything
          // after the '?'. Plain FQNs fall to the else branch and count as resolved.
          if (thrownException.length() >= 5 && thrownException.charAt(2) == '?') {
            String targetType = thrownException.substring(0, 2);
            String targetSignature = thrownException.substring(3);
            // The rethrow kind is read from the signature data, not from the entry, so every entry
            // of a rethrow signature is handled this way.
            boolean isRethrownException = LocalControlFlowProcessor.SignatureKind.getKindFromData(signature.myData) ==
                                          LocalControlFlowProcessor.SignatureKind.RETHROWN_EXCEPTION;
            // At the depth limit a call is reported as DEPTH_EXCEEDED instead of being looked up.
            // Rethrow entries are exempt because their fallback types come from the catch clause
            // and need no further descent.
            if (level >= depth && LocalControlFlowProcessor.CALL.equals(targetType) && !isRethrownException) {
              addIfNotCough(exceptionCollector, DEPTH_EXCEEDED, signature, project, coughRange, signatureList);
            }
            else {
              Collection<? extends PhpNamedElement> elements = getBySignature(targetSignature, index);
              // For a rethrow, when the depth is reached or the try-body entry resolves to
              // nothing, the element list is replaced by the catch clause classes. Their codes are
              // stored in the signature data, and they are looked up by FQN.
              if (isRethrownException && (level >= depth || elements.isEmpty())) {
                //be on the safe side, use exceptions from catch clause
                elements =
                  LocalControlFlowProcessor.SignatureKind.exceptionsFromCatchClause(signatureList, signature.myData)
                    .flatMap(type -> index.getAnyByFQN(type).stream())
                    .collect(Collectors.toList());
              }
              for (PhpNamedElement element : elements) {
                resolved = true;
                // A resolved class is itself the thrown type, as for a thrown value whose class
                // was known only by signature.
                if (element instanceof PhpClass) {
                  addIfNotCough(exceptionCollector, element.getFQN(), signature, project, coughRange, signatureList);
                }
                if (element instanceof Function) {
                  // A THROW entry that resolves to a function means the thrown value is that
                  // call's result. So the types of the signature, made global, are reported, not
                  // what the function body throws.
                  if (LocalControlFlowProcessor.THROW.equals(targetType)) {
                    for (String type : new PhpType().add(targetSignature).global(project).getTypes()) {
                      addIfNotCough(exceptionCollector, type, signature, project, coughRange, signatureList);
                    }
                  }
                  else if (LocalControlFlowProcessor.CALL.equals(targetType)) {
                    //documented @throws exceptions are used when present, otherwise the called function is analyzed
                    List<PhpDocTag> tags = PhpDocUtil.collectTagsConsideringInheritance((Function)element, "@throws");
                    // Collects the types of every @throws tag on the function or on the members it
                    // inherits docs from, flattened into a set of names.
                    Collection<String> docExceptions = StreamEx.of(tags).map(PhpTypedElement::getType).flatCollection(PhpType::getTypes).toSet();
                    if (!docExceptions.isEmpty()) {
                      for (String type : docExceptions) {
                        // Names from a doc tag may be relative, so they are made global in the
                        // context of the function that declares the tag, not in the calling scope.
                        for (String globalType : global(type, element)) {
                          addIfNotCough(exceptionCollector, globalType, signature, project, coughRange, signatureList);
                        }
                      }
                    }
                    else {
                      // The recursive call uses null ranges, so it goes through the per-level
                      // cache and the guard; the range filters apply only at the top scope.
                      PhpScopeHolder newScope = (PhpScopeHolder)element;
                      for (PhpThrownExceptionItem e : getThrownExceptions(newScope, level + 1, null, null,
                                                                          strictThrownRangeComparison)) {
                        for (String type : e.getException().getTypes()) {
                          // For a plain call the DEPTH_EXCEEDED marker from the callee is dropped,
                          // so calls past the limit add nothing to the caller's result.
                          if (type.equals(DEPTH_EXCEEDED)) {
                            if (isRethrownException) {
                              //depth exceeded for a rethrown exception, fall back to exceptions from catch clause
                              LocalControlFlowProcessor.SignatureKind.exceptionsFromCatchClause(signatureList, signature.myData).forEach(
                                s -> addIfNotCough(exceptionCollector, s, signature, project, coughRange, signatureList)
                              );
                            }
                          }
                          else {
                            addIfNotCough(exceptionCollector, type, signature, project, coughRange, signatureList);
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else {
            resolved = true;
            addIfNotCough(exceptionCollector, thrownException, signature, project, coughRange, signatureList);
          }
        }
        // resolved stays false for a signature with no entries, such as those for include, eval
        // and call_user_func, or whose entries all failed to resolve. Ambiguous signatures take
        // this branch even when something resolved.
        if (!resolved || signature.isAmbiguous()) {
          RangeCode[] exceptions = signature.coughExceptions;
          // The ambiguity marker is emitted for whole-scope queries, for queries without a catch
          // range, and for sites with no surrounding catch clauses. A range query with a catch
          // range, over a site that has catch clauses, gets the catch types below instead.
          if (thrownRange == null || coughRange == null || exceptions.length == 0) {
            exceptionCollector.accept(signature.thrownRange, null, true);
          }
          if (thrownRange != null) {
            // Example: an eval inside try { } catch (A $a), queried with both ranges and a
            // coughRange that does not contain $a, yields A at the eval's range and no ambiguity
            // marker. When coughRange is null, nothing is added here.
            for (RangeCode coughException : exceptions) {
              // As in addIfNotCough, only catch clauses inside coughRange catch, so the types of the others are reported.
              if (coughRange != null && !coughRange.contains(coughException.range)) {
                //unresolved or ambiguous call: report the exceptions caught around it
                exceptionCollector.accept(signature.thrownRange, signatureList.exceptions[coughException.code]);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Resolves a signature that may hold alternatives joined by '|'. Each part is looked up and the
   * results are merged into a set, so an element reached through two parts appears once. indexOf >
   * 0 means a string starting with '|' is passed whole to the index.
   */
  @NotNull
  private static Collection<? extends PhpNamedElement> getBySignature(@NotNull String targetSignature, @NotNull PhpIndex index) {
    if (targetSignature.indexOf('|') > 0) {
      Collection<PhpNamedElement> result = new THashSet<>();
      for (String signature : targetSignature.split("\\|")) {
        result.addAll(index.getBySignature(signature));
      }
      return result;
    }
    return index.getBySignature(targetSignature);
  }

  @NotNull
  private static Set<String> global(@NotNull String type, @NotNull PsiElement context) {
    return new PhpType().add(type).globalLocationAware(context).getTypes();
  }

  /**
   * Decides whether one found exception is reported. A signature kind in the data may first veto
   * the name by returning null from completeException, for example for a reflection call found to
   * be guarded. The name is then dropped when any catch clause around the site names the exception
   * or one of its supertypes; only clauses inside coughRange count when it is given. A thrown
   * \InvalidArgumentException inside catch (\Exception $e) is dropped this way.
   */
  private static void addIfNotCough(@NotNull BiConsumer<TextRange, String> exceptionCollector,
                                    @NotNull String exception,
                                    @NotNull Signature signature,
                                    @NotNull Project project,
                                    @Nullable TextRange coughRange,
                                    @NotNull SignatureList signatureList) {
    if (signature.myData != null) {
      LocalControlFlowProcessor.SignatureKind signatureKind = LocalControlFlowProcessor.SignatureKind.getKindFromData(signature.myData);
      if (signatureKind != null) {
        exception = signatureKind.completeException(project, signature, signatureList, exception);
        if (exception == null) return;
      }
    }
    PhpIndex index = PhpIndex.getInstance(project);
    for (RangeCode coughException : signature.coughExceptions) {
      if (coughRange == null || coughRange.contains(coughException.range)) {
        if (PhpType.findSuper(signatureList.exceptions[coughException.code], exception, index)) return;
      }
    }
    exceptionCollector.accept(signature.thrownRange, exception);
  }

  /**
   * Marker recorded for a call's exceptions once the level reaches the configured depth. The
   * caller one level up filters it out, so it reaches a public caller only when level 0 is already
   * at the limit.
   */
  @NotNull
  private static final String DEPTH_EXCEEDED = "#DEPTH_EXCEEDED#";

  private static final String REFLECTION_CLASS_FQN = "\\ReflectionClass";

  /**
   * Named elements are looked up by FQN and other scopes by getName, matching the file-name key
   * that PROVIDER writes. A scope with no entry gets the shared EMPTY list and so throws nothing.
   */
  private static SignatureList loadSignatures(@NotNull PhpScopeHolder scope) {
    //closures are not stored in the gist
    if (scope instanceof Function && ((Function)scope).isClosure()) {
      return LocalControlFlowProcessor.calculateSignatures(scope);
    }
    CachedValuesManager manager = CachedValuesManager.getManager(scope.getProject());
    PsiFile containingFile = scope.getContainingFile();
    // The gist data is cached on the file with the file itself as dependency, so repeated queries
    // in one file do not re-read the gist until the file changes.
    Map<String, SignatureList> data = manager.getParameterizedCachedValue(containingFile, GIST_KEY,
                                                                          (file) -> CachedValueProvider.Result
                                                                            .create(GIST.getFileData(file), file),
                                                                          false, containingFile);
    return data.getOrDefault(scope instanceof PhpNamedElement ? ((PhpNamedElement)scope).getFQN() :
                             scope.getName(), SignatureList.EMPTY);
  }

  /**
   * With the skip-constant-params setting on, a construction whose every argument is a string
   * literal or a constant reference is ignored. allMatch is true when there are no arguments, so
   * new Foo() is ignored too.
   */
  public static boolean shouldSkipConstructorWithConstantArguments(NewExpression newExpression) {
    return PhpAnalysisConfiguration.getInstance(newExpression.getProject()).getSkipConstantParams() &&
           Arrays.stream(newExpression.getParameters())
             .allMatch(it -> it instanceof StringLiteralExpression || it instanceof ClassConstantReference || it instanceof ConstantReference);
  }

  /**
   * Decides whether a DFA check on the given arguments guards an instruction, walking backward
   * over predecessors. Each condition goes to the analyzer with the arguments' names joined by
   * '|', and may set canBeDefined or canBeUndefined. Any instruction that may invalidate one of
   * the arguments' state dependencies sets canBeUndefined, and so does reaching the scope entry.
   * The result is true only when a check was found and no path escaped it, so one unchecked path
   * to the entry makes it false.
   */
  private static boolean processReachabilityWithArgumentInfos(PhpInstruction instruction, List<@NotNull PhpStateArgumentInfo> argumentInfos,
                                                              PhpReachingDefinitionsDFAnalyzer analyzer) {
    Set<java.util.function.Function<PhpInstruction, Boolean>> dependencies =
      argumentInfos.stream().flatMap(i -> i.getStateDependenciesCheckers(false).stream()).collect(Collectors.toSet());
    Ref<Boolean> canBeDefined = new Ref<>(false);
    Ref<Boolean> canBeUndefined = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processConditionInstruction(PhpConditionInstruction instruction) {
        // The analyzer's result both updates the two flags and tells whether to continue past this
        // condition.
        return analyzer.performDFA(instruction).apply(joinArgumentsNames(argumentInfos), canBeDefined, canBeUndefined);
      }

      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        if (PhpPreviousDfaAnalyzerProcessor.dependenciesMayBeInvalidated(instruction, dependencies, false)) {
          canBeUndefined.set(true);
        }
        return super.processInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        canBeUndefined.set(true);
        return super.processEntryPointInstruction(instruction);
      }
    });
    return canBeDefined.get() && !canBeUndefined.get();
  }

  /**
   * Joins argument names with '|', so names a and b give "a|b". The checker side joins its call
   * arguments the same way, which is what makes the two comparable.
   */
  @NotNull
  private static String joinArgumentsNames(List<@NotNull PhpStateArgumentInfo> info) {
    return StringUtil.join(info, PhpStateArgumentInfo::getArgumentName, "|");
  }

  /**
   * Walks one scope's control flow backward from its exit point. It records a Signature for each
   * throw, call, constructor call, include, eval and closure use it meets. Every exception string
   * is interned into the exceptions map, whose codes 0, 1, 2 and so on follow insertion order, and
   * signatures store only those codes. Closures defined in the scope are processed with the same
   * map, so their codes index the same final array as the enclosing scope's.
   */
  protected static final class LocalControlFlowProcessor extends PhpInstructionProcessor {

    /**
     * Two-character markers put before a signature to form deferred entries. THROW marks a thrown
     * value whose type is known only by signature; CALL marks a called function or constructor.
     */
    private static final String THROW = "#T";
    private static final String CALL = "#C";
    private static final char SEPARATOR = '?';
    private static final String RETHROWN_EXCEPTIONS_SEPARATOR = ",";
    /**
     * Entry array for ambiguous sites; having no entries is what leaves them unresolved at query
     * time.
     */
    private static final int[] EMPTY_EXCEPTION = new int[0];

    private final TObjectIntHashMap<String> exceptions;
    private final List<Signature> signatures = new ArrayList<>();
    /**
     * Rethrows are held back until the walk is over, because their types come from the signatures
     * collected inside the matching try.
     */
    private final Collection<PhpRethrownException> myRethrownExceptions = new ArrayList<>();

    private LocalControlFlowProcessor(TObjectIntHashMap<String> exceptions) {
      this.exceptions = exceptions;
    }

    @NotNull
    private static SignatureList calculateSignatures(@NotNull PhpScopeHolder scope) {
      return calculateSignatures(scope, new TObjectIntHashMap<>());
    }

    /**
     * The walk must finish before the rethrow signatures are built, since those scan every
     * signature gathered. The rethrow signatures are then appended after all others.
     */
    @NotNull
    private static SignatureList calculateSignatures(@NotNull PhpScopeHolder scope, TObjectIntHashMap<String> exceptions) {
      LocalControlFlowProcessor processor = new LocalControlFlowProcessor(exceptions);
      PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(scope.getControlFlow().getExitPoint(), false, processor);
      processor.signatures.addAll(getRethrownExceptionsSignatures(processor));
      return new SignatureList(toArray(processor.exceptions), ContainerUtil.toArray(processor.signatures, Signature.ARRAY_FACTORY));
    }

    @NotNull
    private static Collection<Signature> getRethrownExceptionsSignatures(LocalControlFlowProcessor processor) {
      Collection<Signature> signatures = new ArrayList<>();
      for (PhpRethrownException exception : processor.myRethrownExceptions) {
        TIntHashSet exceptionsCodes = getRethrownExceptions(processor, exception);
        Signature signature = exception.mySignature;
        if (!exceptionsCodes.isEmpty()) {
          signatures.add(new Signature(signature.thrownRange, exceptionsCodes.toArray(),
                                       signature.coughExceptions, SignatureKind.RETHROWN_EXCEPTION
                                                                  .sign(StringUtil.join(signature.thrownExceptions,
                                                                                        RETHROWN_EXCEPTIONS_SEPARATOR))));
        }
        else {
          signatures.add(signature);
        }
      }
      return signatures;
    }

    @NotNull
    private static TIntHashSet getRethrownExceptions(LocalControlFlowProcessor processor, PhpRethrownException exception) {
      TIntHashSet exceptionsCodes = new TIntHashSet();
      for (Signature signature : processor.signatures) {
        // Containment is tested against the Try's whole text range, so any collected signature
        // inside it counts, including closure signatures whose ranges fall there.
        if (exception.myTryRange.contains(signature.thrownRange)) {
          exceptionsCodes.addAll(signature.thrownExceptions);
        }
      }
      return exceptionsCodes;
    }

    /**
     * Builds the code-indexed string array. It relies on codes being exactly 0 to size − 1, which
     * getCode guarantees by using the current size as the next code.
     */
    private static String @NotNull [] toArray(@NotNull TObjectIntHashMap<String> exceptions) {
      String[] array = ArrayUtil.newStringArray(exceptions.size());
      exceptions.forEachEntry((key, value) -> {
        array[value] = key;
        return true;
      });
      return array;
    }

    /**
     * Records the types of a thrown value. For throw new X, the class reference's locally resolved
     * types are used. For a function call or variable, locally resolved non-null types are used
     * when there are any; otherwise each signature part becomes a deferred THROW entry for
     * resolution against the index. Any other expression uses its type, with unresolved types
     * deferred. Returning true keeps the backward walk going.
     */
    @Override
    public boolean processThrowInstruction(PhpThrowInstruction instruction) {
      // The range of the whole throw expression is the site range reported to callers and matched
      // against query ranges.
      TextRange thrownRange = instruction.getThrowExpression().getTextRange();
      PhpExpression argument = (PhpExpression)instruction.getArgument();
      if (argument instanceof NewExpression) {
        ClassReference thrownException = ((NewExpression)argument).getClassReference();
        if (thrownException != null) {
          PhpPsiElement firstChild = thrownException.getFirstPsiChild();
          Set<String> exceptions = thrownException.resolveLocalType().getTypes();
          TIntHashSet thrownExceptionsCodes = getThrownExceptionCodes(firstChild, exceptions);
          addSignatureRethrownAware(instruction, thrownRange, firstChild, thrownExceptionsCodes);
        }
      }
      else if (argument instanceof FunctionReference || argument instanceof Variable) {
        // Null types are dropped so that a possibly null value adds no null pseudo-exception. If
        // nothing else is known locally, the value is resolved globally later.
        Set<String> types = ((PhpReference)argument).resolveLocalType().getTypes().stream()
          .filter(Predicates.not(PhpType::isNull)).collect(Collectors.toSet());
        if (types.isEmpty()) {
          Collection<String> exceptions = ((PhpReference)argument).getSignatureParts();
          int[] thrownExceptions = new int[exceptions.size()];
          int i = 0;
          for (String exception : exceptions) {
            thrownExceptions[i++] = getCode(THROW + SEPARATOR + exception);
          }
          signatures.add(new Signature(thrownRange, thrownExceptions, getCoughExceptions(instruction.getCatchTargets())));
        }
        else {
          TIntHashSet thrownExceptions = getThrownExceptionCodes(argument, types);
          if (!thrownExceptions.isEmpty()) {
            addSignatureRethrownAware(instruction, thrownRange, argument, thrownExceptions);
          }
        }
      }
      else if (argument != null) {
        Set<String> types = argument.getType().getTypes();
        if (!types.isEmpty()) {
          TIntHashSet thrownExceptions = new TIntHashSet();
          for (String exception : types) {
            // A type still in signature form is deferred with the THROW marker; a resolved type is
            // stored as its plain FQN, which needs no lookup later.
            if (PhpType.isUnresolved(exception)) {
              thrownExceptions.add(getCode(THROW + SEPARATOR + exception));
            }
            else {
              thrownExceptions.add(getCode(exception));
            }
          }
          signatures.add(new Signature(thrownRange, thrownExceptions.toArray(), getCoughExceptions(instruction.getCatchTargets())));
        }
      }
      return true;
    }

    /**
     * Converts type names to codes, prefixing unresolved ones with THROW. For example, types {\A,
     * \Exception} on a variable bound by a catch clause give only \A's code, while the same types
     * on any other variable give both.
     */
    @NotNull
    public TIntHashSet getThrownExceptionCodes(PsiElement argument, Set<String> exceptions) {
      TIntHashSet thrownExceptions = new TIntHashSet();
      for (String exception : exceptions) {
        if (argument instanceof Variable && exceptions.size() > 1 && "\\Exception".equals(exception) &&
            ((Variable)argument).resolveLocal().stream().anyMatch(v -> v.getParent() instanceof Catch)) {
          //a `catch` variable with other known types: skip the generic \Exception
          continue;
        }
        if (PhpType.isUnresolved(exception)) {
          thrownExceptions.add(getCode(THROW + SEPARATOR + exception));
        }
        else {
          thrownExceptions.add(getCode(exception));
        }
      }
      return thrownExceptions;
    }

    /**
     * A throw of a catch variable inside its own catch is held back as a rethrow; any other throw
     * is recorded at once with the catch clauses around it.
     */
    public void addSignatureRethrownAware(PhpThrowInstruction instruction,
                                          TextRange thrownRange,
                                          PsiElement argument,
                                          TIntHashSet thrownExceptions) {
      Signature signature = new Signature(thrownRange, thrownExceptions.toArray(), getCoughExceptions(instruction.getCatchTargets()));
      PhpRethrownException rethrownException = getRethrownException(argument, signature);
      if (rethrownException != null) {
        myRethrownExceptions.add(rethrownException);
      }
      else {
        signatures.add(signature);
      }
    }

    /**
     * Treats the throw as a rethrow only when every local definition of the variable is a catch
     * clause parameter; the Try is taken from the first definition's catch. catch (E $e) { throw
     * $e; } qualifies, while $e = new E(); throw $e; does not, because that definition's parent is
     * an assignment.
     */
    private static PhpRethrownException getRethrownException(PsiElement throwExceptionArgument, Signature originalSignature) {
      if (throwExceptionArgument instanceof Variable) {
        Collection<? extends PhpNamedElement> resolvedElements = ((Variable)throwExceptionArgument).resolveLocal();
        if (!resolvedElements.isEmpty() && resolvedElements.stream().allMatch(v -> v.getParent() instanceof Catch)) {
          PsiElement grandparent = resolvedElements.iterator().next().getParent().getParent();
          Try aTry = ObjectUtils.tryCast(grandparent, Try.class);
          if (aTry != null) {
            //`throw $e;` in `catch` block
            return new PhpRethrownException(originalSignature, aTry.getTextRange());
          }
        }
      }
      return null;
    }

    /**
     * A write that assigns a closure literal makes the closure's signatures count at each later
     * place the variable is called or passed on. Reads and writes of other values are ignored.
     */
    @Override
    public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
      //check for closures
      if (!instruction.getAccess().isWrite()) return true;
      PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
      Function closure =
        PhpPsiUtil.isOfType(value, PhpElementTypes.CLOSURE) ? PhpPsiUtil.getChildByCondition(value, Function.INSTANCEOF) : null;
      if (closure == null) return true;
      // The closure is processed with the shared exceptions map, so its codes stay valid in this
      // scope's array.
      Signature[] closureSignatures = calculateSignatures(closure, exceptions).signatures;
      // A closure that throws nothing needs no forward search.
      if (closureSignatures.length == 0) return true;
      processSuccessorUsagesOfVariable(instruction, closureSignatures, signatures);
      return super.processAccessVariableInstruction(instruction);
    }

    /**
     * Walks forward from the assignment looking for uses of the variable. A dynamic call on it
     * copies the closure's signatures with the call site's catch clauses. Passing it as an
     * argument to a named function adds signatures that are kept at query time only if that
     * function calls the argument. The walk along a path ends when the variable is written again.
     */
    public void processSuccessorUsagesOfVariable(PhpAccessVariableInstruction instruction,
                                                  Signature[] closureSignatures,
                                                  List<Signature> originalSignatures) {
      CharSequence variableName = instruction.getVariableName();
      PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          //process closure calls and closure parameters
          FunctionReference functionReference = instruction.getFunctionReference();
          RangeCode[] coughExceptionsOnUsageCallSite = getCoughExceptions(instruction.getCatchTargets());
          // A call with no name node, such as $f(), is handled as a dynamic call.
          if (functionReference.getNameNode() == null) {
            processDynamicCall(functionReference, coughExceptionsOnUsageCallSite);
            return true;
          }
          processPassedFunctionAcceptingClosure(functionReference, coughExceptionsOnUsageCallSite);
          return super.processPhpCallInstruction(instruction);
        }

        // Only a call whose callee is this very variable counts. The copied signatures keep the
        // closure's thrown ranges and entries, but take the catch clauses of the call site in
        // place of their own.
        public void processDynamicCall(FunctionReference functionReference, RangeCode[] coughExceptions) {
          Variable variable = ObjectUtils.tryCast(functionReference.getFirstPsiChild(), Variable.class);
          if (variable != null && PhpLangUtil.equalsVariableNames(variable.getName(), variableName)) {
            for (Signature signature : closureSignatures) {
              originalSignatures.add(
                new Signature(signature.thrownRange, signature.thrownExceptions, coughExceptions, signature.myData));
            }
          }
        }

        public void processPassedFunctionAcceptingClosure(FunctionReference functionReference, RangeCode[] coughExceptions) {
          // Only a plain-variable argument matches; the variable used inside a larger argument
          // expression is not found here.
          int paramIndex = findParameterIndexWithName(functionReference, variableName);
          if (paramIndex >= 0) {
            for (Signature signature : closureSignatures) {
              originalSignatures.add(
                createFunctionAcceptingClosureSignature(coughExceptions, functionReference.getSignature(), paramIndex, signature));
            }
          }
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) return true;
          return !instruction.getAccess().isWrite(); //stop when the closure variable is reassigned
        }
      });
    }

    /**
     * Returns the position of the first argument that is exactly the named variable, or -1. For
     * array_map($f, $xs) and variable f it gives 0.
     */
    private static int findParameterIndexWithName(FunctionReference functionReference, CharSequence variableName) {
      PsiElement[] parameters = functionReference.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i] instanceof Variable &&
            PhpLangUtil.equalsVariableNames(((Variable)parameters[i]).getName(), variableName)) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Records a call site; call_user_func is recorded as ambiguous. Otherwise the entries are the
     * CALL-marked signature parts at positions 0 to size − 1, followed by any extra exceptions
     * implied by the arguments. For json_decode($s, true, 512, JSON_THROW_ON_ERROR) with one
     * signature part, that is [code("#C?" + part), code("\JsonException")]. Checked-reflection
     * data and signatures from closure literals passed as arguments are added too.
     */
    @Override
    public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
      FunctionReference functionReference = instruction.getFunctionReference();
      if (PhpLangUtil.equalsFunctionNames(functionReference.getName(), "call_user_func")) {
        //the called function is unknown, so the call is treated as ambiguous
        addAmbiguousInstruction(instruction, instruction.getCatchTargets());
        return true;
      }
      TextRange thrownRange = functionReference.getTextRange();
      Collection<String> signatures = functionReference.getSignatureParts();
      int size = signatures.size();
      List<String> customExceptions = getCustomExceptions(functionReference);
      int[] thrownExceptions = new int[size + customExceptions.size()];
      int i = 0;
      for (String signature : signatures) {
        thrownExceptions[i++] = getCode(CALL + SEPARATOR + signature);
      }
      // The loop continues from size, so the extra exceptions fill the slots after the signature
      // parts.
      for (i = size; i < thrownExceptions.length; i++) {
        thrownExceptions[i] = getCode(customExceptions.get(i - size));
      }
      RangeCode[] coughExceptions = getCoughExceptions(instruction.getCatchTargets());
      String checkedReflectionData = getClassSignatureIfCheckedReflectionCall(instruction, functionReference);
      this.signatures.add(new Signature(thrownRange, thrownExceptions, coughExceptions, checkedReflectionData));
      signaturesFromClosureArguments(functionReference, functionReference.getSignature(), coughExceptions)
        .forEach(this.signatures::add);
      return true;
    }

    /**
     * An included file's exceptions are not followed, so the include is recorded as an ambiguous
     * site.
     */
    @Override
    public boolean processIncludeInstruction(PhpIncludeInstruction instruction) {
      addAmbiguousInstruction((PhpIncludeInstructionImpl)instruction);
      return super.processIncludeInstruction(instruction);
    }

    @Override
    public boolean processInstruction(PhpInstruction instruction) {
      // Eval has no callback of its own, so it is picked out of the generic one and recorded as
      // ambiguous.
      if (instruction instanceof PhpEvalInstructionImpl) {
        addAmbiguousInstruction((PhpEvalInstructionImpl)instruction);
      }
      return super.processInstruction(instruction);
    }

    private void addAmbiguousInstruction(PhpInterruptibleInstructionImpl instruction) {
      addAmbiguousInstruction(instruction, instruction.getCatchTargets());
    }

    /**
     * An ambiguous site carries no entries, only its catch clauses. An instruction without an
     * anchor has no range to report and is skipped.
     */
    private void addAmbiguousInstruction(PhpInstruction instruction, @NotNull List<PhpHostInstruction> targets) {
      PsiElement anchor = instruction.getAnchor();
      if (anchor != null) {
        this.signatures.add(new Signature(anchor.getTextRange(), EMPTY_EXCEPTION, getCoughExceptions(targets), null, true));
      }
    }

    /**
     * Each closure literal passed directly as an argument adds signatures tied to this function
     * and to the argument's position.
     */
    @NotNull
    private StreamEx<Signature> signaturesFromClosureArguments(FunctionReference functionReference,
                                                               String functionSignature,
                                                               RangeCode[] coughExceptions) {
      return StreamEx.of(functionReference.getParameters())
        .filter(parameter -> parameter instanceof PhpExpression && PhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE))
        .flatMap(parameter -> signaturesFromPassedClosures(parameter, coughExceptions, functionSignature));
    }

    private Stream<Signature> signaturesFromPassedClosures(PsiElement parameter, RangeCode[] coughExceptions, String functionSignature) {
      Function closure = ObjectUtils.tryCast(((PhpExpression)parameter).getFirstPsiChild(), Function.class);
      if (closure == null) return Stream.empty();
      int index = PhpCodeInsightUtil.getParameterIndex(parameter);
      if (index < 0) return Stream.empty();
      SignatureList closureSignatures = calculateSignatures(closure, exceptions);
      return Arrays.stream(closureSignatures.signatures).map(
        signature -> createFunctionAcceptingClosureSignature(coughExceptions, functionSignature, index, signature));
    }

    @NotNull
    private static Signature createFunctionAcceptingClosureSignature(RangeCode[] coughExceptions,
                                                                     String functionSignature,
                                                                     int parameterIndex,
                                                                     Signature originalSignature) {
      return new Signature(originalSignature.thrownRange,
                           originalSignature.thrownExceptions,
                           ArrayUtil.mergeArrays(originalSignature.coughExceptions, coughExceptions),
                           SignatureKind.FUNCTION_ACCEPTING_CLOSURE.sign(functionSignature + "." + parameterIndex));
    }

    /**
     * Attaches data that lets query time drop reflection exceptions already ruled out here. For
     * getMethod or getProperty on a variable guarded by a matching hasMethod or hasProperty check,
     * the data records the receiver's signature. Unguarded, with a string-literal member name and
     * the variable defined as new X(arg), the data records the member name and arg's class types.
     * For getDefaultValue guarded by isDefaultValueAvailable on the same receiver, the receiver's
     * signature is recorded. Anything else gets null.
     */
    @Nullable
    private static String getClassSignatureIfCheckedReflectionCall(PhpCallInstruction instruction, FunctionReference functionReference) {
      if (functionReference instanceof MethodReference) {
        PhpExpression classReference = ((MethodReference)functionReference).getClassReference();
        String name = functionReference.getName();
        if (classReference instanceof Variable &&
            (PhpLangUtil.equalsMethodNames(name, "getMethod") || PhpLangUtil.equalsMethodNames(name, "getProperty"))) {
          if (isCheckerReflectionCall(instruction, functionReference, (Variable)classReference)) {
            return SignatureKind.CHECKED_REFLECTION_CALL.sign(((PhpReference)classReference).getSignature());
          }
          StringLiteralExpression memberNamePSI = ObjectUtils.tryCast(functionReference.getParameter(0), StringLiteralExpression.class);
          String memberName = memberNamePSI != null ? memberNamePSI.getContents() : null;
          if (memberName != null) {
            // Collects class types from each local definition of the receiver of the form $r = new
            // X(arg), taking arg's types, and joins them with "@@".
            String classTypes = StreamEx
              .of(((Variable)classReference).resolveLocal())
              .map(PsiElement::getParent)
              .select(AssignmentExpression.class)
              .map(AssignmentExpression::getValue)
              .select(NewExpression.class)
              .map(ctor -> ctor.getParameter(0))
              .select(PhpTypedElement.class)
              .flatMap(LocalControlFlowProcessor::classFqns)
              .joining(SignatureKind.SEPARATOR);
            if (!classTypes.isEmpty()) {
              String classReferenceSignature = SignatureKind.CHECKED_REFLECTION_CALL.sign(((PhpReference)classReference).getSignature());
              // The layout is member name, '.', class types, then the receiver part with its own
              // "@R" prefix, for example "run.T1@@T2@R..." before the kind prefix.
              // realClassContainsEntry splits at the first '.' and at "@R".
              String signature = memberName + "." + classTypes + classReferenceSignature;
              if (PhpLangUtil.equalsMethodNames(name, "getMethod")) {
                return SignatureKind.REFLECTION_GET_METHOD_FROM_REAL_CLASS.sign(signature);
              }
              return SignatureKind.REFLECTION_GET_PROPERTY_FROM_REAL_CLASS.sign(signature);
            }
          }
        }
        else if (classReference instanceof Variable &&
                 PhpLangUtil.equalsMethodNames(name, "getDefaultValue") &&
                 isOptionalCheckReachable(instruction, (Variable)classReference)) {
          return SignatureKind.CHECKED_PARAMETER_REFLECTION_CALL.sign(((Variable)classReference).getSignature());
        }
      }
      return null;
    }

    /**
     * Uses the existence analyzer with isDefaultValueAvailable as the checker, considering method
     * calls only. The receiver of a check such as $p->isDefaultValueAvailable() is the string
     * compared with the receiver of getDefaultValue.
     */
    private static boolean isOptionalCheckReachable(PhpCallInstruction instruction, Variable reference) {
      PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(reference, false);
      if (info == null) return false;
      return processReachabilityWithArgumentInfos(instruction, Collections.singletonList(info),
                                                  new PhpReflectorExistenceDFAnalyzer("isDefaultValueAvailable"){
                                                    @Override
                                                    protected boolean isSuitableFunctionReference(@NotNull FunctionReference condition) {
                                                      return condition instanceof MethodReference;
                                                    }

                                                    @Override
                                                    @Nullable
                                                    protected String getParameterStringRepresentation(@NotNull FunctionReference functionReference) {
                                                      return toString(((MethodReference)functionReference).getClassReference());
                                                    }
                                                  });
    }

    /**
     * A parameter signature from PhpUnitMockBuilderTP is preferred; otherwise the element's own
     * types are used.
     */
    private static Stream<String> classFqns(PhpTypedElement element) {
      String signature = PhpUnitMockBuilderTP.getParameterSignature(element);
      return signature != null ? Stream.of(signature) : element.getType().getTypes().stream();
    }

    /**
     * new \ReflectionClass(x) gets data listing x's types joined by "@@" when x has a known type
     * with no non-extendable primitive type. Query time drops the constructor's exceptions only if
     * those types resolve globally with nothing unknown and still no such primitive.
     */
    @Nullable
    private static String getClassSignatureIfCheckedReflectionCall(NewExpression expression) {
      ClassReference reference = expression.getClassReference();
      if (reference != null && PhpLangUtil.equalsClassNames(reference.getFQN(), REFLECTION_CLASS_FQN)) {
        PhpTypedElement typedElement = ObjectUtils.tryCast(expression.getParameter(0), PhpTypedElement.class);
        PhpType type = typedElement != null ? typedElement.getType() : PhpType.EMPTY;
        if (!type.isEmpty() && !type.getTypes().stream().anyMatch(PhpType::isNotExtendablePrimitiveType)) {
          return SignatureKind.SAFE_REFLECTION_CTOR.sign(StringUtil.join(type.getTypes(), SignatureKind.SEPARATOR));
        }
      }
      return null;
    }

    /**
     * getMethod must be guarded by hasMethod and getProperty by hasProperty, each with the same
     * first argument. Other names, and calls without an argument, never count as checked.
     */
    private static boolean isCheckerReflectionCall(PhpCallInstruction instruction,
                                                   FunctionReference functionReference,
                                                   Variable classReference) {
      String name = functionReference.getName();
      if (PhpLangUtil.equalsMethodNames(name, "getMethod")) {
        PsiElement methodNameParameter = functionReference.getParameter(0);
        return methodNameParameter != null && isReflectionMethodCheckerReachable(instruction, classReference, methodNameParameter, "hasMethod");
      }
      else if (PhpLangUtil.equalsMethodNames(name, "getProperty")) {
        PsiElement propertyNameParameter = functionReference.getParameter(0);
        return propertyNameParameter != null && isReflectionMethodCheckerReachable(instruction, classReference, propertyNameParameter, "hasProperty");
      }
      return false;
    }

    /**
     * true, only if a `reflectionCheckerName` call (e.g. `hasMethod`) on the same reflection variable with the same argument
     * guards the instruction and neither the reflection variable nor the checked argument is changed in between.
     */
    private static boolean isReflectionMethodCheckerReachable(PhpCallInstruction instruction,
                                                              @NotNull Variable classReference,
                                                              @NotNull PsiElement parameter,
                                                              @NotNull String reflectionCheckerName) {
      // Walks backward from the call, with conditions going through the custom DFA below. A read
      // or write of the reflection variable, as judged by isReadOrReadRefAccessLocalAware or
      // isWrite, ends that path without marking anything. These mark it undefined: writing the
      // checked argument variable, and calling a method or writing a field on the object behind a
      // member-reference argument.
      Ref<Boolean> defined = new Ref<>(Boolean.FALSE);
      Ref<Boolean> undefined = new Ref<>(Boolean.FALSE);
      PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processConditionInstruction(PhpConditionInstruction conditionInstruction) {
          // A condition instruction without a condition element passes through.
          return conditionInstruction.getCondition() == null || performDFA(conditionInstruction).apply(defined, undefined);
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          if ((((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware() || access.isWrite()) &&
              PhpLangUtil.equalsVariableNames(instruction.getVariableName(), classReference.getName())) {
            return false; //check that reflection class variable is not changed
          }
          Variable targetParameterVariable = parameter instanceof Variable ? (Variable)parameter : getParameterVariableClassReference(parameter);
          if (targetParameterVariable != null) {
            if (access.isWrite() && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), targetParameterVariable.getName())) {
              undefined.set(true);
              return false;//checked argument is reassigned
            }
          }
          return true;
        }

        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          if (!checkMemberReferenceIsActualAfterAccess(ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class))) return false;
          return super.processPhpCallInstruction(instruction);
        }

        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          if (instruction.getAccess().isWrite() &&
              !checkMemberReferenceIsActualAfterAccess(ObjectUtils.tryCast(instruction.getAnchor(), FieldReference.class))) return false;
          return super.processAccessFieldByVariableInstruction(instruction);
        }

        // Applies only when the checked argument is a member reference on a variable, such as
        // $o->name; a later call or field write through $o may change that member.
        private boolean checkMemberReferenceIsActualAfterAccess(MemberReference memberReference) {
          Variable parameterVariableClassReference = getParameterVariableClassReference(parameter);
          if (parameterVariableClassReference != null && memberReference != null) {
            Variable variableClassReference = ObjectUtils.tryCast(memberReference.getClassReference(), Variable.class);
            if (variableClassReference != null &&
                PhpLangUtil.equalsVariableNames(variableClassReference.getName(), parameterVariableClassReference.getName())) {
              undefined.set(true);
              return false;
            }
          }
          return true;
        }

        // Wraps the default reaching-definition analysis. A condition that calls the checker
        // method on the same variable, with an equivalent first argument, marks the state defined
        // on its true branch and undefined on its false branch. Every other condition gets the
        // default handling.
        @NotNull
        private PhpReachingDefinitionDFAnalyzer.Result performDFA(PhpConditionInstruction instruction) {
          return new PhpReachingDefinitionDFAnalyzer() {
            @Override
            @NotNull
            public PhpReachingDefinitionDFAnalyzer.Result performDFA(@Nullable PsiElement condition, boolean result) {
              if (condition instanceof MethodReference && PhpLangUtil.equalsMethodNames(((MethodReference)condition).getName(), reflectionCheckerName) &&
                  sameClassReferences(((MethodReference)condition).getClassReference())) {
                if (PhpPsiUtil.areElementsEquivalent(parameter, ((MethodReference)condition).getParameter(0))) {
                  PhpReachingDefinitionDFAnalyzer.Result dfaResult = new PhpReachingDefinitionDFAnalyzer.Result();
                  if (result) {
                    dfaResult.setDefined(Boolean.TRUE);
                  }
                  else {
                    dfaResult.setUndefined(Boolean.TRUE);
                  }
                  return dfaResult;
                }
              }
              return super.performDFA(condition, result);
            }

            private boolean sameClassReferences(PsiElement checkerClassReference) {
              return checkerClassReference instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)checkerClassReference).getName(), classReference.getName());
            }
          }.performDFA(instruction);
        }
      });
      return defined.get() && !undefined.get();
    }

    private static Variable getParameterVariableClassReference(@NotNull PsiElement parameter) {
      if (parameter instanceof MemberReference) return ObjectUtils.tryCast(((MemberReference)parameter).getClassReference(), Variable.class);
      return null;
    }

    /**
     * Adds \JsonException for json_decode and json_encode calls whose flags argument contains
     * JSON_THROW_ON_ERROR. The constant may stand alone or be an operand of a binary expression
     * such as JSON_PRETTY_PRINT | JSON_THROW_ON_ERROR. The argument is asked for as "flags" at
     * index 3 for json_decode and index 1 for json_encode, matching those PHP functions' parameter
     * lists. Method calls never get custom exceptions.
     */
    private static List<String> getCustomExceptions(@NotNull FunctionReference functionReference) {
      if (!(functionReference instanceof MethodReference)) {
        int jsonThrowOnErrorParameterIndex = getJsonThrowOnErrorParameterIndex(functionReference.getName());
        if (jsonThrowOnErrorParameterIndex < 0) return ContainerUtil.emptyList();
        ParameterList parameterList = functionReference.getParameterList();
        PsiElement parameter = parameterList != null ? parameterList.getParameter("flags", jsonThrowOnErrorParameterIndex) : null;
        if (parameter == null) return ContainerUtil.emptyList();

        Collection<PsiElement> unwrappedOperands =
          parameter instanceof BinaryExpression ? PhpCompletionContributor.unwrapOperands((BinaryExpression)parameter)
                                                : Collections.singletonList(PhpPsiUtil.unparenthesize(parameter));

        if (unwrappedOperands.stream().anyMatch(LocalControlFlowProcessor::isJsonThrowOnErrorArgument)) {
          return Collections.singletonList("\\JsonException");
        }
      }
      return ContainerUtil.emptyList();
    }

    /**
     * Matches the constant by name, using the class-name comparison.
     */
    private static boolean isJsonThrowOnErrorArgument(PsiElement argument) {
      return argument instanceof ConstantReference &&
             PhpLangUtil.equalsClassNames("JSON_THROW_ON_ERROR", ((ConstantReference)argument).getName());
    }

    private static int getJsonThrowOnErrorParameterIndex(String functionName) {
      if (PhpLangUtil.equalsClassNames("json_decode", functionName)) {
        return 3;
      }
      else if (PhpLangUtil.equalsClassNames("json_encode", functionName)) {
        return 1;
      }
      return -1;
    }

    /**
     * Records a constructor call as a CALL entry for the class's __construct method, resolved at
     * query time.
     */
    @Override
    public boolean processConstructorCallInstruction(PhpConstructorCallInstruction instruction) {
      NewExpression newExpression = instruction.getNewExpression();

      PsiElement parent = newExpression.getParent();
      // The thrown new-expression is handled by processThrowInstruction. Returning here means
      // exceptions thrown by that class's own constructor are not recorded for the throw.
      if (parent instanceof PhpThrowExpression && ((PhpThrowExpression)parent).getArgument() == newExpression) return true;

      if (shouldSkipConstructorWithConstantArguments(newExpression)) return true;

      ClassReference reference = newExpression.getClassReference();
      if (reference != null) {
        TextRange thrownRange = newExpression.getTextRange();
        String signature = PhpTypeSignatureKey.METHOD.sign(reference.getSignature() + ".__construct");
        int[] thrownExceptions = {getCode(CALL + SEPARATOR + signature)};
        RangeCode[] coughExceptions = getCoughExceptions(instruction.getCatchTargets());
        // Two cases are not recorded at all: a ReflectionClass built from a get_class-like result,
        // and a reflector whose arguments were checked by the matching existence function on every
        // path.
        if ((!REFLECTION_CLASS_FQN.equals(reference.getFQN()) || !isExistingClassFqnProvider(newExpression.getParameter(0))) &&
            !isReflectorWithCheckedArgumentExistence(newExpression, instruction)) {
          signatures.add(new Signature(thrownRange, thrownExceptions, coughExceptions,
                                       getClassSignatureIfCheckedReflectionCall(newExpression)));
        }
      }
      return true;
    }

    /**
     * True only for a plain function call named exactly get_class, get_called_class or
     * get_parent_class, compared case-sensitively.
     */
    private static boolean isExistingClassFqnProvider(PsiElement element) {
      return !(element instanceof MethodReference) && element instanceof FunctionReference &&
             ("get_class".equals(((FunctionReference)element).getName()) ||
              "get_called_class".equals(((FunctionReference)element).getName()) ||
              "get_parent_class".equals(((FunctionReference)element).getName()));
    }

    /**
     * Looks up the existence functions for the constructed class's FQN. The reachability check
     * runs only when every argument has a state representation, and one argument that cannot be
     * represented makes the result false. if (class_exists($c)) { new \ReflectionClass($c); } is
     * the shape this looks for.
     */
    private static boolean isReflectorWithCheckedArgumentExistence(NewExpression expression, PhpConstructorCallInstruction instruction) {
      ClassReference classReference = expression.getClassReference();
      String[] existenceCheckerFunctionNames = classReference != null ?
                                               REFLECTION_EXISTENCE_CHECKERS.get(StringUtil.notNullize(classReference.getFQN()))
                                                                            : null;
      if (existenceCheckerFunctionNames == null) return false;
      List<PhpStateArgumentInfo> argumentsInfos = getArgumentsInfos(expression);
      if (!argumentsInfos.isEmpty() && !argumentsInfos.contains(null)) {
        return isReflectorCheckDfaReachable(instruction, existenceCheckerFunctionNames, argumentsInfos);
      }
      return false;
    }

    private static boolean isReflectorCheckDfaReachable(PhpConstructorCallInstruction instruction, String[] existenceCheckerFunctionNames,
                                                        List<@NotNull PhpStateArgumentInfo> argumentInfos) {
      PhpSimpleFunctionDefinedDFAnalyzer analyzer = new PhpReflectorExistenceDFAnalyzer(existenceCheckerFunctionNames);
      return processReachabilityWithArgumentInfos(instruction, argumentInfos, analyzer);
    }

    /**
     * A scalar argument is represented by its text; anything else by a trackable state, or null
     * when none can be made. The joined names must equal the checker call's joined arguments, so
     * method_exists($o, 'run') can match new \ReflectionMethod($o, 'run').
     */
    @NotNull
    private static List<@Nullable PhpStateArgumentInfo> getArgumentsInfos(ParameterListOwner expression) {
      List<PhpStateArgumentInfo> infos = ContainerUtil.map(expression.getParameters(), (parameter) -> {
        String scalarRepresentation = PhpCodeInsightUtil.toString(parameter, false);
        if (scalarRepresentation != null) return new PhpScalarStateArgumentInfo(scalarRepresentation);
        return PhpStateArgumentInfo.tryCreateInfo(parameter, false);
      });
      return infos;
    }

    /**
     * Builds one RangeCode per declared type of each catch clause reached from the catch targets.
     * The range is the catch variable's when it has one, else the type reference's, so catch (A |
     * B $e) gives two codes sharing $e's range. A type without an FQN is skipped.
     */
    private RangeCode[] getCoughExceptions(@NotNull Collection<PhpHostInstruction> catchTargets) {
      Collection<RangeCode> coughExceptions = new SmartList<>();
      for (PhpHostInstruction catchTarget : catchTargets) {
        for (PhpInstruction successor : catchTarget.getSuccessors()) {
          if (successor instanceof PhpCatchConditionInstruction) {
            PhpCatchConditionInstruction catchCondition = (PhpCatchConditionInstruction)successor;
            Variable variable = catchCondition.getException();
            TextRange coughRange = variable != null ? variable.getTextRange() : null;
            for (ClassReference coughException : catchCondition.getExceptionTypes()) {
              String fqn = coughException.getFQN();
              if (fqn != null) {
                coughExceptions.add(new RangeCode(coughRange != null ? coughRange : coughException.getTextRange(), getCode(fqn)));
              }
            }
          }
        }
      }
      return ContainerUtil.toArray(coughExceptions, RangeCode.ARRAY_FACTORY);
    }

    /**
     * Interns an exception string. On an empty map, "\A" gets code 0, a new "#C?x" gets code 1,
     * and "\A" again gets 0.
     */
    private int getCode(@NotNull String exception) {
      if (exceptions.containsKey(exception)) {
        return exceptions.get(exception);
      }
      int i = exceptions.size();
      exceptions.put(exception, i);
      return i;
    }

    /**
     * Kinds of signature data; each kind's prefix starts myData. At query time completeException
     * returns the exception to keep it or null to drop it.
     */
    protected enum SignatureKind {
      CHECKED_REFLECTION_CALL("@R") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          assert signature.myData != null;
          // The hasMethod or hasProperty guard was found during the walk, so once the receiver is
          // known to be a ReflectionClass, every exception of the call is dropped.
          return isReflectionClass(project, signature.myData) ? null : exception;
        }
      },
      SAFE_REFLECTION_CTOR("@CTOR") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          assert signature.myData != null;
          PhpType type = new PhpType();
          for (String s : StringUtil.split(unsignData(signature), SignatureKind.SEPARATOR)) {
            type.add(s);
          }
          PhpType reflectionClassCtorType = type.global(project);
          // Exceptions are dropped only when the recorded types resolve globally with nothing
          // unknown and none is a non-extendable primitive; otherwise the constructor's exceptions
          // stay.
          return !reflectionClassCtorType.hasUnknown() && (!ContainerUtil.exists(reflectionClassCtorType.getTypes(),
                                                                                 PhpType::isNotExtendablePrimitiveType))
                 ? null
                 : exception;
        }
      },
      REFLECTION_GET_METHOD_FROM_REAL_CLASS("@GM") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          // Dropped when the receiver is a ReflectionClass and some class for the recorded types
          // declares the named method.
          return realClassContainsEntry(project, signature, true) ? null : exception;
        }
      },
      REFLECTION_GET_PROPERTY_FROM_REAL_CLASS("@GP") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          return realClassContainsEntry(project, signature, false) ? null : exception;
        }
      },
      /**
       * Keeps the exception only if every resolved target is a function that is either a
       * non-method in the global namespace or indexed as calling that argument outside a catch;
       * otherwise it is dropped. ContainerUtil.all is true for an empty set, so a signature that
       * resolves to nothing keeps the exception.
       */
      FUNCTION_ACCEPTING_CLOSURE("@C") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          assert signature.myData != null;
          // Splits at the last '.', so dots inside the function signature are kept and only the
          // trailing index is parsed; substring(2) skips the two-character "@C" prefix.
          int separator = signature.myData.lastIndexOf(".");
          assert separator > 0;
          PhpIndex index = PhpIndex.getInstance(project);
          Collection<? extends PhpNamedElement> elements =
            StringUtil.split(signature.myData.substring(2, separator), "|").stream()
            .flatMap(s -> PhpExceptionAnalysisService.getBySignature(s, index).stream())
            .collect(Collectors.toSet());
          int argumentIndex = Integer.parseInt(signature.myData.substring(separator + 1));
          return ContainerUtil.all(elements, element -> (element instanceof Function) &&
                                                        ((!(element instanceof Method) &&
                                                          (PhpLangUtil.isGlobalNamespaceFQN(element.getNamespaceName()))) ||
                                                         isCallingPassedClosureWithoutCatch(element, argumentIndex))) ?
                 exception : null;
        }

        // Asks the index, over all scopes, for the function's FQN and stops at the first value
        // containing the argument position.
        private boolean isCallingPassedClosureWithoutCatch(PhpNamedElement element, int argumentIndex) {
          Ref<Boolean> callsPassedClosureWithoutCatch = new Ref<>(Boolean.FALSE);
          FileBasedIndex.getInstance().processValues(
            PhpFunctionsWithNotCatchedDynamicPassedCallsIndex.KEY, element.getFQN(), null,
            (file, value) -> {
              if (value.contains(argumentIndex)) {
                callsPassedClosureWithoutCatch.set(true);
                return false;
              }
              return true;
            }, GlobalSearchScope.allScope(element.getProject()));
          return callsPassedClosureWithoutCatch.get();
        }
      },
      /**
       * Keeps an exception from the try body only if a catch clause type accepts it. With catch
       * (\RuntimeException $e) { throw $e; }, an \UnexpectedValueException from the body is kept
       * and a \LogicException is dropped.
       */
      RETHROWN_EXCEPTION("@T") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          assert signature.myData != null;
          return getExceptionsFromCatchClause(signatureList, signature.myData).isConvertibleFrom(new PhpType().add(exception),
                                                                                                 PhpIndex.getInstance(project)) ?
                 exception : null;
        }

        @NotNull
        private PhpType getExceptionsFromCatchClause(SignatureList signatureList, String data) {
          PhpType exceptionsFromCatch = new PhpType();
          exceptionsFromCatchClause(signatureList, data).forEach(exceptionsFromCatch::add);
          return exceptionsFromCatch;
        }
      },
      /**
       * Dropped when the receiver's type is \ReflectionParameter, because the availability check
       * was found during the walk.
       */
      CHECKED_PARAMETER_REFLECTION_CALL("@P") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList signatureList, String exception) {
          assert signature.myData != null;
          return REFLECTION_PARAMETER.isConvertibleFromGlobal(project, new PhpType().add(signature.myData.substring(2))) ?
                 null : exception;
        }
      };

      @NotNull
      private final static PhpType REFLECTION_CLASS = new PhpType().add(REFLECTION_CLASS_FQN);

      @NotNull
      private final static PhpType REFLECTION_PARAMETER = new PhpType().add("\\ReflectionParameter");

      @NotNull
      private static Stream<String> exceptionsFromCatchClause(SignatureList signatureList, String data) {
        return Arrays.stream(data.substring(2).split(RETHROWN_EXCEPTIONS_SEPARATOR))
          .mapToInt(Integer::parseInt).mapToObj(code -> signatureList.exceptions[code]);
      }

      protected final String myPrefix;

      /**
       * Joins type names inside data; distinct from the comma used between rethrow codes.
       */
      static final String SEPARATOR = "@@";

      SignatureKind(String prefix) {
        myPrefix = prefix;
      }

      @NotNull
      protected String unsignData(Signature signature) {
        assert signature.myData != null;
        String unsigned = signature.myData.substring(myPrefix.length());
        return unsigned;
      }

      protected boolean realClassContainsEntry(Project project, Signature signature, boolean method) {
        String data = unsignData(signature);
        int dot = data.indexOf('.');
        String entryName = data.substring(0, dot);
        int classReferenceIndex = data.indexOf(CHECKED_REFLECTION_CALL.myPrefix);
        if (!isReflectionClass(project, data.substring(classReferenceIndex))) return false;
        PhpIndex index = PhpIndex.getInstance(project);
        String classTypes = data.substring(dot + 1, classReferenceIndex);
        // Types beginning with '#' are still signatures and go through the signature lookup; the
        // others are FQNs.
        return StreamEx.of(StringUtil.split(classTypes, SEPARATOR))
          .flatMap(s -> s.startsWith("#") ? index.getBySignature(s).stream() : index.getAnyByFQN(s).stream())
          .select(PhpClass.class)
          .anyMatch(c -> (method ? c.findMethodByName(entryName) : c.findFieldByName(entryName, false)) != null);
      }

      public boolean isReflectionClass(Project project, String data) {
        return REFLECTION_CLASS.isConvertibleFromGlobal(project, new PhpType().add(data.substring(2)));
      }

      private String sign(String signature) {
        return myPrefix + signature;
      }

      public abstract String completeException(Project project, Signature signature, SignatureList signatureList, String exception);

      @Nullable
      private static SignatureKind getKindFromData(String s) {
        if (s == null) return null;
        return ContainerUtil.find(values(), kind -> StringUtil.startsWith(s, kind.myPrefix));
      }
    }

    /**
     * Holds the signature first built for a rethrow, and the text range of the Try whose collected
     * signatures supply its exception types.
     */
    private static final class PhpRethrownException extends Exception {
      private final Signature mySignature;
      private final TextRange myTryRange;

      private PhpRethrownException(Signature originalSignature, TextRange range) {
        mySignature = originalSignature;
        myTryRange = range;
      }
    }

    /**
     * Maps reflection class FQNs to the functions that check existence of their constructor argument.
     */
    private static final Map<String, String[]> REFLECTION_EXISTENCE_CHECKERS = Map.of(
      "\\ReflectionClass", new String[]{"class_exists", "trait_exists", "interface_exists", "enum_exists"},
      "\\ReflectionEnum", new String[]{"enum_exists"},
      "\\ReflectionMethod", new String[]{"method_exists"},
      "\\ReflectionProperty", new String[]{"property_exists"},
      "\\ReflectionException", new String[]{"class_exists"},
      "\\ReflectionFunction", new String[]{"function_exists"},
      "\\ReflectionClassConstant", new String[]{"defined"}
    );

    /**
     * Compares existence checks and reflector arguments through one representation: argument names
     * from PhpStateArgumentInfo.
     */
    private static class PhpReflectorExistenceDFAnalyzer extends PhpSimpleFunctionDefinedDFAnalyzer {

      private PhpReflectorExistenceDFAnalyzer(String... existenceCheckerFunctionName) {
        super(existenceCheckerFunctionName);
      }

      @Override
      @Nullable
      protected String toString(PsiElement parameter) {
        PhpStateArgumentInfo argumentInfo = PhpStateArgumentInfo.tryCreateInfo(parameter, false);
        return argumentInfo != null ? argumentInfo.getArgumentName() : null;
      }

      @Override
      @Nullable
      protected String getParameterStringRepresentation(@NotNull FunctionReference functionReference) {
        // A checker call whose arguments cannot all be represented yields null. So does one with
        // no arguments, since nullize turns the empty join into null.
        List<@Nullable PhpStateArgumentInfo> infos = getArgumentsInfos(functionReference);
        return infos.contains(null) ? null : StringUtil.nullize(PhpExceptionAnalysisService.joinArgumentsNames(infos));
      }
    }

    /**
     * Lets a literal argument such as 'run' take part in the comparison by its text. It has no
     * base and no state dependencies, so nothing between the check and the use invalidates it.
     */
    private static class PhpScalarStateArgumentInfo implements PhpStateArgumentInfo {
      private final String myRepresentation;

      private PhpScalarStateArgumentInfo(String representation) {
        myRepresentation = representation;
      }

      @Override
      @NotNull
      public String getArgumentName() {
        return myRepresentation;
      }

      @Override
      @Nullable
      public PhpStateArgumentInfo getBaseInfo() {
        return null;
      }

      @Override
      public Collection<java.util.function.Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
        return Collections.emptyList();
      }

      @Override
      public Predicate<PsiElement> getElementPredicate() {
        return Predicates.alwaysTrue();
      }
    }
  }

  /**
   * Describes {@link Signature#thrownExceptions} for element.
   * {@link #exceptions} is a index-based collection, {@link Signature#thrownExceptions} is array of indices.
   */
  private static final class SignatureList {

    /**
     * Returned by loadSignatures for scopes without an entry in the file's map, making them throw
     * nothing.
     */
    private static final SignatureList EMPTY = new SignatureList(ArrayUtilRt.EMPTY_STRING_ARRAY, Signature.EMPTY_ARRAY);

    /**
     * Indexed by code; each entry is a class FQN or a deferred "#T?" or "#C?" reference.
     */
    private final String[] exceptions;
    private final Signature[] signatures;

    private SignatureList(String @NotNull [] exceptions, Signature @NotNull [] signatures) {
      this.exceptions = exceptions;
      this.signatures = signatures;
    }
  }

  /**
   * One throwing site: its range, the codes of what it throws, the catch clauses around it,
   * optional kind data and an ambiguity flag.
   */
  private static final class Signature {
    private static final Signature[] EMPTY_ARRAY = new Signature[0];
    private static final ArrayFactory<Signature> ARRAY_FACTORY = size -> size == 0 ? EMPTY_ARRAY : new Signature[size];

    private final TextRange thrownRange;
    private final int[] thrownExceptions;
    private final RangeCode[] coughExceptions;
    /**
     * Starts with a SignatureKind prefix when present; null for ordinary sites.
     */
    @Nullable
    private final String myData;
    /**
     * The externalizer does not write this flag. Stored ambiguous sites come back with it false
     * but still with no entries, so collectThrownExceptions treats them as unresolved anyway.
     */
    private final boolean myAbmiguous;

    private Signature(@NotNull TextRange thrownRange, int @NotNull [] thrownExceptions, RangeCode @NotNull [] coughExceptions,
                      @Nullable String data) {
      this(thrownRange, thrownExceptions, coughExceptions, data, false);
    }

    private Signature(@NotNull TextRange thrownRange, int @NotNull [] thrownExceptions, RangeCode @NotNull [] coughExceptions,
                      @Nullable String data, boolean ambiguous) {
      this.thrownRange = thrownRange;
      this.thrownExceptions = thrownExceptions;
      this.coughExceptions = coughExceptions;
      myData = data;
      myAbmiguous = ambiguous;
    }

    private Signature(@NotNull TextRange thrownRange, int @NotNull [] thrownExceptions, RangeCode @NotNull [] coughExceptions) {
      this(thrownRange, thrownExceptions, coughExceptions, null);
    }

    public boolean isAmbiguous() {
      return myAbmiguous;
    }
  }

  /**
   * A catch clause type: its code in the exception array, and the range tested against a query's
   * coughRange.
   */
  private static final class RangeCode {
    private static final RangeCode[] EMPTY_ARRAY = new RangeCode[0];
    private static final ArrayFactory<RangeCode> ARRAY_FACTORY = size -> size == 0 ? EMPTY_ARRAY : new RangeCode[size];
    private final TextRange range;
    private final int code;

    private RangeCode(@NotNull TextRange range, int code) {
      this.range = range;
      this.code = code;
    }
  }

  /**
   * Computes the stored map for one file. The file's own signatures go under its name, top-level
   * namespaces and functions under their FQNs, and own methods of top-level classes under their
   * FQNs. A repeated key overwrites the earlier entry.
   */
  private static final NullableFunction<PsiFile, Map<String, SignatureList>> PROVIDER = file -> {
    Map<String, SignatureList> map = new HashMap<>();
    if (file instanceof PhpFile) {
      map.put(file.getName(), LocalControlFlowProcessor.calculateSignatures((PhpFile)file));
      for (PhpNamedElement element : ((PhpFile)file).getTopLevelDefs().values()) {
        if (element instanceof PhpNamespace || element instanceof Function) {
          map.put(element.getFQN(), LocalControlFlowProcessor.calculateSignatures((PhpScopeHolder)element));
        }
        else if (element instanceof PhpClass) {
          for (Method method : ((PhpClass)element).getOwnMethods()) {
            //phpdoc @method declarations are skipped
            if (!(method instanceof PhpDocMethod)) {
              map.put(method.getFQN(), LocalControlFlowProcessor.calculateSignatures(method));
            }
          }
        }
      }
    }
    return map;
  };

  private static final DataExternalizer<Map<String, SignatureList>> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, Map<String, SignatureList> map) throws IOException {
      out.writeInt(map.size());
      for (Map.Entry<String, SignatureList> entry : map.entrySet()) {
        out.writeUTF(entry.getKey());
        SignatureList list = entry.getValue();
        String[] exceptions = list.exceptions;
        out.writeInt(exceptions.length);
        for (String exception : exceptions) {
          try {
            // An empty string keeps the array length and every later code position intact.
            // writeUTF throws when the modified UTF-8 form exceeds 65535 bytes.
            out.writeUTF(exception);
          }
          catch (UTFDataFormatException e) {
            //identifiers too long for writeUTF are stored as an empty string
            out.writeUTF("");
            LOG.error("Signature is too long to analyze", e, new Attachment("signature.txt", exception));
          }
        }
        Signature[] signatures = list.signatures;
        out.writeInt(signatures.length);
        for (Signature signature : signatures) {
          writeTextRange(out, signature.thrownRange);
          int[] thrownExceptionCodes = signature.thrownExceptions;
          out.writeInt(thrownExceptionCodes.length);
          for (int exceptionCode : thrownExceptionCodes) {
            out.writeInt(exceptionCode);
          }
          RangeCode[] coughExceptions = signature.coughExceptions;
          out.writeInt(coughExceptions.length);
          for (RangeCode coughException : coughExceptions) {
            writeTextRange(out, coughException.range);
            out.writeInt(coughException.code);
          }
          // Null data is written as an empty string and turned back into null on read.
          out.writeUTF(StringUtil.notNullize(signature.myData));
        }
      }
    }

    private void writeTextRange(@NotNull DataOutput out, @NotNull TextRange thrownRange) throws IOException {
      out.writeInt(thrownRange.getStartOffset());
      out.writeInt(thrownRange.getEndOffset());
    }

    @Override
    public Map<String, SignatureList> read(@NotNull DataInput in) throws IOException {
      // Keys come from a map, so the builder never sees the duplicate keys that ImmutableMap would
      // reject.
      ImmutableMap.Builder<String, SignatureList> map = ImmutableMap.builder();
      int valueSize = in.readInt();
      for (int i = 0; i < valueSize; i++) {
        String name = in.readUTF();
        int exceptionsLength = in.readInt();
        String[] exceptions = ArrayUtil.newStringArray(exceptionsLength);
        for (int j = 0; j < exceptionsLength; j++) {
          exceptions[j] = in.readUTF();
        }
        int signaturesSize = in.readInt();
        Signature[] signatures = Signature.ARRAY_FACTORY.create(signaturesSize);
        for (int j = 0; j < signaturesSize; j++) {
          TextRange thrownRange = readTextRange(in);
          int thrownExceptionsLength = in.readInt();
          int[] thrownExceptionCodes = ArrayUtil.newIntArray(thrownExceptionsLength);
          for (int k = 0; k < thrownExceptionsLength; k++) {
            thrownExceptionCodes[k] = in.readInt();
          }
          int coughExceptionsSize = in.readInt();
          RangeCode[] coughExceptions = RangeCode.ARRAY_FACTORY.create(coughExceptionsSize);
          for (int k = 0; k < coughExceptionsSize; k++) {
            // Java evaluates arguments left to right, so the range is read before the code,
            // matching the write order.
            coughExceptions[k] = new RangeCode(readTextRange(in), in.readInt());
          }
          String checkedReflectionCallData = StringUtil.nullize(in.readUTF());
          signatures[j] = new Signature(thrownRange, thrownExceptionCodes, coughExceptions, checkedReflectionCallData);
        }
        map.put(name, new SignatureList(exceptions, signatures));
      }
      return map.build();
    }

    @NotNull
    private TextRange readTextRange(@NotNull DataInput in) throws IOException {
      // The start is read before the end, by the same left-to-right rule.
      TextRange range = TextRange.create(in.readInt(), in.readInt());
      return range;
    }
  };

  /**
   * Stores the per-file map persistently: PROVIDER computes it, and EXTERNALIZER writes and reads
   * it.
   */
  private static final PsiFileGist<Map<String, SignatureList>> GIST = GistManager.getInstance()
    .newPsiFileGist("PhpExceptionAnalysisService.GIST", 14, EXTERNALIZER, PROVIDER);

  private static final Key<ParameterizedCachedValue<Map<String, SignatureList>, PsiFile>> GIST_KEY =
    Key.create("PhpExceptionAnalysisService.GIST_KEY");

  /**
   * Tracks the scopes under analysis on the current thread, so recursion between functions that
   * call each other ends.
   */
  private static final RecursionGuard<PhpScopeHolder> GUARD = RecursionManager.createGuard("PhpExceptionAnalysisService.GUARD");

  /**
   * One cache key per analysis level, so results for the same scope at different levels are stored
   * apart.
   */
  private static final Int2ObjectMap<Key<CachedValue<Set<PhpThrownExceptionItem>>>> KEY_MAP;

  static {
    // Keys are made for levels 0 to 3 only; this local is separate from the configured call-tree
    // depth.
    int depth = 3;
    Int2ObjectMap<Key<CachedValue<Set<PhpThrownExceptionItem>>>> map = new Int2ObjectOpenHashMap<>(depth);
    for (int i = 0; i <= depth; i++) {
      map.put(i, Key.create("PhpExceptionAnalysisService.KEY.LEVEL" + i));
    }
    KEY_MAP = map;
  }

  /**
   * The two-argument form reports an ordinary exception; ambiguous sites use the three-argument
   * form with a null exception.
   */
  private abstract static class PhpThrownExceptionItemCollector implements BiConsumer<TextRange, String> {
    @Override
    public void accept(TextRange range, String exception) {
      accept(range, exception, false);
    }

    public abstract void accept(TextRange range, String exception, boolean ambigous);

    /**
     * The adapter passes on only the range and the exception, so consumers built this way can tell
     * ambiguous sites apart only by the null name.
     */
    public static PhpThrownExceptionItemCollector create(BiConsumer<TextRange, String> consumer) {
      return new PhpThrownExceptionItemCollector() {
        @Override
        public void accept(TextRange range, String exception, boolean ambiguous) {
          consumer.accept(range, exception);
        }
      };
    }
  }

  /**
   * An exception type paired with the range where it is thrown; ambiguous items carry
   * PhpType.EMPTY with the flag set.
   */
  public static class PhpThrownExceptionItem extends Pair<PhpType, TextRange> {
    private final boolean myAmbiguous;

    public PhpThrownExceptionItem(@NotNull String exceptionFQN, @NotNull TextRange range) {
      this(new PhpType().add(exceptionFQN), range, false);
    }

    public PhpThrownExceptionItem(@NotNull PhpType exceptionType, @NotNull TextRange range, boolean ambiguous) {
      super(exceptionType, range);
      myAmbiguous = ambiguous;
    }

    @NotNull
    public PhpType getException() {
      return first;
    }

    @NotNull
    public TextRange getThrownRange() {
      return second;
    }

    public boolean isAmbiguous() {
      return myAmbiguous;
    }
  }
}
