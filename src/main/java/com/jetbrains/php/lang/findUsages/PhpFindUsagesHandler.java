/*
 * Find-usages handler for PHP elements that, for methods, also reports references to the methods
 * overriding the searched one. When the include-child-methods option is set, it also reports those
 * overriding methods themselves, before running the platform's normal search. Options come from
 * the per-project shared configuration, except that methods use the factory's method options with
 * the text-occurrence flag copied from the shared ones. For methods it opens
 * PhpFindMethodUsagesDialog, whose checkbox sets the isIncludeChildMethods flag read in
 * processElementUsages.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.ReadActionProcessor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFindUsagesHandler extends FindUsagesHandler {
  /**
   * Empty means only the handled element is searched; see getPrimaryElements.
   */
  private final PsiElement[] myElementsToSearch;
  private final PhpFindUsagesHandlerFactory myFactory;
  /**
   * Returned as-is by getSecondaryElements; empty unless supplied to the four-argument
   * constructor.
   */
  private final PsiElement[] mySecondaryElements;

  public PhpFindUsagesHandler(PsiElement element, PhpFindUsagesHandlerFactory factory) {
    this(element, PsiElement.EMPTY_ARRAY, factory);
  }

  public PhpFindUsagesHandler(PsiElement element,
                              PsiElement @NotNull [] elementsToSearch,
                              PsiElement @NotNull [] secondaryElements,
                              PhpFindUsagesHandlerFactory factory) {
    super(element);
    myElementsToSearch = elementsToSearch;
    mySecondaryElements = secondaryElements;
    myFactory = factory;
  }

  public PhpFindUsagesHandler(PsiElement element,
                              PsiElement @NotNull [] elementsToSearch,
                              PhpFindUsagesHandlerFactory factory) {
    this(element, elementsToSearch, PsiElement.EMPTY_ARRAY, factory);
  }

  @Override
  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    FindUsagesOptions globalOptions = PhpFindUsagesConfiguration.getInstance(getProject()).getFindUsagesOptions(dataContext);

    PsiElement element = getPsiElement();
    if (element instanceof Method) {
      // The factory's options object gets its text flag overwritten on each call, keeping it in
      // step with the shared setting.
      FindUsagesOptions findMethodOptions = myFactory.getFindMethodOptions();
      findMethodOptions.isSearchForTextOccurrences = globalOptions.isSearchForTextOccurrences;
      return findMethodOptions;
    }

    return globalOptions;
  }

  @Override
  public PsiElement @NotNull [] getPrimaryElements() {
    PsiElement element = getPsiElement();
    // Example: with no explicit list, this is a one-element array holding getPsiElement(). A
    // non-empty list is returned unchanged, and then the handled element is included only if the
    // list contains it.
    PsiElement[] elementsToSearch = myElementsToSearch.length == 0 ? new PsiElement[]{element} : myElementsToSearch;
    return elementsToSearch;
  }

  @Override
  protected boolean isSearchForTextOccurrencesAvailable(@NotNull PsiElement psiElement, boolean isSingleFile) {
    // Text-occurrence search is offered for every element, in single-file mode or not.
    return true;
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement psiElement, @NotNull Processor<? super UsageInfo> processor, @NotNull FindUsagesOptions options) {
    if (psiElement instanceof Method) {
      // Turns each reference into a code (non-text) UsageInfo spanning the reference's range
      // inside its element; a false from the caller's processor ends the current reference search.
      ReadActionProcessor<PsiReference> refProcessor = new ReadActionProcessor<PsiReference>() {
        @Override
        public boolean processInReadAction(PsiReference ref) {
          final TextRange rangeInElement = ref.getRangeInElement();
          return processor.process(new UsageInfo(ref.getElement(),
                                                 rangeInElement.getStartOffset(), rangeInElement.getEndOffset(),
                                                 false));
        }
      };

      ReadActionProcessor<PsiElement> elementProcessor = new ReadActionProcessor<PsiElement>() {
        @Override
        public boolean processInReadAction(PsiElement psiElement) {
          return processor.process(new UsageInfo(psiElement, false));
        }
      };

      // Only PhpFindUsagesOptions carry the child-method flag; with any other options type the
      // overriding declarations are not reported, though references to them still are.
      boolean searchForOverloadedMethods = options instanceof PhpFindUsagesOptions && ((PhpFindUsagesOptions)options).isIncludeChildMethods;
      // Example: if B::foo overrides A::foo and A::foo is searched, the set is {A::foo, B::foo}.
      // References to B::foo are added here, and with the flag set, the B::foo declaration is
      // added too.
      Set<Method> implementedMethods = checkImplementedMethods(psiElement);
      for (Method it : implementedMethods) {
        // References to overriding methods are reported as usages of the searched method; the
        // searched method's own references come from the base search below.
        if (!it.equals(psiElement)) {
          ReferencesSearch.search(it, options.searchScope, false).forEach(refProcessor);
        }
        // The searched method is excluded so it is not listed as a usage of itself.
        if (searchForOverloadedMethods && !it.equals(psiElement)) {
          elementProcessor.process(it);
        }
      }
    }

    // Runs for every element, after the overriding-method results for methods.
    return super.processElementUsages(psiElement, processor, options);
  }

  @Override
  public @NotNull AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    PsiElement element = getPsiElement();
    if (element instanceof Method) {
      return new PhpFindMethodUsagesDialog(
        element,
        getProject(),
        getFindUsagesOptions(),
        toShowInNewTab,
        mustOpenInNewTab,
        isSingleFile,
        this
      );
    }
    else {
      return super.getFindUsagesDialog(isSingleFile, toShowInNewTab, mustOpenInNewTab);
    }
  }

  @Override
  public PsiElement @NotNull [] getSecondaryElements() {
    return mySecondaryElements;
  }

  private static @NotNull Set<Method> checkImplementedMethods(@NotNull PsiElement method) {
    // A set, so a method reached more than once is stored only once.
    Set<Method> methods = new THashSet<>();
    // The project is read inside a read action because this PSI access happens outside the
    // smart-mode block below.
    Project project = ReadAction.compute(() -> ((Method) method).getProject());
    DumbService dumbService = DumbService.getInstance(project);

    // Waits for indexing to finish before walking the hierarchy; the callback returns true so that
    // every overriding method is collected.
    dumbService.runReadActionInSmartMode(() -> {
      PhpClassHierarchyUtils.processOverridingMethods((Method)method, (method1, clazz, superClass) -> {
        methods.add(method1);
        return true;
      });
    });
    // Added unconditionally, so the set holds the method itself even when nothing
    // overrides it.
    methods.add((Method) method);
    return methods;
  }
}
