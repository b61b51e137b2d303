// Stand-in for the web deployment plug-in's RemoteCredentialsVerifiableHolder: SSH credentials that can be checked by connecting.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.RemoteCredentialsHolder;

public class RemoteCredentialsVerifiableHolder extends RemoteCredentialsHolder {
}
