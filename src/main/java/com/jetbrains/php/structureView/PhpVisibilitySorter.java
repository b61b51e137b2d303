/*
 * Exposes visibility ordering as a structure-view sorter that is always visible. It has
 * bundle-based text and description, a visibility-sort icon, and the fixed name VISIBILITY_SORTER.
 * Its comparator is the shared PhpVisibilityComparator without a tie-breaker, so within one
 * visibility level the nodes keep their relative order from the stable sort.
 */
package com.jetbrains.php.structureView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.jetbrains.php.PhpBundle;

import java.util.Comparator;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpVisibilitySorter implements Sorter {

  public static final Sorter INSTANCE = new PhpVisibilitySorter();
  /**
   * One static presentation object shared by every use of the sorter.
   */
  private static final ActionPresentation PRESENTATION = new ActionPresentation() {
    @NotNull
    public String getText() {
      return PhpBundle.message("sort.by.visibility");
    }

    public String getDescription() {
      return PhpBundle.message("sort.the.elements.by.visibility.public.protected.private");
    }

    public Icon getIcon() {
      return AllIcons.ObjectBrowser.VisibilitySort;
    }
  };
  /**
   * Returned by getName.
   */
  @NonNls public static final String ID = "VISIBILITY_SORTER";

  @NotNull
  public Comparator getComparator() {
    // Nodes with the same access level compare as equal here.
    return PhpVisibilityComparator.INSTANCE;
  }

  public boolean isVisible() {
    return true;
  }

  @NotNull
  public ActionPresentation getPresentation() {
    return PRESENTATION;
  }

  @NotNull
  public String getName() {
    return ID;
  }
}
