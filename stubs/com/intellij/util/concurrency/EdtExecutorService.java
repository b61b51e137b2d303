// Stand-in for the IDE platform's EdtExecutorService: runs tasks on the Swing event thread.
package com.intellij.util.concurrency;

import javax.swing.*;
import java.util.concurrent.Executor;

public final class EdtExecutorService implements Executor {
  private static final EdtExecutorService ourInstance = new EdtExecutorService();

  public static EdtExecutorService getInstance() { return ourInstance; }

  @Override
  public void execute(Runnable command) { SwingUtilities.invokeLater(command); }
}
