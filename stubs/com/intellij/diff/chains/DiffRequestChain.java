// Stand-in for the IDE platform's DiffRequestChain: the diff requests a diff window steps through, with the one shown.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DiffRequestChain {
  @NotNull List<? extends DiffRequest> getRequests();
}
