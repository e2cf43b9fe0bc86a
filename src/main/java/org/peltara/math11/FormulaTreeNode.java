package org.peltara.math11;

import java.util.Vector;

/**
 * A node of a parsed formula tree. The type field holds one of the token constants below, and a
 * node's children are kept newest-first.
 */
public class FormulaTreeNode {
    //tokens stored in node type field
    //standard tokens
    public static final int PLUS = 1;
    public static final int MINUS = 2;
    public static final int TIMES = 3;
    public static final int DIV = 4;
    public static final int POWER = 5;
    public static final int UMINUS = 6; // unary minus: 3*-3^3

    public static final int CONST = 7;
    public static final int VAR = 8;
    public static final int BUILT_IN_FUNCTION = 9;
    public static final int CUSTOM_FUNCTION = 10;

    //unpublished tokens
    public static final int FACT = 15;
    public static final int PAREN = 16;
    public static final int LPAREN = 17;
    public static final int RPAREN = 18;

    //constants: these are constant values.
    public static final int E = 20;
    public static final int PI = 21;

    /**
     * Type of node, see constants for specification.
     */
    int type;
    /**
     * If this node is a constant value, this is its value.
     */
    double constVal;
    /**
     * If this node is a variable, this is its name.
     */
    String varName = "";
    /**
     * If this node is a function, this is its function ID.
     */
    int funcID;
    /**
     * Child list.
     */
    Vector children = new Vector();
    /**
     * ID of this node.
     */
    int id;
    /**
     * Set after a tree is instantiated to denote specially treated variables.
     */
    boolean flagged = false;
    /**
     * Parent node, null if this is root.
     */
    FormulaTreeNode parent = null;
    /**
     * If this is a custom function, this is its definition formula tree.
     */
    FormulaFunction customFunc = null;
    /**
     * If this node was flagged, this is the variable it was derived from.
     */
    String origVarName = "";
    /**
     * What was actually in the formula string to derive this node.
     */
    String realString = "";
    /**
     * The value of a subtree.
     */
    double subTreeVal;
    /**
     * Whether or not the value at the subtree will be valid, may be invalidated by variable assignments
     */
    boolean subTreeValid = false;
    /**
     * If this is true, then this subtree can be considered constant with no variables.
     */
    boolean subTreeConstant = false;
    /**
     * Shared by every node. Each constructor takes the current value and then advances it, so ids
     * are unique only between calls to resetAutoId.
     */
    private static int nextId = 0;

    /**
     * Resets global ID counter.
     * Use this after the formula has finished building, before any ids have been taken..
     */
    public static void resetAutoId() {
        // Nodes created after this reuse ids that existing nodes may still hold.
        nextId = 0;
    }

    /**
     * Sets the global ID counter to the given value.
     * @param nextId new starting point for global id counter
     */
    public static void resetAutoId(int nextId) {
        FormulaTreeNode.nextId = nextId;
    }

    /**
     * Building constructor: Constant
     */
    public FormulaTreeNode(double x, boolean flagged, String realString) {
        // With a null realString the number's Java text is stored instead, e.g. 2 becomes "2.0".
        type = CONST;
        this.constVal = x;
        this.flagged = flagged;
        if (realString == null) {
            this.realString = x + "";
        } else {
            this.realString = realString;
        }
        id = nextId++;
    }

    /**
     * Building constructor: Constant, without realString
     */
    public FormulaTreeNode(double x) {
        type = CONST;
        this.constVal = x;
        flagged = false;
        realString = x + "";
        id = nextId++;
    }

    /**
     * Building constructor: Variable
     */
    public FormulaTreeNode(String varName, String realString) {
        type = VAR;
        this.varName = varName;
        if (realString == null) {
            this.realString = varName;
        } else {
            this.realString = realString;
        }
        id = nextId++;
    }

    /**
     * Building constructor: Variable, without realString
     */
    public FormulaTreeNode(String varName) {
        type = VAR;
        this.varName = varName;
        realString = varName;
        id = nextId++;
    }

    /**
     * Building constructor: Variable, with flag
     */
    public FormulaTreeNode(String varName, String realString, boolean flagged) {
        type = VAR;
        this.varName = varName;
        if (realString == null) {
            this.realString = varName;
        } else {
            this.realString = realString;
        }
        this.flagged = flagged;
        id = nextId++;
    }

    /**
     * Building constructor: Built-In Function
     */
    public FormulaTreeNode(String functionName, int nodeType, String realString) {
        type = nodeType;
        this.varName = functionName;
        if (realString == null) {
            this.realString = functionName;
        } else {
            this.realString = realString;
        }
        id = nextId++;
    }

    /**
     * Building constructor: Operator
     */
    public FormulaTreeNode(int op, String realString) {
        // Unlike the other constructors, a null realString is stored as null.
        type = op; //may be any operator
        this.realString = realString;
        id = nextId++;

    }

    /**
     * Building constructor: Custom Function
     */
    public FormulaTreeNode(String functionName, FormulaFunction func, String realString) {
        varName = functionName;
        type = CUSTOM_FUNCTION;
        customFunc = func;
        if (realString == null) {
            this.realString = functionName;
        } else {
            this.realString = realString;
        }
        id = nextId++;
    }

    /**
     * Adds a FormulaTreeNode to children list.
     * Most recently added is always first child
     * @param child node to add to children list
     */
    public void addChild(FormulaTreeNode child) {
        // Inserting at index 0 shifts every earlier child up by one, so getChild(0) is always the
        // newest child.
        children.add(0, child);
        child.parent = this;
    }

    /**
     * Detaches this node from its parent, then detaches every descendant. The parent is
     * dereferenced unchecked, so this must not be called on a root.
     */
    public void remove() {
        parent.children.remove(this);
        parent = null;
        // Each child's remove() takes that child out of this list, which is what shrinks the list
        // and ends the loop.
        while (children.size() > 0) {
            ((FormulaTreeNode) children.get(0)).remove();
        }
    }

    /**
     * Generic toString() method.
     * Prints out symbol for operators and functions, value for constants, and name for variables
     */
    public String toString() {
        switch (type) {
            case PLUS: return "+";
            case MINUS: return "-";
            case TIMES: return "*";
            case DIV: return "/";
            case POWER: return "^";
            case UMINUS: return "-";
            // Constants print their source text, which setConstVal rewrites, so the printed value
            // follows later changes.
            case CONST: return realString;
            case VAR: return varName;
            case E: return "E";
            case PI: return "PI";
            case BUILT_IN_FUNCTION: return varName;
            case CUSTOM_FUNCTION: return varName;
            case FACT: return "!";
            case PAREN: return "()";
            case LPAREN: return "(";
            case RPAREN: return ")";
            default: return "???";
        }
    }

    /**
     * Returns a copy of child vector.
     * @return copy of child vector
     */
    public Vector getChildren() {
        // The copy is shallow: reordering it leaves this node's list alone, but the nodes
        // themselves are shared.
        return new Vector(children);
    }

    /**
     * Returns size of child vector.
     * @return size of child vector
     */
    public int getNumChildren() {
        return children.size();
    }

    /**
     * Returns child[i] if it exists, null otherwise
     */
    public FormulaTreeNode getChild(int i) {
        // Out-of-range indexes return null instead of throwing, so down(), firstChild() and
        // lastChild() give null on a leaf.
        if (i < 0 || i >= children.size()) {
            return null;
        }
        return (FormulaTreeNode) children.get(i);
    }

    /**
     * Alias for getParent()
     */
    public FormulaTreeNode up() {
        return parent;
    }

    /**
     * Alias for getChild(0)
     */
    public FormulaTreeNode down() {
        return getChild(0);
    }

    /**
     * Alias for getChild(0)
     */
    public FormulaTreeNode firstChild() {
        return getChild(0);
    }

    /**
     * Returns last (earliest added) child of this node.
     * @return last child
     */
    public FormulaTreeNode lastChild() {
        // On a leaf this asks for index -1 and so returns null.
        return getChild(children.size() - 1);
    }

    /**
     * Returns next older sibling (child of parent) if it exists, null otherwise.
     * @return next sibling
     */
    public FormulaTreeNode next() {
        if (parent != null) {
            return parent.getChild(parent.children.indexOf(this) + 1);
        } else {
            return null;
        }
    }

    /**
     * Returns newest younger sibling (child of parent) if it exists, null otherwise.
     * @return previous sibling
     */
    public FormulaTreeNode previous() {
        if (parent != null) {
            return parent.getChild(parent.children.indexOf(this) - 1);
        } else {
            return null;
        }
    }

    /**
     * For a constant node, returns the constant value.
     * @return constant value
     */
    public double getConstVal() {
        // Non-constant nodes report 0, which cannot be told apart from a real constant 0.
        if (type != FormulaTreeNode.CONST) {
            return 0;
        } else {
            return constVal;
        }
    }

    /**
     * For a custom function node, returns the function.
     * @return custom function definition
     */
    public FormulaFunction getCustomFunc() {
        // Non-custom nodes report null even if customFunc was set.
        if (type != FormulaTreeNode.CUSTOM_FUNCTION) {
            return null;
        } else {
            return customFunc;
        }
    }

    /**
     * Returns "flag" status of node: true if flagged, false if not.
     * @return flag status
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Returns the ID of this node.
     * @return node id
     */
    public int getId() {
        return id;
    }

    /**
     * Returns parent of this node.
     * @return parent node
     */
    public FormulaTreeNode getParent() {
        return parent;
    }

    /**
     * Returns the node type of this node.
     * @return node type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the name of the variable this node represents.
     * @return name of variable
     */
    public String getVarName() {
        if (type != FormulaTreeNode.VAR) {
            // A marker string instead of null, so callers must check the type rather than test for
            // null.
            return "<NULL> (not a variable)";
        } else {
            return varName;
        }
    }

    /**
     * Iterates over vector of children of this node, asking the provided FormulaTreeWalker visitor to visit each.
     */
    public void visitChildren(FormulaTreeWalker t) {
        // Visits in list order, which is newest-added child first.
        for (int i = 0; i < children.size(); i++) {
            t.visitNode((FormulaTreeNode) children.get(i));
        }
    }

    /**
     * Visits one specified child of this node.
     */
    public void visitChild(FormulaTreeWalker t, int sonNum) {
        if (sonNum < 0 || sonNum >= children.size()) {
            return;
        }
        t.visitNode((FormulaTreeNode) children.get(sonNum));
    }

    /**
     * Sets value for a constant node.
     * @param value value for constant node
     */
    public void setConstVal(double value) {
        // Silently ignored for any node that is not a constant.
        if (type != FormulaTreeNode.CONST) {
            return;
        }
        constVal = value;
        setRealString(constVal + "");
        subTreeVal = constVal;
        // Marks this node and every ancestor up to the root as stale, so the next evaluation
        // recomputes the whole path from this constant.
        subTreeValid = false;
        FormulaTreeNode anc = parent;
        while (anc != null) {
            anc.subTreeValid = false;
            anc = anc.parent;
        }
    }

    /**
     * Sets variable name for a variable node.
     * @param v new name of variable
     */
    public void setVarName(String v) {
        // Turns any node into a variable. Its children and other fields are left as they were.
        if (type != FormulaTreeNode.VAR) {
            type = FormulaTreeNode.VAR;
        }
        varName = v;
        // The source text follows the new name.
        setRealString(v);
    }

    /**
     * Returns the actual formula string that was parsed from the formula string at node instantiation.
     * @return string that was parsed from original formula string to create the node
     */
    public String getRealString() {
        return realString;
    }

    /**
     * Sets the actual formula string that was parsed from the formula string at node instantiation.
     * @param s string that was parsed from formula string to create node
     */
    public void setRealString(String s) {
        realString = s;
    }

    /**
     * Converts type integer into a string representation.
     * @param type integer representing type
     * @return string representation of type constant
     */
    public static String typeConstantToString(int type) {
        switch (type) {
            case PLUS: return "Plus";
            case MINUS: return "Minus";
            case TIMES: return "Times";
            case DIV: return "Divide";
            case POWER: return "Power";
            case UMINUS: return "Unary minus";
            case CONST: return "Constant";
            case VAR: return "Variable";
            case E: return "Constant \"e\"";
            case PI: return "PI";
            case BUILT_IN_FUNCTION: return "Built In Function";
            case CUSTOM_FUNCTION: return "Custom Function";
            case FACT: return "Factorial";
            case PAREN: return "Parentheses";
            case LPAREN: return "Left Parentheses";
            case RPAREN: return "Right Parentheses";
            default: return "Unknown Type";
        }
    }
}
