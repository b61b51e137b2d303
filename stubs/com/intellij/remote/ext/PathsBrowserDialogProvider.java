// Stand-in for the IDE platform's PathsBrowserDialogProvider: a connection kind that can browse the remote paths.
package com.intellij.remote.ext;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.util.function.Supplier;

public interface PathsBrowserDialogProvider {
  void showPathsBrowserDialog(@Nullable Project project, @NotNull JTextField textField, @NotNull String dialogTitle,
                              @NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier);
}
