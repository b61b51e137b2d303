/*
 * Decides whether PHP inspections are silenced in Blade files, and offers no suppress actions of
 * its own. isSuppressedFor runs its checks in order. Any tool whose ID starts with "Php" is
 * silenced on elements overlapping non-editable fragments of an injected document. Two fully
 * qualified name inspections are silenced inside non-Blade injections within a Blade file.
 * Undefined variable and undefined class are silenced inside Blade translatable elements, except
 * PHP blocks, PHP fragments and parameters of the PHP directive.
 */
package com.jetbrains.php.blade.inspections.filter;

import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirectiveParameter;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladePsiPhpBlock;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;
import com.jetbrains.php.lang.inspections.PhpFullyQualifiedNameUsageInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedVariableInspection;
import com.jetbrains.php.lang.inspections.PhpUnnecessaryFullyQualifiedNameInspection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePhpInspectionSuppressor implements InspectionSuppressor {
  /**
   * The IDs are read from inspection instances, so they always match the IDs those inspections
   * report under.
   */
  private static final List<String> SUPPRESSED_PHP_INSPECTIONS =
    Arrays.asList(new PhpUndefinedVariableInspection().getID(), new PhpUndefinedClassInspection().getID());

  private static final List<String> SUPPRESSED_IN_CUSTOM_INJECTIONS =
          Arrays.asList(new PhpFullyQualifiedNameUsageInspection().getID(), new PhpUnnecessaryFullyQualifiedNameInspection().getID());

  @Override
  public SuppressQuickFix @NotNull [] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
    return SuppressQuickFix.EMPTY_ARRAY;
  }

  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
    if (!toolId.startsWith("Php")) {
      return false;
    }
    // The fragments come from the element's own injected document, so they share a frame with the
    // element's range. intersectsStrict ignores ranges that only touch at a boundary.
    final List<TextRange> nonEditableFragments = getNonEditableFragments(element.getContainingFile());
    if (ContainerUtil.exists(nonEditableFragments, fragment -> fragment.intersectsStrict(element.getTextRange()))) {
      return true;
    }

    if (SUPPRESSED_IN_CUSTOM_INJECTIONS.contains(toolId) && isCustomInjectionInBlade(element)) {
      return true;
    }

    if (!SUPPRESSED_PHP_INSPECTIONS.contains(toolId)) {
      return false;
    }

    // The Blade file and Blade injection hosts themselves are never silenced by the checks below.
    if (element instanceof BladeFileImpl || element instanceof BladePsiLanguageInjectionHost) {
      return false;
    }

    // Maps the element's start into the top-level file, then takes the nearest enclosing
    // translatable Blade element.
    final PsiElement hostElement = BladePhpQuickFixesFilter.getHostElement(element);
    final BladeTranslatableElement bladeElement = PsiTreeUtil.getParentOfType(hostElement, BladeTranslatableElement.class);
    if (bladeElement == null || bladeElement instanceof BladePsiPhpBlock) {
      return false;
    }

    if (BladeElementTypes.PHP_FRAGMENT == PsiUtilCore.getElementType(bladeElement)) {
      return false;
    }

    final BladePsiDirectiveParameter directiveParameter =
            ObjectUtils.tryCast(bladeElement, BladePsiDirectiveParameter.class);

    // Any other translatable element is silenced, and so is a directive parameter whose directive
    // is not the PHP directive.
    return null == directiveParameter
           || directiveParameter.getDirectiveElementType() != BladeTokenTypes.PHP_DIRECTIVE;
  }

  /**
   * True when some file of the top-level view provider is Blade and the element lies in an
   * injection host that is not a Blade host.
   */
  private static boolean isCustomInjectionInBlade(@NotNull PsiElement element) {
    InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(element.getProject());
    List<PsiFile> allFiles = injectionManager.getTopLevelFile(element).getViewProvider().getAllFiles();

    if (!ContainerUtil.exists(allFiles, file -> BladeLanguage.INSTANCE.equals(file.getLanguage()))) {
      return false;
    }

    PsiLanguageInjectionHost injectionHost = injectionManager.getInjectionHost(element);

    return injectionHost != null && !(injectionHost instanceof BladePsiLanguageInjectionHost);
  }

  /**
   * Only an injected document is a DocumentWindow, so elements in a plain file get an empty list.
   * The result is cached on the file and dropped on any PSI modification.
   */
  private static List<TextRange> getNonEditableFragments(@NotNull PsiFile file) {
    final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file.getContainingFile());
    final DocumentWindow documentWindow = ObjectUtils.tryCast(document, DocumentWindow.class);
    if (null == documentWindow) {
      return Collections.emptyList();
    }

    final InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(file.getProject());

    return CachedValuesManager.getCachedValue(
      file,
      () -> CachedValueProvider.Result.create(
        injectionManager.getNonEditableFragments(documentWindow), PsiModificationTracker.MODIFICATION_COUNT
      )
    );
  }
}
