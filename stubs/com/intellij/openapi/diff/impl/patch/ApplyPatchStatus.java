// Stand-in for the IDE platform's ApplyPatchStatus: the outcome of applying patches.
package com.intellij.openapi.diff.impl.patch;

public enum ApplyPatchStatus {
  SUCCESS, PARTIAL, ALREADY_APPLIED, SKIP, FAILURE, ABORT;

  /** The worse of two outcomes. */
  public static ApplyPatchStatus and(ApplyPatchStatus lhs, ApplyPatchStatus rhs) {
    if (lhs == null) return rhs;
    if (rhs == null) return lhs;
    if (lhs == rhs) return lhs;
    if (lhs == ABORT || rhs == ABORT) return ABORT;
    if (lhs == FAILURE || rhs == FAILURE) return FAILURE;
    return PARTIAL;
  }
}
