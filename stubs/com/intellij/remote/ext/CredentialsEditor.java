// Stand-in for the IDE platform's CredentialsEditor: the form part that edits credentials of one connection kind.
package com.intellij.remote.ext;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.RemoteSdkAdditionalData;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface CredentialsEditor<T> {
  @NotNull String getName();

  JPanel getMainPanel();

  void onSelected();

  ValidationInfo validate();

  String validateFinal(@NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier, @NotNull Consumer<? super String> helpersPathUpdateCallback);

  void saveCredentials(T credentials);

  void init(T credentials);
}
