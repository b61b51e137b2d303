/*
 * Keeps, per project, the table that turns each Blade construct into the PHP prefix and suffix
 * wrapped around its content for PHP injection, plus the six configurable echo-block delimiters.
 * The constructor fills three maps: directive name to info, non-directive element type to info,
 * and closing-directive element type to info. The `getInfo` lookups choose one map from the
 * element or token type. The platform persists the configurable part through `BladeState` and
 * `InjectionData`. When settings change, `doApplyState` rebuilds the directive map and, only on
 * the settings-form path, reparses every Blade file in a background task.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.SortedList;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeDirectiveElementType;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The platform stores this component under the given name in `blade.xml`, using the bean returned
 * by `getState` and handing it back to `loadState`.
 */
@State(
  name = "BladeInjectionConfiguration",
  storages = @Storage("blade.xml")
)
public class BladeInjectionMappingService implements PersistentStateComponent<BladeInjectionMappingService.BladeState> {

  /**
   * Has no project, so `reparseBladeFiles` does nothing for it. The no-op `loadState` keeps
   * persisted settings from reaching it. `BladeState()` copies its maps and delimiters as the
   * defaults, and `getNonDirectiveInfo` reads its non-directive map.
   */
  private static final BladeInjectionMappingService DEFAULT_INSTANCE = new BladeInjectionMappingService(null) {

    @Override
    public void loadState(@NotNull BladeState state) {
      // shouldn't be modified
    }
  };
  /**
   * Null for the default instance; otherwise the project whose Blade files get reparsed after a
   * settings change.
   */
  @Nullable private final Project myProject;

  /**
   * A null project yields the shared default instance instead of a project service, so callers
   * with no project still get the default mappings.
   */
  public static BladeInjectionMappingService getInstance(@Nullable Project project) {
    if (project == null) return DEFAULT_INSTANCE;
    return project.getService(BladeInjectionMappingService.class);
  }

  /**
   * True until a non-default state is applied. While true, `getState` writes a fresh default
   * `BladeState` rather than the current maps.
   */
  private boolean isDefault = true;
  /**
   * Keyed by directive text, as produced by `put`. A null value marks a known directive with no
   * parameter injection, and `getDirectiveInfos` exposes such entries.
   */
  private final Map<String, BladeInjectionInfo> myInfos;
  private final Map<IElementType, BladeInjectionInfo> myNonDirectiveInfos;
  /**
   * Closing directives such as the end of a loop, keyed by element type.
   * `getInfo(BladeTranslatableElement)` reads this map when the directive reports `isClosing()`;
   * the map is not persisted.
   */
  private final Map<IElementType, BladeInjectionInfo> myClosingDirectiveInfos;
  /**
   * The six delimiters below are configurable and replaced by `doApplyState`. The anonymous infos
   * in the constructor read them on every call, so prefix and suffix lengths follow the current
   * settings of the instance that built them.
   */
  private String myTextBlockStart = "{{";
  private String myTextBlockEnd = "}}";
  private String myRawTextBlockStart = "{!!";
  private String myRawTextBlockEnd = "!!}";
  private String myEscapedTextBlockStart = "{{{";
  private String myEscapedTextBlockEnd = "}}}";

  /**
   * Builds the default mapping. The constructor of the default instance runs the same code, so
   * every project instance starts with identical defaults until `loadState` replaces the
   * configurable part.
   */
  public BladeInjectionMappingService(@Nullable Project project) {
    // cannot be changed, no @-directives
    myNonDirectiveInfos = new HashMap<>();
    // The PHP wrapper is fixed, but the Blade prefix and suffix lengths are read from the
    // delimiter fields at call time. With the default `{{` and `}}` both lengths are 2, and a null
    // delimiter counts as 0.
    myNonDirectiveInfos.put(BladeElementTypes.TEXT_BLOCK, new BladeInjectionInfo("<?php echo e(", "); ?>",
                                                                                 BladeTokenTypes.TEXT_BLOCK_CONTENT) {
      @Override
      public int getBladePrefixLength() {
        String delimiter = myTextBlockStart;
        return delimiter == null ? 0 : delimiter.length();
      }

      @Override
      public int getBladeSuffixLength() {
        String delimiter = myTextBlockEnd;
        return delimiter == null ? 0 : delimiter.length();
      }
    });
    // Escaped blocks share the PHP wrapper of plain text blocks but measure the escaped
    // delimiters. With the defaults `{{{` and `}}}` both lengths are 3.
    myNonDirectiveInfos.put(BladeElementTypes.ESCAPED_TEXT_BLOCK,
                            new BladeInjectionInfo("<?php echo e(", "); ?>", BladeTokenTypes.ESCAPED_TEXT_BLOCK_CONTENT) {
                              @Override
                              public int getBladePrefixLength() {
                                String delimiter = myEscapedTextBlockStart;
                                return delimiter == null ? 0 : delimiter.length();
                              }

                              @Override
                              public int getBladeSuffixLength() {
                                String delimiter = myEscapedTextBlockEnd;
                                return delimiter == null ? 0 : delimiter.length();
                              }
                            });
    // Raw blocks echo without the `e(` wrapper, so their suffix is `; ?>` instead of `); ?>`. With
    // the defaults `{!!` and `!!}` both lengths are 3.
    myNonDirectiveInfos.put(BladeElementTypes.RAW_TEXT_BLOCK, new BladeInjectionInfo("<?php echo ", "; ?>",
                                                                                     BladeTokenTypes.RAW_TEXT_BLOCK_CONTENT) {
      @Override
      public int getBladePrefixLength() {
        String delimiter = myRawTextBlockStart;
        return delimiter == null ? 0 : delimiter.length();
      }

      @Override
      public int getBladeSuffixLength() {
        String delimiter = myRawTextBlockEnd;
        return delimiter == null ? 0 : delimiter.length();
      }
    });
    // The `@php` block has fixed delimiters, so its lengths are constants: 4 for the prefix and 7
    // for the suffix.
    myNonDirectiveInfos.put(BladeElementTypes.PHP_DIRECTIVE_BLOCK, new BladeInjectionInfo("<?php ", "; ?>",
                                                                                          BladeTokenTypes.PHP_DIRECTIVE_CONTENT) {
      @Override
      public int getBladePrefixLength() {
        return "@php".length();
      }

      @Override
      public int getBladeSuffixLength() {
        return "@endphp".length();
      }
    });

    myClosingDirectiveInfos = new HashMap<>();

    // A PHP fragment is already PHP, so it gets empty wrappers and zero-length Blade delimiters
    // and its content passes through unchanged.
    myNonDirectiveInfos.put(BladeElementTypes.PHP_FRAGMENT, new BladeInjectionInfo("", "", BladeElementTypes.PHP_FRAGMENT) {
      @Override
      public int getBladePrefixLength() {
        return 0;
      }

      @Override
      public int getBladeSuffixLength() {
        return 0;
      }
    });

    // Filled by `put`, which keys each info by the directive's text. Later puts for the same text
    // replace earlier ones.
    myInfos = new HashMap<>();

    // The include-like directives below render a view with the current variables, minus two
    // internal keys, passed as data. Only the `When` and `Unless` forms skip `->render()`, because
    // their prefix already calls a rendering method.
    put(BladeTokenTypes.EXTENDS_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php echo $__env->make(",
                                              ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path']))->render(); ?>"));
    put(BladeTokenTypes.EXTENDS_FIRST_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php echo $__env->first(",
                                              ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path']))->render(); ?>"));
    put(BladeTokenTypes.INCLUDE_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php echo $__env->make(",
                                              ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path']))->render(); ?>"));
    put(BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo $__env->renderWhen(",
                                                                                      ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path'])); ?>"));

    put(BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php echo $__env->renderUnless(",
                                              ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path'])); ?>"));
    put(BladeTokenTypes.INCLUDE_FIRST_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php echo $__env->first(",
                                              ", \\Illuminate\\Support\\Arr::except(get_defined_vars(), ['__data', '__path']))->render(); ?>"));

    // Each block directive that opens a construct pairs with a closing entry. The opening entry
    // injects its parameters into the condition, and the closing entry emits the matching PHP
    // terminator.
    put(BladeTokenTypes.FOREACH_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php foreach(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDFOREACH_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endforeach", "; ?>"));

    put(BladeTokenTypes.IF_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDIF_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endif", "; ?>"));
    put(BladeTokenTypes.ELSEIF_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php elseif(", "): ?>"));

    put(BladeTokenTypes.WHILE_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php while(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDWHILE_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endwhile", "; ?>"));

    put(BladeTokenTypes.SECTION_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__env->startSection(", "); ?>"));
    put(BladeTokenTypes.SECTION_MISSING_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php if (empty(trim($__env->yieldContent(", ")))): ?>"));
    put(BladeTokenTypes.YIELD_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo $__env->yieldContent(", "); ?>"));

    put(BladeTokenTypes.UNLESS_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if (! (", ")): ?>"));

    put(BladeTokenTypes.FOR_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php for(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDFOR_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endfor", "; ?>"));

    put(BladeTokenTypes.LANG_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo app('translator')->get(", "); ?>"));
    put(BladeTokenTypes.CHOICE_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo app('translator')->choice(", "); ?>"));
    put(BladeTokenTypes.EACH_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo $__env->renderEach(", "); ?>"));

    // `@forelse` opens as a plain `foreach`. Its closing entry ends both an `if` and the
    // `foreach`, so the two together still form balanced PHP.
    put(BladeTokenTypes.FORELSE_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php foreach(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDFORELSE_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endif; endforeach", "; ?>"));

    put(BladeTokenTypes.STACK_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo $__env->yieldPushContent(", "); ?>"));
    put(BladeTokenTypes.PUSH_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__env->startPush(", "); ?>"));
    // The parameter text is split on the first comma into two parts. The first part becomes the
    // condition, and the second becomes the stack name passed to `startPush`.
    put(BladeTokenTypes.PUSHIF_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php $__pushif_args = explode(',',", ", 2); if({$__pushif_args[0]}): $__env->startPush({$__pushif_args[1]}); ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDPUSHIF_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php $__env->stopPush(); endif", "; ?>"));

    put(BladeTokenTypes.PREPEND_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__env->startPrepend(", "); ?>"));

    // The parameters become an array whose element 0 is the stack name and element 1 is the
    // once-key. The push is opened only when the key has not been rendered, and the matching
    // closing entry ends that `if`.
    put(BladeTokenTypes.PUSHONCE_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php $__php_storm_push_once_params = [", "]; if (!$__env->hasRenderedOnce($__php_storm_push_once_params[1])): $__env->markAsRenderedOnce($__php_storm_push_once_params[1]); $__env->startPush($__php_storm_push_once_params[0]); ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDPUSHONCE_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endif", "; ?>"));

    put(BladeTokenTypes.PREPENDONCE_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php $___phpstorm_prepend_once_params = [", "]; if (! $__env->hasRenderedOnce($___phpstorm_prepend_once_params[1])): $__env->markAsRenderedOnce($___phpstorm_prepend_once_params); $__env->startPrepend($___phpstorm_prepend_once_params[0]); ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDPREPENDONCE_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endif", "; ?>"));

    put(BladeTokenTypes.UNSET_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php unset(", "); ?>"));

    put(BladeTokenTypes.PHP_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php (", "); ?>"));

    put(BladeTokenTypes.BREAK_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", ") break; ?>"));
    put(BladeTokenTypes.CONTINUE_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", ") continue; ?>"));

    put(BladeTokenTypes.CAN_DIRECTIVE, BladeInjectionInfo.createForDirective(
      "<?php if (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->check(", ")): ?>"));
    put(BladeTokenTypes.CANNOT_DIRECTIVE, BladeInjectionInfo.createForDirective(
      "<?php if (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->denies(", ")): ?>"));
    put(BladeTokenTypes.ELSECAN_DIRECTIVE, BladeInjectionInfo.createForDirective(
      "<?php elseif (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->check(", ")): ?>"));
    put(BladeTokenTypes.ELSECANNOT_DIRECTIVE, BladeInjectionInfo.createForDirective(
      "<?php elseif (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->denies(", ")): ?>"));
    put(BladeTokenTypes.ELSECANANY_DIRECTIVE, BladeInjectionInfo.createForDirective(
      "<?php elseif (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->any(", ")): ?>"));
    put(BladeTokenTypes.HASSECTION_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php if (! empty(trim($__env->yieldContent(", ")))): ?>"));

    put(BladeTokenTypes.COMPONENT_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__env->startComponent(", "); ?>"));
    put(BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php $__env->startComponentFirst(", "); ?>"));

    put(BladeTokenTypes.ENV_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(app()->environment(", ")): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDENV_DIRECTIVE, BladeInjectionInfo.createForClosingDirective("<?php endif", "; ?>"));

    put(BladeTokenTypes.SLOT_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__env->slot(", "); ?>"));

    put(BladeTokenTypes.ISSET_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(isset(", ")): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDISSET_DIRECTIVE, BladeInjectionInfo.createForClosingDirective("<?php endif", "; ?>"));

    put(BladeTokenTypes.EMPTY_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(empty(", ")): ?>"));

    put(BladeTokenTypes.SWITCH_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php switch(", "): ?>"));
    myClosingDirectiveInfos.put(BladeTokenTypes.ENDSWITCH_DIRECTIVE,
                                BladeInjectionInfo.createForClosingDirective("<?php endswitch", "; ?>"));
    put(BladeTokenTypes.CASE_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php case (", "): ?>"));

    put(BladeTokenTypes.AUTH_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(auth()->guard(", ")->check()): ?>"));
    put(BladeTokenTypes.ELSE_AUTH_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php elseif(auth()->guard(", ")->check()): ?>"));
    put(BladeTokenTypes.GUEST_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(auth()->guard(", ")->guest()): ?>"));
    put(BladeTokenTypes.ELSE_GUEST_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php elseif(auth()->guard(", ")->guest()): ?>"));

    put(BladeTokenTypes.JSON_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo json_encode(", ") ?>"));
    put(BladeTokenTypes.JS_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo \\Illuminate\\Support\\Js::from(", ")->toHtml() ?>"));

    put(BladeTokenTypes.CHECKED_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", "): echo 'checked'; endif; ?>"));
    put(BladeTokenTypes.SELECTED_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", "): echo 'selected'; endif; ?>"));
    put(BladeTokenTypes.DISABLED_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", "): echo 'disabled'; endif; ?>"));
    put(BladeTokenTypes.READONLY_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php if(", "): echo 'readonly'; endif; ?>"));

    put(BladeTokenTypes.DD_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php dd(", "); ?>"));
    put(BladeTokenTypes.DUMP_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php dump(", "); ?>"));

    put(BladeTokenTypes.METHOD_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php echo method_field(", "); ?>"));

    put(BladeTokenTypes.CANANY_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php if (app(\\Illuminate\\Contracts\\Auth\\Access\\Gate::class)->any(",
                                              ")): ?>"));

    // Unlike the other entries, this prefix starts with an HTML attribute, because the directive
    // expands to a `class` attribute whose value is the PHP echo.
    put(BladeTokenTypes.CLASS_DIRECTIVE,
        BladeInjectionInfo.createForDirective("class=\"<?php echo \\Illuminate\\Support\\Arr::toCssClasses(", ") ?>\""));

    // The suffix spans several PHP lines. It reads the error bag named by the second argument,
    // falling back to `default`, and binds `$message` to the first error for the field in the
    // first argument.
    put(BladeTokenTypes.ERROR_DIRECTIVE, BladeInjectionInfo.createForDirective("<?php $__errorArgs = [", "];\n" +
                                                                               "$__bag = $errors->getBag($__errorArgs[1] ?? 'default');\n" +
                                                                               "if ($__bag->has($__errorArgs[0])) :\n" +
                                                                               "if (isset($message)) { $__messageOriginal = $message; }\n" +
                                                                               "$message = $__bag->first($__errorArgs[0]); ?>"));

    // The `@aware` and `@props` directives use a dedicated info type.
    // `InjectionData.toInjectionInfo` recreates that type for these two names when loading saved
    // settings.
    put(BladeTokenTypes.AWARE_DIRECTIVE, new BladeArrayVarsInjectionInfo("<?php $__aware_exp = ", "?>"));

    put(BladeTokenTypes.PROPS_DIRECTIVE, new BladeArrayVarsInjectionInfo("<?php $__props_exp = ", "?>"));

    put(BladeTokenTypes.VITE_DIRECTIVE,
        BladeInjectionInfo.createForDirective("<?php $__vite_arguments = ", " ?? '()'; echo app(Illuminate\\Foundation\\Vite::class){$__vite_arguments}; ?>"));

    // Must run before the loop below, so the inject and include-if directives already have keys
    // there and are not overwritten with null.
    addNonconfigurableData();

    // Every directive type known to the token sets but absent so far gets a null entry, meaning
    // the directive is recognised but its parameters get no injection.
    for (BladeDirectiveElementType type : BladeTokenSets.getDirectiveTypes()) {
      if (!myInfos.containsKey(type.getText())) {
        put(type, null);
      }
    }

    // Assigned last; nothing in the constructor uses the project.
    myProject = project;
  }

  /**
   * The key is the directive's text, the same string later used by `getInfo` lookups and by
   * `InjectionData.getDirective`.
   */
  private void put(@NotNull BladeDirectiveElementType directiveType, @Nullable BladeInjectionInfo info) {
    myInfos.put(directiveType.getText(), info);
  }

  /**
   * Attention: may return null in case if it's a custom directive without parameters.
   */
  @Nullable
  public BladeInjectionInfo getInfo(IElementType bladeElementType,
                                    @Nullable String latestBladeText) {
    // Any element type other than a directive parameter goes to the shared non-directive map. For
    // example, a text block resolves through the default instance.
    if (BladeElementTypes.DIRECTIVE_PARAMETER != bladeElementType) {
      return getNonDirectiveInfo(bladeElementType);
    }
    // For a directive parameter, the caller's latest Blade text is the directive name used as the
    // key. An unknown name and a directive mapped to null both return null.
    return myInfos.get(latestBladeText);
  }

  /**
   * Attention: may return null in case if it's a custom directive without parameters.
   */
  @Nullable
  public BladeInjectionInfo getInfo(BladeTranslatableElement element) {
    // The element may be the directive itself or a child of it, such as its parameter, so the
    // parent is tried second.
    BladePsiDirective directive = ObjectUtils.tryCast(element, BladePsiDirective.class);
    directive = directive == null ? ObjectUtils.tryCast(element.getParent(), BladePsiDirective.class) : directive;
    if (directive == null) {
      return getNonDirectiveInfo(element.getNode().getElementType());
    }
    // Closing directives are keyed by element type in their own map, not by name, so a closing tag
    // never reaches the configurable table.
    if (directive.isClosing()) {
      return myClosingDirectiveInfos.get(directive.getDirectiveElementType());
    }
    // Opening directives resolve by name through the configurable map, which `doApplyState` may
    // have replaced.
    return myInfos.get(directive.getName());
  }

  /**
   * Returned map contains mappings for disabled directives with null values
   */
  @NotNull
  public Map<String, BladeInjectionInfo> getDirectiveInfos() {
    // A copy, so callers can edit it without touching the service. The infos inside are the same
    // instances, not copies.
    return new HashMap<>(myInfos);
  }

  @Override
  @NotNull
  public BladeInjectionMappingService.BladeState getState() {
    // While default, the defaults are written rather than the current maps, so a default state
    // never stores a directive list.
    return isDefault ? new BladeState()
                     : new BladeState(false, myInfos, myTextBlockStart, myTextBlockEnd, myRawTextBlockStart, myRawTextBlockEnd,
                                      myEscapedTextBlockStart, myEscapedTextBlockEnd);
  }

  @Override
  public void loadState(@NotNull BladeInjectionMappingService.BladeState state) {
    // Platform load path: applies the state without comparing against the old one and never
    // triggers a reparse.
    doApplyState(state, false);
  }

  public void resetFormState(BladeState state) {
    // Settings-form path: applies the state and reparses Blade files when any delimiter, the
    // default flag or a directive mapping differs.
    doApplyState(state, true);
  }

  private void doApplyState(BladeInjectionMappingService.BladeState state, boolean reloadFilesIfChanged) {
    // Any default state is replaced by a fresh one built from the default instance, so a stored
    // list or delimiters on a default state are ignored.
    if (state.isDefault()) {
      state = new BladeState();
    }
    // Flipping between default and custom counts as a change before any delimiter or directive is
    // compared.
    boolean changed = isDefault != state.isDefault();
    isDefault = state.isDefault();
    // `StringUtil.equals` treats two nulls as equal, so a null delimiter on both sides is not a
    // change.
    changed |= !StringUtil.equals(myTextBlockStart, state.getTextBlockStart()) ||
                !StringUtil.equals(myTextBlockEnd, state.getTextBlockEnd()) ||
                !StringUtil.equals(myRawTextBlockStart, state.getRawTextBlockStart()) ||
                !StringUtil.equals(myRawTextBlockEnd, state.getRawTextBlockEnd()) ||
                !StringUtil.equals(myEscapedTextBlockStart, state.getEscapedTextBlockStart()) ||
                !StringUtil.equals(myEscapedTextBlockEnd, state.getEscapedTextBlockEnd());
    myTextBlockStart = state.getTextBlockStart();
    myTextBlockEnd = state.getTextBlockEnd();
    myRawTextBlockStart = state.getRawTextBlockStart();
    myRawTextBlockEnd = state.getRawTextBlockEnd();
    myEscapedTextBlockStart = state.getEscapedTextBlockStart();
    myEscapedTextBlockEnd = state.getEscapedTextBlockEnd();
    // The per-directive comparison runs only when reparsing is wanted and nothing else has changed
    // yet. It removes matched entries from `myInfos`, which is safe only because the map is
    // rebuilt right after.
    if (!changed && reloadFilesIfChanged) {
      for (BladeInjectionMappingService.InjectionData data : state.myDataList) {
        String directive = data.getDirective();
        boolean containsKey = myInfos.containsKey(directive);
        if (!containsKey) {
          changed = true;
          break;
        }
        // Removing matched keys leaves behind only the directives that the new state lacks, which
        // the loop after this one inspects.
        BladeInjectionInfo info = myInfos.remove(directive);
        // The parametrisation must agree. If the new state says parametrized while the current
        // info is null, or says not parametrized while an info exists, both sides are equal and a
        // change is recorded.
        if (data.isParametrized == (info == null)) {
          changed = true;
          break;
        }
        // For parametrized directives, a differing PHP prefix or suffix is a change. For example,
        // the stored `<?php if(` against a user-edited prefix.
        if (data.isParametrized && (!StringUtil.equals(data.getPrefix(), info.getPhpPrefix()) ||
                                      !StringUtil.equals(data.getSuffix(), info.getPhpSuffix()))) {
          changed = true;
          break;
        }
      }
      // Leftover current entries that are null or configurable are missing from the new state and
      // count as changes. Non-configurable leftovers, such as the inject entry, are expected and
      // ignored.
      if (!changed) {
        for (BladeInjectionInfo info : myInfos.values()) {
          if (info == null || info.isConfigurable()) {
            changed = true;
            break;
          }
        }
      }
    }
    // The map is rebuilt entirely from the state, so directives absent from the state disappear,
    // including null entries the constructor had added.
    myInfos.clear();
    for (BladeInjectionMappingService.InjectionData data : state.getDataList()) {
      myInfos.put(data.getDirective(), data.toInjectionInfo());
    }
    // Re-adds the two non-configurable entries, which the state never carries because `setDataMap`
    // filters them out.
    addNonconfigurableData();
    // Reparsing is needed because the lexer and injection depend on these delimiters and prefixes,
    // and already parsed files would keep the old structure.
    if (changed && reloadFilesIfChanged) {
      reparseBladeFiles();
    }
  }

  /**
   * These two infos are fixed types that cannot be described by a plain prefix and suffix, so
   * `setDataMap` skips them and they are restored after every load.
   */
  private void addNonconfigurableData() {
    myInfos.put(BladeTokenTypes.INJECT_DIRECTIVE.getText(), new BladeInjectInjectionInfo());
    myInfos.put(BladeTokenTypes.INCLUDE_IF_DIRECTIVE.getText(), new BladeIncludeIfInjectionInfo());
  }

  /**
   * Does nothing without a project, which is the case for the default instance.
   */
  private void reparseBladeFiles() {
    if (myProject != null) {
      Task task =
        new Task.Backgroundable(myProject, BladeBundle.message("settings.blocks.progress.reparsing.blade.files"), true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            indicator.setIndeterminate(false);
            Collection<VirtualFile> bladeFiles =
              ReadAction.compute(() -> FileTypeIndex.getFiles(BladeFileType.INSTANCE, GlobalSearchScope.allScope(getProject())));
            // The file list is taken once under a read action, then processed outside it.
            VirtualFile[] filesArray = bladeFiles.toArray(VirtualFile.EMPTY_ARRAY);

            // Files are reparsed in slices of 20. For example, 45 files give slices of 20, 20 and
            // 5, with progress fractions 0, 20/45 and 40/45 set before each slice.
            final int sliceLength = 20;
            int index = 0;
            // Stops early when the user cancels or the project is disposed between slices; a slice
            // already passed to the event thread still completes.
            while (index < filesArray.length && !indicator.isCanceled() && !getProject().isDisposed()) {
              indicator.setFraction((double)index / filesArray.length);
              VirtualFile[] part = new VirtualFile[Math.min(sliceLength, filesArray.length - index)];
              System.arraycopy(filesArray, index, part, 0, part.length);
              index += part.length;
              // `invokeAndWait` blocks this background thread until the slice is reparsed on the
              // event thread, so slices run one after another.
              ApplicationManager.getApplication().invokeAndWait(() -> PsiDocumentManager.getInstance(getProject())
                .reparseFiles(Arrays.asList(part), true));
            }
            // Holds because the loop exits only on cancel, on disposal, or when the index reaches
            // the array length.
            assert indicator.isCanceled() || index == filesArray.length;
          }
        };
      // Queueing is deferred to the event thread and skipped if the project is gone by then.
      AppUIUtil.invokeLaterIfProjectAlive(myProject, () -> task.queue());
    }
  }

  /**
   * Goes through the form path, so returning to defaults from custom settings triggers a reparse.
   */
  public void resetToDefaults() {
    resetFormState(new BladeState());
  }

  /**
   * Always reads the default instance, so the delimiter lengths of non-directive infos come from
   * the default instance's fields, for example 2 for `{{`.
   */
  public static BladeInjectionInfo getNonDirectiveInfo(@NotNull IElementType type) {
    return getInstance(null).myNonDirectiveInfos.get(type);
  }

  /**
   * The persisted bean. The platform serializer reads and writes it through the annotated getters
   * and their setters.
   */
  public static class BladeState {
    private boolean myDefault;
    /**
     * Kept sorted by directive name, so the written order does not depend on `HashMap` iteration
     * order.
     */
    private List<InjectionData> myDataList = new SortedList<>(Comparator.comparing(InjectionData::getDirective));
    private String myTextBlockStart;
    private String myTextBlockEnd;
    private String myRawTextBlockStart;
    private String myRawTextBlockEnd;
    private String myEscapedTextBlockStart;
    private String myEscapedTextBlockEnd;

    /**
     * Builds a state marked default from the default instance's current maps and delimiters.
     * `doApplyState` also uses it to normalise any default state.
     */
    public BladeState() {
      this(true, DEFAULT_INSTANCE.myInfos, DEFAULT_INSTANCE.myTextBlockStart, DEFAULT_INSTANCE.myTextBlockEnd,
           DEFAULT_INSTANCE.myRawTextBlockStart, DEFAULT_INSTANCE.myRawTextBlockEnd,
           DEFAULT_INSTANCE.myEscapedTextBlockStart, DEFAULT_INSTANCE.myEscapedTextBlockEnd);
    }

    /**
     * Only used to snapshot an instance's fields; `setDataMap` converts the info map into the
     * sorted data list.
     */
    private BladeState(boolean isDefault, Map<String, BladeInjectionInfo> infos, String textBlockStartDelimiter,
                       String textBlockEndDelimiter, String rawTextBlockStartDelimiter, String rawTextBlockEndDelimiter,
                       String escapedTextBlockStartDelimiter, String escapedTextBlockEndDelimiter) {
      myDefault = isDefault;
      // The map's entries are copied into `InjectionData`, so later edits to the map do not change
      // this state.
      setDataMap(infos);
      myTextBlockStart = textBlockStartDelimiter;
      myTextBlockEnd = textBlockEndDelimiter;
      myRawTextBlockStart = rawTextBlockStartDelimiter;
      myRawTextBlockEnd = rawTextBlockEndDelimiter;
      myEscapedTextBlockStart = escapedTextBlockStartDelimiter;
      myEscapedTextBlockEnd = escapedTextBlockEndDelimiter;
    }

    /**
     * Returns null. The paired setter reads the legacy directive list and marks the state
     * non-default.
     */
    @Deprecated
    @XCollection(elementTypes = BladeInjectionMappingService.InjectionData.class, propertyElementName = "customDirectives")
    public List<InjectionData> getOldDataList() {
      return null;
    }

    /**
     * Replaces the sorted list with the given list as-is, so the legacy list keeps whatever order
     * it was given.
     */
    @Deprecated
    public void setOldDataList(List<InjectionData> oldDataList) {
      myDefault = false;
      myDataList = oldDataList;
    }

    @Deprecated
    @Attribute("textStart")
    public String getOldTextBlockStart() {
      return null;
    }

    @Deprecated
    public void setOldTextBlockStart(@NonNls String oldTextBlockStart) {
      myDefault = false;
      myTextBlockStart = oldTextBlockStart;
    }

    @Deprecated
    @Attribute("textEnd")
    public String getOldTextBlockEnd() {
      return null;
    }

    @Deprecated
    public void setOldTextBlockEnd(@NonNls String oldTextBlockEnd) {
      myDefault = false;
      myTextBlockEnd = oldTextBlockEnd;
    }

    @Deprecated
    @Attribute("rawTextStart")
    public String getOldRawTextBlockStart() {
      return null;
    }

    @Deprecated
    public void setOldRawTextBlockStart(@NonNls String oldRawTextBlockStart) {
      myDefault = false;
      myRawTextBlockStart = oldRawTextBlockStart;
    }

    @Deprecated
    @Attribute("rawTextEnd")
    public String getOldRawTextBlockEnd() {
      return null;
    }

    @Deprecated
    public void setOldRawTextBlockEnd(@NonNls String oldRawTextBlockEnd) {
      myDefault = false;
      myRawTextBlockEnd = oldRawTextBlockEnd;
    }

    @Deprecated
    @Attribute("escapedTextStart")
    public String getOldEscapedTextBlockStart() {
      return null;
    }

    @Deprecated
    public void setOldEscapedTextBlockStart(@NonNls String oldEscapedTextBlockStart) {
      // The two legacy values that equal default delimiters are ignored and do not flip the
      // default flag. Any other value is taken as a custom escaped start.
      if ("{{{".equals(oldEscapedTextBlockStart) || "{!!".equals(oldEscapedTextBlockStart)) {
        return;
      }
      myDefault = false;
      myEscapedTextBlockStart = oldEscapedTextBlockStart;
    }

    @Deprecated
    @Attribute("escapedTextEnd")
    public String getOldEscapedTextBlockEnd() {
      return null;
    }

    @Deprecated
    public void setOldEscapedTextBlockEnd(@NonNls String oldEscapedTextBlockEnd) {
      // Same rule for the legacy escaped end: `}}}` and `!!}` are ignored and any other value
      // marks the state custom.
      if ("}}}".equals(oldEscapedTextBlockEnd) || "!!}".equals(oldEscapedTextBlockEnd)) {
        return;
      }
      myDefault = false;
      myEscapedTextBlockEnd = oldEscapedTextBlockEnd;
    }

    /**
     * A null map leaves the list empty.
     */
    public void setDataMap(Map<String, BladeInjectionInfo> result) {
      myDataList.clear();
      if (result == null) {
        return;
      }
      for (Map.Entry<String, BladeInjectionInfo> entry : result.entrySet()) {
        String directive = entry.getKey();
        // Non-configurable infos are skipped, but null infos are kept and become non-parametrized
        // entries with empty prefix and suffix.
        if (entry.getValue() != null && !entry.getValue().isConfigurable()) continue;
        myDataList.add(new BladeInjectionMappingService.InjectionData(directive, entry.getValue()));
      }
    }

    /**
     * The current directive list, written under the `directives` element and restored through
     * `setDataList`.
     */
    @XCollection(propertyElementName = "directives")
    public List<InjectionData> getDataList() {
      return myDataList;
    }

    public void setDataList(List<InjectionData> dataList) {
      myDataList = dataList;
    }

    /**
     * Also written as an attribute, and `doApplyState` checks it before reading anything else.
     */
    @Attribute("default")
    public boolean isDefault() {
      return myDefault;
    }

    public void setDefault(boolean aDefault) {
      myDefault = aDefault;
    }

    @Attribute("contentPrefix")
    public String getTextBlockStart() {
      return myTextBlockStart;
    }

    public void setTextBlockStart(String textBlockStart) {
      myTextBlockStart = textBlockStart;
    }

    @Attribute("contentSuffix")
    public String getTextBlockEnd() {
      return myTextBlockEnd;
    }

    public void setTextBlockEnd(String textBlockEnd) {
      myTextBlockEnd = textBlockEnd;
    }

    @Attribute("rawPrefix")
    public String getRawTextBlockStart() {
      return myRawTextBlockStart;
    }

    public void setRawTextBlockStart(String rawTextBlockStart) {
      myRawTextBlockStart = rawTextBlockStart;
    }

    @Attribute("rawSuffix")
    public String getRawTextBlockEnd() {
      return myRawTextBlockEnd;
    }

    public void setRawTextBlockEnd(String rawTextBlockEnd) {
      myRawTextBlockEnd = rawTextBlockEnd;
    }

    @Attribute("escapedPrefix")
    public String getEscapedTextBlockStart() {
      return myEscapedTextBlockStart;
    }

    public void setEscapedTextBlockStart(String escapedTextBlockStart) {
      myEscapedTextBlockStart = escapedTextBlockStart;
    }

    @Attribute("escapedSuffix")
    public String getEscapedTextBlockEnd() {
      return myEscapedTextBlockEnd;
    }

    public void setEscapedTextBlockEnd(String escapedTextBlockEnd) {
      myEscapedTextBlockEnd = escapedTextBlockEnd;
    }
  }

  /**
   * One directive's persisted mapping, written as a `data` tag with four attributes.
   */
  @Tag("data")
  public static class InjectionData implements Cloneable {

    private String directive;
    private boolean isParametrized;
    private String prefix;
    private String suffix;

    public InjectionData() {
      this("", false, "", "");
    }

    /**
     * A null info becomes a non-parametrized entry with empty prefix and suffix, and
     * `toInjectionInfo` turns it back into null.
     */
    public InjectionData(@NotNull String directive, @Nullable BladeInjectionInfo info) {
      this(directive, info != null,
           info == null ? "" : info.getPhpPrefix(),
           info == null ? "" : info.getPhpSuffix());
    }

    public InjectionData(@NotNull String directive,
                         boolean isParametrized,
                         @NotNull String prefix,
                         @NotNull String suffix) {
      this.directive = directive;
      this.isParametrized = isParametrized;
      this.prefix = prefix;
      this.suffix = suffix;
    }

    @Attribute("directive")
    public String getDirective() {
      return directive;
    }

    public void setDirective(String directive) {
      this.directive = directive;
    }

    @Attribute("injection")
    public boolean isParametrized() {
      return isParametrized;
    }

    public void setParametrized(boolean parametrized) {
      isParametrized = parametrized;
    }

    @Attribute("prefix")
    public String getPrefix() {
      return prefix;
    }

    public void setPrefix(String prefix) {
      this.prefix = prefix;
    }

    @Attribute("suffix")
    public String getSuffix() {
      return suffix;
    }

    public void setSuffix(String suffix) {
      this.suffix = suffix;
    }

    /**
     * Equality and hash cover all four fields and dereference the three strings directly, so they
     * need these fields to be non-null, as the constructors set them.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof InjectionData)) return false;

      InjectionData data = (InjectionData)o;

      if (isParametrized != data.isParametrized) return false;
      if (!directive.equals(data.directive)) return false;
      if (!prefix.equals(data.prefix)) return false;
      if (!suffix.equals(data.suffix)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = directive.hashCode();
      result = 31 * result + (isParametrized ? 1 : 0);
      result = 31 * result + prefix.hashCode();
      result = 31 * result + suffix.hashCode();
      return result;
    }

    @Override
    public String toString() {
      return "InjectionData{" +
             "directive='" + directive + '\'' +
             ", isParametrized=" + isParametrized +
             ", prefix='" + prefix + '\'' +
             ", suffix='" + suffix + '\'' +
             '}';
    }

    @Override
    public InjectionData clone() {
      try {
        return (InjectionData)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * Converts the saved mapping back into the info stored in the service map by `doApplyState`.
     */
    @Nullable
    public BladeInjectionInfo toInjectionInfo() {
      // For `@aware` and `@props`, the dedicated array-variables info is built whatever the
      // `isParametrized` flag says.
      if (BladeTokenTypes.AWARE_DIRECTIVE.getText().equals(getDirective()) ||
          BladeTokenTypes.PROPS_DIRECTIVE.getText().equals(getDirective())) {
        return new BladeArrayVarsInjectionInfo(getPrefix(), getSuffix());
      }
      // A non-parametrized entry yields null, which the map keeps as a recognised directive
      // without injection.
      return isParametrized ? BladeInjectionInfo.createForDirective(getPrefix(), getSuffix()) : null;
    }
  }
}
