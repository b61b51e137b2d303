package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.LinkedHashMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDocSignatureInspection extends PhpInspection {
  /**
   * Single shared fix instances, reused for every problem this inspection registers; they are
   * package-visible.
   */
  static final UpdatePhpDocQuickFix UPDATE_PHP_DOC_QUICK_FIX = new UpdatePhpDocQuickFix();
  static final LocalQuickFix UPDATE_SIGNATURE_QUICK_FIX = new PhpUpdateSignatureFromPhpDocQuickFix();
  /**
   * FIXES offers only the doc update; FIXES_WITH_SIGNATURE also offers rewriting the signature
   * from the doc.
   */
  private static final LocalQuickFix[] FIXES = {UPDATE_PHP_DOC_QUICK_FIX};

  private final static LocalQuickFix[] FIXES_WITH_SIGNATURE = {UPDATE_PHP_DOC_QUICK_FIX, UPDATE_SIGNATURE_QUICK_FIX};
  /**
   * Lets a doc type containing true or false match a bool declaration, and the reverse.
   */
  private final static PhpType TRUE_FALSE = PhpType.builder().add("true").add("false").build();
  /**
   * If either return type contains void or never, returnTypesMatch accepts only exact equality.
   */
  private @NotNull static final PhpType VOID_NEVER = PhpType.or(PhpType.VOID, PhpType.NEVER);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      public void visitPhpFunction(Function function) {
        PhpDocComment docComment = function.getDocComment();
        // A comment with no tags of interest, or one that defers to a parent, has nothing to
        // compare against.
        if (docComment == null || docComment.hasInheritDocTag() || PhpDocUtil.hasOnlyNoInspectionTag(docComment)) return;

        checkSignature(docComment, function, holder, isOnTheFly);
      }

      public void visitPhpMethod(Method method) {
        // Methods are functions here, so both go through the same check.
        visitPhpFunction(method);
      }
    };
  }

  /**
   * Compare doc and signature
   */
  private void checkSignature(@NotNull PhpDocComment comment, @NotNull Function function, ProblemsHolder holder, boolean isOnTheFly) {
    Parameter[] parameters = function.getParameters();
    // Duplicate parameter names among the tags are already reported while this map is built.
    LinkedHashMap<String, PhpDocParamTag> paramTags = getNonGlobalTags(comment, function, holder);
    // Records every named parameter, so the second loop can find tags whose name matches none of
    // them.
    Map<String, Parameter> parameterMap = new LinkedHashMap<>(); // index by name

    for(Parameter parameter: parameters) {
      String paramName = parameter.getName();
      // Unnamed parameters are neither compared nor counted, so a tag can never match them.
      if (StringUtil.isEmpty(paramName)) continue;

      parameterMap.put(paramName, parameter);

      if (paramTags.containsKey(paramName)) {
        final PhpDocParamTag paramTag = paramTags.get(paramName);

        final PhpType docType = PhpDocUtil.getParamType(paramTag, function);

        // The doc gives a type but the signature declares none: only an on-the-fly hint offering
        // to copy the type into the signature; batch runs report nothing.
        if (!docType.isEmpty() && parameter.getTypeDeclaration() == null) {
          if (isOnTheFly) {
            holder.registerProblem(paramTag,
                                   PhpBundle.message("inspection.php.doc.signature.description5"),
                                   ProblemHighlightType.INFORMATION,
                                   UPDATE_SIGNATURE_QUICK_FIX);
          }
        } else if (paramTag.getTagValue().isEmpty() && paramTag.getType().isEmpty() && parameter.getTypeDeclaration() != null) {
          // The tag has neither a type nor a value while the parameter declares a type, so the
          // fixes offered are to fill the tag in or remove it.
          holder.registerProblem(paramTag,
                                 PhpBundle.message("inspection.php.doc.signature.description5"),
                                 UPDATE_PHP_DOC_QUICK_FIX, RemovePhpDocTagQuickFix.REMOVE_PARAM_TAG);
          // Also marks the parameter itself, so the doc update can be invoked from the signature.
          if (isOnTheFly) addUpdateDocCommentQuickFixForParameter(parameter, holder);
        } else if (!typesMatch(parameter, paramTag, docType)) {
          // The signature fix is offered only when a type string can be built from the tag.
          LocalQuickFix[] fixes = PhpUpdateSignatureFromPhpDocQuickFix.getParameterTypeString(function, paramTag) != null ? FIXES_WITH_SIGNATURE : FIXES;
          holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description5"),
                                 fixes);
          if (isOnTheFly) addUpdateDocCommentQuickFixForParameter(parameter, holder);
        }
      }
      else if (isOnTheFly) {
        // A parameter with no tag gets an informational hint offering to add it to the doc.
        addUpdateDocCommentQuickFixForParameter(parameter, holder);
      }
    }

    for (String name : paramTags.keySet()) {
      if (!parameterMap.containsKey(name)) {
        // Tags naming no parameter, by explicit name or by position, get both fixes.
        holder.registerProblem(paramTags.get(name), PhpBundle.message("inspection.php.doc.signature.description3"), FIXES_WITH_SIGNATURE);
      }
    }

    final PhpDocReturnTag returnTag = comment.getReturnTag();
    if (returnTag == null) {
      // A missing @return tag is not reported by this inspection.
      return;
    }

    if (!returnTag.getType().isEmpty() && function.getTypeDeclaration() == null) {
      if (!isOnTheFly) {
        // In batch mode a typed @return on an undeclared return type ends the check silently.
        return;
      }
      holder.registerProblem(returnTag,
                             PhpBundle.message("inspection.php.doc.signature.description2"),
                             ProblemHighlightType.INFORMATION,
                             UPDATE_SIGNATURE_QUICK_FIX);
    }
    else if (!returnTypesMatch(returnTag, function)) {
      // An empty @return has an empty type, so returnTypesMatch returns false and it lands here,
      // where the fixes offered are update or remove.
      holder.registerProblem(returnTag, PhpBundle.message("inspection.php.doc.signature.description2"),
                             returnTag.getType().isEmpty() && returnTag.getTagValue().isEmpty() ?
                             new LocalQuickFix[]{UPDATE_PHP_DOC_QUICK_FIX, RemovePhpDocTagQuickFix.REMOVE_RETURN_TAG} : FIXES_WITH_SIGNATURE);
      if (isOnTheFly) addUpdateDocCommentQuickFixForReturnType(function, holder);
    }
  }

  /**
   * The INFORMATION level hint makes the update-doc fix reachable from the parameter without
   * showing a warning.
   */
  private static void addUpdateDocCommentQuickFixForParameter(@NotNull Parameter parameter, @NotNull ProblemsHolder holder) {
    holder.registerProblem(parameter,
                           PhpBundle.message("inspection.php.doc.signature.description5"),
                           ProblemHighlightType.INFORMATION,
                           UPDATE_PHP_DOC_QUICK_FIX);
  }

  /**
   * Does nothing when the function declares no return type, since there is no element to mark.
   */
  private static void addUpdateDocCommentQuickFixForReturnType(@NotNull Function function, @NotNull ProblemsHolder holder) {
    final PhpReturnType typeDeclaration = function.getTypeDeclaration();
    if (typeDeclaration == null) {
      return;
    }
    holder.registerProblem(typeDeclaration,
                           PhpBundle.message("inspection.php.doc.signature.description2"),
                           ProblemHighlightType.INFORMATION,
                           UPDATE_PHP_DOC_QUICK_FIX);
  }

  public static boolean typesMatch(Parameter parameter, PhpDocParamTag paramTag, PhpType paramDocType) {
    boolean emptyPhpDocTagVariadic = paramTag.isVariadic() && PhpDocTagImpl.getTypeFromDeclaration(paramTag).isEmpty();

    return (!emptyPhpDocTagVariadic || ParameterImpl.getTypeFromDeclaration(parameter).isEmpty())
           &&
           typesMatch(parameter.getProject(), paramDocType, PhpDocUtil.getParameterType(parameter));
  }

  // getParamTags but doesn't return @global tags
  private static LinkedHashMap<String, PhpDocParamTag> getNonGlobalTags(PhpDocComment comment, Function function, ProblemsHolder holder) {
    // Insertion order keeps the unknown-name reports in doc order; on a duplicate name the later
    // tag replaces the earlier one.
    LinkedHashMap<String, PhpDocParamTag> nonGlobalTags = new LinkedHashMap<>();

    // Counts only non-global tags, so the nth such tag without a name falls back to the nth
    // parameter; after `@global $x`, an unnamed `@param int` maps to parameter 0.
    int paramIndex = 0;

    for (PhpDocParamTag paramTag : comment.getParamTags()) {
      if (!paramTag.getName().equals("@global")) {
        String paramName = PhpDocUtil.getParamName(paramTag, function);
        if (paramName == null) {
          // Beyond the last parameter the name stays null, and the tag is neither stored nor
          // reported.
          Parameter parameter = function.getParameter(paramIndex);
          paramName = parameter != null ? parameter.getName() : null;
        }

        // a second tag for the same parameter name is reported
        if (paramName != null && nonGlobalTags.put(paramName, paramTag) != null) {
          // The later tag of the pair is the one flagged.
          holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description"), FIXES);
        }

        // Advances even for explicitly named tags, keeping positions aligned with tag order.
        paramIndex++;
      }
    }
    return nonGlobalTags;
  }

  static boolean typesMatch(Project project, PhpType docType, PhpType paramType) {
    // Parameters use strict mode, which rejects a doc type that is narrower than the declaration.
    return typesMatch(project, docType, paramType, PhpIndex.getInstance(project), true);
  }

  private static boolean typesMatch(
    @NotNull Project project,
    @NotNull PhpType docType,
    @NotNull PhpType paramType,
    PhpIndex index,
    boolean strict
  ) {
    // Unknown types are dropped, and without nullable support so is null, so neither can cause a
    // mismatch.
    paramType = paramType.filterUnknown();
    if (!PhpLanguageFeature.NULLABLES.isSupported(project)) {
      paramType = paramType.filterNull();
    }

    boolean isUnionTypesSupported = PhpLanguageFeature.UNION_TYPES.isSupported(project);

    // The first true rule wins. An empty or mixed parameter type accepts any doc type. Without
    // union types, a declared subtype of the doc type is accepted. Non-strict mode also accepts a
    // narrower doc type. For example, doc `true` against declared `bool` matches through
    // TRUE_FALSE.
    return paramType.isEmpty() ||
           PhpType.intersects(PhpType.MIXED, paramType) ||
           PhpType.intersects(PhpType.MIXED, docType) ||
           docType.equals(paramType) ||
           (!isUnionTypesSupported && PhpType.isSubType(paramType, docType)) ||
           (!strict && PhpType.isSubType(docType, paramType)) ||
           areCompatibleAsArrayTypes(project, paramType, docType, index, strict) ||
           areCompatibleAsArrayTypes(project, docType, paramType, index, strict) ||
           (PhpType.intersects(TRUE_FALSE, docType) && PhpType.intersects(PhpType.BOOLEAN, paramType)) ||
           (PhpType.intersects(PhpType.BOOLEAN, docType) && PhpType.intersects(TRUE_FALSE, paramType)) ||
           PhpType.ITERABLE.equals(paramType) && PhpType.ITERABLE.isConvertibleFrom(docType, index) ||
           isCompatibleByHierarchy(project, paramType, docType);
  }

  /**
   * Check whether declared type is super type of docType
   */
  public static boolean isCompatibleByHierarchy(@NotNull Project project, @NotNull PhpType declaredType, @NotNull PhpType docType) {
    // With union types, member counts must agree, so declared `A|B` against doc `A` fails here.
    if (PhpLanguageFeature.UNION_TYPES.isSupported(project) && declaredType.size() != docType.size()) {
      return false;
    }

    final Set<String> superTypes = declaredType.getTypes();
    // Only the doc side is globalized; each declared type must have some doc type for which
    // findSuper holds.
    final Set<String> types = docType.global(project).getTypes();
    final PhpIndex index = PhpIndex.getInstance(project);

    return ContainerUtil.and(superTypes, s -> types.stream().anyMatch(c -> PhpType.findSuper(s, c, index)));
  }

  private static boolean areCompatibleAsArrayTypes(
    @NotNull Project project,
    @NotNull PhpType type,
    PhpType docType,
    PhpIndex index,
    boolean strict
  ) {
    // Returns at the first plural type found on the doc side. An array on the other side matches
    // outright. A plural type on the other side compares element types recursively, for example
    // `int[]` against `string[]` compares int with string, and no further pairs are checked.
    for (String t1 : type.getTypes()) {
      for (String t2 : docType.getTypes()) {
        if (PhpType.isPluralType(t2)) {
          if (PhpType.isArray(t1)) {
            return true;
          }
          if (PhpType.isPluralType(t1)) {
            return typesMatch(project, new PhpType().add(docType).elementType(), new PhpType().add(t1).elementType(), index, strict);
          }
        }
      }
    }

    return false;
  }

  public static boolean returnTypesMatch(@NotNull PhpDocReturnTag tag, @NotNull Function function) {
    PhpType tagType = tag.getGlobalType();

    // An empty tag type always counts as a mismatch, which is how empty @return tags get reported.
    if (tagType.isEmpty()) {
      return false;
    }

    Project project = function.getProject();

    // If the signature could not express the tag type in this project, the doc is accepted as it
    // is.
    if (!isReturnTypeSupported(tagType, project)) {
      return true;
    }

    PhpType declaredType = function.getDeclaredType().globalLocationAware(function);
    PhpIndex index = PhpIndex.getInstance(project);

    if (!declaredType.isEmpty()) {
      // Union member counts are checked before any convertibility.
      if (!numberSubtypesMatch(project, declaredType, tagType)) {
        return false;
      }

      if (tagType.isNotExtendablePrimitiveType()) {
        // void and never must match exactly, since neither is convertible.
        if (PhpType.intersects(declaredType, VOID_NEVER) || PhpType.intersects(tagType, VOID_NEVER)) {
          return declaredType.equals(tagType);
        }
        // Return types use non-strict mode, so a doc type narrower than the declaration is
        // accepted.
        return typesMatch(project, tagType, declaredType, index, false);
      }

      return declaredType.isConvertibleFrom(tagType, PhpIndex.getInstance(project));
    }

    // With no declared type, convertibility in either direction against the inferred type is
    // enough.
    PhpType inferredType = function.getInferredType().globalLocationAware(function);
    return tagType.isConvertibleFrom(inferredType, index) || inferredType.isConvertibleFrom(tagType, index);
  }

  private static boolean numberSubtypesMatch(Project project, PhpType declaredType, PhpType tagType) {
    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return true;
    }
    if (PhpType.intersects(PhpType.MIXED, declaredType)) {
      return true;
    }

    // Plural types count as array, so declared `array|null` (2) matches tag `int[]|null`, mapped
    // to `\array|null` (2).
    return declaredType.size() == tagType.map(t -> PhpType.isPluralType(t) ? "\\array" :  t).size();
  }

  /**
   * Checks if there's defined some feature on top of the given {@code type}.
   * For example, if it contains {@code null} type but {@code ?} feature isn't present in the given {@code project} then the type
   * is unsupported.
   *
   * @param type    {@link PhpType} for check language feature
   * @param project {@link Project} to check language features
   * @return {@code true} if included types match language features
   */
  public static boolean isReturnTypeSupported(@NotNull PhpType type, @NotNull Project project) {
    if (PhpType.intersects(type, PhpType.OBJECT) && !PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(project)) {
      return false;
    }
    if (PhpType.intersects(type, PhpType.ITERABLE) && !PhpLanguageFeature.ITERABLE_TYPE_HINT.isSupported(project)) {
      return false;
    }
    if (PhpType.intersects(type, PhpType.NULL) && !PhpLanguageFeature.NULLABLES.isSupported(project)) {
      return false;
    }
    if (PhpType.intersects(type, PhpType.VOID) && !PhpLanguageFeature.RETURN_VOID.isSupported(project)) {
      return false;
    }
    // Union detection depends on whether a type hint can be generated, see isTypeUnion.
    if (isTypeUnion(type, project) && !PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return false;
    }
    return true;
  }

  private static boolean isTypeUnion(@NotNull PhpType type, @NotNull Project project) {
    // Null is removed first, so a nullable single type is not treated as a union; a type counts as
    // a union when no type hint can be created for it.
    final PhpType nonNullableType = type.filterNull();

    return !nonNullableType.isEmpty() && PhpAddMethodDeclarationQuickFix.createTypeHint(project, nonNullableType, null, false, false).isEmpty();
  }

  /**
   * Only the two shared instances exist; the tag class picks the message.
   */
  public static class RemovePhpDocTagQuickFix implements LocalQuickFix, LowPriorityAction {
    public static final RemovePhpDocTagQuickFix REMOVE_PARAM_TAG = new RemovePhpDocTagQuickFix(PhpDocParamTag.class);
    public static final RemovePhpDocTagQuickFix REMOVE_RETURN_TAG = new RemovePhpDocTagQuickFix(PhpDocReturnTag.class);

    private final Class<? extends PhpDocTag> myTagClass;

    private RemovePhpDocTagQuickFix(Class<? extends PhpDocTag> tagClass) {
      myTagClass = tagClass;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      // Any class other than the param tag gets the return-tag message.
      if (myTagClass == PhpDocParamTag.class) {
        return PhpBundle.message("quickfix.remove.phpdoc.param.tag");
      }
      return PhpBundle.message("quickfix.remove.phpdoc.return.tag");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The fix is registered only on doc tags inside a doc comment, which both asserts rely on.
      PhpDocTag docTag = ObjectUtils.tryCast(descriptor.getPsiElement(), PhpDocTag.class);
      assert docTag != null;

      PhpDocComment docComment = PsiTreeUtil.getParentOfType(docTag, PhpDocComment.class);
      assert docComment != null;

      ((PhpDocTagImpl)docTag).deleteWithLeadingAsterisk();

      // Deletes the whole comment once it is empty, so no bare comment block is left behind.
      if (PhpDocSignatureIsNotCompleteInspection.RemovePhpDocSignatureTagsQuickFix.isEmptyPhpDoc(docComment)) docComment.delete();
    }
  }

}
