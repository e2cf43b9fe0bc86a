package org.peltara.math11;

/**
 * Visits the nodes of a formula tree.
 */
public interface FormulaTreeWalker {
    void visitNode(FormulaTreeNode node);
}
