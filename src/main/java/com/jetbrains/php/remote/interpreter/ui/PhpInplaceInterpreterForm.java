/*
 * Contract for PHP interpreter forms embedded inline. Callers load data with init and read it back
 * with createSdkData, which may throw RemoteSdkException. They can also validate, toggle enabling,
 * check supported credential types and release the UI with disposeUI.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.util.List;

import javax.swing.JComponent;

public interface PhpInplaceInterpreterForm {

  void init(PhpRemoteSdkAdditionalData data);

  List<JComponent> getAllComponents();

  PhpRemoteSdkAdditionalData createSdkData() throws RemoteSdkException;

  boolean isConnectionTypeSupported(CredentialsType t);

  void setEnabled(boolean enabled);

  ValidationInfo validateRemoteInterpreter();

  void disposeUI();
}
