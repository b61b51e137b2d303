// Stand-in for the IDE platform's SimpleDiffRequestChain: a chain of given diff requests.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SimpleDiffRequestChain implements DiffRequestChain {
  private final List<? extends DiffRequest> myRequests;

  public SimpleDiffRequestChain(@NotNull DiffRequest request) { this(List.of(request)); }

  public SimpleDiffRequestChain(@NotNull List<? extends DiffRequest> requests) { myRequests = requests; }

  @Override
  public @NotNull List<? extends DiffRequest> getRequests() { return myRequests; }
}
