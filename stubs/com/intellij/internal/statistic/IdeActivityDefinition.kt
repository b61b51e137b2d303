// Stand-in for the IDE platform's IdeActivityDefinition: starts activities of one kind.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

class IdeActivityDefinition(val group: EventLogGroup, val activityName: String) {
  /**
   * The project is ignored in this stub; the platform ties the activity's events to it.
   */
  fun started(project: Project?): StructuredIdeActivity = StructuredIdeActivity(this).started()
}
