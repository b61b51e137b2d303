/*
 * Translates debugger positions in both directions between Blade templates and the compiled PHP
 * views in the configured cache directory. mapToPhp walks the cache directory for a compiled file
 * whose marker comment names the template, and mapToTemplate reads that marker from a compiled
 * file and resolves the template locally. Both return the input position unchanged when the
 * BladeDebugStateService is not well configured. Line numbers are then adjusted by shiftLine or
 * shiftLineBack, which add up corrections for the marker line, @extends directives, multi-line
 * comments and text blocks ending in a newline, each computed from the template's PSI. The
 * pathLineShift field carries what getTemplatePath found into those corrections, so the marker
 * must be read before lines are shifted.
 */
package com.jetbrains.php.blade.debug;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.CharFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IntPair;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeDirectivePsiImpl;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.debug.template.PhpTemplateDebugStateService;
import com.jetbrains.php.debug.template.PhpTemplateLanguagePathMapper;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BladeDebugPathMapper extends PhpTemplateLanguagePathMapper {

  private static final Logger LOG = Logger.getInstance(BladeDebugPathMapper.class);

  /**
   * Prefix for this mapper's warnings so that they name the template language.
   */
  public static final String BLADE = "Blade ";

  /**
   * Set to true by getTemplatePath when the marker sits on a compiled file's first line;
   * getPathLineShift reads it for template-position mapping, so its value reflects the last file
   * whose marker was read.
   */
  private boolean pathLineShift = false;

  @Override
  public boolean isTemplateFileType(@NotNull FileType fileType) {
    return fileType.equals(BladeFileType.INSTANCE);
  }

  @Override
  public boolean isGeneratedFile(@NotNull VirtualFile file, @NotNull Project project) {
    BladeDebugStateService stateService = BladeDebugStateService.getInstance(project);
    if (stateService != null && stateService.isWellConfigured()) {
      String cachePath = stateService.getCachePath();
      // A file counts as generated only when it lies under the directory resolved from the
      // configured cache path, with the file system refreshed on lookup; an unconfigured service
      // always gives false.
      VirtualFile cacheDir = cachePath != null ? VfsUtil.findFile(Paths.get(cachePath), true) : null;
      return VfsUtilCore.isUnder(file, Collections.singleton(cacheDir));
    }
    else {
      return false;
    }
  }

  @Override
  public XSourcePosition mapToTemplate(@Nullable XSourcePosition phpPosition,
                                       @NotNull Project project,
                                       @NotNull PhpPathMapper remotePathMapper) {
    // A missing PHP position maps to nothing.
    if (phpPosition == null) {
      return null;
    }
    BladeDebugStateService stateService = BladeDebugStateService.getInstance(project);
    // Without a usable cache directory no mapping is attempted, and the PHP position is returned
    // as is.
    if (stateService == null || !stateService.isWellConfigured()) {
      LOG.warn(BLADE + PhpBundle.message("template.debug.cache.dir.is.not.specified"));
      return phpPosition;
    }

    VirtualFile generatedFile = phpPosition.getFile();
    // The template path comes from the compiled file's marker comment and is null when no marker
    // is found.
    String path = getTemplatePath(generatedFile);

    if (path != null) {
      // In unit test mode the marker path is looked up as a sibling of the compiled file;
      // otherwise the remote path mapper turns the server path into a local file.
      VirtualFile templateFile = ApplicationManager.getApplication().isUnitTestMode()
                                 ? generatedFile.getParent().findChild(path)
                                 : remotePathMapper.getLocalFile(path);

      if (templateFile != null) {
        int line = shiftLineBack(phpPosition.getLine(),
                                 FileDocumentManager.getInstance().getDocument(templateFile),
                                 project);
        return XDebuggerUtil.getInstance().createPosition(templateFile, line);
      }
    }
    // With no marker or no local template, the debugger keeps the compiled-file position.
    return phpPosition;
  }

  private int shiftLineBack(int initialLine, @Nullable Document templateDocument, @NotNull Project project) {
    int line = initialLine - getPathLineShift(false);

    if (templateDocument != null) {
      line += getExtendsShift(templateDocument, project, false);
      line += getCommentsShift(line, false, templateDocument, project);
      line -= getTextBlocksShift(initialLine, templateDocument, project);
    }
    return line;
  }

  /**
   * Reads the template path from the marker comment in the first or last line of a compiled view.
   */
  @Nullable
  private String getTemplatePath(VirtualFile file) {
    try {
      // The whole compiled file is loaded so that both its first and last lines can be checked for
      // the marker.
      String[] lines = StringUtil.splitByLines(VfsUtilCore.loadText(file));
      if (lines.length > 0) {
        String firstLine = StringUtil.strip(lines[0], CharFilter.NOT_WHITESPACE_FILTER);
        String lastLine = StringUtil.strip(lines[lines.length - 1], CharFilter.NOT_WHITESPACE_FILTER);

        // Only a marker on the first line shifts every compiled line down by one, so only this
        // branch sets pathLineShift.
        if (matchTemplatePathLine(firstLine)) {
          pathLineShift = true;
          return retrieveTemplatePath(firstLine);
        }
        else if (matchTemplatePathLine(lastLine)) {
          return retrieveTemplatePath(lastLine);
        }
        else {
          LOG.warn(BLADE + "debug is not supported for Laravel versions less than 5.8");
          return null;
        }
      }
    }
    catch (IOException e) {
      LOG.warn(e.getMessage());
    }
    return null;
  }

  @NotNull
  private static String retrieveTemplatePath(@NotNull String firstLine) {
    String s = StringUtil.trimEnd(StringUtil.trimStart(firstLine,"<?php/*"),"*/?>");
    String s1 = s.contains("*PATH") ? StringUtil.trimEnd(StringUtil.notNullize(StringUtil.substringAfter(s, "*PATH")), "ENDPATH*") : s;
    return s1;
  }

  private static boolean matchTemplatePathLine(@NotNull String lastLine) {
    // Accepts either a line that is a whole PHP comment, or one that ends with the PATH marker
    // after other content on the same line.
    return (lastLine.startsWith("<?php/*") && lastLine.endsWith("*/?>")) ||
           (lastLine.contains("<?php/**PATH") && lastLine.endsWith("ENDPATH**/?>"));
  }

  @Override
  public XSourcePosition mapToPhp(@NotNull XSourcePosition templatePosition,
                                  @NotNull Project project,
                                  @NotNull PhpPathMapper remotePathMapper) {
    BladeDebugStateService stateService = BladeDebugStateService.getInstance(project);
    if (stateService == null || !stateService.isWellConfigured()) {
      LOG.warn(BLADE + PhpBundle.message("template.debug.cache.dir.is.not.specified"));
      return templatePosition;
    }

    String cachePath = stateService.getCachePath();

    Path path;
    try {
      // A cache path string the platform cannot parse is logged, and the template position is
      // returned unchanged.
      path = Paths.get(cachePath);
    }
    catch (InvalidPathException ipe) {
      LOG.warn(BLADE + PhpBundle.message("template.debug.cache.dir.is.incorrect"));
      return templatePosition;
    }
    // A cache directory that cannot be found, even after a refresh, leaves the position unchanged.
    VirtualFile cacheDir = VfsUtil.findFile(path, true);
    if (cacheDir == null) {
      return templatePosition;
    }

    VirtualFile file = templatePosition.getFile();
    Document document = ReadAction.compute(() -> FileDocumentManager.getInstance().getDocument(file));
    // Zero lines when the template has no document; the count is only used for the consistency
    // check.
    int templateLinesCount = document != null ? document.getLineCount() : 0;

    if (!isTemplateFile(file)) {
      return templatePosition;
    }
    // Mutable holder for the lambda below; it starts at the template file, so when nothing matches
    // it still points at the template.
    AtomicReference<VirtualFile> newPath = new AtomicReference<>(file);
    // In test mode only the file name is compared, matching the sibling lookup that mapToTemplate
    // uses there.
    String remoteFilePath = ApplicationManager.getApplication().isUnitTestMode()
                            ? PathUtil.getFileName(file.getPath())
                            : remotePathMapper.getRemoteFilePath(file);
    // Directories are descended into, and the walk stops at the first compiled file whose marker
    // names this template.
    ReadAction.run(() -> VfsUtilCore.processFilesRecursively(cacheDir, generatedFile -> {
      if (generatedFile.isDirectory()) {
        return true;
      }

      // Both paths are made system-independent so that separator differences do not prevent a
      // match.
      if (remoteFilePath != null && FileUtil.pathsEqual(PathUtil.toSystemIndependentName(getTemplatePath(generatedFile)),
                                                        PathUtil.toSystemIndependentName(remoteFilePath))) {
        checkNotIdentityMappings(project, file, document, templateLinesCount, generatedFile);
        newPath.set(generatedFile);
        return false;
      }
      return true;
    }));
    // With no compiled file found, the warning is logged and the returned position keeps the
    // template file, but with a shifted line.
    if (templatePosition.getFile().equals(newPath.get())) {
      LOG.warn(BLADE + PhpBundle.message("template.debug.php.file.not.found", file.getPath()));
    }
    int line = shiftLine(templatePosition.getLine(), document, project, false);
    return XDebuggerUtil.getInstance().createPosition(newPath.get(), line);
  }

  private void checkNotIdentityMappings(@NotNull Project project,
                                        VirtualFile file,
                                        Document document,
                                        int templateLinesCount,
                                        VirtualFile generatedFile) {
    Document genDocument = FileDocumentManager.getInstance().getDocument(generatedFile);
    int genLinesCount = genDocument != null ? genDocument.getLineCount() : 0;

    // A compiled file exactly one line longer than its template passes without further checks.
    // Otherwise the expected length is predicted by shiftLine in line-count mode, and a mismatch
    // is only logged; it never changes the mapping.
    if (genLinesCount - templateLinesCount != 1) {
      int predictedLineCount = shiftLine(templateLinesCount, document, project, true);
      if (predictedLineCount != genLinesCount) {
        LOG.warn(BLADE + "Not-identity line mappings are found. Debug lines shift may happen in: " + file);
      }
    }
  }

  private int shiftLine(int initialLine, @Nullable Document document, @NotNull Project project, boolean lineCount) {
    int line = initialLine + getPathLineShift(lineCount);

    if (document != null) {
      line -= getExtendsShift(document, project, lineCount);
      line -= getCommentsShift(initialLine, true, document, project);
      line += getTextBlocksShift(initialLine, document, project);
    }
    return line;
  }

  private static int getCommentsShift(int line, boolean forward, @NotNull Document templateDocument, @NotNull Project project) {
    Set<IntPair> comments = new HashSet<>();
    PsiFile templatePsiFile = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getPsiFile(templateDocument));
    SyntaxTraverser.psiTraverser(templatePsiFile).filter(PsiComment.class)
      .forEach(comment -> comments.add(new IntPair(
        templateDocument.getLineNumber(comment.getTextRange().getStartOffset()) + 1,
        templateDocument.getLineNumber(comment.getTextRange().getEndOffset()) + 1)));

    // Comments are sorted by start line, because the backward pass accumulates its shift in order.
    List<IntPair> sorted = ContainerUtil.sorted(comments, Comparator.comparingInt(pair -> pair.first));
    int shift = 0;

    for (IntPair comment : sorted) {
      int commentLength = comment.second - comment.first;
      if (forward) {
        if (line >= comment.second) {
          shift += commentLength;
        }
        else if (line >= comment.first) {
          shift += line - comment.first;
        }
      }
      else {
        if (line + shift + commentLength > comment.second) {
          shift += commentLength;
        }
        else if (line + shift >= comment.first) {
          shift += line + shift - comment.first;
        }
      }
    }

    return shift;
  }

  private static int getTextBlocksShift(int line, @NotNull Document templateDocument, @NotNull Project project) {
    Set<IElementType> textBlockTypes = ContainerUtil
      .immutableSet(BladeElementTypes.ESCAPED_TEXT_BLOCK, BladeElementTypes.TEXT_BLOCK, BladeElementTypes.RAW_TEXT_BLOCK);

    PsiFile file = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getPsiFile(templateDocument));
    Set<PsiElement> textBlocks = SyntaxTraverser.psiTraverser(file)
      .filter(element -> textBlockTypes.contains(element.getNode().getElementType())
                         && element.getNextSibling() instanceof PsiWhiteSpaceImpl
                         && StringUtil.containsChar(element.getNextSibling().getText(), '\n')
      )
      .toSet();

    return ContainerUtil.count(textBlocks, element ->
      templateDocument.getLineNumber(element.getTextRange().getStartOffset()) + 1 < line
    );
  }

  private static int getExtendsShift(@NotNull Document templateDocument, @NotNull Project project, boolean lineCount) {
    PsiFile file = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getPsiFile(templateDocument));
    List<PsiElement> elements = SyntaxTraverser.psiTraverser(file)
      .filter(
        element -> element instanceof BladeDirectivePsiImpl
                   && ((BladeDirectivePsiImpl)element).getDirectiveElementType() == BladeTokenTypes.EXTENDS_DIRECTIVE
      )
      .toList();

    List<PsiElement> sorted = ContainerUtil.sorted(elements, Comparator.comparingInt(i -> i.getTextRange().getStartOffset()));
    if (!sorted.isEmpty()) {
      int emptyLines = ObjectUtils.notNull(ObjectUtils.doIfCast(ContainerUtil.getLastItem(sorted).getNextSibling(),
                                                                PsiWhiteSpaceImpl.class,
                                                                whiteSpace -> StringUtil.countNewLines(whiteSpace.getText())), 0);
      return (!lineCount ? elements.size() : 0) + emptyLines - 1;
    }
    else {
      return !lineCount ? elements.size() : 0;
    }
  }

  private int getPathLineShift(boolean lineCount) {
    // Line-count prediction always assumes a first-line marker; position mapping uses the marker
    // location recorded by getTemplatePath.
    return !lineCount ? pathLineShift ? 1 : 0 : 1;
  }

  @Override
  protected PhpTemplateDebugStateService getTemplateDebugInstance(@NotNull Project project) {
    // Supplies the Blade settings to the shared template-debug logic in the base class.
    return BladeDebugStateService.getInstance(project);
  }
}
