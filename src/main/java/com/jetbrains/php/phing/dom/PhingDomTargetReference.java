/*
 * Defines a reference from one target name to the Phing target it names, used for each name in a
 * comma-separated list or for an element hosted by a phing task. Resolution goes through
 * ResolveCache with a stateless shared resolver that calls doResolve. doResolve picks the project
 * to search: the file named by a phing task's phing file or buildfile, or otherwise the hosting
 * element's own project. It then hands the reference text to TargetResolver. Completion offers the
 * resolver's variant names minus those already used by the enclosing target. Binding on rename
 * picks the variant whose prefix matches the current text, and ReferenceGroup keeps sibling ranges
 * in step after the text changes.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.references.PomService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ArrayListSet;
import com.intellij.util.text.StringTokenizer;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.DomUtil;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedPhingTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomTargetReference extends PhingDomReferenceBase implements BindablePsiReference, LocalQuickFixProvider {
  /**
   * The group is null when the single-argument constructor is used, and then no sibling ranges are
   * adjusted on rename.
   */
  private final ReferenceGroup myGroup;

  public PhingDomTargetReference(PsiElement element) {
    super(element, true);
    myGroup = null;
  }

  public PhingDomTargetReference(PsiElement element, TextRange range, ReferenceGroup group) {
    super(element, range, true);
    myGroup = group;
    // References join the group in creation order, which in the depends converter is left to right
    // through the text; textChanged relies on that order.
    group.addReference(this);
  }

  @Override
  public PsiElement resolve() {
    return ResolveCache.getInstance(getElement().getProject()).resolveWithCaching(this, MyResolver.INSTANCE, false, false);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement psiElement) throws IncorrectOperationException {
    final DomElement targetDomElement = toDomElement(psiElement);
    if (targetDomElement != null) {
      final PhingPredefinedTarget pointingToTarget = targetDomElement.getParentOfType(PhingPredefinedTarget.class, false);
      if (pointingToTarget != null) {
        // Passing null resolves an empty list of names; only the full variant map is used here.
        final TargetResolver.Result result = doResolve(null);
        if (result != null) {
          final Map<String, PhingPredefinedTarget> variants = result.getVariants();
          String newName = null;
          if (!variants.isEmpty()) {
            List<Pair<String, String>> prefixNamePairs = new ArrayList<>();
            for (Map.Entry<String, PhingPredefinedTarget> entry : variants.entrySet()) {
              final PhingPredefinedTarget candidateTarget = entry.getValue();
              if (pointingToTarget.equals(candidateTarget)) {
                final String candidateName = entry.getKey();
                final String candidateTargetName = candidateTarget.findName().getRawText();
                // Only variant keys that end with the target's raw name qualify, and the part
                // before that name becomes the prefix. For example, the key "sub.build" for a
                // target named "build" gives the prefix "sub.".
                if (candidateName.endsWith(candidateTargetName)) {
                  final String prefix = candidateName.substring(0, candidateName.length() - candidateTargetName.length());
                  prefixNamePairs.add(Pair.create(prefix, candidateName));
                }
              }
            }
            String currentRefText = getCanonicalText();
            for (Pair<String, String> pair : prefixNamePairs) {
              String prefix = pair.getFirst();
              String effectiveName = pair.getSecond();
              // The longest matching name wins. If the current text is "sub.old" and the
              // candidates are ("", "build") and ("sub.", "sub.build"), both prefixes match and
              // "sub.build" is chosen.
              if (currentRefText.startsWith(prefix) && (newName == null || effectiveName.length() > newName.length())) {
                newName = effectiveName;
              }
            }
          }
          // When no candidate matches, the text stays as it is and the host element is still
          // returned.
          if (newName != null) {
            handleElementRename(newName);
            if (myGroup != null) {
              // The renamed text may change length, so the later references in the same attribute
              // must be shifted.
              myGroup.textChanged(this, newName);
            }
          }
        }
      }
    }
    return getElement();
  }

  @Nullable
  private PhingPredefinedElement getHostingBFDomElement() {
    final DomElement selfElement = DomUtil.getDomElement(getElement());
    if (selfElement == null) return null;
    // The search passes false, so the DOM element itself counts if it is already a
    // PhingPredefinedElement.
    return selfElement.getParentOfType(PhingPredefinedElement.class, false);
  }

  @Override
  public Object @NotNull [] getVariants() {
    // The current text is passed so that TargetResolver sees what the user has typed.
    TargetResolver.Result result = doResolve(getCanonicalText());
    if (result == null) return PsiReference.EMPTY_ARRAY;

    final Map<String, PhingPredefinedTarget> variants = result.getVariants();
    final List<Object> resVariants = new ArrayList<>();
    final Set<String> existing = getExistingNames();
    for (String s : variants.keySet()) {
      // Names already used by the enclosing target, namely its own name and its depends entries,
      // are not offered again.
      if (existing.contains(s)) {
        continue;
      }
        // Matching ignores case, and GIVE_CHANCE_TO_OVERWRITE lets the platform decide whether to
        // insert the item automatically.
        final LookupElementBuilder builder = LookupElementBuilder.create(s).withCaseSensitivity(false);
        final LookupElement element = AutoCompletionPolicy.GIVE_CHANCE_TO_OVERWRITE.applyPolicy(builder);
        resVariants.add(element);
    }

    return resVariants.toArray();
  }

  @Nullable
  private TargetResolver.Result doResolve(@Nullable String referenceText) {
    PhingPredefinedProject projectToSearchFrom;
    final PhingPredefinedElement hostingElement = getHostingBFDomElement();
    if (hostingElement == null) return null;

    PhingPredefinedTarget contextTarget;
    // A phing task points at another file, so targets are looked up there: first the phing file,
    // then the buildfile if that gave no project. In this case there is no context target.
    if (hostingElement instanceof PhingPredefinedPhingTask) {
      final PsiFileSystemItem phingFile = ((PhingPredefinedPhingTask)hostingElement).findPhingFile().getValue();
      projectToSearchFrom = phingFile instanceof PsiFile? PhingUtils.getPhingDomProjectForcePhingFile((PsiFile)phingFile) : null;
      if (projectToSearchFrom == null) {
        final PsiFileSystemItem buildFile = ((PhingPredefinedPhingTask)hostingElement).findBuildfile().getValue();
        projectToSearchFrom = buildFile instanceof PsiFile? PhingUtils.getPhingDomProjectForcePhingFile((PsiFile)buildFile) : null;
      }
      contextTarget = null;
    }
    else {
      projectToSearchFrom = hostingElement.findPhingProject();
      contextTarget = hostingElement.getParentOfType(PhingPredefinedTarget.class, false);
    }
    if (projectToSearchFrom == null) return null;

    // A null text becomes an empty list of names, which is how bindToElement asks only for
    // variants.
    return TargetResolver.resolve(projectToSearchFrom, contextTarget, referenceText == null? Collections.emptyList() : Collections.singletonList(referenceText));
  }

  private Set<String> getExistingNames() {
    final PhingPredefinedElement hostingElement = getHostingBFDomElement();
    if (hostingElement == null) return Collections.emptySet();

    final PhingPredefinedTarget contextTarget = hostingElement.getParentOfType(PhingPredefinedTarget.class, false);
    // Outside a target, such as at project level, nothing is excluded from completion.
    if (contextTarget == null) {
      return Collections.emptySet();
    }
    final Set<String> existing = new ArrayListSet<>();
    final String selfName = contextTarget.findName().getStringValue();
    if (selfName != null) {
      existing.add(selfName);
    }
    // The raw depends text is split and trimmed the same way the converter does, so the names
    // compare equally.
    final String dependsString = contextTarget.findDependsList().getRawText();
    if (dependsString != null) {
      final StringTokenizer tokenizer = new StringTokenizer(dependsString, ",", false);
      while (tokenizer.hasMoreTokens()) {
        existing.add(tokenizer.nextToken().trim());
      }
    }
    return existing;
  }

  @Override
  public LocalQuickFix[] getQuickFixes() {
    // A fix to create the target named by this reference's text is offered whenever the host maps
    // to a DOM element; the new target goes into that element's enclosing project.
    final DomElement targetDomElement = toDomElement(myElement);
    if (targetDomElement != null) {
      final PhingPredefinedProject project = targetDomElement.getParentOfType(PhingPredefinedProject.class, false);
      return new LocalQuickFix[] {
        new PhingCreateTargetQuickFix(project, getCanonicalText())
      };
    }
    return LocalQuickFix.EMPTY_ARRAY;
  }

  /**
   * The resolver holds no state, since everything it needs comes from the reference passed in, so
   * one shared instance serves every reference.
   */
  private static class MyResolver implements ResolveCache.Resolver {
    static final MyResolver INSTANCE = new MyResolver();

    @Override
    @Nullable
    public PsiElement resolve(@NotNull PsiReference psiReference, boolean incompleteCode) {
      final TargetResolver.Result result = ((PhingDomTargetReference)psiReference).doResolve(psiReference.getCanonicalText());
      if (result == null) return null;

      final Pair<PhingPredefinedTarget, String> pair = result.getResolvedTarget(psiReference.getCanonicalText());
      // Returns null when the name is not among the resolved targets.
      if (pair == null || pair.getFirst() == null) return null;

      final DomTarget domTarget = pair != null && pair.getFirst() != null ? PhingUtils.getDomTarget(pair.getFirst()) : null;
      // The DomTarget is converted to a PSI element so that the result can act as a navigation and
      // rename target.
      return domTarget != null ? PomService.convertToPsi(domTarget)
                               : null;
    }
  }

  public static class ReferenceGroup {
    private final List<PhingDomTargetReference> myRefs;

    public ReferenceGroup() {
      myRefs = new ArrayList<>();
    }

    public void addReference(PhingDomTargetReference ref) {
      myRefs.add(ref);
    }

    /**
     * Walks the references in order. Those before the changed one stay put; the changed one grows
     * or shrinks at its end by the length difference; every later one shifts by that difference.
     * For "a, b", renaming "a" to "abc" gives a delta of 2, so [0,1) becomes [0,3) and [3,4)
     * becomes [5,6).
     */
    public void textChanged(PhingDomTargetReference ref, String newText) {
      Integer lengthDelta = null;
      for (PhingDomTargetReference r : myRefs) {
        if (lengthDelta != null) {
          r.setRangeInElement(r.getRangeInElement().shiftRight(lengthDelta));
        }
        else if (r.equals(ref)) {
          final TextRange range = r.getRangeInElement();
          final int oldLength = range.getLength();
          lengthDelta = newText.length() - oldLength;
          r.setRangeInElement(range.grown(lengthDelta));
        }
      }
    }
  }

}
