// Stand-in for the IDE platform's CompletionSorter: an ordered chain of weighers that ranks completion items; every change returns a new sorter.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class CompletionSorter {
  private final List<LookupElementWeigher> myWeighers;

  private CompletionSorter(@NotNull List<LookupElementWeigher> weighers) {
    myWeighers = weighers;
  }

  public static @NotNull CompletionSorter emptySorter() {
    return new CompletionSorter(List.of());
  }

  /**
   * The platform's order: exact and start matches of the prefix first, then explicit priority (higher first),
   * then the weighers registered with key "completion", then closeness to the caret (weighers with key "proximity"),
   * then explicit proximity, then shorter and alphabetically earlier lookup strings.
   */
  public static @NotNull CompletionSorter defaultSorter(@NotNull CompletionParameters parameters, @NotNull PrefixMatcher matcher) {
    List<LookupElementWeigher> weighers = new ArrayList<>();
    weighers.add(new LookupElementWeigher("prefix", false, true) {
      @Override
      public Comparable weigh(@NotNull LookupElement element, @NotNull WeighingContext context) {
        PrefixMatcher itemMatcher = context.itemMatcher(element);
        String prefix = itemMatcher.getPrefix();
        for (String s : element.getAllLookupStrings()) {
          if (s.equals(prefix)) return 0;
        }
        for (String s : element.getAllLookupStrings()) {
          if (s.equalsIgnoreCase(prefix)) return 1;
        }
        return itemMatcher.isStartMatch(element) ? 2 : 3;
      }
    });
    weighers.add(new LookupElementWeigher("priority", true, false) {
      @Override
      public Comparable weigh(@NotNull LookupElement element) {
        PrioritizedLookupElement<?> prioritized = element.as(PrioritizedLookupElement.CLASS_CONDITION_KEY);
        return prioritized == null ? 0.0 : prioritized.getPriority();
      }
    });
    CompletionLocation location = new CompletionLocation(parameters);
    for (com.intellij.psi.WeigherExtensionPoint point : ProximityWeigherAdapter.WEIGHERS.getExtensionList()) {
      if (!"completion".equals(point.key)) continue;
      weighers.add(new LookupElementWeigher(point.id != null ? point.id : point.implementationClass, true, false) {
        @Override
        @SuppressWarnings("unchecked")
        public Comparable weigh(@NotNull LookupElement element) {
          return ((com.intellij.psi.Weigher<LookupElement, CompletionLocation>)point.getInstance()).weigh(element, location);
        }
      });
    }
    weighers.add(new ProximityWeigherAdapter(parameters));
    weighers.add(new LookupElementWeigher("explicitProximity", true, false) {
      @Override
      public Comparable weigh(@NotNull LookupElement element) {
        PrioritizedLookupElement<?> prioritized = element.as(PrioritizedLookupElement.CLASS_CONDITION_KEY);
        return prioritized == null ? 0 : prioritized.getExplicitProximity();
      }
    });
    weighers.add(new LookupElementWeigher("length") {
      @Override
      public Comparable weigh(@NotNull LookupElement element) {
        return element.getLookupString().length();
      }
    });
    weighers.add(new LookupElementWeigher("alphabetical") {
      @Override
      public Comparable weigh(@NotNull LookupElement element) {
        return element.getLookupString().toLowerCase();
      }
    });
    return new CompletionSorter(weighers);
  }

  /**
   * Weighs an item's PSI element with the weighers registered under the key "proximity" (closeness to the caret), in registration
   * order; higher weights first. Items without a PSI element come last.
   */
  private static final class ProximityWeigherAdapter extends LookupElementWeigher {
    private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.psi.WeigherExtensionPoint> WEIGHERS =
      com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.weigher");
    private final com.intellij.psi.util.ProximityLocation myLocation;

    ProximityWeigherAdapter(@NotNull CompletionParameters parameters) {
      super("proximity", true, false);
      com.intellij.psi.PsiElement original = parameters.getOriginalPosition();
      myLocation = new com.intellij.psi.util.ProximityLocation(original != null ? original : parameters.getPosition(),
                                                                parameters.getPosition().getProject());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Comparable weigh(@NotNull LookupElement element) {
      com.intellij.psi.PsiElement psi = element.getPsiElement();
      List<Comparable> weights = new ArrayList<>();
      for (com.intellij.psi.WeigherExtensionPoint point : WEIGHERS.getExtensionList()) {
        if (!"proximity".equals(point.key)) continue;
        weights.add(psi == null ? null : ((com.intellij.psi.Weigher)point.getInstance()).weigh(psi, myLocation));
      }
      return new Weights(psi != null, weights);
    }
  }

  /** A list of weights compared item by item (nulls lowest); an item with no element is below every item with one. */
  private record Weights(boolean present, List<Comparable> values) implements Comparable<Weights> {
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(@NotNull Weights o) {
      if (present != o.present) return present ? 1 : -1;
      for (int i = 0; i < Math.min(values.size(), o.values.size()); i++) {
        Comparable a = values.get(i);
        Comparable b = o.values.get(i);
        if (a == null || b == null) {
          if (a != b) return a == null ? -1 : 1;
          continue;
        }
        int c = a.getClass() == b.getClass() ? a.compareTo(b) : 0;
        if (c != 0) return c;
      }
      return 0;
    }
  }

  public @NotNull CompletionSorter weigh(@NotNull LookupElementWeigher weigher) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    weighers.add(weigher);
    return new CompletionSorter(weighers);
  }

  /** Puts the weighers just before the one with the id (at the end when there is none). */
  public @NotNull CompletionSorter weighBefore(@NotNull String beforeId, LookupElementWeigher @NotNull ... weighers) {
    return insert(beforeId, 0, weighers);
  }

  /** Puts the weighers just after the one with the id (at the end when there is none). */
  public @NotNull CompletionSorter weighAfter(@NotNull String afterId, LookupElementWeigher @NotNull ... weighers) {
    return insert(afterId, 1, weighers);
  }

  private @NotNull CompletionSorter insert(@NotNull String id, int shift, LookupElementWeigher @NotNull [] added) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    int index = weighers.size();
    for (int i = 0; i < weighers.size(); i++) {
      if (weighers.get(i).getId().equals(id)) {
        index = i + shift;
        break;
      }
    }
    weighers.addAll(index, Arrays.asList(added));
    return new CompletionSorter(weighers);
  }

  public @NotNull List<LookupElementWeigher> getWeighers() {
    return myWeighers;
  }

  /** Orders items by each weigher in turn; the context gives each item's prefix matcher. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull Comparator<LookupElement> comparator(@NotNull WeighingContext context) {
    return (a, b) -> {
      for (LookupElementWeigher weigher : myWeighers) {
        Comparable wa = weigher.weigh(a, context);
        Comparable wb = weigher.weigh(b, context);
        int c;
        if (wa == null || wb == null) c = wa == null ? (wb == null ? 0 : 1) : -1;
        else c = wa.getClass() == wb.getClass() || wa.getClass().isInstance(wb) ? wa.compareTo(wb) : 0;
        if (weigher.isNegated()) c = -c;
        if (c != 0) return c;
      }
      return 0;
    };
  }
}
