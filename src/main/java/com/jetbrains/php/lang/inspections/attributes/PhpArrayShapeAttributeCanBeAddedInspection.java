/*
 * Flags PHP 8+ functions that have no ArrayShape attribute when every return yields the same
 * inferred array shape, and offers a fix that inserts that attribute. The visitor filters
 * functions, then getShapes walks the control flow from the entry point. For each returned
 * expression it asks the private registry for shape entries and gives up at the first empty or
 * differing result. The registry reads keys and value types from array literals, from assignments
 * and from earlier $a['k'] = v writes, and passes function, parameter and field lookups to
 * PhpArrayShapeRegistry. The fix recomputes the shapes, merges duplicate keys and builds the
 * attribute text.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeRegistry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpAttributesRegistryBase;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayShapeAttributeCanBeAddedInspection extends PhpInspection {
  /**
   * Shapes with this many entries or more are not reported: a shape with 10 keys is skipped, one
   * with 9 can be flagged.
   */
  private static final int SHAPE_LIMIT = 10;

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Attributes are PHP 8 syntax, so below this level the inspection does not run.
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        // Methods go through the same checks as plain functions.
        visitPhpFunction(method);
      }

      @Override
      public void visitPhpFunction(Function function) {
        if (function instanceof PhpDocMethod) {
          return;
        }
        // A function that already carries the attribute is left alone, whatever the attribute's
        // arguments are.
        if (!function.getAttributes("\\JetBrains\\PhpStorm\\ArrayShape").isEmpty()) return;

        PsiElement nameIdentifier = function.getNameIdentifier();
        // The name identifier gives the highlighted range; without one nothing is reported.
        if (nameIdentifier == null) return;

        Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> shapes = getShapes(function);
        // Requires that every return agrees, that there are fewer than SHAPE_LIMIT entries, and
        // that at least one key is not a scalar that is not a string literal. A shape whose keys
        // are all such scalars is therefore not flagged.
        if (shapes != null && shapes.size() < SHAPE_LIMIT && ContainerUtil
          .exists(shapes, it -> !(it.getKey() instanceof PhpExpectedFunctionScalarArgument) ||
                                ((PhpExpectedFunctionScalarArgument)it.getKey()).isStringLiteral())) {
          // The range is taken relative to the function element, so only the name is underlined.
          holder.registerProblem(
            function,
            nameIdentifier.getTextRangeInParent(),
            PhpBundle.message("inspection.message.arrayshape.can.be.added"),
            PhpAddArrayShapeQuickFix.INSTANCE
          );
        }
      }
    };
  }

  /**
   * Returns null if any visited return gives an empty shape or one unequal to an earlier return's
   * shape; otherwise returns the shared shape. A function with no return instruction also yields
   * null, because the ref is never set.
   */
  private static @Nullable Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getShapes(Function function) {
    Ref<Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> shapes = Ref.create(null);
    Ref<Boolean> ambiguity = Ref.create(false);
    PhpControlFlowUtil.processSuccessors(function.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        // Once ambiguity is set, every later instruction answers false and the walk stops.
        if (ambiguity.get()) return false;
        return super.processInstruction(instruction);
      }

      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> currentShapes =
          PhpInferredArrayShapeRegistry.INSTANCE.getValues(instruction.getArgument(), false);
        // The first non-empty result is kept, and each later result must equal it. If two returns
        // give equal entry lists, the stored value does not change in meaning.
        if (!currentShapes.isEmpty() && (shapes.isNull() || currentShapes.equals(shapes.get()))) {
          shapes.set(currentShapes);
        }
        else {
          ambiguity.set(true);
          // Returning false stops the successor walk at the first mismatch.
          return false;
        }
        return super.processReturnInstruction(instruction);
      }
    });
    // Null means there is no single shape; both the visitor and the fix treat it as nothing to do.
    return !ambiguity.get() ? shapes.get() : null;
  }

  private static class PhpAddArrayShapeQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so one shared instance serves every problem.
     */
    private static final LocalQuickFix INSTANCE = new PhpAddArrayShapeQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.arrayshape.attribute");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the function itself, so the start element is that function.
      Function function = (Function)descriptor.getStartElement();
      if (function == null) return;

      Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> shapes =
        collapseSameKeys(PhpArrayShapeAttributeCanBeAddedInspection.getShapes(function));
      if (shapes == null) return;

      // Produces text of the form \JetBrains\PhpStorm\ArrayShape([<key> => "<type>", ...]), with
      // entries in the order collapseSameKeys keeps.
      PhpAttributesList attributeList = PhpPsiElementFactory.createAttributesList(project, String.format(
        "%s([%s])",
        "\\JetBrains\\PhpStorm\\ArrayShape",
        StringUtil.join(shapes, it -> PhpAddArrayShapeQuickFix.getArrayHashElement(it), ", ")
      ));
      // The attribute list is inserted at the start of the function element. Its first attribute
      // is then handed on so that its fully qualified class reference can be shortened.
      PhpAttributesList addedArrayShapeAttribute = (PhpAttributesList)function.addBefore(attributeList, function.getFirstChild());
      PhpAttributeCanBeAddedToOverriddenMemberInspection.shortenClassReferences(
        ContainerUtil.getFirstItem(addedArrayShapeAttribute.getAttributes()));
    }

    /**
     * Merges entries that share a key into one entry whose type is PhpType.or of their types. For
     * example, 'a' => int and 'a' => string become a single 'a' entry with both types. The
     * LinkedHashMap keeps keys in the order they were first seen.
     */
    private static @Nullable Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> collapseSameKeys(
      @Nullable Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> shapes) {
      if (shapes == null) return null;
      Map<PhpExpectedFunctionArgument, PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> visited = new LinkedHashMap<>();
      for (PhpArrayShapeEntriesIndex.PhpArrayShapeEntry shape : shapes) {
        PhpExpectedFunctionArgument key = shape.getKey();
        if (visited.containsKey(key)) {
          visited.put(
            key,
            new PhpArrayShapeEntriesIndex.PhpArrayShapeEntry(key, PhpType.or(shape.getType(), visited.get(key).getType()))
          );
        }
        else {
          visited.put(key, shape);
        }
      }
      return visited.values();
    }

    private static @NlsSafe String getArrayHashElement(PhpArrayShapeEntriesIndex.PhpArrayShapeEntry shape) {
      PhpExpectedFunctionArgument key = shape.getKey();
      // Class constant keys are written as the class FQN, then "::", then the constant name. Other
      // keys use their own value text.
      String keyValue = key instanceof PhpExpectedFunctionClassConstantArgument
                        ? getConstantValue((PhpExpectedFunctionClassConstantArgument)key)
                        : key.getValue();
      // The type's string form is put in double quotes, as the attribute's value strings.
      return String.format("%s => \"%s\"", keyValue, shape.getType().toString());
    }

    private static @NotNull String getConstantValue(PhpExpectedFunctionClassConstantArgument key) {
      return key.getClassFqn() + "::" + key.getConstantName();
    }
  }

  /**
   * Infers shape entries from code bodies rather than only from declared attributes; declared
   * shapes are read from PhpArrayShapeRegistry.
   */
  private static class PhpInferredArrayShapeRegistry extends PhpAttributesRegistryBase<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> {
    static final PhpInferredArrayShapeRegistry INSTANCE = new PhpInferredArrayShapeRegistry();

    /**
     * A value type with more than this many members is reported as mixed, for example a
     * four-member union.
     */
    private static final int TYPE_LIMIT = 3;

    @Override
    public List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getValues(@Nullable PsiElement element, boolean allowAmbiguity) {
      // Array literals are read directly; any other element goes to the base class lookup.
      if (element instanceof ArrayCreationExpression) return getValues((ArrayCreationExpression)element);
      return super.getValues(element, allowAmbiguity);
    }

    @Override
    protected Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> collectValuesFromAssignments(
      Variable element,
      PhpAccessVariableInstruction accessInstruction,
      Ref<Boolean> ambiguous) {
      Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> entries = super.collectValuesFromAssignments(element, accessInstruction, ambiguous);
      // Conflicting assignments give an empty list, which getShapes treats as ambiguous.
      if (ambiguous.get()) {
        return Collections.emptyList();
      }

      // Also collect keys written to the variable through array access, e.g. $a['key'] = value
      PhpControlFlowUtil.processPredecessors(accessInstruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
          // Only writes to a variable of the same name count. Reads, and accesses to other
          // variables, return true so the backward walk goes on.
          if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), element.getName()) &&
              instruction.getAccess().isWrite()) {

            PsiElement instructionKey = instruction.getKey();
            // A missing key, a key that cannot be an expected argument, or a variable or
            // field-reference key cannot be stated as a fixed shape key. Such a key marks the
            // whole result ambiguous and stops the walk.
            if (isInapplicableKey(instructionKey)) {
              ambiguous.set(true);
              return false;
            }
            PhpExpectedFunctionArgument key = PhpExpectedFunctionArgumentsIndex.getExpectedArgument(instructionKey, 0, 0, null, false);
            // The value type comes from the enclosing array access expression, that is, the type
            // of $a['k'] itself.
            PhpType type = getTypeForKey(PhpPsiUtil.getParentByCondition(instructionKey, ArrayAccessExpression.INSTANCEOF));
            entries.add(
              new PhpArrayShapeEntriesIndex.PhpArrayShapeEntry(key, type)
            );
            // Keeps walking back to collect earlier writes. Repeated keys stay as separate entries
            // here until collapseSameKeys merges them in the fix.
            return super.processArrayAccessInstruction(instruction);
          }
          return true;
        }
      });
      return entries;
    }

    private static boolean isInapplicableKey(PsiElement instructionKey) {
      return instructionKey == null ||
             !PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(instructionKey) ||
             instructionKey instanceof Variable ||
             instructionKey instanceof FieldReference;
    }

    /**
     * Walks the literal's children with a running index, so children without explicit keys get
     * positional keys. One hash element with an inapplicable key rejects the whole array: ['a' =>
     * 1, $k => 2] yields an empty list.
     */
    private static List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getValues(ArrayCreationExpression array) {
      Iterator<PhpPsiElement> iterator = ArrayCreationExpressionImpl.children(array).iterator();
      int index = 0;
      List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> result = new ArrayList<>();
      while (iterator.hasNext()) {
        PhpPsiElement child = iterator.next();
        if (child instanceof ArrayHashElement && isInapplicableKey(((ArrayHashElement)child).getKey())) return Collections.emptyList();
        PhpExpectedFunctionArgument key = PhpArrayShapeEntriesIndex.createArrayShapeKeyFromArrayChild(child, index);
        // A child without a key takes its first PSI child as the value.
        PsiElement value = (child instanceof ArrayHashElement) ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild();
        result.add(new PhpArrayShapeEntriesIndex.PhpArrayShapeEntry(key, getTypeForKey(value)));
        index++;
      }
      return result;
    }

    private static PhpType getTypeForKey(@Nullable PsiElement value) {
      // A missing value is typed as mixed rather than failing.
      if (value == null) return PhpType.MIXED;
      // The type is resolved globally. An unknown part or more than TYPE_LIMIT members falls back
      // to mixed, so int|string|null stays but int|string|null|bool becomes mixed.
      PhpType type = new PhpType().add(value).global(value.getProject());
      return !type.hasUnknown() && type.size() <= TYPE_LIMIT ? type : PhpType.MIXED;
    }

    @Override
    protected @NotNull List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getValuesFromAssignedValue(@Nullable Variable variable, PsiElement value) {
      // A variable assigned an array literal gets its entries from the literal itself.
      if (value instanceof ArrayCreationExpression) {
        return getValues((ArrayCreationExpression)value);
      }
      return super.getValuesFromAssignedValue(variable, value);
    }

    @Override
    protected @NotNull List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getParameterValuesInner(@NotNull Function function, int argumentIndex) {
      // Parameter shapes come from the declared-attribute registry, not from inference.
      return PhpArrayShapeRegistry.INSTANCE.getParameterValues(function, argumentIndex);
    }

    @Override
    protected @NotNull List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getValuesInner(Function function) {
      // Shapes of called functions come from their declared attributes.
      return PhpArrayShapeRegistry.INSTANCE.getValues(function);
    }

    @Override
    protected @NotNull List<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getValues(Field field) {
      // Field shapes likewise come only from declared attributes.
      return PhpArrayShapeRegistry.INSTANCE.getValues(field);
    }
  }
}
