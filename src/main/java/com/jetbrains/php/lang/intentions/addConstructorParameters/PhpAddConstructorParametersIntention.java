/*
 * Offers, on a field name, to add constructor parameters that initialize private, non-static
 * fields which the class's own constructor never writes, have no inline default and have no
 * setters. isAvailable and invoke both rely on getUninitializedFields to decide which fields
 * qualify. invoke lets the user pick fields (all of them in headless runs), then builds an ordered
 * map from each field to a new parameter with a unique name and, where allowed, a type. If the
 * constructor has references, the change goes through the change-signature processor or dialog.
 * Otherwise the declaration is edited directly. In both cases `$this->field = $param;` assignments
 * are added at the end of the body once the signature has changed.
 */
package com.jetbrains.php.lang.intentions.addConstructorParameters;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.changeSignature.ParameterInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.actions.PhpNamedElementNode;
import com.jetbrains.php.lang.actions.generation.PhpGenerateFieldAccessorHandlerBase;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddConstructorParametersIntention extends BaseElementAtCaretIntentionAction {
  @Override
  public void invoke(@NotNull final Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final Field targetField = getTargetField(element);
    // Promoted constructor parameters are already parameters, so there is nothing to add for them.
    if (targetField == null || targetField instanceof PhpPromotedFieldParameterImpl) {
      return;
    }
    final PhpClass clazz = targetField.getContainingClass();
    if (clazz == null) {
      return;
    }
    final Method constructor = clazz.getOwnConstructor();
    if (constructor == null) {
      return;
    }

    // The caret's field is preselected in the chooser. An empty result means the chooser was
    // cancelled, and nothing is changed.
    Collection<Field> selectedFields = chooseFields(getUninitializedFields(clazz), project, targetField);
    if (selectedFields.isEmpty()) {
      return;
    }

    // Stops when the file cannot be made writable, before any PSI is touched.
    if (!FileModificationService.getInstance().prepareFileForWrite(clazz.getContainingFile())) {
      return;
    }

    // fields' parameters will be appended to the end of the parameters list
    final Map<Field, PhpParameterInfo> fieldsToParameters = createFieldsToParametersMap(selectedFields, constructor);
    // A constructor that is referenced anywhere is changed through the change-signature flow. An
    // unreferenced one only needs its declaration edited.
    if (hasUsages(constructor)) {
      invokeChangeSignatureRefactoring(project, constructor, fieldsToParameters);
    }
    else {
      addParametersToConstructorDeclaration(project, constructor, fieldsToParameters);
    }
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    Field field = getTargetField(element);
    if (field == null) {
      return false;
    }
    PhpClass clazz = field.getContainingClass();
    if (clazz == null || clazz.getOwnConstructor() == null) {
      return false;
    }
    // Cheap early exit. getUninitializedFields repeats this filter, and also drops fields that the
    // constructor already writes.
    if (mayBeInitialized(field)) {
      return false;
    }
    Collection<Field> fields = getUninitializedFields(clazz);
    return fields.contains(field);
  }

  @NotNull
  protected Map<Field, PhpParameterInfo> createFieldsToParametersMap(@NotNull Collection<Field> fields, @NotNull Method constructor) {
    final List<String> initializingParametersNames = ContainerUtil.map(fields, PhpNamedElement::getName);
    // The return value is ignored and the list is zipped below, so names are made unique in this
    // list itself. For example, field `name` together with an existing parameter `$name` must not
    // yield a duplicate parameter name.
    PhpNameUtil.unique(initializingParametersNames, ContainerUtil.map2Set(constructor.getParameters(), Parameter::getName));

    Project project = constructor.getProject();
    // LinkedHashMap keeps the chooser's field order, so parameters and assignments come out in
    // that same order.
    Map<Field, PhpParameterInfo> fieldsToParameters = new LinkedHashMap<>();
    for (Pair<Field, String> fieldToParameterName : ContainerUtil.zip(fields, initializingParametersNames)) {
      final Field field = fieldToParameterName.getFirst();
      // Index -1 marks a new parameter, as addParameterUsingChangeSignature requires.
      final PhpParameterInfo parameterInfo = new PhpParameterInfo(-1, fieldToParameterName.getSecond());
      final PhpType fieldType = field.getType();
      // A type hint is skipped only for a scalar field when the project's language level lacks
      // scalar type hints. An `int` field then gets no type, while a class-typed field always gets
      // one.
      if (PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project) || !PhpType.isScalar(fieldType, project)) {
        final PhpType resolvedType = fieldType.global(project);
        // The type is resolved globally and then written relative to the constructor's namespace,
        // so a class from that namespace can appear by its short name.
        parameterInfo.setType(resolvedType, resolvedType.toStringRelativized(constructor.getNamespaceName()));
      }
      fieldsToParameters.put(field, parameterInfo);
    }

    return fieldsToParameters;
  }

  private static void invokeChangeSignatureRefactoring(@NotNull final Project project,
                                                       @NotNull final Method constructor,
                                                       @NotNull final Map<Field, PhpParameterInfo> fieldsToParameters) {
    final PhpMethodDescriptor constructorDescriptor = new PhpMethodDescriptor(constructor);
    final List<PhpParameterInfo> parameterInfos = constructorDescriptor.getParameters();
    // The descriptor's list holds the existing parameters with their indexes, and the new ones are
    // appended after them.
    parameterInfos.addAll(fieldsToParameters.values());

    // Assignments are deferred to a callback so they are generated only after the refactoring has
    // rewritten the signature.
    final Runnable generateFieldAssignmentsCallback = () -> generateFieldAssignments(constructor, fieldsToParameters);
    addParameterUsingChangeSignature(project, constructorDescriptor, parameterInfos, generateFieldAssignmentsCallback, null);
  }

  /**
   * NOTE: Parameters should be a list of all parameters with their indexes set appropriately.
   *       New parameters should have an index of -1;
   */
  public static void addParameterUsingChangeSignature(@NotNull Project project,
                                                      @NotNull PhpMethodDescriptor constructorDescriptor,
                                                      @NotNull List<PhpParameterInfo> parameterInfos,
                                                      @NotNull Runnable generateFieldAssignmentsCallback,
                                                      @Nullable Variable initialReference) {

    // In headless runs, such as tests, the processor runs straight away without a dialog.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      PhpChangeSignatureProcessor processor =
        PhpAddConstructorParametersChangeSignatureDialog.createPhpChangeSignatureProcessor(project, constructorDescriptor, constructorDescriptor
                                                                                             .getVisibility(), parameterInfos,
                                                                                           generateFieldAssignmentsCallback);
        processor.run();
        handleRenameInitialReference(project, constructorDescriptor, parameterInfos, initialReference);
    }
    else {
      final PhpAddConstructorParametersChangeSignatureDialog changeSignatureDialog =
        new PhpAddConstructorParametersChangeSignatureDialog(project, constructorDescriptor, generateFieldAssignmentsCallback);
      changeSignatureDialog.setParameterInfos(parameterInfos);
      // The rename step runs only if the user confirms the dialog, because a cancelled dialog
      // leaves the signature unchanged.
      if (changeSignatureDialog.showAndGet()) {
        handleRenameInitialReference(project, constructorDescriptor, parameterInfos, initialReference);
      }
    }
  }

  /**
   * Used when a caller passes a variable that the new parameter should replace; this class itself
   * passes null. If the first new parameter got a different name than that variable, each
   * unresolved use of the old name inside the method is renamed. For example, `$foo` becomes
   * `$foo1` when uniqueness renamed the parameter.
   */
  private static void handleRenameInitialReference(@NotNull Project project,
                                                   @NotNull PhpMethodDescriptor constructorDescriptor,
                                                   @NotNull List<PhpParameterInfo> parameterInfos,
                                                   @Nullable Variable initialReference) {
    if (initialReference != null) {
      parameterInfos.stream()
        .filter(ParameterInfo::isNew)
        .findFirst()
        .ifPresent(info -> {
          if (!info.getName().equals(initialReference.getName())) {
            // Matches are collected first and replaced afterwards, so the tree is not changed
            // while the visitor walks it.
            final List<Variable> variables = new ArrayList<>();
            constructorDescriptor.getMethod().accept(new PhpRecursiveElementVisitor() {
              @Override
              public void visitPhpVariable(Variable variable) {
                // Only unresolved variables are taken, so variables bound to some other
                // declaration with the same name stay as they are.
                if (variable.getName().equals(initialReference.getName()) && variable.resolve() == null) {
                  variables.add(variable);
                }
                super.visitPhpVariable(variable);
              }
            });

            // Replacing PSI needs a write command, because this intention does not start inside a
            // write action.
            WriteCommandAction.writeCommandAction(project).run(() -> {
              for (Variable it : variables) {
                it.replace(PhpPsiElementFactory.createVariable(project, info.getName(), true));
              }
            });
          }
        });
    }
  }

  private static void addParametersToConstructorDeclaration(@NotNull final Project project,
                                                           @NotNull final Method method,
                                                           @NotNull final Map<Field, PhpParameterInfo> fieldsToParameters) {
    // The signature change and the assignments share one write command, so a single undo reverts
    // both.
    WriteCommandAction.runWriteCommandAction(project, getTitle(), null, () -> {
      final Collection<PhpParameterInfo> parameterInfos = fieldsToParameters.values();
      PhpChangeSignatureProcessor.addParameterToFunctionSignature(project, method, parameterInfos);
      generateFieldAssignments(method, fieldsToParameters);
    });
  }

  @NotNull
  private static Collection<Field> chooseFields(@NotNull final Collection<Field> uninitializedFields,
                                                @NotNull final Project project,
                                                @NotNull final Field toSelect) {
    // With one candidate there is nothing to choose, so no dialog is shown.
    if (uninitializedFields.size() == 1) {
      return uninitializedFields;
    }

    // Headless runs cannot show a chooser, so every candidate is used.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      return uninitializedFields;
    }

    // Sorts the nodes into the order in which the fields appear in their files, so the chooser
    // lists them as written.
    final Collection<PhpNamedElementNode> orderedUninitializedFields =
      PhpGenerateFieldAccessorHandlerBase.fixOrderToBeAsOriginalFiles(
        ContainerUtil.map2Array(uninitializedFields, PhpNamedElementNode.class, PhpNamedElementNode::new));

    // The chooser disallows an empty selection and allows several fields to be chosen.
    final MemberChooser<PhpNamedElementNode> fieldsChooser = new MemberChooser<>(
      orderedUninitializedFields.toArray(new PhpNamedElementNode[0]), false, true, project);
    fieldsChooser.setCopyJavadocVisible(false);
    fieldsChooser.selectElements(new PhpNamedElementNode[]{new PhpNamedElementNode(toSelect)});
    fieldsChooser.setTitle(PhpBundle.message("intention.add.constructor.parameters.fields.chooser.dialog.title"));
    if (!fieldsChooser.showAndGet()) {
      return Collections.emptyList();
    }

    final Collection<PhpNamedElementNode> selectedFieldNodes = fieldsChooser.getSelectedElements();
    if (selectedFieldNodes == null) {
      return Collections.emptyList();
    }

    final List<Field> selectedFields = new ArrayList<>();
    for (PhpNamedElementNode fieldNode : selectedFieldNodes) {
      // Keeps only nodes whose element is a Field and skips any others.
      ObjectUtils.consumeIfCast(fieldNode.getPsiElement(), Field.class, selectedFields::add);
    }

    return selectedFields;
  }

  private static boolean hasUsages(@NotNull Method constructor) {
    // The search stops at the first reference found, which is enough to know that callers exist.
    return ReferencesSearch.search(constructor).findFirst() != null;
  }

  private static boolean hasSetters(Field field) {
    // A field with a setter may be assigned outside the constructor, so it is not offered.
    return new PhpAccessorsGenerator(field).findSetters().length > 0;
  }

  @NotNull
  private static Collection<Field> getUninitializedFields(@NotNull PhpClass clazz) {
    final Method constructor = clazz.getOwnConstructor();

    // Writes are matched by field name only, whatever object is on the left of the arrow.
    final Set<String> initializedFieldNames = new HashSet<>();
    if (constructor != null) {
      // Scans the constructor's control-flow instructions for write accesses. For example,
      // `$this->a = 1;` adds `a`, while a read such as `return $this->a;` is ignored.
      for (PhpInstruction instruction : constructor.getControlFlow().getInstructions()) {
        instruction.process(new PhpInstructionProcessor() {
          @Override
          public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
            if (instruction.getAccess().isWrite()) {
              final FieldReference fieldReference = ObjectUtils.tryCast(instruction.getAnchor(), FieldReference.class);
              if (fieldReference != null) {
                initializedFieldNames.add(fieldReference.getName());
              }
            }
            // Delegates to the base processor so the default handling of the instruction still
            // happens.
            return super.processAccessFieldByVariableInstruction(instruction);
          }
        });
      }
    }
    // The LinkedHashSet keeps declaration order and holds each field once.
    return StreamEx
      .of(clazz.getOwnFields())
      .filter(field -> !initializedFieldNames.contains(field.getName()))
      .filter(field -> !(field instanceof PhpPromotedFieldParameterImpl))
      .filter(Predicates.not(PhpAddConstructorParametersIntention::mayBeInitialized))
      .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private static boolean mayBeInitialized(Field field) {
    PhpModifier fieldModifier = field.getModifier();
    // A field counts as possibly initialized elsewhere when it is non-private, static, has an
    // inline default or has a setter. A protected field or a `private $x = 1;` is never offered.
    return !fieldModifier.isPrivate() || fieldModifier.isStatic() || isInitializedInplace(field) || hasSetters(field);
  }

  private static void generateFieldAssignments(final @NotNull Method constructor,
                                               final @NotNull Map<Field, PhpParameterInfo> fieldsToParameters) {
    if (fieldsToParameters.isEmpty()) {
      return;
    }

    // Without a body group statement, as for an abstract constructor, no assignments are added.
    final PsiElement groupStatement = PhpPsiUtil.getChildByCondition(constructor, GroupStatement.INSTANCEOF);
    if (groupStatement == null) {
      return;
    }

    for (Map.Entry<Field, PhpParameterInfo> fieldToParameter : fieldsToParameters.entrySet()) {
      // For field `name` and parameter `name1`, this parses `$this->name = $name1;`.
      final AssignmentExpression assignmentExpression =
        PhpPsiElementFactory.createPhpPsiFromText(constructor.getProject(), AssignmentExpression.class,
                                                  "$this->" + fieldToParameter.getKey().getName() + " = $" +
                                                  fieldToParameter.getValue().getName() + ";");

      // The parsed expression's next sibling is its semicolon. Both are inserted as one range, so
      // the statement keeps its terminator.
      final PsiElement semicolon = assignmentExpression.getNextSibling();
      if (semicolon == null) {
        return;
      }

      // Inserting before the group's last child, its closing brace, appends each assignment to the
      // end of the body in map order.
      groupStatement.addRangeBefore(assignmentExpression, semicolon, groupStatement.getLastChild());
    }
  }

  private static boolean isInitializedInplace(@NotNull Field field) {
    // A field's last child is its name or its default value. A preceding `=` token means the field
    // has an inline default.
    PsiElement assign = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(field.getLastChild(), true);
    return PhpPsiUtil.isOfType(assign, PhpTokenTypes.opASGN);
  }

  /**
   * @param element is the field variable identifier itself (can be static, promoted, ...), parent is a declared field
   */
  @Nullable
  private static Field getTargetField(@NotNull PsiElement element) {
    // The caret element is the field's name identifier, so its parent is the Field whenever the
    // caret is on a field name.
    return ObjectUtils.tryCast(element.getParent(), Field.class);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // The family name and the menu text are the same title.
    return getTitle();
  }

  @NotNull
  @Override
  public String getText() {
    return getTitle();
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false because invoke shows dialogs and opens its own write commands, which cannot
    // happen inside a write action.
    return false;
  }

  @Nls
  public static String getTitle() {
    // This title also names the write command used for undo in
    // addParametersToConstructorDeclaration.
    return PhpBundle.message("intention.add.constructor.parameters");
  }
}
