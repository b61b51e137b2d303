/*
 * Message-bus topic and callback for handing a list of Rector patch changes to subscribers, which
 * receive it through setRectorChanges.
 */
package com.jetbrains.php.rector;

import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;
import com.intellij.util.messages.Topic;

import java.util.List;

public interface RectorChangesListener {

  Topic<RectorChangesListener> TOPIC =
    Topic.create("Rector changes listener", RectorChangesListener.class);

  void setRectorChanges(List<AbstractFilePatchInProgress.PatchChange> changes);
}
