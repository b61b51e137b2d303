// Stand-in for com.intellij.openapi.progress.util.ProgressWrapper: an indicator of its own that is also cancelled with the one it wraps and reports text and fraction to it.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressWrapper extends ProgressIndicatorBase {
  private final ProgressIndicator myOriginal;

  protected ProgressWrapper(@NotNull ProgressIndicator original) {
    myOriginal = original;
  }

  public static @Nullable ProgressWrapper wrap(@Nullable ProgressIndicator indicator) {
    return indicator == null ? null : new ProgressWrapper(indicator);
  }

  /** The innermost indicator that is not a wrapper. */
  public static @Nullable ProgressIndicator unwrap(@Nullable ProgressIndicator indicator) {
    while (indicator instanceof ProgressWrapper) indicator = ((ProgressWrapper)indicator).myOriginal;
    return indicator;
  }

  public @NotNull ProgressIndicator getOriginalProgressIndicator() { return myOriginal; }

  @Override
  public boolean isCanceled() { return super.isCanceled() || myOriginal.isCanceled(); }

  @Override
  public void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }

  @Override
  public void setText(String text) {
    super.setText(text);
    myOriginal.setText(text);
  }

  @Override
  public void setText2(String text) {
    super.setText2(text);
    myOriginal.setText2(text);
  }

  @Override
  public void setFraction(double fraction) {
    super.setFraction(fraction);
    myOriginal.setFraction(fraction);
  }
}
