/*
 * Rewrites a PHP function's signature so that its parameters and return type match its PHPDoc
 * comment, as a quick fix or intention. doInvoke finds the doc comment and its owning function and
 * builds one PhpParameterInfo per @param tag. It then builds a PhpChangeInfo with the return type
 * taken from @return, and changeFunctionSignature either applies it inside a write action or opens
 * the change-signature dialog. A parameter's new type is the tag type filtered to what a type hint
 * can express, widened by the default value's type when no old declared type accepts that default.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureDialog;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUpdateSignatureFromPhpDocQuickFix implements LocalQuickFix, IntentionAction {

  /**
   * Passed to toArray in createChangeInfo so the list is copied into a typed array.
   */
  private static final PhpParameterInfo[] EMPTY_ARRAY = new PhpParameterInfo[0];
  @Nls
  public static final String FIX_NAME = PhpBundle.message("update.signature.to.match.phpdoc.comment");

  /**
   * Matches the tag to a parameter by identity of its doc tag, not by name. Initializer and
   * pass-by-reference are copied only when such a parameter exists; a tag with no matching
   * parameter yields a new parameter with no default.
   */
  @NotNull
  public static PhpParameterInfo createParameterInfo(Function function, Parameter[] parameters, PhpDocParamTag tag) {
    Parameter parameter = ContainerUtil.find(parameters, p -> p.getDocTag() == tag);
    PhpParameterInfo parameterInfo = createParameterInfo(parameters, parameter, tag);

    PhpType defaultValueType = getDefaultValueType(parameter);
    PhpType newType = getNewType(tag, defaultValueType, parameter);
    // A variadic tag describes the collected values, so the type is reduced to its element type
    // with unpluralize, and the default value type is cleared because variadic parameters carry no
    // default.
    if (tag.isVariadic()) {
      newType = newType.unpluralize();
      defaultValueType = PhpType.EMPTY;
    }

    if (parameter != null) {
      parameterInfo.setInitializer(getNewDefaultValue(parameter, newType, defaultValueType));
      parameterInfo.setIsPassByRef(parameter.isPassByRef());
    }

    // A nullable doc type cannot be written as a hint when the language level lacks nullable
    // types, unless the default is null, which makes null implicit. In that case the parameter
    // loses its type entirely rather than getting a narrower one.
    if (tag.getType().isNullable() && !PhpType.NULL.equals(defaultValueType) &&
        !PhpProjectConfigurationFacade.getInstance(tag.getProject()).getLanguageLevel().hasFeature(PhpLanguageFeature.NULLABLES)) {
      parameterInfo.setType(PhpType.EMPTY, "");
    }
    else {
      parameterInfo.setType(newType, getTypeString(function, newType, defaultValueType));
    }

    parameterInfo.setVariadic(tag.isVariadic());

    return parameterInfo;
  }

  /**
   * Keeps the existing default text only if its type fits the new type or an old declared type
   * still accepts it. Otherwise the empty string drops the default.
   */
  @NotNull
  private static String getNewDefaultValue(@NotNull Parameter parameter, @NotNull PhpType newType, @NotNull PhpType defaultValueType) {
    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue == null) {
      return "";
    }
    if (!PhpType.isSubType(defaultValueType, newType) &&
        !hasOldTypeCompatibleWithDefaultValue(defaultValueType, parameter, newType)) {
      return "";
    }

    return defaultValue.getText();
  }

  @NotNull
  private static PhpType getDefaultValueType(@Nullable Parameter parameter) {
    return parameter != null ? new PhpType().add(parameter.getDefaultValue()).global(parameter.getProject()) : PhpType.EMPTY;
  }

  @NotNull
  public static PhpParameterInfo createParameterInfo(Parameter[] parameters, Parameter parameter, PhpDocParamTag tag) {
    if (parameter != null) {
      return new PhpParameterInfo(ArrayUtil.indexOf(parameters, parameter), parameter);
    }
    return new PhpParameterInfo(-1, tag.getVarName());
  }

  @Nullable
  public static String getParameterTypeString(Function function, PhpDocParamTag tag) {
    Parameter parameter = ContainerUtil.find(function.getParameters(), p -> p.getDocTag() == tag);
    PhpType defaultValueType = getDefaultValueType(parameter);
    if (defaultValueType.hasUnknown()) {
      return null;
    }
    PhpType type = getNewType(tag, defaultValueType, parameter);
    return StringUtil.nullize(getTypeString(function, type, defaultValueType));
  }

  @NotNull
  public static String getTypeString(@NotNull PsiElement place, @NotNull PhpType type, @NotNull PhpType defaultValueType) {
    boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(place.getProject());
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(place);
    PhpType typeWithoutDefaultValue = PhpType.NULL.equals(defaultValueType) ? type.filterNull() : type;
    return PhpAddMethodDeclarationQuickFix.createParameterTypeHint(
      place.getProject(),
      typeWithoutDefaultValue,
      scope,
      false,
      isUnionTypeSupported
    );
  }

  @NotNull
  private static PhpType getNewType(@NotNull PhpDocParamTag tag, @NotNull PhpType defaultValueType, @Nullable Parameter parameter) {
    PhpType newType = PhpAddMethodDeclarationQuickFix.collectSuitableForParameterTypeHint(tag.getProject(), tag.getGlobalType());
    if (parameter != null && parameter.getDefaultValue() != null && !tag.isVariadic()) {
      if (hasOldTypeCompatibleWithDefaultValue(defaultValueType, parameter, newType)) {
        return newType;
      }
      else {
        // widen the type so that the existing default value stays valid
        return PhpType.or(newType, defaultValueType);
      }
    }
    return newType;
  }

  private static boolean hasOldTypeCompatibleWithDefaultValue(@NotNull PhpType defaultValueType,
                                                              @NotNull Parameter parameter,
                                                              @NotNull PhpType newType) {
    boolean hasOldTypeCompatibleWithDefaultValue = true;
    if (parameter.getDefaultValue() != null) {
      hasOldTypeCompatibleWithDefaultValue =
        parameter.getDeclaredType()
          .global(parameter.getProject())
          .getTypes()
          .stream()
          .map(t -> new PhpType().add(t))
          .filter(oldType -> PhpType.intersects(newType, oldType))
          .anyMatch(t -> PhpAnnotatorVisitor.isDefaultValueCompatibleWithParameterType(
            parameter.getProject(),
            t,
            parameter.getDefaultValue(),
            defaultValueType,
            false));
    }
    return hasOldTypeCompatibleWithDefaultValue;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  @IntentionName
  @NotNull
  public String getText() {
    return getName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return FIX_NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    doInvoke(editor, file.findElementAt(editor.getCaretModel().getOffset()));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    doInvoke(null, element);
  }

  /**
   * Silently does nothing when there is no doc comment, when its owner is not a function, or when
   * the parameter list cannot be built.
   */
  private void doInvoke(@Nullable Editor editor, PsiElement element) {
    PhpDocComment docComment = getDocComment(element);
    if (docComment == null) return;
    Function function = ObjectUtils.tryCast(docComment.getOwner(), Function.class);
    if (function == null) return;

    List<PhpParameterInfo> parametersInfo = createParametersInfosFromDocComment(function);
    if (parametersInfo == null) return;

    PhpChangeInfo changeInfo = createChangeInfo(docComment, function, parametersInfo);
    changeFunctionSignature(function, changeInfo, editor == null);
  }

  public static void changeFunctionSignature(@NotNull Function function, @NotNull PhpChangeInfo changeInfo, boolean isOnFly) {
    // A null usage collection aborts the whole change.
    Collection<UsageInfo> usages = PhpChangeFunctionSignatureFromUsageQuickFix.getUsages(function.getProject(), changeInfo);
    if (usages == null) return;

    // in tests, conflicts are reported as an exception instead of being shown
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      MultiMap<PsiElement, String> conflicts = MultiMap.create();
      ChangeSignatureProcessorBase.collectConflictsFromExtensions(new Ref<>(usages.toArray(UsageInfo.EMPTY_ARRAY)), conflicts, changeInfo);
      if (!conflicts.isEmpty()) {
        throw new RuntimeException(String.join(", ", conflicts.values()));
      }
    }

    // changing the parameter set of a used function goes through the dialog
    if (!usages.isEmpty() && changeInfo.isParameterSetOrOrderChanged()) {
      if (!isOnFly) {
        PhpChangeSignatureDialog dialog =
          new PhpChangeSignatureDialog(function.getProject(),
                                       new PhpMethodDescriptor(function),
                                       PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF));
        dialog.setParameterInfos(Arrays.asList(changeInfo.getNewParameters()));
        dialog.show();
      }
    }
    else {
      // Every affected file must be writable before anything is changed; otherwise the signature
      // is left as it is.
      if (prepareFilesForWriting(function, usages)) {
        WriteAction.run(() -> ChangeSignatureProcessorBase.doChangeSignature(changeInfo, usages.toArray(UsageInfo.EMPTY_ARRAY)));
      }
    }
  }

  private static boolean prepareFilesForWriting(@NotNull Function function, @NotNull Collection<UsageInfo> usages) {
    // The function's own file is checked first. Usage files are deduplicated, and allMatch stops
    // at the first file that cannot be prepared.
    return FileModificationService.getInstance().prepareFileForWrite(function.getContainingFile()) &&
           usages.stream()
             .map(UsageInfo::getElement)
             .filter(Objects::nonNull)
             .map(PsiElement::getContainingFile)
             .filter(Objects::nonNull)
             .distinct()
             .allMatch(f -> FileModificationService.getInstance().prepareFileForWrite(f));
  }

  /**
   * Works both from inside the doc comment and from anywhere inside the function body or header.
   */
  private static PhpDocComment getDocComment(PsiElement element) {
    PhpDocComment docComment = PhpPsiUtil.getParentByCondition(element, false, PhpDocComment.INSTANCEOF);
    if (docComment != null) return docComment;
    Function function = PhpPsiUtil.getParentByCondition(element, false, Function.INSTANCEOF);
    if (function == null) return null;
    return function.getDocComment();
  }

  @Nullable
  public List<PhpParameterInfo> createParametersInfosFromDocComment(Function function) {
    Parameter[] parameters = function.getParameters();
    PhpDocComment comment = function.getDocComment();
    if (comment == null) return null;

    return ContainerUtil.map(comment.getParamTags(), tag -> createParameterInfo(function, parameters, tag));
  }

  @NotNull
  public PhpChangeInfo createChangeInfo(PhpDocComment docComment, Function function, List<PhpParameterInfo> parametersInfo) {
    PhpMethodDescriptor methodDescriptor = new PhpMethodDescriptor(function);
    PhpDocReturnTag tag = docComment.getReturnTag();
    String returnTypeText = getReturnTypeText(function, methodDescriptor, tag);

    return new PhpChangeInfo(methodDescriptor,
                             parametersInfo.toArray(EMPTY_ARRAY),
                             methodDescriptor.getVisibility(),
                             methodDescriptor.getName(),
                             returnTypeText,
                             null,
                             false,
                             false);
  }

  @Nullable
  protected String getReturnTypeText(Function function, PhpMethodDescriptor originalMethodDescriptor, PhpDocReturnTag tag) {
    if (tag == null) {
      return originalMethodDescriptor.getReturnTypeText();
    }
    PhpType newType = getReturnType(tag);
    return StringUtil.nullize(getTypeString(function, newType, PhpType.EMPTY));
  }

  @NotNull
  private static PhpType getReturnType(@NotNull PhpDocReturnTag tag) {
    List<PhpDocType> phpDocTypes = StreamEx.of(tag.getChildren())
                                            .select(PhpDocType.class)
                                            .collect(Collectors.toList());

    PhpType result = new PhpType();
    boolean isMixedTypeHintSupported = PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(tag.getProject());
    boolean isStaticTypeHintSupported = PhpLanguageFeature.STATIC_RETURN_TYPE_HINT.isSupported(tag.getProject());
    boolean isObjectTypeHintSupported = PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(tag.getProject());
    for (PhpDocType docType : phpDocTypes) {
      if (isMixedTypeHintSupported && PhpType.intersects(docType.getType(), PhpType.MIXED)) {
        return PhpType.MIXED;
      }
      else if (isObjectTypeHintSupported && PhpType.intersects(docType.getType(), PhpType.OBJECT)) {
        result.add(PhpType.OBJECT);
      }
      else if (isStaticTypeHintSupported && "static".equalsIgnoreCase(docType.getText())) {
        result.add("static");
      }
      else if ("self".equalsIgnoreCase(docType.getText()) || "parent".equalsIgnoreCase(docType.getText())) {
        result.add(docType.getText());
      }
      else {
        result.add(docType.getGlobalType().filterUnknown());
      }
    }

    return result;
  }
}
