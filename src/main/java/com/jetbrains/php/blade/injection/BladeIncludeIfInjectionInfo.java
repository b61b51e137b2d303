/*
 * Supplies the PHP placed around the directive's parameters: an existence check through $__env,
 * then a make(...)->render() call that passes the defined variables minus __data and __path.
 */
package com.jetbrains.php.blade.injection;

public class BladeIncludeIfInjectionInfo extends BladeDoubleInjectionInfo {
  public static final String MY_MIDDLE_PART = ")) echo $__env->make(";

  public BladeIncludeIfInjectionInfo() {
    //noinspection SpellCheckingInspection
    super("<?php if ($__env->exists(", MY_MIDDLE_PART, ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path']))->render(); ?>");
  }
}
