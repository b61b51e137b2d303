// Stand-in for the IDE platform's StdJobDescriptors: the standard phases of a global inspection run.
package com.intellij.codeInspection.ex;

public class StdJobDescriptors {
  public final JobDescriptor BUILD_GRAPH = new JobDescriptor("Building the reference graph");
  public final JobDescriptor FIND_EXTERNAL_USAGES = new JobDescriptor("Finding external usages");
  public final JobDescriptor LOCAL_ANALYSIS = new JobDescriptor("Analyzing code");
}
