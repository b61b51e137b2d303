// Stand-in for the web deployment plug-in's TransferTask: the operations a scan of files produced, with the errors it met.
package com.jetbrains.plugins.webDeployment;

import java.util.ArrayList;
import java.util.List;

public final class TransferTask {
  private TransferTask() { }

  public static final class ListBased {
    private ListBased() { }

    public static final class ResultWithErrors {
      public final List<TransferOperation> operations = new ArrayList<>();
      public final List<String> errors = new ArrayList<>();
    }
  }
}
