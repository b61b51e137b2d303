// Stand-in for the IDE platform's JobDescriptor: one phase of a global inspection run, with its progress.
package com.intellij.codeInspection.ex;

import org.jetbrains.annotations.NotNull;

public class JobDescriptor {
  public static final JobDescriptor[] EMPTY_ARRAY = new JobDescriptor[0];

  private final String myDisplayName;
  private int myTotalAmount;
  private int myDoneAmount;

  public JobDescriptor(@NotNull String displayName) { myDisplayName = displayName; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  public int getTotalAmount() { return myTotalAmount; }

  public void setTotalAmount(int totalAmount) { myTotalAmount = totalAmount; myDoneAmount = 0; }

  public int getDoneAmount() { return myDoneAmount; }

  public void setDoneAmount(int doneAmount) { myDoneAmount = doneAmount; }

  public float getProgress() { return myTotalAmount == 0 ? 1 : (float)myDoneAmount / myTotalAmount; }
}
