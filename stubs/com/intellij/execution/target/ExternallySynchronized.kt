// Stand-in for the IDE platform's ExternallySynchronized: an environment whose folders are kept in step with local ones by someone else.
package com.intellij.execution.target

interface ExternallySynchronized {
  val synchronizedVolumes: List<TargetEnvironment.SynchronizedVolume>
}
