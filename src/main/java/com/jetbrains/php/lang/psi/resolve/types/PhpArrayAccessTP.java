/*
 * Infers element types for PHP array iteration and array element access. getType handles foreach
 * variables: a value variable gets the iterated expression's element type, merged with the type
 * gathered from control flow before the loop. A variable destructured inside list() or [] gets one
 * extra element level per enclosing list. complete resolves deferred signatures made of repeated
 * two-character element markers followed by a reference signature, peeling one element level per
 * marker. getBySignature turns element types into the classes, interfaces and members they name.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpGeneratorsOperandsTypeIndex;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayAccessTP implements PhpTypeProvider4 {
  public static final char SEPARATOR = '.';

  @Override
  public char getKey() {
    return 'E';
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    if (e instanceof ArrayAccessExpression) {

    }
    if (e instanceof Variable) {
      PsiElement parent = e.getParent();
      if (parent instanceof ForeachStatement) {
        ForeachStatement foreach = (ForeachStatement) parent;
        PsiElement arr = foreach.getArray();

        // The foreach key variable is skipped, so only value-side variables of a typed iterated
        // expression are handled.
        if (((ForeachStatement) parent).getKey() != e && arr instanceof PhpTypedElement) {
          final int numberOfNestedList = countNestedList(e);
          if (numberOfNestedList > 0) {
            // The first elementType takes the item of the iterated array and each further call
            // peels one destructuring level. For foreach ($a as [[$x]]), countNestedList gives 2,
            // so three element levels are taken from the type of $a.
            PhpType type = ((PhpTypedElement)arr).getType().elementType(PhpIteratedAccessTP.TYPE_KEY);
            for (int i = 0; i < numberOfNestedList; i++) {
              type = type.elementType(PhpIteratedAccessTP.TYPE_KEY);
            }
            return type;
          }
          else if (e == foreach.getValue()) {
            PhpType iteratedType = new PhpType().add(((PhpTypedElement)arr).getType());
            // When the iterated reference resolves locally to a function with generator operands,
            // its signature parts are added so they also feed the element type.
            if (arr instanceof PhpReference && ContainerUtil.exists(((PhpReference)arr).resolveLocal(),
                                                                    PhpArrayAccessTP::hasGeneratorOperands)) {
              for (String signature : ((PhpReference)arr).getSignatureParts()) {
                iteratedType.add(signature);
              }
            }
            PhpType type = iteratedType.elementType(PhpIteratedAccessTP.TYPE_KEY);
            // If the iterated expression has an access instruction, a type processor walks its
            // control flow predecessors, ignoring back edges, and its type is merged in. Without
            // an instruction or processor, the element type alone is returned.
            PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction((PhpPsiElement)arr, PhpAccessInstruction.class);
            if (instruction != null) {
              PhpTypeAnalyzerProcessor processor = PhpTypeAnalyserVisitor.createProcessor(arr, null);
              if (processor != null) {
                PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
                return new PhpType().add(type).add(processor.getType());
              }
            }
            return type;
          }
        }
      }
    }
    return null;
  }

  private static boolean hasGeneratorOperands(PhpNamedElement s) {
    return s instanceof Function &&
           !PhpGeneratorsOperandsTypeIndex.getGeneratorOperands((Function)s).isEmpty();
  }

  /**
   * Counts the list() and [] constructs still open at e, scanning siblings from the as keyword. A
   * [ pushes a counter of 1, while list pushes 0 and its ( raises it to 1. Closing ) or ] lowers
   * the top counter and pops it at 0. For list($a, list($b)) the scan reaches $b with two counters
   * open, giving 2, and for [$a, $b] it gives 1.
   */
  private static int countNestedList(PsiElement e) {
    PsiElement element = PhpPsiUtil.findPrevSiblingOfAnyType(e, PhpTokenTypes.kwAS);
    ArrayDeque<IntRef> currentListParensDepth = new ArrayDeque<>();
    while (element != null && element != e) {
      element = element.getNextSibling();
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chLBRACKET)) {
        currentListParensDepth.push(new IntRef(1));
      } else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwLIST)) {
        currentListParensDepth.push(new IntRef(0));
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chLPAREN)) {
        IntRef p = currentListParensDepth.peek();
        if (p != null) {
          p.inc();
        }
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chRPAREN, PhpTokenTypes.chRBRACKET)) {
        IntRef p = currentListParensDepth.peek();
        if (p != null) {
          int v = p.get();
          p.set(--v);
          if (v == 0) {
            currentListParensDepth.pop();
          }
        }
      }
    }
    return currentListParensDepth.size();
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return doComplete(expression, project, PhpTypeSignatureKey.ARRAY_ELEMENT);
  }

  /**
   * Calculates type of the last dependent element
   *
   * @param typeKey type signature marker for array like objects
   */
  public static PhpType doComplete(String expression, Project project, PhpTypeKey typeKey) {
    // Each marker is two characters, so N markers prefix 2N characters before the reference
    // signature.
    int numberOfElementSigns = getNumberOfElementSigns(expression, typeKey);

    String refSignature = expression.substring(numberOfElementSigns * 2);
    PhpType completedSignature = new PhpType()
      .add(refSignature)
      .filterOut(PhpKeyTypeProvider::isArrayKeySignature)
      .global(project);

    PhpType result = new PhpType();
    boolean atLeastOnPluralType = false;
    // True when a known signature key signs the reference and the index does not allow this
    // incomplete signature to be omitted.
    boolean signatureShouldNotBeOmitted = !PhpIndexImpl.incompleteSignatureCanBeOmitted(refSignature) &&
                                          Arrays.stream(PhpTypeSignatureKey.values()).anyMatch(s -> s.isSigned(refSignature));
    // Nothing known resolved for a signature that must be kept, so the element is treated as
    // mixed.
    if (completedSignature.filterUnknown().isEmpty() && signatureShouldNotBeOmitted) {
      return PhpType.MIXED;
    }
    for (String type : completedSignature.getTypes()) {
      if (!PhpType.isPluralType(type) && !PhpType.isArray(type)) {
        // A non-array type adds mixed. It still lets a result be returned if it is mixed itself
        // or, for a signature that must be kept, starts with '?'.
        if (PhpType.isMixedType(type) || (signatureShouldNotBeOmitted && StringUtil.startsWithChar(type, '?'))) {
          atLeastOnPluralType = true;
        }
        result.add(PhpType.MIXED);
        continue;
      }
      atLeastOnPluralType = true;
      PhpType partType = new PhpType().add(type);
      // One elementType call runs per marker, so with two markers \Foo[][] becomes \Foo.
      for (int i = 0; i < numberOfElementSigns; i++) {
        partType = partType.elementType(typeKey);
      }
      result.add(partType);
    }
    // No array, plural, mixed or qualifying '?' type was found (for example only \Foo), so null is
    // returned instead of a union of mixed.
    if (!atLeastOnPluralType) {
      return null;
    }

    return result;
  }

  /**
   * Reads the characters at positions 1, 3, 5 and so on while the key accepts them. A non-marker
   * character must appear at one of those positions, or charAt runs past the end.
   */
  public static int getNumberOfElementSigns(final String expression, final PhpTypeKey typeKey) {
    int numberOfSignatures = 0;
    int indexOfElementSignature = 0;
    while (typeKey.is(expression.charAt(indexOfElementSignature + 1))) {
      indexOfElementSignature += 2;
      numberOfSignatures++;
    }
    return numberOfSignatures;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {

    return getBySignature(
      expression,
      visited,
      depth,
      project,
      PhpTypeSignatureKey.ARRAY_ELEMENT,
      PhpIndexImpl.ARRAY_VALUE_PROVIDERS
    );
  }

  /**
   * Resolves the expression one level deeper and takes each typed result's element type under key.
   * Unresolved names whose second character is the key become member lookups with providers, and
   * other unresolved names are resolved by signature. Resolved names add every class and interface
   * with that FQN.
   */
  public static @NotNull List<PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project,
                                                              PhpTypeKey key,
                                                              Map<String, String> providers) {
    List<PhpNamedElement> elements = new SmartList<>();
    PhpIndex index = PhpIndex.getInstance(project);

    Collection<? extends PsiElement> bySignature = index.getBySignature(expression, visited, depth + 1);
    for (PsiElement psiElement : bySignature) {
      if (psiElement instanceof PhpTypedElement) {
        PhpType type = ((PhpTypedElement)psiElement).getType();
        type = type.elementType(key);
        Set<String> strings = type.getTypes();
        for (String name : strings) {
          if (PhpType.isUnresolved(name)) {
            if (key.is(name.charAt(1))) {
              elements.addAll(index.getTypeMethods(name.substring(2), visited, providers, depth + 1));
            }
            else {
              elements.addAll(index.getBySignature(name));
            }
          }
          else {
            Collection<PhpClass> classes = index.getClassesByFQN(name);
            if (classes.size() > 0) {
              elements.addAll(classes);
            }
            Collection<PhpClass> interfaces = index.getInterfacesByFQN(name);
            if (interfaces.size() > 0) {
              elements.addAll(interfaces);
            }
          }
        }
      }
    }
    return elements;
  }
}
