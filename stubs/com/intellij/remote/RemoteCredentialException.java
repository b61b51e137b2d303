// Stand-in for the IDE platform's RemoteCredentialException: credentials that cannot be had.
package com.intellij.remote;

public class RemoteCredentialException extends Exception {
  public RemoteCredentialException(String message) { super(message); }
}
