// Stand-in for the IDE platform's NlsSafe annotation (marks text that needs no translation).
package com.intellij.openapi.util;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE})
public @interface NlsSafe {
}
