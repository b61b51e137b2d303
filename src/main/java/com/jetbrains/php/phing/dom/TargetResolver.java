/*
 * Resolves one or more target names written in a Phing build file to predefined target elements,
 * and collects the matches in a Result. The static resolve methods build a resolver that holds a
 * modifiable copy of the requested names. They run the inherited execute traversal over the
 * project, then attach the discovered targets as variants. Two callbacks fill the result:
 * targetDefined looks names up in the context target's dependency map, and stageCompleted looks up
 * any names still pending by target name once the resolve-map stage ends. Each matched name is
 * removed from the pending list, so these callbacks record a name at most once.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @noinspection SSBasedInspection
 */
public final class TargetResolver extends PhingPropertyProviderFinder {
  /**
   * Names still waiting to be resolved; both callbacks remove entries as they match, so this list
   * must be modifiable.
   */
  private final List<String> myDeclaredTargetRefs;
  private final @Nullable PhingPredefinedTarget myContextTarget;
  private final Result myResult = new Result();

  private TargetResolver(@NotNull Collection<String> declaredDependencyRefs, @Nullable PhingPredefinedTarget contextElement) {
    super(contextElement);
    // Copied into an ArrayList because both callbacks call Iterator.remove, which the singleton
    // list passed by the single-name overload would reject.
    myDeclaredTargetRefs = new ArrayList<>(declaredDependencyRefs);
    myContextTarget = contextElement;
  }

  public static @NotNull Result resolve(@NotNull PhingPredefinedProject project, @Nullable PhingPredefinedTarget contextTarget, @NotNull String declaredTargetRef) {
    return resolve(project, contextTarget, Collections.singletonList(declaredTargetRef));
  }

  public static Result resolve(PhingPredefinedProject project, PhingPredefinedTarget contextTarget, @NotNull Collection<String> declaredTargetRefs) {
    final TargetResolver ref = new TargetResolver(declaredTargetRefs, contextTarget);
    ref.execute(project, null);
    final Result result = ref.getResult();
    result.setVariants(ref.getDiscoveredTargets());
    return result;
  }

  @Override
  protected void targetDefined(PhingPredefinedTarget target, String targetEffectiveName, Map<String, Pair<PhingPredefinedTarget, String>> dependenciesMap) {
    // Only the context target's own dependency map is consulted; e.g. refs [build, test] against a
    // map holding only build records build, leaves test pending and stops the traversal.
    if (myContextTarget != null && (myDeclaredTargetRefs.size() > 0) && target.equals(myContextTarget)) {
      for (Iterator<String> iterator = myDeclaredTargetRefs.iterator(); iterator.hasNext();) {
        final String declaredRef = iterator.next();
        final Pair<PhingPredefinedTarget, String> result = dependenciesMap.get(declaredRef);
        if (result != null) {
         myResult.add(declaredRef, result);
         iterator.remove();
        }
      }
      stop();
    }
  }

  @Override
  protected void stageCompleted(Stage completedStage, Stage startingStage) {
    // After the resolve-map stage, pending names are matched directly by target name, and each is
    // paired with the name itself as the second element.
    if (completedStage == Stage.RESOLVE_MAP_BUILDING_STAGE) {
      if (myDeclaredTargetRefs.size() > 0) {
        for (Iterator<String> iterator = myDeclaredTargetRefs.iterator(); iterator.hasNext();) {
          final String declaredRef = iterator.next();
          final PhingPredefinedTarget result = getTargetByName(declaredRef);
          if (result != null) {
           myResult.add(declaredRef, Pair.create(result, declaredRef));
           iterator.remove();
          }
        }
      }
      stop();
    }
  }

  @Override
  protected void propertyProviderFound(PropertiesProvider propertiesProvider) {
  }

  public @NotNull Result getResult() {
    return myResult;
  }

  public static class Result {
    private String myRefsString;
    private final Map<String, Pair<PhingPredefinedTarget, String>> myMap = new HashMap<>();
    private Map<String,PhingPredefinedTarget> myVariants;

    void add(String declaredTargetRef, Pair<PhingPredefinedTarget, String> pair) {
      myMap.put(declaredTargetRef, pair);
    }

    void setVariants(Map<String, PhingPredefinedTarget> variants) {
      myVariants = variants;
    }

    public String getRefsString() {
      return myRefsString;
    }

    public void setRefsString(String refsString) {
      myRefsString = refsString;
    }

    public @Nullable Pair<PhingPredefinedTarget, String> getResolvedTarget(String declaredTargetRef) {
      return myMap.get(declaredTargetRef);
    }

    /**
     * Falls back to an empty map when variants were never set or were set to null.
     */
    public @NotNull Map<String, PhingPredefinedTarget> getVariants() {
      //noinspection ConstantConditions
      return myVariants == null? Collections.<String, PhingPredefinedTarget>emptyMap() : myVariants;
    }
  }
}
