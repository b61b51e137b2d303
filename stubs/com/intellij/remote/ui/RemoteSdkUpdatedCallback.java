// Stand-in for the IDE platform's RemoteSdkUpdatedCallback: told when a remote SDK's credentials were changed on connecting.
package com.intellij.remote.ui;

import com.intellij.remote.RemoteSdkCredentials;

public interface RemoteSdkUpdatedCallback {
  void updated(RemoteSdkCredentials data);
}
