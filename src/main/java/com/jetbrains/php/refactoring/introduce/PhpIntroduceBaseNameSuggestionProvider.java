/*
 * Builds the list of candidate identifiers for a newly introduced PHP element. A subclass adds
 * weighted candidates to myManager in suggest. getSuggestedNames then falls back to the default
 * name when nothing was added, makes the names unique against the occupied names, and keeps only
 * valid PHP identifiers. The occupied names come either from the names of given declarations or
 * from a given collection.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for name suggestion provider
 */
public abstract class PhpIntroduceBaseNameSuggestionProvider {

  /**
   * Names from type-based suggestion found in this set get weight 3 instead of 2.
   */
  private static final Set<String> PRIMITIVES = ContainerUtil.newHashSet("arr", "str", "obj", "c", "s", "i", "n", "b", "t", "f", "r", "v", "d");

  protected final PhpIntroduceContext myIntroduceContext;
  protected final PhpNameUtil.NameSuggestionsManager myManager;
  /**
   * In the second constructor this is the caller's own collection, not a copy.
   */
  protected final Collection<String> myOccupiedNames;

  public PhpIntroduceBaseNameSuggestionProvider(
    PhpIntroduceContext introduceContext,
    Set<? extends PhpNamedElement> declarations
  ) {
    myIntroduceContext = introduceContext;
    myManager = new PhpNameUtil.NameSuggestionsManager();
    Set<String> occupiedNames = new HashSet<>();

    for (PhpNamedElement declaration : declarations) {
      occupiedNames.add(declaration.getName());
    }
    myOccupiedNames = occupiedNames;
  }

  public PhpIntroduceBaseNameSuggestionProvider(
    PhpIntroduceContext introduceContext,
    Collection<String> occupiedNames
  ) {
    myIntroduceContext = introduceContext;
    myManager = new PhpNameUtil.NameSuggestionsManager();
    myOccupiedNames = occupiedNames;
  }

  public final String @NotNull [] getSuggestedNames() {

    // Works on a copy, so whatever unique does to the set leaves myOccupiedNames as it was.
    Set<String> occupiedNames = new HashSet<>(myOccupiedNames);
    suggest();
    List<String> suggestedNames = myManager.getSuggestions();
    if (suggestedNames.size() == 0) {
      suggestedNames.add(getDefaultName());
    }
    PhpNameUtil.unique(suggestedNames, occupiedNames);
    // Filtering runs after uniquing, so a candidate that is not a valid PHP identifier is dropped
    // and the result can be empty.
    final String[] ss = ArrayUtilRt.toStringArray(ContainerUtil.filter(suggestedNames, PhpLangUtil.PHP_IDENTIFIER_CONDITION));
    return ss;
  }

  @NotNull
  abstract protected String getDefaultName();

  abstract protected void suggest();

  final protected void suggestVariableByType(@NotNull PhpTypedElement typedElement) {
    List<String> names = PhpNameSuggestionUtil.variableNameByType(typedElement, myIntroduceContext.getProject(), true);
    for (String name : names) {
      // For example, "str" is added with weight 3 and any name not in PRIMITIVES with weight 2.
      if (PRIMITIVES.contains(name)) {
        myManager.add(name, 3);
      }
      else {
        myManager.add(name, 2);
      }
    }
  }
}
