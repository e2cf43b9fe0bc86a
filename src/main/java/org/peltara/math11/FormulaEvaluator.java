/*
 * Turns a parsed formula into a tree of FormulaTreeNode objects, evaluates it for values of one
 * main variable, and renders it back to text. buildTree pops nodes off a stack whose last element
 * is the root, giving each node an id and recording variable ids, constant ids and a symbol table
 * of variable values; loadTree takes a prepared root instead, and one of the two must run before
 * evaluation, rendering, getNode or the fraction checks. eval recurses over the tree, caching the
 * value of each all-constant subtree while optimisation is on, and sends powers to doPow, where
 * zero and negative bases take a fraction-based path so odd roots of negative numbers stay real.
 * Text comes from visitNode appending to a shared buffer, from the nodes' stored strings, or from
 * a bracketed debug dump. Folding, evaluateVariables and the fraction checks rewrite or inspect
 * the same tree in place.
 */
package org.peltara.math11;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.peltara.util11.StrLib;

/**
 * Implements FormulaTreeWalker through visitNode, which the rendering methods call on the root.
 */
class FormulaEvaluator implements FormulaTreeWalker, Cloneable, Serializable
{
	private static final long serialVersionUID = -6835936690689127035L;
	/**
	 * Root of the current tree; null until buildTree or loadTree sets it, and evaluate,
	 * evaluateAt, evaluateRange, evaluateList and integrate throw FormulaEvaluationException while
	 * it is null.
	 */
	private FormulaTreeNode  eqnRoot = null;
	/**
	 * Maps variable names to Double values; getVariable and setMainVariable insert a missing name
	 * with 0, while addSymbol inserts it with 1.
	 */
	private Hashtable<Object, Object> symbolTable = new Hashtable<Object, Object>(5);
	/**
	 * Maps a variable name to an Integer precision given through the three-argument setVariable;
	 * rec_evalVars negates it when formatting the substituted constant.
	 */
	private Hashtable<Object, Object> symbolTablePrec = new Hashtable<Object, Object>(5);
	/**
	 * The variable whose value eval takes from its x argument instead of from symbolTable.
	 */
	private String         mainVariable  = "";
	/**
	 * Holds the node stack only while buildTree runs; createSubtree consumes it from the end.
	 */
	private Vector<?>          eqnStack      = null;
	private int              scientificBelow = -6;
	private int              scientificAbove = 6;
	private int              sigFigs = 6;
	private Vector<Object>         varList = new Vector<Object>();	//list of nodes which have vars in them
	private Vector<Object>         constList = new Vector<Object>();	//list of constant nodes
	private Vector<Object>		varConstList = new Vector<Object>();	//list of variable and constant nodes
	/**
	 * Next id handed out by createSubtree; reset to 0 before and after each build.
	 */
	private int              nextId = 0;
	/**
	 * Counts createSubtree calls; formulaToStrings treats 0 up to this count as the range of ids
	 * to look up.
	 */
	private int              numNodes = 0;
	/**
	 * Maps a variable name to a Vector of the Integer ids of every node naming it; isIndepVarUsed
	 * only asks whether the main variable has an entry.
	 */
	private Hashtable<Object, Object>			varRefs = new Hashtable<Object, Object>();
	//constants for the tree walk order:
	static final int PREORDER = 0;
	static final int POSTORDER = 1;
	static final int INORDER = 2;

	//this array denotes how many arguments each built-in function has, indexed by function id
	private static final int numArgs[] = {
		       1, 1, 1, 1, 1,
		       1, 1, 1, 1, 1,
		       1, 1, 5, 1,
		       1, 1, 1, 1, 1,
			   1, 1,
			   1, 1, 1, 1, 1,
			   1, 1, 1
			};

	/**
	 * optimize switches this off temporarily while it computes a constant subtree.
	 */
	private boolean do_opt = true;			//if turned on, then use the optimize() method...
	/**
	 * Caches id-to-node lookups for getNode; replaced on each build or load and cleared whenever
	 * folding moves ids, and getNode cannot work while it is still null.
	 */
	private Hashtable<Object, Object> nodeHash = null;
	static final double DELTA = 0.001;		//step used by diff
	
	boolean getDoOpt()
	{
		return do_opt;
	}
	
	/**
	 * Clearing it makes eval ignore the cached subtree values; those values stay on the nodes and
	 * are read again once it is set back.
	 */
	void setDoOpt(boolean val)
	{
		do_opt = val;
	}
	
	/**
	 * Registers the name with value 0 unless it already has a value, so evaluate can read it.
	 */
	void setMainVariable(String mainVariable)
	{
		this.mainVariable = mainVariable;
		if (symbolTable.get(mainVariable) == null)
			setVariable(mainVariable, 0);
	}

	String getMainVariable()
	{
		return mainVariable;
	}

	/**
	 * Replaces any earlier value; a VAR node for a non-main name reads the new value on its next
	 * evaluation, because optimize never treats VAR leaves as constant.
	 */
	void setVariable(String name, double d)
	{
		symbolTable.put(name, new Double(d));
	}

	/**
	 * Also stores prec for rec_evalVars, which then formats the value with -prec instead of a
	 * precision derived from the value.
	 */
	void setVariable(String name, double d, int prec)
	{
		setVariable(name, d);
		symbolTablePrec.put(name, new Integer(prec));
	}
	
	/**
	 * Reading an unknown name has a side effect: the name is added with value 0 and 0 is returned.
	 */
	double getVariable(String name)
	{
		if (symbolTable.get(name) == null)
			setVariable(name, 0);
		return ((Double)symbolTable.get(name)).doubleValue();
	}

	/**
	 * Unlike getVariable, this check leaves symbolTable unchanged.
	 */
	boolean variableExists(String name)
	{
		if (symbolTable.get(name) == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Ids come out latest-first, since createSubtree inserts each one at index 0; ids that
	 * rec_evalVars turned into constants have been removed.
	 */
	int [] getVarList()
	{
		Object [] vals = varList.toArray();
		int [] retval = new int[vals.length];
		for (int i=0; i<vals.length; i++)
			retval[i] = ((Integer)vals[i]).intValue();
		return retval;
	}

	/**
	 * Names come in the order the Hashtable enumerates its keys, which is not the insertion order.
	 */
	String [] getSymbolTable()
	{
		String [] vars = new String[symbolTable.size()];
		int i = 0;
		for (Enumeration<Object> e = symbolTable.keys() ; e.hasMoreElements() ;)
		{
			vars[i] = (String)e.nextElement();
			i++;
		}	
		return vars;
	}

	/**
	 * Ids from the build come latest-first like getVarList; ids of variables substituted by
	 * rec_evalVars are appended at the end.
	 */
	int [] getConstList()
	{
		Object [] vals = constList.toArray();
		int [] retval = new int[vals.length];
		for (int i=0; i<vals.length; i++)
			retval[i] = ((Integer)vals[i]).intValue();
		return retval;
	}

	//returns null on error.
	private FormulaTreeNode findNode(int id, FormulaTreeNode node)
	{
		// Searches depth first, checking a node before its children, and returns the first node
		// with a matching id.
		if (node.id == id)
			return node;
		for (int i=0; i<node.children.size(); i++)
		{
			FormulaTreeNode retval = this.findNode(id, (FormulaTreeNode)node.children.get(i));
			if (retval != null)
				return retval;
		}
		return null;
	}

	/**
	 * An id that no node carries gives false.
	 */
	boolean isInExponent(int id)
	{
		FormulaTreeNode node = this.findNode(id, eqnRoot);
		if (node == null)
		{
			return false;
		}
		return rec_isInExponent(node);
	}

	/**
	 * Climbs parent links to the nearest POWER ancestor, and only that ancestor decides. In
	 * 2^(x^3) the 3 gives true, while x gives false because it is the base of the inner power even
	 * though that power sits in an exponent.
	 */
	private boolean rec_isInExponent(FormulaTreeNode node)
	{
		if (node.parent != null)
		{
			if (node.parent.type == FormulaTreeNode.POWER)	//power
			{
				if (node.parent.children.indexOf(node) == 1)
				{	//then it is the exponent
					return true;
				}
				else
				{
					return false;	//it is a base!
				}
			}
			else
			{
				return rec_isInExponent(node.parent);
			}
		}
		else
		{	//it is the root of the tree!
			return false;
		}
	}

	/**
	 * Evaluates at the value symbolTable holds for the main variable, adding the name with 0 if it
	 * is missing.
	 */
	double evaluate() throws FormulaEvaluationException
	{
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		return eval(eqnRoot, getVariable(mainVariable));
	}

	double evaluateAt(double x) throws FormulaEvaluationException
	{
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		return eval(eqnRoot, x);
	}

	/**
	 * Samples the formula at minX, minX+deltaX and onward, returning one value per sample in
	 * order.
	 */
	double [] evaluateRange(double minX, double maxX, double deltaX, boolean indivExceptions) throws FormulaEvaluationException
	{
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		// numPoints = ceil((maxX-minX)/deltaX)+1, so 0 to 1 by 0.3 gives 4+1 = 5 samples at 0,
		// 0.3, 0.6, 0.9 and 1.2; the last sample can lie past maxX.
		int numPoints = (int)Math.round(java.lang.Math.ceil((maxX-minX)/deltaX))+1;
		double [] yvals = new double[numPoints];
		for (int i=0; i<numPoints; i++)
		{
			try
			{
				yvals[i] = eval(eqnRoot, minX+i*deltaX);
			}
			catch (FormulaEvaluationException e)
			{
				// With indivExceptions true the first failing point aborts the whole call;
				// otherwise only that point becomes NaN and sampling goes on.
				if (indivExceptions)
				{
					throw e;
				}
				else
				{
					yvals[i] = Double.NaN;	//not a num
				}
			}
		}
		return yvals;
	}

	/**
	 * Left Riemann sum: numPoints = round((maxX-minX)/deltaX), so 0 to 1 with deltaX 0.25 samples
	 * 0, 0.25, 0.5 and 0.75, each weighted by 0.25. maxX below minX gives no samples and 0, and an
	 * exception at any sample aborts the sum.
	 */
	double integrate(double minX, double maxX, double deltaX) throws FormulaEvaluationException
	{
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		double retval = 0;
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		int numPoints = (int)Math.round((maxX - minX)/deltaX);
		for (int i=0; i<numPoints; i++)
		{
			retval += eval(eqnRoot, minX+i*deltaX)*deltaX;
		}
		return retval;
	}

	/**
	 * Works like evaluateRange but at the given x values, one result per input in input order.
	 */
	double [] evaluateList(double [] axisVals, boolean indivExceptions) throws FormulaEvaluationException
	{
		if (eqnRoot == null)
		{
			throw new FormulaEvaluationException("The formula cannot be evaluated, because the tree is missing.");
		}
		double [] yvals = new double[axisVals.length];
		for (int i=0; i<axisVals.length; i++)
		{
			try
			{
				yvals[i] = eval(eqnRoot, axisVals[i]);
			}
			catch (FormulaEvaluationException e)
			{
				if (indivExceptions)
				{
					throw e;
				}
				else
				{
					yvals[i] = Double.NaN;	//not a num
				}
			}
		}
		return yvals;
	}
	
	/**
	 * varRefs is filled only by createSubtree, so a tree handed to loadTree is not reflected here.
	 */
	boolean isIndepVarUsed()
	{
		return varRefs.get(mainVariable) != null;
	}

	/**
	 * Replaces every variable other than the main one with its current value, turning those nodes
	 * into constants in place; later changes to such variables no longer affect the tree.
	 */
	void evaluateVariables()
	{
		rec_evalVars(eqnRoot);
	}

	private void rec_evalVars(FormulaTreeNode current)
	{
		// The replaced node keeps its name in origVarName, which isXInBase still checks.
		if (current.type == FormulaTreeNode.VAR && (!current.varName.equals(mainVariable)))
		{	//it is the variable
			//replace it as a constant!
			current.type = FormulaTreeNode.CONST;
			current.constVal = getVariable(current.varName);
			current.origVarName = current.varName;
			//set the precision
			int precision;
			// Without a stored precision the digits come from the fractional part, constVal minus
			// its nearest integer; a stored precision p is passed as -p.
			Integer entry = (Integer)symbolTablePrec.get(current.varName);
			if (entry == null)
				precision = StrLib.getPrecision(current.constVal-Math.round(current.constVal));
			else
				precision = -entry.intValue();
			current.setRealString(StrLib.round3(current.constVal, precision));
			//modify the appropriate internal state records:
			constList.add(new Integer(current.id));
			// Passing an Integer selects Vector.remove(Object), which removes the matching id
			// rather than the element at that index.
			varList.remove(new Integer(current.id));
		}
		else
		{
			for (int i=0; i<current.children.size(); i++)
			{
				rec_evalVars((FormulaTreeNode)current.children.get(i));
			}
		}
	}

	/**
	 * Consumes the stack from its end, removing nodes from the given list as they are popped: for
	 * x+2 the stack must read [2, x, +], giving x id 0, + id 1 and 2 id 2.
	 */
	void buildTree(Vector<?> stack)
	{
		nextId = 0;
		eqnStack = stack;
		nodeHash = new Hashtable<Object, Object>();
		varList = new Vector<Object>();
		constList = new Vector<Object>();
		eqnRoot = createSubtree(eqnStackPop());
		eqnStack = null;
		nextId = 0;
	}

	/**
	 * Uses the ids already set on root as they are and does not record variables in varRefs or the
	 * id lists.
	 */
	void loadTree(FormulaTreeNode root)
	{
		nextId = 0;
		nodeHash = new Hashtable<Object, Object>();
		varList = new Vector<Object>();
		constList = new Vector<Object>();
		eqnRoot = root;
		eqnStack = null;
	}

	/**
	 * Pops and links the operands each node type needs, assigning ids so that a binary operator's
	 * id falls between those of its left and right subtrees; each call adds one to numNodes.
	 */
	private FormulaTreeNode createSubtree(FormulaTreeNode top)
	{
		switch(top.type)
		{
		case FormulaTreeNode.PLUS:
		case FormulaTreeNode.MINUS:
		case FormulaTreeNode.TIMES:
		case FormulaTreeNode.DIV:
		case FormulaTreeNode.POWER:
			//binary infix operators
			top.addChild(createSubtree(eqnStackPop()));
			// Taking the id after the whole left subtree keeps binary-operator ids in
			// left-to-right reading order.
			top.id = nextId++;
			top.addChild(createSubtree(eqnStackPop()));
			break;
		case FormulaTreeNode.UMINUS:
		case FormulaTreeNode.FACT:
			//unary prefix operator, and factorial
			top.addChild(createSubtree(eqnStackPop()));	//left child only
			// Unary minus and factorial take their id after their operand's ids.
			top.id = nextId++;
			break;
		case FormulaTreeNode.CONST:
			//constant
			top.id = nextId++;
			constList.add(0, new Integer(top.id));
			varConstList.add(0, new Integer(top.id));
			break;
		case FormulaTreeNode.VAR:
			//keep varRef table updated... varRefs is a hashtable of vectors (which list the node ids of 
			//all the nodes with the variable named by the key (String))
			Object nodeIds = varRefs.get(top.varName);
			if (nodeIds == null)
			{
				Vector<Object> vec = new Vector<Object>();
				vec.add(new Integer(nextId));
				varRefs.put(top.varName, vec);
			}
			else
			{
				((Vector<Object>)nodeIds).add(new Integer(nextId));
			}
			//add var to symbol table
			addSymbol(top.varName);
			top.id = nextId++;
			varList.add(0, new Integer(top.id));
			varConstList.add(0, new Integer(top.id));
			break;
		case FormulaTreeNode.BUILT_IN_FUNCTION:
			{
				//built-in function
				top.id = -1;
				// The number of operands to pop comes from numArgs; the id is taken after the
				// operand at index n/2-1 for odd n and at index n/2 for even n, so a five-operand
				// function gets its id after its second operand.
				for (int i=0; i<FormulaEvaluator.numArgs[top.funcID]; i++)
				{
					top.addChild(createSubtree(eqnStackPop()));
					if (((FormulaEvaluator.numArgs[top.funcID] % 2 == 1) && (i == (FormulaEvaluator.numArgs[top.funcID]/2)-1)) ||
						((FormulaEvaluator.numArgs[top.funcID] % 2 == 0) && (i == (FormulaEvaluator.numArgs[top.funcID]/2))))
					{
						top.id = nextId++;
					}
				}
				// With one operand n/2-1 is -1 and never matches, so the id is assigned here,
				// after the operand.
				if (top.id == -1)
				{
					top.id = nextId++;
				}
				break;
			}
		case FormulaTreeNode.CUSTOM_FUNCTION:
			{
				//custom function
				top.id = -1;
				for (int i=0; i<top.customFunc.numArgs; i++)
				{
					top.addChild(createSubtree(eqnStackPop()));
					if (((FormulaEvaluator.numArgs[top.funcID] % 2 == 1) && (i == (FormulaEvaluator.numArgs[top.funcID]/2)-1)) ||
						((FormulaEvaluator.numArgs[top.funcID] % 2 == 0) && (i == (FormulaEvaluator.numArgs[top.funcID]/2))))
					{
						top.id = nextId++;
					}
				}
				if (top.id == -1)
				{
					top.id = nextId++;
				}
				break;
			}
		// Parens nodes get three children, with the id taken after the first; eval reads the
		// content from child 1.
		case FormulaTreeNode.PAREN:
			//parens
			top.addChild(createSubtree(eqnStackPop()));
			top.id = nextId++;
			top.addChild(createSubtree(eqnStackPop()));
			top.addChild(createSubtree(eqnStackPop()));
			break;
		case FormulaTreeNode.LPAREN:
		case FormulaTreeNode.RPAREN:
			//explicit parens
			top.id = nextId++;
			break;
		case FormulaTreeNode.E:
			//e
			top.id = nextId++;
			break;
		case FormulaTreeNode.PI:
			//pi
			top.id = nextId++;
			break;
		default:
			break;
		}
		// Every node passing through here is counted, including those of default types that get no
		// id.
		numNodes++;
		return top;
	}

	/**
	 * Vector.remove throws ArrayIndexOutOfBoundsException when the stack runs out, so a stack with
	 * too few operands fails here.
	 */
	private FormulaTreeNode eqnStackPop()
	{
		//removes the last element (the top of the stack)
		return (FormulaTreeNode)eqnStack.remove(eqnStack.size()-1);
	}

	/**
	 * New names start at 1, not the 0 that getVariable and setMainVariable use.
	 */
	private void addSymbol(String symbol)
	{
		if (symbolTable.get(symbol) == null)
		{
			symbolTable.put(symbol, new Double(1));
		}
	}

	/**
	 * Post-order pass that marks every node in the subtree as checked and caches the value of each
	 * subtree whose leaves are all CONST, returning whether this node's subtree is constant. Any
	 * other leaf, including VAR, E and PI, counts as non-constant, so subtrees holding variables
	 * are evaluated afresh each time.
	 */
	private boolean optimize(FormulaTreeNode node)
	{
		if (node.children.size() == 0)
		{	//if it's a leaf (no children)...
			node.subTreeValid = true;			//just for completeness.
			if (node.type == FormulaTreeNode.CONST)
			{
				node.subTreeConstant = true;		//leaf is a const.
				node.subTreeValid = true;
				node.subTreeVal = node.constVal;
				return true;
			}
			else
			{
				node.subTreeConstant = false;	//leaf is a var.
				node.subTreeValid = true;
				return false;
			}
		}
		else
		{	//if it's an interior node
			boolean allConst = true;
			for (int i=0; i<node.children.size(); i++)
			{
				if (optimize((FormulaTreeNode)node.children.get(i)) == false)
				{
					allConst = false;
				}
			}
			if (allConst == true && !(node.type == FormulaTreeNode.BUILT_IN_FUNCTION && node.varName.equals("integ")))
			{	
				//if we have all const children (integ depends on x whatever its argument)
				double res = Double.NaN;
				// do_opt is switched off so the nested eval computes the node directly instead of
				// reading the cache being filled; x is passed as 0 because no leaf below depends
				// on it.
				boolean oldopt = do_opt;
				do_opt = false;
				try
				{
					res = eval(node, 0);
				}
				catch (FormulaEvaluationException e)
				{}
				do_opt = oldopt;
				// A failing subtree such as 1/0 is still marked constant with NaN, so later
				// evaluations return NaN instead of throwing.
				node.subTreeVal = res;
				node.subTreeConstant = true;
				node.subTreeValid = true;
				return true;
			}
			else
			{
				node.subTreeValid = true;
				node.subTreeConstant = false;
				return false;
			}
		}
	}

	/**
	 * Recursive evaluator with the main variable bound to x. While do_opt is on, the first visit
	 * to an unchecked node runs optimize over its subtree, and constant subtrees then return their
	 * cached value without descending.
	 */
	private double eval(FormulaTreeNode node, double x) throws FormulaEvaluationException
	{
		if (do_opt)
		{
			if (node.subTreeValid == false)
			{
				optimize(node);
			}
			if(node.subTreeConstant == true)
			{
				return node.subTreeVal;
			}
		}
	    switch(node.type)
		{
		case FormulaTreeNode.PLUS:
			//plus
			return (eval((FormulaTreeNode)node.children.get(0), x) + eval((FormulaTreeNode)node.children.get(1), x));
		case FormulaTreeNode.MINUS:
			//minus
			return (eval((FormulaTreeNode)node.children.get(0), x) - eval((FormulaTreeNode)node.children.get(1), x));
		case FormulaTreeNode.DIV:
			{
				//divide
				double denom = eval((FormulaTreeNode)node.children.get(1), x);
				if (denom == 0.0)
				{
					throw new FormulaEvaluationException("Your function divides by zero at one or more of the points in the domain.");
				}
				return (eval((FormulaTreeNode)node.children.get(0), x) / denom);
			}
		case FormulaTreeNode.TIMES:
			//multiply
			return (eval((FormulaTreeNode)node.children.get(0), x) * eval((FormulaTreeNode)node.children.get(1), x));
		case FormulaTreeNode.POWER:
	    {
	    	// negative constant bases keep their sign
	    	FormulaTreeNode left = node.getChild(0);
			// A negative CONST base is raised as a magnitude and then negated: base -2 with
			// exponent 2 gives -1*pow(2, 2) = -4. Every other base, including a parenthesised
			// negative constant, goes to doPow.
			if (left.type == FormulaTreeNode.CONST && left.constVal < 0)
	    	{
	    	    return -1.0* java.lang.Math.pow(-1 * left.constVal , eval(node.getChild(1), x));
	    	}
			else
			{
			    return doPow(node, x);
			}
	    }
		case FormulaTreeNode.UMINUS:
			//unary minus
			return (0.0 - eval((FormulaTreeNode)node.children.get(0), x));
		case FormulaTreeNode.CONST:
			//constant
			return node.constVal;
		case FormulaTreeNode.VAR:
			//variable
			if (node.varName.equals(mainVariable))
				return x;	//eval at passed in x val
			else
				return getVariable(node.varName);
		case FormulaTreeNode.BUILT_IN_FUNCTION:
			//built-in function
		    if (node.varName.compareTo("sin") == 0)
			{
				return Math.sin(eval((FormulaTreeNode)node.children.get(0), x));
			}
			else if (node.varName.compareTo("cos") == 0)
			{
				return Math.cos(eval((FormulaTreeNode)node.children.get(0), x));
			}
			else if (node.varName.compareTo("sec") == 0)
			{
			    double value = Math.cos(eval((FormulaTreeNode)node.children.get(0), x));
			    // Only an exact zero cosine gives positive infinity; near pi/2 the double cosine
			    // is not exactly zero, so a large finite value comes back instead.
			    if (value == 0)
				return Double.POSITIVE_INFINITY;
			    else
				return (1.0/value);
			}
			else if (node.varName.compareTo("csc") == 0)
			{
			    double value = Math.sin(eval((FormulaTreeNode)node.children.get(0), x));
			    if (value == 0)
			    	return Double.POSITIVE_INFINITY;
			    else
			    	return (1.0/value);
			}
			else if (node.varName.compareTo("fac") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    if (value < 0)
					throw new FormulaEvaluationException("Your function attempts to evaluate a negative factorial, an undefined value, at one or more points in the domain.");
			    return FormulaMath.fac(value);
			}
			else if (node.varName.compareTo("tan") == 0)
			{
			    double value = Math.tan(eval((FormulaTreeNode)node.children.get(0), x));
			    // Math.tan returns NaN only for a NaN or infinite argument, so this throws just in
			    // those cases.
			    if (Double.isNaN(value))
			    {
			    	throw new FormulaEvaluationException("Your function evaluates to infinity at one or more points in the domain.");
			    }
			    return value;
			}
			else if (node.varName.compareTo("cot") == 0)
			{
			    double denom = Math.tan(eval((FormulaTreeNode)node.children.get(0), x));
			    // Unlike csc, a zero tangent throws here instead of returning infinity.
			    if (Double.isNaN(denom) || denom == 0)
			    {
			    	throw new FormulaEvaluationException("Your function evaluates to infinity at one or more points in the domain.");
			    }
			    return (1.0/denom);
			}
			else if (node.varName.compareTo("exp") == 0)
			{
			    return Math.exp(eval((FormulaTreeNode)node.children.get(0), x));
			}
			else if (node.varName.compareTo("ln") == 0)
			{
			    // ln has no domain check: Math.log gives NaN for a negative argument and negative
			    // infinity for zero.
			    return Math.log(eval((FormulaTreeNode)node.children.get(0), x));
			}
			else if (node.varName.compareTo("sinh") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    return (0.5* (Math.exp(value) - Math.exp(0 - value)));
			}
			else if (node.varName.compareTo("cosh") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    return (.5*(Math.exp(value) + Math.exp(0-value)));
			}
			else if (node.varName.compareTo("tanh") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    double den = Math.exp(value)+Math.exp(0.0-value);
			    
			    if (den == 0)
			    	throw new FormulaEvaluationException("Taking tanh of " + value
			    											+ "!");
			    
			    return (Math.exp(value) - Math.exp(0.0 - value)) /den;
			}
			else if (node.varName.compareTo("log") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    if (value <= 0)
			    {
					throw new FormulaEvaluationException("Your function attempts to evaluate the log of 0 or a negative number, an undefined value, at one or more points in the domain.");
			    }
			    return (Math.log(value) / Math.log(10.0));
			}
			else if (node.varName.compareTo("sqrt") == 0)
			{
			    double value = eval((FormulaTreeNode)node.children.get(0), x);
			    if (value < 0)
			    {
					throw new FormulaEvaluationException("Your function attempts to evaluate the square root of a negative number, an undefined value, at one or more points in the domain.");
			    }
				return (Math.sqrt(value));
			}
			else if (node.varName.compareTo("floor") == 0)
			{
			    return (Math.floor(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("ceil") == 0)
			{
			    return (Math.ceil(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("abs") == 0)
			{
			    return (Math.abs(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("numinteg") == 0)
			{
				// Children: 0 is the integrand, 1 the node naming the integration variable, 2
				// start, 3 end and 4 width. It takes ceil((end-start)/width) left samples, so 0 to
				// 1 by 0.3 samples 0, 0.3, 0.6 and 0.9 and returns their sum times 0.3.
				double res = 0;
				double start = eval((FormulaTreeNode)node.children.get(2), x);
				double end = eval((FormulaTreeNode)node.children.get(3), x);
				double width = eval((FormulaTreeNode)node.children.get(4), x);
				
				int numSamples = (int)Math.ceil((end-start)/width);
				
				String integVar = ((FormulaTreeNode)node.children.get(1)).varName;
				// The variable is set in symbolTable for each sample and its old value put back
				// afterwards; an exception during a sample leaves the last sample value in place.
				// A main-variable integrand ignores the samples, since its VAR nodes read x.
				double oldVal = getVariable(integVar);
				for (int i=0;i<numSamples;i++)
				{
				    setVariable(integVar, start+width*i);
				    res += eval((FormulaTreeNode)node.children.get(0),x);
				}
				setVariable(integVar, oldVal);
				return res*width;
			}
			else if (node.varName.compareTo("asin") == 0)
			{
			    return (Math.asin(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("acos") == 0)
			{
			    return (Math.acos(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("atan") == 0)
			{
			    return (Math.atan(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("saw") == 0)
			{
				// Fractional part of the operand: 2.7 gives about 0.7 and -0.3 gives about 0.7;
				// the operand is evaluated twice.
				return (eval((FormulaTreeNode)node.children.get(0), x) - Math.floor(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("step") == 0)
			{
			    return (SMath.stepf(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("diff") == 0)
			{
			    // Central difference in the main variable: the operand is evaluated at x+0.001 and
			    // x-0.001 and the gap divided by 0.002.
			    return (eval((FormulaTreeNode)node.children.get(0), x+FormulaEvaluator.DELTA) -
			    	eval((FormulaTreeNode)node.children.get(0), x-FormulaEvaluator.DELTA))
			    	/(2*FormulaEvaluator.DELTA);
			}
			else if (node.varName.compareTo("sign") == 0)
			{
			    return (SMath.sign(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("square") == 0)
			{
			    // A square wave, built as the sign of the sine of the operand.
			    return (SMath.sign(Math.sin(eval((FormulaTreeNode)node.children.get(0), x))));
			}
			else if (node.varName.compareTo("ppo") == 0)
			{
			    return (SMath.ppo(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("round") == 0)
			{
			    // Math.round returns a long that is widened back to double; halves round upward,
			    // so -2.5 gives -2.
			    return (java.lang.Math.round(eval((FormulaTreeNode)node.children.get(0), x)));
			}
			else if (node.varName.compareTo("integ") == 0)
			{
				//midpoint sum from 0 to x
				double retval = 0.0;
				// Samples sit at the midpoints of 0.001-wide cells starting from 0, with the main
				// variable set to each midpoint, so x = 0.003 uses 0.0005, 0.0015 and 0.0025; for
				// negative x the cells run leftward and their values are subtracted, and |x| under
				// one cell width returns 0.
				double nowx = x;
				double width = 1.0/1000.0;
				double pos = (nowx > 0) ? width/2.0 : -width/2.0;
				if (Math.abs(nowx) < width)
				    return 0.0; //base case; dont do anything
				if (nowx > 0)
				{
					for (; pos < nowx; pos += width)
					{
						retval += width*this.eval((FormulaTreeNode)node.children.get(0), pos);
					}
				}
				else
				{
					for (; pos > nowx; pos -= width)
					{
						retval -= width*this.eval((FormulaTreeNode)node.children.get(0), pos);
					}
				}
				return retval;
			}
			else
			{
				throw new FormulaEvaluationException("Internal error (bad function \""+node.varName+"\")");
			}
	    case FormulaTreeNode.CUSTOM_FUNCTION:
	    {
			//custom function
			double []args = new double[node.customFunc.numArgs];
			for (int i=0; i<args.length; i++)
			{
				args[i] = eval(node.getChild(i), x);
			}
			return node.customFunc.function(args);
	    }
		case FormulaTreeNode.FACT:
		{
		    //factorial
		    double value = eval((FormulaTreeNode)node.children.get(0), x);
		    if (value < 0)
				throw new FormulaEvaluationException("Your function attempts to evaluate a negative factorial, an undefined value, at one or more points in the domain.");
		    return FormulaMath.fac(value);
		}
		case FormulaTreeNode.PAREN:
		{
		    //parens
		    return eval((FormulaTreeNode)node.children.get(1), x);
		}
		case FormulaTreeNode.E:
		    return Math.E;
		case FormulaTreeNode.PI:
		    return Math.PI;
		default: 
			throw new FormulaEvaluationException("Internal error (invalid node type "+node.type+")");
		}
	}

	void dumpSymbolTable()
	{
		System.out.println(symbolTable.toString());
	}

	/**
	 * Output buffer filled by visitNode; every rendering call clears it first, so two renderings
	 * must not interleave on one evaluator.
	 */
	private String tsString = "";
	/**
	 * Read only by the CONST case of visitNode and set by each toString call.
	 */
	private boolean useFractions = false;
	private void accumString(String x)
	{
		tsString = tsString + x;
	}

	/**
	 * Appends the text for node and, through visitChild, for its subtree. PLUS and MINUS add no
	 * brackets, while DIV, TIMES, POWER, UMINUS and FACT wrap any operand that has children.
	 */
	public void visitNode(FormulaTreeNode node)
	{
		switch(node.getType())
		{
		case FormulaTreeNode.PLUS:
		case FormulaTreeNode.MINUS:
		    //binary infix operators
		    //left child, op, right child
		    node.visitChild(this, 0);
		    accumString(node.toString());
		    node.visitChild(this, 1);
		    break;
		case FormulaTreeNode.DIV:
		case FormulaTreeNode.TIMES:
		case FormulaTreeNode.POWER:
		    //binary infix operators
		    //left child, op, right child
			if (node.getChild(0).getNumChildren() == 0)
			{	//if the left child of this node is a leaf (has no children),
				//then do not print parens!
				node.visitChild(this, 0);
			}
			else
			{
			    accumString("(");
			    node.visitChild(this, 0);
			    accumString(")");
			}
		    accumString(node.toString());
			if (node.getChild(1).getNumChildren() == 0)
			{	//if the right child of this node is a leaf (has no children),
				//then do not print parens!
				node.visitChild(this, 1);
			}
			else
			{
			    accumString("(");
			    node.visitChild(this, 1);
			    accumString(")");
			}
		    break;
		case FormulaTreeNode.UMINUS:
		    //unary prefix operators
		    //op, child
		    accumString(node.toString());
			
			if (node.getChild(0).getNumChildren() == 0)
			{	//if the child of this node is a leaf (has no children),
				//then do not print parens!
				node.visitChild(this, 0);
			}
			else
			{
			    accumString("(");
			    node.visitChild(this, 0);
			    accumString(")");
			}
		    break;
		case FormulaTreeNode.CONST:
			{
				//child is constant
				String val = node.toString();

			    // With useFractions the node's text is parsed back to a double and given to
			    // SMath.convert_to_fraction; text that does not parse, or a value the conversion
			    // rejects, is printed unchanged.
			    if (useFractions)
				{
				    Double valDouble= new Double(1);
					boolean parsed = true;
				    try
				    {
				    	valDouble = new Double(node.toString());
				    }
				    catch (NumberFormatException e)
				    {
				    	parsed = false;
				    }
				    if (parsed)
				    {
					try
					{
					    val = SMath.convert_to_fraction(valDouble,0).toString();
					}
					catch (DecimalsException e)
					{}
				    }
				}
			    
			    this.accumString(val);
			    break;
			}
		case FormulaTreeNode.VAR:
		    //child is a variable
		    accumString(node.toString());
		    break;
		case FormulaTreeNode.BUILT_IN_FUNCTION:
		case FormulaTreeNode.CUSTOM_FUNCTION:
		    //child is function
		    accumString( node.toString());
		    accumString( "(");

		    // Arguments are separated by commas, with none after the last.
		    for (int i=0; i<node.getNumChildren(); i++)
			{
				node.visitChild(this, i);
				if (i < node.getNumChildren() - 1)
				{
					accumString(",");
				}
			}
		    accumString( ")");
		    break;
		case FormulaTreeNode.FACT:
		    if (node.getChild(0).getNumChildren() == 0)
			{	//if the left child of this node is a leaf (has no children),
				//then do not print parens!
				node.visitChild(this, 0);
			}
			else
			{
			    accumString("(");
			    node.visitChild(this, 0);
			    accumString(")");
			}
		    accumString(node.toString());
		    break;
		case FormulaTreeNode.PI:
		    accumString(node.toString());
		    break;
		case FormulaTreeNode.E:
		    accumString(node.toString());
		    break;
		// Only child 1 is printed; the other two children of a PAREN are not visited here.
		case FormulaTreeNode.PAREN:
		    accumString("(");
		    node.visitChild(this, 1);
		    accumString(")");
		    break;
		default:
		    accumString("???");
		    break;
		}
	}

	/**
	 * Renders with fractions off; rendering before a tree exists fails on the null root.
	 */
	public String toString()
	{
		useFractions = false;
		tsString = "";
		this.visitNode(eqnRoot);
		return tsString;
	}
	
	/**
	 * With useFract true, decimal constants print as fractions wherever the conversion succeeds.
	 */
	String toString(boolean useFract)
	{
		useFractions = useFract;
		tsString = "";
		this.visitNode(eqnRoot);
		return tsString;
	}

	/**
	 * Rebuilds the text from each node's stored real string rather than from values, so
	 * substituted and folded constants show the strings set on them.
	 */
	String toOriginalString()
	{
		return rec_toOriginalString(eqnRoot);
	}

	/**
	 * PAREN and FACT are written directly. For other nodes the label is placed before the first
	 * child whose id is below the node's own, or ahead of all children when none qualifies; a
	 * label of [[*]] is never written, and a flagged node gets an underscore with its label.
	 */
	private String rec_toOriginalString(FormulaTreeNode current)
	{
		if (current.type == FormulaTreeNode.PAREN)
		{
			return "(" + rec_toOriginalString(current.getChild(1)) + ")";
		}
		else if (current.type == FormulaTreeNode.FACT)
		{
			return rec_toOriginalString(current.getChild(0)) + "!";
		}
		else
		{
			String stringVal = "";
			boolean labelWritten = false;
			for (int i=0; i<current.children.size(); i++)
			{
				if (current.getChild(i).id < current.id && labelWritten == false)
				{
					if (!current.getRealString().equals("[[*]]"))
					{
						if (current.flagged)
							stringVal += "_";
						stringVal += current.getRealString();
					}
					labelWritten = true;
				}
				stringVal = stringVal + rec_toOriginalString(current.getChild(i));
			}
			if (current.children.size() == 0)
			{
				if (current.flagged)
					stringVal += "_";
				stringVal += current.getRealString();
			}
			// When no child had a lower id the label goes first, and the underscore of a flagged
			// node goes at the very end.
			if (labelWritten == false && current.children.size() != 0)
			{
				stringVal = current.getRealString()+stringVal;
				if (current.flagged)
					stringVal += "_";
			}
			return stringVal ;
		}
	}

	String getTree(boolean printIdNums)
	{
		return printSubtree(eqnRoot, printIdNums);
	}


	void printTree(boolean printIdNums)
	{
		System.out.println(printSubtree(eqnRoot, printIdNums));
	}

	//this is for debugging only.
	
	private String typeArray[] = {
		"<NONE>",					//0
		"+",						//1
		"-",						//2
		"*",						//3
		"/",						//4
		"^",						//5
		"!-",						//6
		"",							//7
		"",							//8
		"",							//9
		"",							//10
		"",							//11
		"",							//12
		"",							//13
		"ROOT",						//14
		"!",						//15
		"()",						//16
		"(",						//17
		")",						//18
		"",							//19
		"E",						//20
		"PI",						//21
	};

	/**
	 * Writes a node as (label child child) with children separated by spaces: a one-operand
	 * function sin over x prints (sin x), or (sin[1] x[0]) with printId. Types other than VAR,
	 * CONST and the two function kinds take their label from typeArray.
	 */
	private String printSubtree(FormulaTreeNode current, boolean printId)
	{
		//only for debug purposes

		String retval;
		
		if (current.children.size() > 0)
		{
			retval = "(";
		}
		else
		{
			retval = "";
		}
		
		if (current.type == FormulaTreeNode.VAR)
		{
			retval += current.varName;
		}
		else if (current.type == FormulaTreeNode.CONST)
		{
			retval += current.constVal;
		}
		else if (current.type == FormulaTreeNode.BUILT_IN_FUNCTION ||
				 current.type == FormulaTreeNode.CUSTOM_FUNCTION)
		{
			retval += current.varName;
		}
		else
		{
			retval += typeArray[current.type];
		}
		if (printId)
			retval += "["+current.id+"]";
		
		if (current.children.size() > 0)
		{
			retval += " ";
		}
		for (int i=0; i<current.children.size(); i++)
		{
			retval += printSubtree((FormulaTreeNode)current.children.get(i), printId);
			if (i < current.children.size()-1)
			{
				retval += " ";
			}
		}
		
		if (current.children.size() > 0)
		{
			retval += ")";
		}
		return retval;
	}

	void dumpState()
	{
	}

	/**
	 * The result is indexed by node id, and an id with no node gives an empty string; lookups go
	 * through getNode and fill its cache.
	 */
	String [] formulaToStrings()
	{
		String [] retval = new String[numNodes];
		for (int i=0; i<numNodes; i++)
		{
			FormulaTreeNode node = this.getNode(i);
			if (node != null)
				retval[i] = node.getRealString();
			else
			{
				retval[i] = "";
			}
		}
		return retval;
	}

	int getNumNodes()
	{
		return this.numNodes;
	}

	//true if succeeded
	boolean visitChildren(int id, FormulaTreeWalker visitor)
	{
		// Visits only the direct children of the node with that id, not their subtrees; false
		// means there was no visitor or no such id.
		if (visitor == null)
			return false;
		FormulaTreeNode node = this.findNode(id, eqnRoot);
		if (node == null)
			return false;
		for (int i=0; i<node.children.size(); i++)
		{
			visitor.visitNode((FormulaTreeNode)node.children.get(i));
		}
		return true;
	}

	/**
	 * An iterOrder other than the three constants visits nothing.
	 */
	void walkTree(FormulaTreeWalker visitor, int iterOrder)
	{
		if (visitor == null)
			return;
		rec_walkTree(visitor, eqnRoot, iterOrder);
	}

	/**
	 * INORDER visits a leaf once and an interior node just before its child at index size/2: two
	 * children give left, node, right; one child gives node then child; three give child 0, node,
	 * child 1, child 2.
	 */
	private void rec_walkTree(FormulaTreeWalker visitor, FormulaTreeNode current, int iterOrder)
	{
		if (iterOrder == PREORDER)
		{ //this algorithm does pre-order
			visitor.visitNode(current);
			for (int i=0; i<current.children.size(); i++)
			{
				rec_walkTree(visitor, (FormulaTreeNode)current.children.get(i), iterOrder);
			}
		}
		else if (iterOrder == POSTORDER)
		{
			for (int i=0; i<current.children.size(); i++)
			{
				rec_walkTree(visitor, (FormulaTreeNode)current.children.get(i), iterOrder);
			}
			visitor.visitNode(current);
		}
		else if (iterOrder == INORDER)
		{
			if (current.children.size() == 0)
			{
				visitor.visitNode(current);
			}
			for (int i=0; i<current.children.size(); i++)
			{
				if (i == current.children.size()/2)
				{
					visitor.visitNode(current);
				}
				rec_walkTree(visitor, (FormulaTreeNode)current.children.get(i), iterOrder);
			}
		}
	}

	/**
	 * Looks in nodeHash first, then searches the tree and caches a hit; misses are not cached.
	 */
	FormulaTreeNode getNode(int id)
	{
		FormulaTreeNode retval = (FormulaTreeNode)nodeHash.get(new Integer(id));
		if (retval == null)
		{	//do a search
			retval = this.findNode(id, eqnRoot);
			if (retval != null)
			{
				nodeHash.put(new Integer(id), retval);
				return retval;
			}
			else
			{
				return null;	//did not find the node!!
			}
		}
		return retval;
	}

	FormulaTreeNode getRootNode()
	{
		return eqnRoot;
	}
	
	boolean isNegativeBase()
	//returns true if the root is a power whose base is a negative constant
	{
		// Only the root is examined. Accepted bases are a negative CONST, a PAREN around a
		// negative CONST, a PAREN around a UMINUS of any CONST, or a UMINUS of any CONST.
		if (eqnRoot.type == FormulaTreeNode.POWER)
		{
			FormulaTreeNode base = eqnRoot.getChild(0);
			if (base.type == FormulaTreeNode.CONST &&
				base.constVal < 0)
			{
				return true;
			}
			else if (base.type == FormulaTreeNode.PAREN)
			{
				FormulaTreeNode inner = base.getChild(1);
				if (inner.type == FormulaTreeNode.CONST)
				{
					if (inner.constVal < 0)
					{
						return true;
					}
				}
				else if (inner.type == FormulaTreeNode.UMINUS)
				{
					FormulaTreeNode constNode = inner.getChild(0);
					if (constNode.type == FormulaTreeNode.CONST)
					{
						return true;
					}
				}
			}
			else if (base.type == FormulaTreeNode.UMINUS)
			{
				if (base.getChild(0).getType() == FormulaTreeNode.CONST)
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Rewrites unary minus nodes in place across the tree; with foldIgnoredPowerParens, -2^3 is
	 * also read as (-2)^3.
	 */
	void foldUnaryMinus(boolean foldIgnoredPowerParens)
	{
		rec_foldUnaryMinus(eqnRoot, foldIgnoredPowerParens);
	}

	private void rec_foldUnaryMinus(FormulaTreeNode node, boolean foldIgnoredPowerParens)
	{
		if (node.type == FormulaTreeNode.UMINUS)
		{
			//Fold the unary minus if the local root is constant
			FormulaTreeNode child = node.getChild(0);
			if (child.type == FormulaTreeNode.CONST)
			{
				// The node becomes the constant: -(3) turns into CONST -3 with string "-3", taking
				// the child's id while the detached child gets -1. nodeHash is cleared because ids
				// moved, and recursion stops at the folded node.
				node.type = FormulaTreeNode.CONST;
				node.constVal = -child.constVal;
				node.flagged = child.flagged;
				node.id = child.id;
				child.id = -1;
				node.realString = "-"+child.realString;
				node.varName = child.varName;
				node.children.clear();
				nodeHash.clear();
				return;
			} else { //the child is not a constant, but a power, with a const base?
				//fold it in, but only if we think it is old style
				if (foldIgnoredPowerParens && child.type == FormulaTreeNode.POWER)
				{    
					FormulaTreeNode powBase = child.getChild(0);
					if (powBase.type == FormulaTreeNode.CONST)
					{
						// The minus node takes over the power's type, id, strings and children,
						// and the base constant is negated in value and text, so -2^3 evaluates as
						// (-2)^3 = -8 through the negative-base branch of eval.
						node.type = FormulaTreeNode.POWER;
						powBase.constVal = -powBase.constVal;
						powBase.setRealString("-"+powBase.getRealString());
						node.flagged = child.flagged;
						node.id = child.id;
						child.id = -1;
						node.realString = child.realString;
						node.varName = child.varName;
						node.children = child.children;
						nodeHash.clear();
						return;
					}
				}
			}
		}
		
		// Children are reached only when this node was not folded.
		Vector children = node.getChildren();
		for (int i=0; i<children.size(); i++)
		{
			rec_foldUnaryMinus((FormulaTreeNode)children.get(i), foldIgnoredPowerParens);
		}
	}

	//last exponent converted to a fraction, kept between calls
	private double old_exp_dec = 9.98E10;
	/**
	 * Together with old_exp_dec this caches the last converted exponent; both start from a fixed
	 * pair and are replaced after each fresh conversion in doPow.
	 */
	private LongFraction old_exp_frac = new LongFraction(56543L, 7L);
	/**
	 * Limits doPow to printing a failed fraction conversion once per evaluator.
	 */
	boolean errorReported = false;

	private double doPow(FormulaTreeNode powerNode, double x) 
		throws FormulaEvaluationException
	{

	//! Evaluates a power node.  Positive bases are evaluated normally.
	//! Otherwise a constant (or constant fraction) exponent is turned
	//! into a fraction, so that odd roots of negative bases keep their
	//! sign and even roots of negative bases give NaN.

	FormulaTreeNode baseNode = (FormulaTreeNode)powerNode.children.get(0);
	FormulaTreeNode exponentNode = (FormulaTreeNode)powerNode.children.get(1);

	// Assign these two for future reference:
	double numerator = 0;
	double denominator = 0;
	int numerIsInt = 0;
	int denomIsInt = 0;
	// Positive bases need no sign handling and return here; zero and negative bases continue.
	double base = eval(baseNode, x);
	if (base > 0)
	{
		return Math.pow(base, eval(exponentNode, x));
	}

 	// maybeXInBase flags a base that is a VAR of any name or whose first child is a VAR; only
 	// otherwise is the subtree searched for the main variable.
 	int maybeXInBase = 0;
  	// Base and Exponent dosent really matter what the types are, as
   	// much as if the BASE has an x in it!
  	if (baseNode.type == FormulaTreeNode.VAR)
	{
    	maybeXInBase = 1;
	}
	else if (baseNode.children.size() > 0 && 
	         ((FormulaTreeNode)baseNode.children.get(0)).type == FormulaTreeNode.VAR)
	{
	  	maybeXInBase = 1;
	}

	boolean xInBase = true;
	if (maybeXInBase == 0)
	{
		xInBase = isXInBase(baseNode);
	}
  	// A base with neither goes to oldpow, so the code below sees only bases that may vary with x.
  	if (maybeXInBase == 0 && xInBase == false)
	{	//the base does not depend on the main variable
		return oldpow(powerNode, x);
	}
  		
  	int isFractional = 0;
	
  	// skip across explicit parens first
	while(exponentNode.type == FormulaTreeNode.PAREN)
	{
    	exponentNode = exponentNode.getChild(1);
	}
  	// check it is a fraction
  	if (exponentNode.type == FormulaTreeNode.DIV)
	{
    	// check that the numerator and denominator are const
    	FormulaTreeNode n = exponentNode.getChild(0);
    	FormulaTreeNode d = exponentNode.getChild(1);

      	//take off parens
      	while (n.getType() == FormulaTreeNode.PAREN)
		{
			n = n.getChild(1);
		}
      	while (d.getType() == FormulaTreeNode.PAREN)
		{
			d = d.getChild(1);
		}
      	// If the parens expressions above reduce to const...
      	if (n.getType() != FormulaTreeNode.CONST
	  		|| d.getType() != FormulaTreeNode.CONST)
		{
            return oldpow(powerNode, x);
	  	}
		// Both parts are evaluated from the DIV's own children, parens included. A part counts as
		// an integer when it sits less than 1e-5 above its floor, so 3.000001 qualifies and
		// 2.999999 does not.
		numerator = eval((FormulaTreeNode)exponentNode.children.get(0), x);
		denominator =  eval((FormulaTreeNode)exponentNode.children.get(1), x);

		if (Math.abs(numerator-Math.floor(numerator)) < 1e-5)
			numerIsInt = 1;
		if (Math.abs(denominator-Math.floor(denominator)) < 1e-5)
			denomIsInt = 1;

      	isFractional = 1;
	}
  	else if ( exponentNode.type == FormulaTreeNode.CONST)
	{
      // constant exponent: handled below
	}
   else {
      	// It's not fractional, so evaluate it normally.
		return Math.pow(base, eval(exponentNode, x));
   }
   
   double value = 0;
   
   value = eval(exponentNode, x);

  	double exponentConstVal_dec;
  	LongFraction exponentConstVal_frac;

   // An infinite exponent gives NaN before any fraction is made.
   if (value == Double.POSITIVE_INFINITY || value == Double.NEGATIVE_INFINITY)
	{
	  return Double.NaN;
   }
  
   // Only a fraction of two integers keeps its raw value; any other exponent is passed through
   // eliminateRoundoff with a tolerance of 1e-5.
   if (isFractional==0 || numerIsInt ==0 || denomIsInt ==0)
   {
     	exponentConstVal_dec = FormulaEvaluator.eliminateRoundoff(value, -5);
   }
   else
   {
       exponentConstVal_dec = value;
   }
   exponentConstVal_frac = new LongFraction(0,1);
   //assign the frac
  	
   if (isFractional!=0 && numerIsInt!=0 &&denomIsInt!=0)
   {
     	exponentConstVal_frac = new LongFraction(java.lang.Math.round(numerator),
                                                java.lang.Math.round(denominator));
   }
   else if (Math.abs(exponentConstVal_dec - old_exp_dec) < 1e-5)
   {
            //reuse the fraction of the last exponent
            exponentConstVal_frac = new LongFraction(old_exp_frac.returnNumerator(),old_exp_frac.returnDenominator());
   }
   else {
            try {
            	exponentConstVal_frac =
                SMath.convert_to_fraction(exponentConstVal_dec,0);
            }
            catch (DecimalsException e) {
                // After a failed conversion the fraction stays 0/1 and is cached like any other
                // result.
                if (!errorReported)
                {
                    System.out.println("ERROR: Cannot convert " + exponentConstVal_dec + " to a fraction."); 
					System.out.println(e.getMessage());
                    e.printStackTrace();
                    errorReported = true;
                }
             }
            old_exp_dec = exponentConstVal_dec;
            old_exp_frac = new LongFraction(exponentConstVal_frac.returnNumerator(), exponentConstVal_frac.returnDenominator());
   }
   exponentConstVal_frac.reduce();


   double result;

   if (maybeXInBase == 0 && !xInBase)
	{
    	// if the base is not a function of x, then even if it is
		//negative we should be ok ...
		result = Math.pow(Math.abs(base), exponentConstVal_dec);
    	if (base >= 0)
		{
			return  result;
		}
    	// we only get here if base < 0 ...
		else if ((!isEven(exponentConstVal_frac.returnDenominator())))
		{
	    	return -1*result;
		}
    	else
		{
			//even roots of negative numbers are not real
			return Double.NaN;
		}
   }
	else
	{
            // For a negative base the magnitude is raised to the decimal exponent and the sign set
            // by parity: x^(2/3) at x = -8 gives about 4 (even numerator, odd denominator),
            // x^(1/3) gives -2, and an even denominator as in x^(1/2) gives NaN. A zero base
            // returns pow(0, exponent).
            result = Math.pow(Math.abs(base), exponentConstVal_dec);
            if (base >= 0)
			{
                return result;
            }
  			// we only get here if base < 0 ...
			else if (isEven(exponentConstVal_frac.returnNumerator()) &&
               !isEven(exponentConstVal_frac.returnDenominator()))
			{
                return result;
			}
            else if (!isEven(exponentConstVal_frac.returnNumerator()) &&
               !isEven(exponentConstVal_frac.returnDenominator()))
			{
				return -1*result;
			}
  		else
		{
            return Double.NaN;
        }
   }
}

	/**
	 * Only a DIV exponent with whole-number parts, an odd denominator and a base of zero or below
	 * takes the root path; everything else uses Math.pow, which gives NaN for a negative base with
	 * a non-integer exponent.
	 */
	private double oldpow(FormulaTreeNode powerNode, double x) 
		throws FormulaEvaluationException
	{
		FormulaTreeNode baseRef = (FormulaTreeNode)powerNode.children.get(0);
		FormulaTreeNode exponentRef = (FormulaTreeNode)powerNode.children.get(1);
		double numer = 0;
		double denom = 0;
		boolean usePlainPow = false;
		boolean isNumeratorInt = false;
		boolean isDenomInt = false;
		double base = eval(baseRef, x);
		// take off parens from exponent
		while(exponentRef.type == FormulaTreeNode.PAREN)
		{
			exponentRef = exponentRef.getChild(1);
		}
		if (exponentRef.type == FormulaTreeNode.DIV)
		{
			numer = eval((FormulaTreeNode)exponentRef.children.get(0), x);
			denom = eval((FormulaTreeNode)exponentRef.children.get(1), x);
			// These integer tests are exact casts, unlike the 1e-5 tolerance in doPow.
			if ((int)numer == numer)
				isNumeratorInt = true;
			if ((int)denom == denom)
				isDenomInt = true;
			if (isDenomInt && denom % 2 == 0)
				usePlainPow = true;
			if (base > 0 || !isNumeratorInt || !isDenomInt)
				usePlainPow = true;
		}
		else
		{
			usePlainPow = true;
		}
		// Root path example: (-8)^(2/3) takes the cube root of 8 as 2, negates it to -2, then
		// raises -2 to 2, giving 4; with numerator 1 it gives -2.
		if (usePlainPow)
		{
			return Math.pow(base, eval(exponentRef, x));
		}
		//odd root of a negative base, raised to the numerator
		return Math.pow(-1.0 * Math.pow(Math.abs(base), 1.0/denom), numer);
	}

 	/** Determines if an integer is even. */
 	private static boolean isEven(long x)
	{
   		return x%2==0;
 	}

 	/**
 	 * True when the node or anything below it names the main variable, either now or, for a
 	 * substituted constant, through origVarName.
 	 */
 	private boolean isXInBase(FormulaTreeNode child) 
	{
   		if (child.origVarName.equals(mainVariable)) 
		{ //original variable name
      		return true;
		}
        else if (child.varName.equals(mainVariable)) 
		{ //current variable name
      		return true;
        }

   		if (child.children.size() == 0) 
		{
      		return false;
  		}
   		else 
		{
   			for (int i=0; i < child.children.size(); i++) 
			{
      			if (isXInBase((FormulaTreeNode)child.children.get(i))) 
				{
           			return true;
      			}
   			}
   			return false;
  		}
 	}

 	/*
 	 * this fixes the round off that occured during operations, so we
 	 * now fix up our work before displaying it to the user
 	*/

 	private static double eliminateRoundoff(double decimal, int precision)
	{
		// Values with fewer than six digits after the point are returned unchanged;
		// Double.toString writes very small and large values in E notation, so 1.0E-7 is also
		// returned as is. Otherwise the second argument of SMath.round grows from 0 until the
		// result is within 10^precision of the input.
		String value = ""+decimal;
   		if (value.length() - value.indexOf('.') - 1 < 6) 
		{
      		return decimal;
        }
        double rounded = 0.0;
        int sigfigs = 0;
   		do 
		{
			try
			{
          		rounded = new Double(SMath.round(decimal, sigfigs)).doubleValue();
			}
			catch (NumberFormatException e)
			{
				System.out.println("Cannot round "+decimal+" to "+sigfigs+" places.");
				// A failed rounding returns the last successful value, or 0.0 when the very first
				// attempt fails.
				return rounded;
			}
          	sigfigs++;
   		} while (Math.abs(decimal - rounded) >
			java.lang.Math.pow(10, precision));

  		return rounded;
 	}

 	/** Determines if this tree has exposed invalid fractions to the UI. */
 	boolean isInvalidFraction()
	{
    	// Scans the whole tree, judging every constant by its stored string.
    	return rec_isInvalidFraction(eqnRoot, false, -1, null);
 	}

 	/** Checks for invalid, as well as in progress fractions. */
 	boolean isInvalidFraction(int id, String dataString)
	{
    	// The node with id inProgressId is judged by dataString, text still being edited, instead
    	// of by its stored string.
    	return rec_isInvalidFraction(eqnRoot, true, id, dataString);
 	}

 /**
  * True when a power whose base involves the main variable has an exponent that, with parens
  * stripped, is a constant over a constant and either constant's text contains a decimal point.
  * For a power whose base does not involve the main variable only the base's children are searched
  * and the exponent is skipped; any other node has all its children searched.
  */
 private boolean rec_isInvalidFraction(FormulaTreeNode node, boolean isLeafNode, int inProgressId,
    	String dataString)
 {
     if (node.type == FormulaTreeNode.POWER)
	 {
     	FormulaTreeNode base = node.getChild(0);
     	if (!isXInBase(base))
		{   // Then the base is static; such as -2 in -2^foo
  			Vector children = base.children;
  			int l = children.size();
  			for (int i=0; i<l; i++)
			{
      			if (rec_isInvalidFraction((FormulaTreeNode)children.get(i),
					isLeafNode, inProgressId, dataString))
				{
	  				return true;
				}
   			}
  			return false;
     	}
    	FormulaTreeNode exp = node.getChild(1);

        //Check for parentheses
        while (exp.type == FormulaTreeNode.PAREN)
		{
        	exp = exp.getChild(1);
       	}
        //End check for parenheses

    	if (exp.type == FormulaTreeNode.DIV)
		{
            //Check for parentheses
            FormulaTreeNode numNode = exp.getChild(0);
            FormulaTreeNode denomNode = exp.getChild(1);
            while (numNode.type == FormulaTreeNode.PAREN)
			{
            	numNode = numNode.getChild(1);
            }
            while (denomNode.type == FormulaTreeNode.PAREN)
			{
              	denomNode = denomNode.getChild(1);
            }
            //End check for parentheses

			if(numNode.type == FormulaTreeNode.CONST &&
						 denomNode.type == FormulaTreeNode.CONST)
			{
                // When one of the two constants is the one being edited, only dataString is
                // checked and the other constant's text is ignored.
                if (isLeafNode)
				{
                        if (numNode.id == inProgressId)
						{
                        	if (dataString.indexOf('.') != -1)
								return true;
                        }
                        else if (denomNode.id == inProgressId)
						{
							if (dataString.indexOf('.') != -1)
								return true;
                        }
						//if we're updating one string and another is to blame for the invalid fraction, that is ok.
                        else if (numNode.realString.indexOf('.') != -1
								|| denomNode.realString.indexOf('.') != -1)
						{   return true;
						}
                }
				else
				{
                    if (numNode.realString.indexOf('.') != -1
							|| denomNode.realString.indexOf('.') != -1)
					{   return true;
					}
                }
			}
        }
		//recurse into the exponent
		Vector children = exp.children;
		// The search continues into the children of the unwrapped exponent; the base of this power
		// is not searched.
		int l = children.size();
		for (int i=0; i<l; i++)
		{
			if (rec_isInvalidFraction((FormulaTreeNode)children.get(i),
									isLeafNode, inProgressId, dataString))
			{
				return true;
			}
		}
		return false;
	}
     //recursive stuff:
     Vector children = node.children;
     int l = children.size();
     for (int i=0; i<l; i++)
	 {
         if (rec_isInvalidFraction((FormulaTreeNode)children.get(i),
									isLeafNode, inProgressId, dataString))
		 {
             return true;
         }
     }
     return false;
 }
}
