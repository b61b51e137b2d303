/*
 * Two data-context keys, one for included changes and one for changes, each holding a list of
 * Rector patch changes.
 */
package com.jetbrains.php.rector;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;

import java.util.List;

public interface RectorDataKeys {

  DataKey<List<AbstractFilePatchInProgress.PatchChange>> RECTOR_INCLUDED_CHANGES =
    DataKey.create("rector.included.changes");

  DataKey<List<AbstractFilePatchInProgress.PatchChange>> RECTOR_CHANGES =
    DataKey.create("rector.changes");
}
