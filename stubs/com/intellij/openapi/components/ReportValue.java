// Stand-in for the IDE platform's ReportValue annotation (marks a setting whose value is reported in usage statistics).
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ReportValue {
}
