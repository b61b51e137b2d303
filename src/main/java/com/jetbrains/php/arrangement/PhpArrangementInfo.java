/*
 * Collects the arrangement entries built during a PSI walk into a tree and passes each registered
 * class, method and field to the groupers made from the grouping rules. An entry with no parent
 * becomes a root in the top-level list, and any other entry is attached to its parent entry.
 * Methods are also indexed by their PSI element, so later lookups can map elements back to
 * entries. Groupers read state through this object in updateGroupDependencies, so they see only
 * what was registered before that call.
 */
package com.jetbrains.php.arrangement;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.arrangement.group.ArrangementGroupingRule;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds information about PHP-specific arrangement entries.
 */
public final class PhpArrangementInfo {

  /**
   * Only registerMethod fills this map, so lookups for fields, classes or sections return null.
   */
  private final Map<PsiElement, PhpElementArrangementEntryBase> myMethodToEntry = new HashMap<>();

  private final List<PhpElementArrangementEntryBase> myEntries = new ArrayList<>();
  private final List<PhpArrangementGrouper> myArrangementGroupers = new SmartList<>();


  /**
   * A null rule list gives no groupers, and any rule for which createInstance returns null is
   * skipped.
   */
  public PhpArrangementInfo(@Nullable List<? extends ArrangementGroupingRule> groupingRules) {
    if (groupingRules != null) {
      for (ArrangementGroupingRule rule : groupingRules) {
        PhpArrangementGrouper builder = PhpArrangementGrouper.createInstance(rule);
        if (builder != null) {
          myArrangementGroupers.add(builder);
        }
      }
    }


  }

  @Nullable
  public PhpElementArrangementEntryBase getEntry(@NotNull PsiElement element) {

    return myMethodToEntry.get(element);
  }

  @NotNull
  public List<PhpElementArrangementEntryBase> getEntries(PsiElement @NotNull [] elements) {
    List<PhpElementArrangementEntryBase> entries = new ArrayList<>();
    for (PsiElement method : elements) {
      final PhpElementArrangementEntryBase entry = myMethodToEntry.get(method);
      if (entry != null) {
        entries.add(entry);
      }
    }
    return entries;
  }

  /**
   * Returns the live root list, not a copy, so callers see any later registrations.
   */
  public List<PhpElementArrangementEntryBase> getEntries() {
    return myEntries;
  }

  public void updateGroupDependencies() {
    for (PhpArrangementGrouper builder : myArrangementGroupers) {
      builder.addGroupingDependencies(this);
    }
  }

  public void registerMethod(@NotNull Method method,
                             @NotNull PhpElementArrangementEntry entry, @Nullable PhpElementArrangementEntry parent) {
    // The entry is attached to the tree first, then indexed and offered to the groupers.
    registerEntry(method, entry, parent);

    myMethodToEntry.put(method, entry);

    for (PhpArrangementGrouper builder : myArrangementGroupers) {
      builder.registerMethod(method, entry);
    }
  }

  public void registerField(@NotNull Field field, @NotNull PhpElementArrangementEntry entry,
                            @Nullable PhpElementArrangementEntry parent) {
    registerEntry(field, entry, parent);

    for (PhpArrangementGrouper builder : myArrangementGroupers) {
      builder.registerField(field, entry);
    }
  }

  /**
   * Only PhpClass elements reach the groupers here, but every element of any kind is attached to
   * the tree exactly once.
   */
  public void registerEntry(@NotNull PsiElement element, @NotNull PhpElementArrangementEntryBase entry,
                            @Nullable PhpElementArrangementEntryBase parent) {
    if (element instanceof PhpClass) {
      for (PhpArrangementGrouper builder : myArrangementGroupers) {
        builder.registerClass((PhpClass)element, entry);
      }
    }

    // A null parent marks a top-level entry.
    if (parent == null) {
      myEntries.add(entry);
    } else {
      parent.addChild(entry);
    }
  }
}
