package com.jetbrains.twig.parser;

import com.intellij.psi.tree.IElementType;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.twig.elements.TwigElementTypes.*;

/**
 * The Twig tags that open a block: which statement the block becomes, which tags end it (and
 * belong to it), and before which tags it ends (they belong to the enclosing statement, as "else"
 * and "endif" end an "elseif" part).
 */
public final class TwigBlockStatements {
  private TwigBlockStatements() {
  }

  /**
   * One row of the statement table. The two sets are kept as given and exposed as public fields.
   */
  public static final class StatementDefinition {
    private final IElementType myStatementType;
    private final IElementType myStartTagType;
    private final boolean myMayBeShort;
    public final Set<IElementType> endTagTypes;
    public final Set<IElementType> endsBeforeTypes;

    StatementDefinition(@NotNull IElementType statementType, @NotNull IElementType startTagType, boolean mayBeShort,
                        @NotNull Set<IElementType> endTagTypes, @NotNull Set<IElementType> endsBeforeTypes) {
      myStatementType = statementType;
      myStartTagType = startTagType;
      myMayBeShort = mayBeShort;
      this.endTagTypes = endTagTypes;
      this.endsBeforeTypes = endsBeforeTypes;
    }

    public @NotNull IElementType getStatementType() {
      return myStatementType;
    }

    /** Whether the tag also stands alone: with anything after its name (like "{% set a = 1 %}") it is a whole statement. */
    public boolean mayBeShort() {
      return myMayBeShort;
    }

    /**
     * Element types are compared by identity, so only the exact start tag instance matches.
     */
    public boolean isStartTag(@Nullable IElementType type) {
      return myStartTagType == type;
    }

    public boolean isEndTag(@Nullable IElementType type) {
      return endTagTypes.contains(type);
    }
  }

  /**
   * A plain block is never short, has a single end tag, and ends before nothing.
   */
  private static StatementDefinition block(IElementType statement, IElementType start, IElementType end) {
    return new StatementDefinition(statement, start, false, Set.of(end), Set.of());
  }

  /**
   * The lookups return the first match in this list, so each start tag and each statement type
   * should appear only once. The elseif and else parts have no end tags of their own. They stop
   * before endif (else also before endfor), which leaves that tag to the enclosing if or for.
   */
  private static final List<StatementDefinition> DEFINITIONS = List.of(
    new StatementDefinition(IF_STATEMENT, IF_TAG, false, Set.of(ENDIF_TAG), Set.of()),
    new StatementDefinition(ELSEIF_STATEMENT, ELSEIF_TAG, false, Set.of(), Set.of(ENDIF_TAG)),
    new StatementDefinition(ELSE_STATEMENT, ELSE_TAG, false, Set.of(), Set.of(ENDIF_TAG, ENDFOR_TAG)),
    new StatementDefinition(FOR_STATEMENT, FOR_TAG, false, Set.of(ENDFOR_TAG), Set.of()),
    new StatementDefinition(SET_STATEMENT, SET_TAG, true, Set.of(ENDSET_TAG), Set.of()),
    block(BLOCK_STATEMENT, BLOCK_TAG, ENDBLOCK_TAG),
    block(MACRO_STATEMENT, MACRO_TAG, ENDMACRO_TAG),
    block(FILTER_STATEMENT, FILTER_TAG, ENDFILTER_TAG),
    block(APPLY_STATEMENT, APPLY_TAG, ENDAPPLY_TAG),
    block(SPACELESS_STATEMENT, SPACELESS_TAG, ENDSPACELESS_TAG),
    block(AUTOESCAPE_STATEMENT, AUTOESCAPE_TAG, ENDAUTOESCAPE_TAG),
    block(EMBED_STATEMENT, EMBED_TAG, ENDEMBED_TAG),
    block(SANDBOX_STATEMENT, SANDBOX_TAG, ENDSANDBOX_TAG),
    block(VERBATIM_STATEMENT, VERBATIM_TAG, ENDVERBATIM_TAG),
    block(WITH_STATEMENT, WITH_TAG, ENDWITH_TAG),
    block(CACHE_STATEMENT, CACHE_TAG, ENDCACHE_TAG)
  );

  /**
   * Returns null for any tag, or null, that opens no block.
   */
  public static @Nullable StatementDefinition getStatementDefinitionByStartTag(@Nullable IElementType tagType) {
    for (StatementDefinition definition : DEFINITIONS) {
      if (definition.isStartTag(tagType)) return definition;
    }
    return null;
  }

  public static @Nullable StatementDefinition getStatementDefinitionByType(@Nullable IElementType statementType) {
    for (StatementDefinition definition : DEFINITIONS) {
      if (definition.getStatementType() == statementType) return definition;
    }
    return null;
  }

  /**
   * True for every statement type in the list, including the elseif and else parts.
   */
  public static boolean isBlockStatement(@Nullable IElementType type) {
    return getStatementDefinitionByType(type) != null;
  }
}
