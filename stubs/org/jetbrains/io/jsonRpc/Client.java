// Stand-in for the IDE platform's built-in server Client: one peer connected to a message server, with its user data.
package org.jetbrains.io.jsonRpc;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class Client extends UserDataHolderBase {
}
