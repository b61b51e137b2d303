package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpSwitchCaseAwareInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection.Reachability;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddFieldDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddPropertyQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedFieldInspection extends PhpUndefinedMemberInspection {
  @IntentionName
  public static final String ADD_PROPERTY_FIX_NAME = PhpBundle.message("add.property");

  private static final PhpAddPropertyQuickFix ADD_PROPERTY_FIX = new PhpAddPropertyQuickFix();
  private static final LocalQuickFix[] FIXES_ON_THE_FLY = {PhpAddFieldDeclarationQuickFix.INSTANCE_ON_THE_FLY, ADD_PROPERTY_FIX};
  private static final LocalQuickFix[] FIXES_BATCH = {PhpAddFieldDeclarationQuickFix.INSTANCE_BATCH, ADD_PROPERTY_FIX};

  private static final PhpType STD_CLASS = new PhpType().add("\\stdClass");
  private static final PhpType ALLOWED_CLASSES = new PhpType()
    .add("\\ArrayObject")
    .add("\\SimpleXMLElement");

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        if (isNotifyDynamicDeclaration()) {
          for (Field field : clazz.getOwnFields()) {
            if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) {
              PsiElement psi = field.getNavigationElement();
              if (psi instanceof FieldReference) {
                Collection<Field> resolvedElements = ((FieldReference)psi).multiResolveStrict(Field.class);
                if (!resolvedElements.isEmpty() &&
                    ContainerUtil.all(resolvedElements, f -> f instanceof PhpClassImpl.MyRenamableFakePsiElement)) {
                  LocalQuickFix[] fixes;
                  if (isClassQuickFixApplicable(clazz.getProject(), psi)) {
                    fixes = getFixes();
                  } else {
                    fixes = LocalQuickFix.EMPTY_ARRAY;
                  }
                  ASTNode node = ((FieldReference)psi).getNameNode();
                  if (node != null && node.getPsi().getContainingFile() == holder.getFile()) {
                    holder.registerProblem(node.getPsi(), getPROBLEM_2(), ProblemHighlightType.WEAK_WARNING, fixes);
                  }
                }
              }
            }
          }
        }
      }

      private LocalQuickFix[] getFixes() {
        return isOnTheFly ? FIXES_ON_THE_FLY : FIXES_BATCH;
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null || isDynamicFieldReference(nameNode) || PhpPsiUtil.classConstantReferenceViaVariable(reference)) return;
        Project project = holder.getProject();
        PhpExpression classReference = reference.getClassReference();
        PsiElement psi = nameNode.getPsi();
        if (MemberReferenceImpl.chainIsTooDeep(classReference)) {
          return;
        }
        if (classReference != null) {
          PhpType type = classReference.getGlobalType();
          PhpIndex index = PhpIndex.getInstance(project);
          if (!isWarnOnMixed() && STD_CLASS.isConvertibleFrom(type, index)) {
            return;
          }
          if (!type.isEmpty() && !PhpType.isSubType(PhpType.MIXED, type) && ALLOWED_CLASSES.isConvertibleFrom(type, index)) {
            return;
          }
          if (!isWarnOnMixed() && isUnresolvedType(project, classReference, type)) {
            return;
          }
          PhpAccessInstruction fieldInstruction =
            PhpControlFlowUtil.getAccessInstruction(reference, PhpAccessFieldByVariableInstruction.class);
          if (fieldInstruction != null && fieldInstruction.getAccess().isLightRead()) {
            return;
          }
          Collection<PsiElement> resolvedElements = resolve(reference);
          if (allFieldsDynamicallyInitialized(resolvedElements)) {
            if (!isWarnOnMixed() && PhpUndefinedMethodInspection.stringDefinedViaClassExists(classReference, type)) {
              return;
            }
            Ref<Boolean> canBeDefined = new Ref<>(false);
            Ref<Boolean> canBeUndefined = new Ref<>(false);
            Reachability reachability = getReachability(reference, canBeDefined, canBeUndefined);
            if (reachability == Reachability.DEFINED) return;
            if (reference.getReferenceType() == PhpModifier.State.DYNAMIC) {
              Access access = PhpCodeInsightUtil.getAccess(reference);

              if (access.isWrite() && isExplicitlyNotDefined(reference)) {
                return;
              }

              if (PhpCodeInsightUtil.hasMagicMethod(type, index, access.isWrite() ? "__set" : "__get") ||
                  isTraitWithMagicMethodsInAllUsages(type, index, reference.isWriteAccess() ? "__set" : "__get")) {
                LocalQuickFix[] fixes;
                if (isClassQuickFixApplicable(project, psi)) {
                  fixes = PhpRenameWrongReferenceQuickFix.appendQuickFix(reference, getFixes());
                }
                else {
                  fixes = LocalQuickFix.EMPTY_ARRAY;
                }
                if (isNotifyAccessViaMagicMethod()) {
                  holder.registerProblem(psi, getPROBLEM_1(), ProblemHighlightType.WEAK_WARNING, fixes);
                }
                return;
              }
              if (access.isWrite() && !access.isRead()) {
                if (isNotifyDynamicDeclaration()) {
                  LocalQuickFix[] fixes;
                  if (isClassQuickFixApplicable(project, psi)) {
                    fixes = PhpRenameWrongReferenceQuickFix.appendQuickFix(reference, getFixes());
                  }
                  else {
                    fixes = LocalQuickFix.EMPTY_ARRAY;
                  }
                  if (psi.getContainingFile() == holder.getFile()) {
                    holder.registerProblem(psi, getPROBLEM_2(), ProblemHighlightType.WEAK_WARNING, fixes);
                  }
                }
                return;
              }
              if (isNotifyDynamicRead() && access.isRead()) {
                if (canBeDefined.get() == Boolean.TRUE && canBeUndefined.get() == Boolean.TRUE || !resolvedElements.isEmpty()) {
                  holder.registerProblem(psi, PhpBundle.message("inspection.probably.undefined.property"), ProblemHighlightType.WEAK_WARNING);
                  return;
                }
              }
            }
            if (isNotifyDynamicRead() || !PhpCodeInsightUtil.getAccess(reference).isRead()) {
              holder.registerProblem(createDescriptor(psi, reference, reachability, type));
            }
          }
        }
      }

      private ProblemDescriptor createDescriptor(PsiElement nameIdentifier, FieldReference methodReference, Reachability reachability, PhpType type) {
        LocalQuickFix[] fixes;
        if (isClassQuickFixApplicable(nameIdentifier.getProject(), nameIdentifier)) {
          fixes = PhpRenameWrongReferenceQuickFix.appendQuickFix(methodReference, getFixes());
        }
        else {
          fixes = LocalQuickFix.EMPTY_ARRAY;
        }
        int reachabilityChoice = reachability == Reachability.MIGHT_BE_DEFINED ? 1 : 0;
        String template = isOnTheFly ?
                          PhpBundle.message("property.is.undefined.in.class",
                                            type.toStringRelativized(methodReference.getNamespaceName()),
                                            reachabilityChoice) :
                          PhpBundle.message("property.is.undefined", reachabilityChoice);
        ProblemHighlightType highlightType = reachability == Reachability.MIGHT_BE_DEFINED
                                             ? ProblemHighlightType.WEAK_WARNING
                                             : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
        return InspectionManager.getInstance(nameIdentifier.getProject())
          .createProblemDescriptor(nameIdentifier, template, isOnTheFly, fixes, highlightType);
      }

      private boolean isDynamicFieldReference(@NotNull ASTNode nameNode) {
        if (PhpPsiUtil.isOfType(nameNode, PhpStubElementTypes.VARIABLE)) {
          PsiElement prevSibling = nameNode.getPsi().getPrevSibling();
          if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.SCOPE_RESOLUTION)) {
            PsiElement child = PhpPsiUtil.getChildOfType(nameNode.getPsi(), PhpStubElementTypes.VARIABLE);
            return child != null;
          }
          return true;
        }
        return false;
      }
    };
  }

  private static boolean isExplicitlyNotDefined(FieldReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;

    Ref<Boolean> canBeDefined = new Ref<>(false);
    Ref<Boolean> canBeUndefined = new Ref<>(false);

    processDfaReachability(reference, canBeDefined, canBeUndefined, new MyReachingDefinitionDFAnalyzer(classReference, reference.getName(), null) {
      @Override
      @NotNull
      public Result performDFA(@NotNull PhpConditionInstruction instruction) {
        // the condition is evaluated inverted
        return performDFA(instruction.getCondition(), !instruction.getResult());
      }
    });

    return canBeDefined.get() && !canBeUndefined.get();
  }


  public static boolean isTraitWithMagicMethodsInAllUsages(@NotNull PhpType type, @NotNull PhpIndex index, @NotNull String magicMethod) {
    List<PhpClass> traitUsages = type.getTypes().stream()
      .flatMap(t -> index.getTraitsByFQN(t).stream())
      .flatMap(trait -> index.getTraitUsages(trait).stream())
      .collect(Collectors.toList());

    if (traitUsages.isEmpty()) {
      return false;
    }

    return traitUsages.stream()
      .map(PhpTypedElement::getType)
      .allMatch(ut -> PhpCodeInsightUtil.hasMagicMethod(ut, index, magicMethod));
  }

  public static void processDfaReachability(FieldReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return;
    processDfaReachability(reference, canBeDefined, canBeUndefined, new MyReachingDefinitionDFAnalyzer(classReference, reference.getName(), null));
  }

  public static void processDfaReachability(FieldReference reference, Ref<Boolean> canBeDefined,
                                            Ref<Boolean> canBeUndefined, MyReachingDefinitionDFAnalyzer analyzer) {
    PhpAccessFieldByVariableInstruction instruction =
      PhpControlFlowUtil.getAccessInstruction(reference, PhpAccessFieldByVariableInstruction.class);
    if (instruction != null) {
      if (instruction.getAccess().isLightRead()) {
        canBeDefined.set(true);
        canBeUndefined.set(false);
        return;
      }
      PhpExpression classReference = reference.getClassReference();
      if (classReference == null) return;
      String fieldName = reference.getName();
      processReachability(classReference, fieldName, instruction, canBeDefined, canBeUndefined, null, analyzer);
    }
  }

  @NotNull
  public static Reachability getReachability(FieldReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) {
      return Reachability.UNDEFINED;
    }

    processDfaReachability(reference, canBeDefined, canBeUndefined);
    if (canBeDefined.get() && !canBeUndefined.get()) return Reachability.DEFINED;

    PhpAccessInstruction classReferenceAccessInstruction =
      PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);

    String fieldName = reference.getName();
    if (fieldName != null) {
      return PhpUndefinedMethodInspection.performReachingDefinition(new PhpFieldExistsReachingDFAnalyzer(classReference, fieldName),
                                                                    classReferenceAccessInstruction);
    }

    return Reachability.UNDEFINED;
  }

  public static boolean noResolvedDeclarationExists(PhpReference reference) {
    return allFieldsDynamicallyInitialized(resolve(reference));
  }

  public static boolean allFieldsDynamicallyInitialized(Collection<? extends PsiElement> resolve) {
    return ContainerUtil.and(resolve, e -> e instanceof PhpClassImpl.MyRenamableFakePsiElement &&
                                           isDynamicallyInitialised((PhpClassImpl.MyRenamableFakePsiElement)e));
  }

  private static boolean isDynamicallyInitialised(PhpClassImpl.MyRenamableFakePsiElement e) {
    switch (e.getInitPlace()) {
      case CONSTRUCTOR:
        return false;
      case PHPUNIT_SETUP:
      case PHPUNIT_SETUP_BEFORE_CLASS:
        return !PhpUnitUtil.extendsRootTestClass(e.getContainingClass());
      default:
        return true;
    }
  }

  @NotNull
  private static Collection<PsiElement> resolve(PhpReference reference) {
    return Arrays.stream(reference.multiResolve(false))
      .map(ResolveResult::getElement)
      .filter(e -> !(e instanceof FieldReferenceImpl.DynamicallyDeclaredField))
      .collect(Collectors.toList());
  }

  public static void processReachability(@NotNull PhpExpression classReference,
                                         @Nullable String fieldName,
                                         PhpInstruction instruction,
                                         Ref<Boolean> canBeDefined,
                                         Ref<Boolean> canBeUndefined,
                                         @Nullable Consumer<FieldReference> fieldNameProcessor) {
    processReachability(classReference, fieldName, instruction, canBeDefined, canBeUndefined, fieldNameProcessor,
                        new MyReachingDefinitionDFAnalyzer(classReference, fieldName, fieldNameProcessor));
  }

  private static void processReachability(@NotNull PhpExpression classReference,
                                          @Nullable String fieldName,
                                          PhpInstruction instruction,
                                          Ref<Boolean> canBeDefined,
                                          Ref<Boolean> canBeUndefined,
                                          @Nullable Consumer<FieldReference> fieldNameProcessor,
                                          MyReachingDefinitionDFAnalyzer analyzer) {
    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false,
                         new PhpSwitchCaseAwareInstructionProcessor<PhpReachingDefinitionDFAnalyzer.Result>() {
         @Override
         protected PhpConditionDFAnalyzer<PhpReachingDefinitionDFAnalyzer.Result> getAnalyzer() {
           return analyzer;
         }

         @Override
         protected boolean processBaseConditionInstruction(PhpConditionInstruction conditionInstruction) {
           return conditionInstruction.getCondition() == null ||
                  performDFA(conditionInstruction).apply(canBeDefined, canBeUndefined);
         }

         @Override
         public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
           canBeUndefined.set(true);
           return true;
         }

         @Override
         public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
           Access access = instruction.getAccess();
           if (access.isWrite() || access.isWriteRef()) {
             FieldReference writeFieldRef = ObjectUtils.tryCast(instruction.getAnchor(), FieldReference.class);
             if (writeFieldRef != null && !processWriteFieldRef(writeFieldRef)) {
               return false;
             }
           }
           return true;
         }

         private boolean processWriteFieldRef(FieldReference writeFieldRef) {
           PhpExpression writeClassRef = writeFieldRef.getClassReference();
           if (writeClassRef != null && PsiEquivalenceUtil.areElementsEquivalent(classReference, writeClassRef)) {
             if (fieldNameProcessor != null) fieldNameProcessor.accept(writeFieldRef);
             if (fieldName != null && PhpLangUtil.equalsClassNames(writeFieldRef.getName(), fieldName)) {
               canBeDefined.set(true);
               return false;
             }
           }
           return true;
         }

         @Override
         public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
           Access access = instruction.getAccess();
           if (access.isWrite() || access.isWriteRef()) {
             ArrayAccessExpression arrayAccess = ObjectUtils.tryCast(instruction.getAnchor(), ArrayAccessExpression.class);
             FieldReference writeFieldRef =
               arrayAccess != null ? ObjectUtils.tryCast(arrayAccess.getValue(), FieldReference.class) : null;
             if (writeFieldRef != null && !processWriteFieldRef(writeFieldRef)) {
               return false;
             }
           }
           return true;
         }
       });
  }

  private boolean isNotifyAccessViaMagicMethod() {
    return NOTIFY_ACCESS_VIA_MAGIC_METHOD;
  }

  private boolean isNotifyDynamicDeclaration() {
    return NOTIFY_DYNAMIC_DECLARATION;
  }

  private boolean isNotifyDynamicRead() {
    return NOTIFY_DYNAMIC_READ;
  }

  public boolean NOTIFY_ACCESS_VIA_MAGIC_METHOD = true;
  public boolean NOTIFY_DYNAMIC_DECLARATION = true;
  public boolean NOTIFY_DYNAMIC_READ = true;


  @Override
  public void resetOptions() {
    super.resetOptions();
    NOTIFY_ACCESS_VIA_MAGIC_METHOD = false;
    NOTIFY_DYNAMIC_DECLARATION = false;
    NOTIFY_DYNAMIC_READ = true;
    WARN_ON_MIXED = false;
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  private static class MyReachingDefinitionDFAnalyzer extends PhpReachingDefinitionDFAnalyzer {

    @NotNull
    private final PsiElement myReference;
    private final String myName;
    @Nullable
    private final Consumer<FieldReference> myFieldNameProcessor;

    private MyReachingDefinitionDFAnalyzer(@NotNull PsiElement classReference,
                                           @Nullable String fieldName,
                                           @Nullable Consumer<FieldReference> fieldNameProcessor) {
      myReference = classReference;
      myName = fieldName;
      myFieldNameProcessor = fieldNameProcessor;
    }

    @Override
    @NotNull
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      if (condition instanceof PhpIsset) {
        Result dfaResult = new Result();
        if (result) {
          for (PhpExpression expression : ((PhpIsset)condition).getVariables()) {
            if (!processExpression(dfaResult, expression)) {
              break;
            }
          }
        }
        return dfaResult;
      }
      else if (condition instanceof PhpEmpty) {
        Result dfaResult = new Result();
        if (!result) {
          for (PhpExpression expression : ((PhpEmpty)condition).getVariables()) {
            if (!processExpression(dfaResult, expression)) {
              break;
            }
          }
        }
        return dfaResult;
      }
      return super.performDFA(condition, result);
    }

    private boolean processExpression(Result dfaResult, PhpExpression expression) {
      for (; expression != null; expression = unwrapExpression(expression)) {
        if (expression instanceof FieldReference) {
          PhpExpression issetClassReference = ((FieldReference)expression).getClassReference();
          if (issetClassReference != null && PsiEquivalenceUtil.areElementsEquivalent(issetClassReference, myReference)) {
            String issetFieldName = expression.getName();
            if (myFieldNameProcessor != null) myFieldNameProcessor.accept((FieldReference)expression);
            if (myName != null && PhpLangUtil.equalsClassNames(myName, issetFieldName)) {
              dfaResult.setDefined(true);
              return false;
            }
          }
        }
      }
      return true;
    }

    @Nullable
    private static PhpExpression unwrapExpression(PhpExpression expression) {
      if (expression instanceof MemberReference) return ((MemberReference)expression).getClassReference();
      if (expression instanceof ArrayAccessExpression) {
        return ObjectUtils.tryCast(((ArrayAccessExpression)expression).getValue(), PhpExpression.class);
      }
      return null;
    }
  }

  public static class PhpFieldExistsReachingDFAnalyzer extends PhpUndefinedMethodInspection.PhpEntityDefinedViaFunctionCallDFAnalyzer {
    public PhpFieldExistsReachingDFAnalyzer(PhpExpression classReference, String name) {
      super(classReference, name);
    }

    @Override
    @NotNull
    protected String getDefiningFunctionName() {
      return "property_exists";
    }
  }

  private static boolean isClassQuickFixApplicable(Project project, PsiElement element) {
    MemberReference reference = PsiTreeUtil.getParentOfType(element, MemberReference.class, false);
    if (reference == null) return false;
    PhpClass klass = PhpQuickFixBase.resolveClass(reference, true);
    if (klass == null) return false;
    if (!ModuleUtilCore.projectContainsFile(project, klass.getContainingFile().getVirtualFile(), false)) return false;
    return true;
  }

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JBCheckBox myNotifyAccessMagicCheckBox;
    private JBCheckBox myNotifyDynamicDeclarationCheckBox;
    private JBCheckBox myNotifyDynamicReadCheckBox;
    private JCheckBox myWarnOnMixed;

    public OptionsPanel() {
      $$$setupUI$$$();

      myNotifyAccessMagicCheckBox.setSelected(NOTIFY_ACCESS_VIA_MAGIC_METHOD);
      myNotifyAccessMagicCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          NOTIFY_ACCESS_VIA_MAGIC_METHOD = myNotifyAccessMagicCheckBox.isSelected();
        }
      });

      myNotifyDynamicDeclarationCheckBox.setSelected(NOTIFY_DYNAMIC_DECLARATION);
      myNotifyDynamicDeclarationCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          NOTIFY_DYNAMIC_DECLARATION = myNotifyDynamicDeclarationCheckBox.isSelected();
        }
      });

      myNotifyDynamicReadCheckBox.setSelected(NOTIFY_DYNAMIC_READ);
      myNotifyDynamicReadCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          NOTIFY_DYNAMIC_READ = myNotifyDynamicReadCheckBox.isSelected();
        }
      });

      myWarnOnMixed.setSelected(WARN_ON_MIXED);
      myWarnOnMixed.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          WARN_ON_MIXED = myWarnOnMixed.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
      myOptionsPanel = new JPanel();
      myOptionsPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final JPanel panel1 = new JPanel();
      panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myOptionsPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     null, null, null));
      final Spacer spacer1 = new Spacer();
      panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                              null));
      myNotifyAccessMagicCheckBox = new JBCheckBox();
      this.$$$loadButtonText$$$(myNotifyAccessMagicCheckBox, DynamicBundle
        .getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.undefined.field.notify.access.magic.method"));
      panel1.add(myNotifyAccessMagicCheckBox,
                 new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                     GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer2 = new Spacer();
      myOptionsPanel.add(spacer2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null,
                                                      null, null));
      final JPanel panel2 = new JPanel();
      panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myOptionsPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     null, null, null));
      myNotifyDynamicDeclarationCheckBox = new JBCheckBox();
      this.$$$loadButtonText$$$(myNotifyDynamicDeclarationCheckBox, DynamicBundle
        .getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.undefined.field.notify.dynamic.declaration"));
      panel2.add(myNotifyDynamicDeclarationCheckBox,
                 new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                     GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer3 = new Spacer();
      panel2.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                              null));
      myWarnOnMixed = new JCheckBox();
      myWarnOnMixed.setSelected(false);
      this.$$$loadButtonText$$$(myWarnOnMixed, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.undefined.member.warnOnMixed"));
      myOptionsPanel.add(myWarnOnMixed, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                            GridConstraints.SIZEPOLICY_FIXED, null,
                                                            null, null));
      final JPanel panel3 = new JPanel();
      panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myOptionsPanel.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                     null, null, null));
      myNotifyDynamicReadCheckBox = new JBCheckBox();
      this.$$$loadButtonText$$$(myNotifyDynamicReadCheckBox,
                                DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                  .getString("inspection.undefined.field.notify.dynamic.read"));
      panel3.add(myNotifyDynamicReadCheckBox,
                 new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                     GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer4 = new Spacer();
      panel3.add(spacer4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                              null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    return PhpBundle.message("inspection.undefined.field.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    return PhpBundle.message("inspection.undefined.field.problem2");
  }
}
