/*
 * Orders structure-view nodes by visibility: public first, then protected, then private, then
 * nodes that report no access level. Nodes opt in by implementing AccessLevelSortOrderProvider.
 * Any node that doesn't implement it counts as OTHER_ORDER. Ties go to an optional next
 * comparator, or compare equal when there is none.
 */
package com.jetbrains.php.structureView;

import com.intellij.openapi.diagnostic.Logger;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class PhpVisibilityComparator implements Comparator {
  private static final Logger LOG = Logger.getInstance(PhpVisibilityComparator.class);
  /**
   * The shared instance has no tie-breaker, so nodes with the same visibility compare as 0.
   */
  public static final Comparator INSTANCE = new PhpVisibilityComparator(null);
  private final Comparator myNextComparator;

  public PhpVisibilityComparator(Comparator nextComparator) {
    myNextComparator = nextComparator;
  }

  public int compare(@NotNull Object descriptor1, @NotNull Object descriptor2) {
    int accessSortOrder1 = getAccessLevelSortOrder(descriptor1);
    int accessSortOrder2 = getAccessLevelSortOrder(descriptor2);
    if (accessSortOrder1 == accessSortOrder2) {
      if (myNextComparator != null) {
        return myNextComparator.compare(descriptor1, descriptor2);
      }
    }
    // Higher order sorts first. For public (2) against private (0) this returns 0 - 2 = -2. The
    // values stay between -1 and 2, so the subtraction cannot overflow.
    return accessSortOrder2 - accessSortOrder1;
  }

  private static int getAccessLevelSortOrder(@NotNull Object element) {
    if (element instanceof AccessLevelSortOrderProvider) {
      return ((AccessLevelSortOrderProvider) element).getAccessLevelSortOrder();
    }
    else {
      return AccessLevelSortOrderProvider.OTHER_ORDER;
    }
  }

  public interface AccessLevelSortOrderProvider {
    int PUBLIC_MEMBER_ORDER = 2;
    int PROTECTED_MEMBER_ORDER = 1;
    int PRIVATE_MEMBER_ORDER = 0;
    /**
     * -1 sorts below private, so non-member nodes come last.
     */
    int OTHER_ORDER = -1;

    int getAccessLevelSortOrder();
  }
}
