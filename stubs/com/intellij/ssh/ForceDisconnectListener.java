// Stand-in for the IDE platform's ForceDisconnectListener: told when connections being opened must be dropped.
package com.intellij.ssh;

import java.util.EventListener;

public interface ForceDisconnectListener extends EventListener {
  void forceDisconnect();
}
