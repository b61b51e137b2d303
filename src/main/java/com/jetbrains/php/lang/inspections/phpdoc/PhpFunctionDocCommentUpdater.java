package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the doc comment of a function in line with its signature: an "@param" tag of a parameter the function does not
 * have (or a second one of a parameter) goes, a wrong or missing type of an "@param" or "@return" tag becomes the declared
 * one, an "@param" tag is added for each parameter the comment does not document (in the parameters' order, before
 * "@return"), and an "@return" tag when the function declares a return type (not for abstract methods unless asked) and
 * the comment has none. Descriptions and other text are kept.
 */
public class PhpFunctionDocCommentUpdater {
  private final Project myProject;
  private final PhpDocComment myOriginal;
  private final boolean myAddReturnTag;

  public PhpFunctionDocCommentUpdater(@NotNull Project project, @NotNull PhpDocComment original, boolean addReturnTag) {
    myProject = project;
    myOriginal = original;
    myAddReturnTag = addReturnTag;
  }

  private static @NotNull String typeText(@NotNull PhpType type) {
    String text = type.toStringResolved();
    // An empty type becomes "mixed", and built-in names lose the leading backslash: "\int|\null"
    // becomes "int|null".
    return text.isEmpty() ? "mixed" : text.replace("\\int", "int").replace("\\string", "string").replace("\\float", "float")
      .replace("\\bool", "bool").replace("\\array", "array").replace("\\null", "null").replace("\\mixed", "mixed")
      .replace("\\callable", "callable").replace("\\iterable", "iterable").replace("\\object", "object").replace("\\void", "void");
  }

  /** A variadic parameter's declared type is that of its array; its tag gives the type of an element. */
  private static @NotNull String typeText(@NotNull Parameter parameter) {
    // For example, "int ...$ids" is declared as int[], and its tag gets "int".
    return typeText(parameter.isVariadic() ? parameter.getDeclaredType().unpluralize() : parameter.getDeclaredType());
  }

  /** The updated comment, or null when the comment already matches the whole signature. */
  public @Nullable PhpDocComment constructUpdatedComment() {
    // Comments on classes, fields and other non-functions are never updated.
    if (!(myOriginal.getOwner() instanceof Function)) return null;
    Function function = (Function)myOriginal.getOwner();
    String text = myOriginal.getText().trim();
    int base = myOriginal.getTextRange().getStartOffset();
    // Offsets are relative to the start of the comment, which is why base is subtracted from the
    // PSI offsets.
    List<Object[]> edits = new ArrayList<>(); // {start, end, replacement} in the comment's text
    Map<String, PsiElement> documented = new HashMap<>();
    // The index counts only non-@global tags, so the n-th such tag is paired with the n-th
    // parameter.
    int index = 0;
    for (PhpDocParamTag tag : myOriginal.getParamTags()) {
      if (tag.getName().equals("@global")) continue;
      // A tag naming no parameter stands for the parameter at its place, as the inspections read it; it gets its name.
      String name = PhpDocUtil.getParamName(tag, function);
      // The index advances for named tags too, so the pairing by place stays aligned.
      Parameter byPlace = function.getParameter(index++);
      boolean nameless = name == null && byPlace != null;
      if (nameless) name = byPlace.getName();
      Parameter parameter = null;
      for (Parameter candidate : function.getParameters()) if (candidate.getName().equals(name)) parameter = candidate;
      int start = tag.getTextRange().getStartOffset() - base;
      // A tag is dropped when it names no parameter or repeats one. putIfAbsent keeps the first
      // tag of each name as the documented one.
      if (parameter == null || documented.putIfAbsent(name, tag) != null) {
        int lineStart = text.lastIndexOf('\n', start) + 1;
        // A tag counts as on its own line when only blanks and an optional asterisk precede it;
        // the whole line and its newline are removed.
        boolean ownLine = lineStart > 0 && text.substring(lineStart, start).matches("[ \\t]*\\*?[ \\t]*");
        // stripTrailing keeps a trailing newline inside the tag's text out of the end offset.
        int end = start + tag.getText().stripTrailing().length();
        while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
        edits.add(new Object[]{ownLine ? lineStart : start, ownLine && end < text.length() && text.charAt(end) == '\n' ? end + 1 : end, ""});
      }
      else if (parameter.getTypeDeclaration() != null && (tag.getType().isEmpty() ||
                                                          !PhpDocSignatureInspection.typesMatch(parameter, tag, PhpDocUtil.getParamType(tag, function)))) {
        retype(edits, start, tag, "@param " + typeText(parameter));
      }
      // The name is inserted only into the kept tag, right after its type: "@param int" for $a
      // becomes "@param int $a".
      if (nameless && documented.get(name) == tag) {
        edits.add(new Object[]{start + typeEnd(tag), start + typeEnd(tag), " " + (byPlace.isVariadic() ? "..." : "") + "$" + name});
      }
    }
    PhpDocReturnTag returnTag = myOriginal.getReturnTag();
    // The tag is retyped only when the function declares a return type that the tag does not
    // match.
    if (returnTag != null && function.getTypeDeclaration() != null && !PhpDocSignatureInspection.returnTypesMatch(returnTag, function)) {
      retype(edits, returnTag.getTextRange().getStartOffset() - base, returnTag, "@return " + typeText(function.getDeclaredType()));
    }
    List<String> lines = new ArrayList<>();
    Parameter[] parameters = function.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      if (documented.containsKey(parameters[i].getName())) continue;
      String line = "@param " + typeText(parameters[i]) + " " + (parameters[i].isVariadic() ? "..." : "") + "$" + parameters[i].getName();
      // A missing @param goes before the tag of the next documented parameter, else before @return, else at the end.
      PsiElement anchor = returnTag;
      // The loop scans from the last parameter back toward i, so the nearest documented parameter
      // after i ends up as the anchor.
      for (int j = parameters.length - 1; j > i; j--) {
        if (documented.containsKey(parameters[j].getName())) anchor = documented.get(parameters[j].getName());
      }
      if (anchor == null) {
        lines.add(line);
        continue;
      }
      int start = anchor.getTextRange().getStartOffset() - base;
      int lineStart = text.lastIndexOf('\n', start) + 1;
      String prefix = text.substring(lineStart, start);
      // Unlike the removal check, an insertion needs the asterisk to be there, because the prefix
      // is copied to start the new line.
      boolean ownLine = lineStart > 0 && prefix.matches("[ \\t]*\\*[ \\t]*");
      // On its own line, the new tag copies the anchor's prefix so the indentation matches.
      // Otherwise it is put before the anchor with a line break.
      edits.add(new Object[]{ownLine ? lineStart : start, ownLine ? lineStart : start, ownLine ? prefix + line + "\n" : line + "\n * "});
    }
    PhpType returnType = function.getDeclaredType();
    // @return is added only when requested and missing, and only for a declared return type that
    // does not include void.
    if (myAddReturnTag && returnTag == null && !returnType.isEmpty() && !returnType.getTypes().contains(PhpType._VOID)) {
      lines.add("@return " + typeText(returnType));
    }
    if (lines.isEmpty() && edits.isEmpty()) return null;
    // Applied from the end; of two edits at one place the insertion is applied last, so it stands before the other.
    edits.sort(Comparator.<Object[]>comparingInt(e -> (Integer)e[0]).thenComparingInt(e -> (Integer)e[1] - (Integer)e[0]));
    StringBuilder updated = new StringBuilder(text);
    // Going from the last edit to the first keeps the lower offsets valid while replacements
    // change the length.
    for (int i = edits.size() - 1; i >= 0; i--) updated.replace((Integer)edits.get(i)[0], (Integer)edits.get(i)[1], (String)edits.get(i)[2]);
    text = updated.toString();
    if (!lines.isEmpty()) {
      String head = text.substring(0, text.length() - 2).replaceAll("[\\s*]*$", "");
      StringBuilder builder = new StringBuilder(head.startsWith("/**") && head.length() == 3 ? "/**" : head);
      for (String line : lines) builder.append("\n * ").append(line);
      text = builder.append("\n */").toString();
    }
    // A placeholder function follows the comment so the text parses as a function's doc comment.
    return PhpPsiElementFactory.createFromText(myProject, PhpDocComment.class, text + "\nfunction dummy() {}");
  }

  /** Puts the replacement (the tag's name and type) in place of the tag's name and its whole type (up to its last doc type). */
  private static void retype(List<Object[]> edits, int start, PsiElement tag, String replacement) {
    // Only the tag name and its type are replaced; the parameter name and description after them
    // stay.
    edits.add(new Object[]{start, start + typeEnd(tag), replacement});
  }

  /** Where the tag's type ends in its text (after its last doc type; after its name when it has none). */
  private static int typeEnd(PsiElement tag) {
    // The default end is right after the tag name, e.g. 6 for "@param".
    int end = tag.getFirstChild().getTextLength();
    for (PsiElement child = tag.getFirstChild(); child != null; child = child.getNextSibling()) {
      // The last doc type wins, so the whole type is covered up to its final part.
      if (child instanceof PhpDocType) end = child.getStartOffsetInParent() + child.getTextLength();
    }
    return end;
  }
}
