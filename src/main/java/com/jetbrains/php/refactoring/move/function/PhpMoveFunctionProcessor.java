/*
 * Turns free-standing PHP functions into public static methods of one target class and rewrites
 * their references. findUsages collects the references to the functions across the global search
 * scope. moveFunctionsAsMethodsToClass first rewrites plain references to fully qualified names
 * while the originals still resolve. It then copies each function into the class and searches the
 * target file again for references carried in with the copies. Next it rewrites each reference
 * according to its kind: call or callable, doc reference, string callback or use statement.
 * Finally it deletes the originals and optimizes imports in the affected files. Each original is
 * deleted only after its own references are rewritten, because matching relies on isReferenceTo
 * against that function.
 */
package com.jetbrains.php.refactoring.move.function;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageProcessor;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;
import com.jetbrains.php.refactoring.makeStatic.PhpMakeStaticProcessor;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFunctionProcessor extends PhpBaseRefactoringProcessor {

  /**
   * Used to turn a string callback into a callable array; for class \A\B and function foo it gives
   * array('\A\B', 'foo').
   */
  private static final String ARRAY = "array('%s', '%s')";

  /**
   * The originals stay in their files until the rewrite loop deletes each one, so searches and
   * isReferenceTo checks can still find them.
   */
  @NotNull
  private final Collection<Function> myFunctions;
  /**
   * Receives the copied methods and supplies the project; after copying, its containing file is
   * searched again.
   */
  private final PhpClass myTargetClass;

  public PhpMoveFunctionProcessor(@NotNull Collection<Function> functions, PhpClass targetClass) {
    super(targetClass.getProject());
    myFunctions = functions;
    myTargetClass = targetClass;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    // The usage view lists no elements and shows only the refactoring title as its header.
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return PsiElement.EMPTY_ARRAY;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpMoveFunctionDelegate.getRefactoringNameText();
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // Searches every function in the global scope, so references outside the target file are found
    // before any edit.
    return usages(GlobalSearchScope.allScope(myTargetClass.getProject())).toArray(UsageInfo[]::new);
  }

  @Override
  protected boolean forceOptimizeImports() {
    return true;
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    moveFunctionsAsMethodsToClass(usages);
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpMoveFunctionDelegate.getRefactoringNameText();
  }

  public void moveFunctionsAsMethodsToClass(UsageInfo[] usages) {
    // Kept as a set so that a reference found by both the global search and the later rescan is
    // handled once, as far as UsageInfo equality collapses them.
    Collection<UsageInfo> usagesCollection = ContainerUtil.newHashSet(usages);
    Set<PsiFile> affectedFiles = new THashSet<>();
    for (UsageInfo usageInfo : usages) {
      // Files are recorded before any edit, so imports are optimized in every file that had a
      // usage, including files where only a use statement is removed.
      affectedFiles.add(usageInfo.getFile());

      PsiElement usageInfoElement = usageInfo.getElement();
      // This runs before copying, while each reference still resolves to its original function;
      // e.g. foo($x) becomes \A\foo($x) if foo lives in namespace A.
      qualifyFunctionReferencesWithFqn(usageInfoElement);
    }

    for (Function function : myFunctions) {
      copyFunctionToTargetClassAsMethod(function);
    }

    // Search references again in the target class file after the functions have been copied there
    Collection<UsageInfo> possibleReferencesToMovedFunctions = new SmartList<>();
    // Calls between moved functions, or recursive calls, now also sit in the copied bodies and
    // still resolve to the originals, so they must be rewritten too.
    usages(new LocalSearchScope(myTargetClass.getContainingFile())).forEach(possibleReferencesToMovedFunctions::add);
    usagesCollection.addAll(possibleReferencesToMovedFunctions);

    for (Function function : myFunctions) {
      // Each function's references are rewritten before that function is deleted, because
      // isReferenceToFunction needs it to still be in the tree.
      replaceUsagesWithMethodReference(usagesCollection, function);
      PhpMoveClassMemberBase.removeFunctionWithPhpDoc(function);
    }

    optimizeImports(affectedFiles);
  }

  private void qualifyFunctionReferencesWithFqn(PsiElement usageInfoElement) {
    // Only code references are qualified; doc references and string callbacks are handled later.
    if (usageInfoElement instanceof PhpReference) {
      PhpReference functionReference = (PhpReference)usageInfoElement;
      PsiElement function = functionReference.resolve();
      if (function instanceof Function) {
        Function targetFunction = (Function)function;
        PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(functionReference, PhpUse.INSTANCEOF);
        // References inside use statements are skipped because those statements are deleted later;
        // references without an FQN stay as they are.
        if (use == null && myFunctions.contains(targetFunction) && functionReference.getFQN() != null) {
          // Passing true keeps the reference a function call, so only the name changes.
          PhpReference newFunctionReference = createFunctionReference(myProject, functionReference.getFQN(), functionReference, true);
          if (newFunctionReference != null) {
            functionReference.replace(newFunctionReference);
          }
        }
      }
    }
  }

  private void copyFunctionToTargetClassAsMethod(Function function) {
    Method method =
      PhpMoveClassMemberBase.PhpMoveClassMember.copyAsMethodToTargetClass(function, null, null, myTargetClass, Collections.emptyList());
    // Imports must come from the original function, since its class names still resolve against
    // its own namespace and use statements.
    importClassReferences(function, method);
    // replace returns the element now in the tree, so the visibility change applies to the
    // inserted static method, not the detached copy.
    method = (Method)method.replace(PhpMakeStaticProcessor.makeStaticMethod(myProject, method));
    PhpChangeSignatureUsageProcessor.updateMethodVisibility(method, PhpModifier.Access.PUBLIC.toString());
  }

  private void importClassReferences(Function movedFunction, Method copiedMethod) {
    PhpClassReferenceResolver referenceResolver = new PhpClassReferenceResolver();
    referenceResolver.processElement(movedFunction);

    PhpPsiElement operator = PhpCodeInsightUtil.findScopeForUseOperator(myTargetClass);
    // If the target class has no scope for use statements, no imports are added.
    if (operator != null) {
      referenceResolver.importReferences(operator, Collections.singletonList(copiedMethod));
    }
  }

  private void replaceUsagesWithMethodReference(@NotNull Collection<UsageInfo> usages, Function function) {
    String functionName = function.getName();
    Collection<PhpUse> usesToDelete = new SmartList<>();

    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (isReferenceToFunction(element, function)) {
        PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(element, PhpUse.INSTANCEOF);
        if (use != null) {
          // An import of the moved function is deleted, not rewritten; deletions are collected and
          // run after the loop.
          usesToDelete.add(use);
          continue;
        }

        // Imports the target class at this usage when needed and returns the name to write there,
        // which may be "self".
        String className = PhpMoveMemberProcessor.importClassAndGetName((PhpPsiElement)element,
                                                                        Collections.emptyList(),
                                                                        myTargetClass.getFQN());
        if (element instanceof PhpDocRef) {
          PsiElement identifier = PhpPsiUtil.getChildOfType(element, PhpDocTokenTypes.DOC_IDENTIFIER);
          if (identifier != null) {
            // In a doc comment, "self" is swapped for the short class name, e.g. Util::foo, and
            // the text is replaced up to the end of the identifier.
            String functionReferenceName = (className.equals("self") ? myTargetClass.getName() : className) + "::" + functionName;
            PhpMoveMemberProcessor.replaceDocReferenceToOffset(myProject, (PhpDocRef)element, functionReferenceName,
                                                               identifier.getStartOffsetInParent() + identifier.getTextLength());
          }
        }
        else if (element instanceof FunctionReference || element instanceof PhpCallableFunction) {
          PhpReference newFunctionReference =
            createFunctionReference(myProject, className + "::" + functionName, (PhpReference)element, false);
          if (newFunctionReference != null) {
            element.replace(newFunctionReference);
          }
        }
        else if (element instanceof StringLiteralExpression) {
          // A string callback such as 'foo' becomes array('\A\Util', 'foo'), using the class FQN.
          refactorCallbackReference(function, (StringLiteralExpression)element);
        }
      }
    }

    usesToDelete.forEach(PhpCodeEditUtil::deleteUse);
  }

  private void refactorCallbackReference(Function function, StringLiteralExpression callbackReference) {
    String arrayReference = String.format(ARRAY, myTargetClass.getFQN(), function.getName());
    callbackReference.replace(PhpPsiElementFactory.createPhpPsiFromText(myProject, ArrayCreationExpression.class, arrayReference));
  }

  private static boolean isReferenceToFunction(PsiElement element, Function function) {
    if (element instanceof PhpDocRef || element instanceof StringLiteralExpression) {
      // Doc references and strings may hold several references; any one that points at the
      // function counts.
      return ContainerUtil.exists(element.getReferences(), reference -> reference.isReferenceTo(function));
    }
    else if (element instanceof PhpReference && ((PhpReference)element).isReferenceTo(function)) {
      return true;
    }
    return false;
  }

  @Nullable
  public static PhpReference createFunctionReference(@NotNull Project project,
                                                     @NotNull String replacingIdentifierText,
                                                     @NotNull PhpReference functionReference,
                                                     boolean createFunctionCall) {
    ASTNode nameNode = functionReference.getNameNode();
    // Without a name node there is no place to splice in the new name, so the caller keeps the
    // element unchanged.
    if (nameNode == null) {
      return null;
    }

    int endOffset = nameNode.getTextRange().getEndOffset();
    // Keeps everything after the name; e.g. "foo($a)" starting at offset 100 with its name ending
    // at 103 gives substring(3) = "($a)", so "Util::foo" yields "Util::foo($a)".
    String newReferenceText = replacingIdentifierText + functionReference.getText()
      .substring(endOffset - functionReference.getTextRange().getStartOffset());

    if (functionReference instanceof FunctionReference) {
      if (createFunctionCall) {
        return PhpPsiElementFactory.createFunctionReference(project, newReferenceText);
      }
      else {
        return PhpPsiElementFactory.createMethodReference(project, newReferenceText);
      }
    }

    if (functionReference instanceof PhpCallableFunction) {
      if (createFunctionCall) {
        return PhpPsiElementFactory.createPhpPsiFromText(project, PhpCallableFunction.class, newReferenceText + ";");
      }
      else {
        return PhpPsiElementFactory.createPhpPsiFromText(project, PhpCallableMethod.class, newReferenceText + ";");
      }
    }
    // Reference kinds other than these two yield null, and the callers then skip the replacement.
    return null;
  }

  @NotNull
  private StreamEx<UsageInfo> usages(SearchScope scope) {
    // Each found reference becomes one UsageInfo; the stream is lazy, so the search runs only when
    // a caller consumes it.
    return StreamEx.of(myFunctions)
      .flatMap(f -> ReferencesSearch.search(f, scope).findAll().stream())
      .map(UsageInfo::new);
  }
}
