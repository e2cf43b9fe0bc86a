/*
 * Turns formula text into a postfix list of FormulaTreeNode objects, which
 * FormulaEvaluator.buildTree then assembles. getNextToken is a hand-written lexer that reads one
 * token at a time into shared fields and records each token's source span for error ranges. The
 * recursive-descent methods S through F, with their primed helpers, set precedence from lowest to
 * highest: + and -, then *, / and implied multiplication, then unary minus, ^, postfix ! and
 * finally the primaries. Each method pushes operands before their operator. doParse must reset the
 * lexer and read one lookahead token before descending, and it rejects leftover input. Built-in
 * functions have fixed argument counts, and custom functions come from a registry that callers can
 * add to or remove from.
 */
package org.peltara.math11;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>FormulaParser class.</p>
 * 
 *
 */
class FormulaParser implements Serializable
{
  

  private static final long serialVersionUID = 7212283179010298879L; ///< for serializable
  
  // token codes
  /** Constant <code>TOKEN_INVALID=-2</code> */
  private static final int TOKEN_INVALID = -2;
  /** Constant <code>TOKEN_NONE=-1</code> */
  private static final int TOKEN_NONE = -1;
  /** Constant <code>TOKEN_PLUS=0</code> */
  private static final int TOKEN_PLUS = 0;
  /** Constant <code>TOKEN_MINUS=1</code> */
  private static final int TOKEN_MINUS = 1;
  /** Constant <code>TOKEN_TIMES=2</code> */
  private static final int TOKEN_TIMES = 2;
  /** Constant <code>TOKEN_DIV=3</code> */
  private static final int TOKEN_DIV = 3;
  /** Constant <code>TOKEN_LPAREN=4</code> */
  private static final int TOKEN_LPAREN = 4;
  /** Constant <code>TOKEN_RPAREN=5</code> */
  private static final int TOKEN_RPAREN = 5;
  /** Constant <code>TOKEN_COMMA=6</code> */
  private static final int TOKEN_COMMA = 6;
  /** Constant <code>TOKEN_CARET=7</code> */
  private static final int TOKEN_CARET = 7;
  /** Constant <code>TOKEN_BANG=8</code> */
  private static final int TOKEN_BANG = 8;
  /** Constant <code>TOKEN_NUM=9</code> */
  private static final int TOKEN_NUM = 9;
  /** Constant <code>TOKEN_VAR=10</code> */
  private static final int TOKEN_VAR = 10;
  /** Constant <code>TOKEN_BFUNC=11</code> */
  private static final int TOKEN_BFUNC = 11;
  /** Constant <code>TOKEN_CFUNC=12</code> */
  private static final int TOKEN_CFUNC = 12;
  /** Constant <code>TOKEN_PI=100</code> */
  private static final int TOKEN_PI = 100;
  /** Constant <code>TOKEN_E=101</code> */
  private static final int TOKEN_E = 101;
  
  
  /**
   * Parallel to numArgs: an index into this array is the funcID of a built-in. Lookup ignores case
   * and runs after the PI check but before the custom functions, so a custom function that shares
   * a built-in's name is never matched.
   */
  private static final String [] funcs = new String [] { ///< built-in function names 
  	"sin", "cos", "tan", "sinh", "cosh", "tanh", "exp",
  	"log", "sqrt", "floor", "ceil", "fac", "numinteg",
  	"ln", "saw", "step", "diff", "sign", "square",
  	"ppo", "round", "asin", "acos", "atan", "abs",
  	"integ", "sec", "csc", "cot" };
  
  
  /**
   * numArgs[i] is the argument count of funcs[i]; for example, numinteg sits at index 12 with 5,
   * so BF requires four commas between its arguments.
   */
  private static final int [] numArgs = new int [] { ///< argument count for built-in functions
  	1, 1, 1, 1, 1, 1, 1,
  	1, 1, 1, 1, 1, 5, 
  	1, 1, 1, 1, 1, 1,
  	1, 1, 1, 1, 1, 1,
  	1, 1, 1, 1 };
	
  /**
   * A TOKEN_CFUNC's funcID indexes this array; add and remove replace the whole array instead of
   * resizing it.
   */
  private FormulaFunction [] customFuncs = new FormulaFunction[0]; ///< set of custom functions
  
  /**
   * The current lookahead token; every parse method chooses its branch from tokenType alone.
   */
  private int     tokenType    = TOKEN_NONE;
  private String  token        = "";
  /**
   * Copy of token taken whenever a token is recorded; nodes store it as their source text.
   */
  private String  realToken    = "";
  private char[]  estr;
  /**
   * estrPos is the next unread character; oldEstrPos is where the current token's scan began,
   * before any whitespace, and Bp uses it to locate an unknown function name.
   */
  private int     estrPos      = 0;
  private int     oldEstrPos   = 0;
  /**
   * Overwritten by every getNextToken call, so F copies it before reading past the function name.
   */
  private int     funcID       = 0;
  private double  tokenVal     = 0.0;
  /**
   * True when the current token was preceded by flagChar while flagging is enabled; F passes it to
   * number and variable nodes.
   */
  private boolean isFlagged    = false;
  /**
   * Postfix output, for example "2+3*4" yields 2, 3, 4, TIMES, PLUS.
   */
  private Vector eqnStack;
  private int internalPrecision;
 
  
  private boolean enableFlagging = false;
  private char flagChar = '_';
  
  // By default only single letters are variable names, so xy is read as x*y
  private boolean singleLetterVars = true; 
  
  /**
   * Parallel lists with one entry per recorded token: its text, its start and its exclusive end;
   * throwError reads them to report a range.
   */
  private Vector tokenStack = new Vector(20);
  private Vector startPosStack = new Vector(20);
  private Vector endPosStack = new Vector(20);
  
  private static final String MSG_RIGHT_PAREN_EXPECTED = "Right parenthesis expected.";
  
  private static final String MSG_TRAILING = 
    "There are extra characters in this formula.  You probably included an invalid character.";
  
  private static final String MSG_LEFT_PAREN_EXPECTED = 
    "Left parenthesis expected after function name.";
  
  private static final String MSG_UNEXPECTED_END = "Unexpected end of equation";
  
  // variable letters (and spaces) read just before the current token, used to name an unknown function
  private String accumWeHaveVar = "";
  
  /** Constructor with default (50 digits) precision.
   * 
   */
  FormulaParser() {
	  this.internalPrecision = 50;
  }
  
  FormulaParser(int precision) {
    this.internalPrecision = precision;
  }
  
  /**
   * A fresh eqnStack is built on each call; when parsing throws, buildTree is never reached and
   * the evaluator is left untouched.
   */
  FormulaEvaluator parseFormula(String formula, FormulaEvaluator feval) throws FormulaParseException  {
    eqnStack   = new Vector();
    doParse(formula);
    feval.buildTree(eqnStack);
    return feval;
  }
  
  /**
   * <p>setInternalPrecision.</p>
   * 
   * @param p a int.
   */
  void setInternalPrecision(int p) {
    internalPrecision = p;
  }
  
  /**
   * <p>setEnableFlagging.</p>
   * 
   * @param e a boolean.
   */
  void setEnableFlagging(boolean e) {
    enableFlagging = e;
  }
  
  /**
   * <p>setFlagChar.</p>
   * 
   * @param f a char.
   */
  void setFlagChar(char f) {
    flagChar = f;
  }
  
  /**
   * <p>getEnableFlagging.</p>
   * 
   * @return a boolean.
   */
  boolean getEnableFlagging() {
    return enableFlagging;
  }
  
  /**
   * <p>getFlagChar.</p>
   * 
   * @return a char.
   */
  char getFlagChar() {
    return flagChar;
  }
  
  /**
   * <p>addCustomFunction.</p>
   * 
   * @param cfunc a {@link org.peltara.math11.FormulaFunction} object.
   */
  void addCustomFunction(FormulaFunction cfunc) {
    // Appends by copying into an array one slot longer; duplicates are not checked, and lookup
    // finds the earliest entry with a matching name.
    FormulaFunction [] tmpFuncs = new FormulaFunction[customFuncs.length+1];
    int f;
    for (f=0;f<customFuncs.length;f++)
      tmpFuncs[f] = customFuncs[f];
    tmpFuncs[customFuncs.length] = cfunc;
    customFuncs = tmpFuncs;
  }
  
  /**
   * <p>removeCustomFunction.</p>
   * 
   * @param cfunc a {@link org.peltara.math11.FormulaFunction} object.
   */
  void removeCustomFunction(FormulaFunction cfunc) {
    // Matches by reference, shifts later entries left over the match and then drops the last slot,
    // e.g. [a,b,c] minus b becomes [a,c,c] and then [a,c]; an unknown function leaves the array as
    // it was.
    boolean wasRemoved = false;
    int f,g;
    for (f=0;f<customFuncs.length;f++) {
      if (customFuncs[f] == cfunc) {
	for (g=f;g<customFuncs.length-1;g++) {
	  customFuncs[g] = customFuncs[g+1];
	}
	wasRemoved = true;
      }
    }
    if ((customFuncs.length == 1) &&
	(wasRemoved == true)) {
      customFuncs = new FormulaFunction[0];
    } else if (wasRemoved) {
      FormulaFunction [] tmpFuncs = new FormulaFunction[customFuncs.length-1];
      for (f=0;f<tmpFuncs.length;f++) {
	tmpFuncs[f] = customFuncs[f];
      }
      customFuncs = tmpFuncs;
    }
  }
  
  /**
   * <p>removeAllCustomFunctions.</p>
   */
  void removeAllCustomFunctions() {
    customFuncs = new FormulaFunction[0];
  }
  
  // lexical analyzer
  private void initLexer(String str) {
    // Clearing the span lists keeps error ranges tied to this formula alone.
    estr       = str.toCharArray();
    estrPos    = 0;
    oldEstrPos = 0;
    token      = "";
    tokenType  = TOKEN_NONE;
    
    tokenStack.clear();
    startPosStack.clear();
    endPosStack.clear();
  }
  
  private void setRealToken() {
    // Records the token's span as [oldEstrPos, oldEstrPos + token length), end exclusive.
    realToken = token;
    
    startPosStack.add( new Integer(oldEstrPos) );
    endPosStack.add( new Integer(oldEstrPos+token.length()) );
    
    tokenStack.add(token);
  }
  
  // This method sets realToken = token.
  private void getNextToken() 
  {
    // digits collects the numeric text that is later converted to tokenVal; hasDigit marks that a
    // number was read.
    boolean hasDigit = false;
    String digits = "";
    
    isFlagged = false;
  
    oldEstrPos = estrPos;
    
    while ((estrPos < estr.length) && 
	   (Character.isWhitespace(estr[estrPos]))) {
	  // Whitespace joins the accumulated name, so "f o o(" still collects its letters.
	  accumWeHaveVar += " ";
      estrPos++;
    }
   
    // End of input gives TOKEN_NONE, which is what doParse expects once S returns.
    if (estrPos >= estr.length) {
      tokenType = TOKEN_NONE;
      setRealToken();
      accumWeHaveVar = "";
      return;
    }
    
    // check to see if this token is flagged
    // the only case in which this happens is if 
    // a digit or variable was flagged
    if (enableFlagging == true) {
      // The flag character itself is consumed; a flag with nothing after it is invalid.
      if (estr[estrPos] == flagChar) {
	estrPos++;
	if (estrPos >= estr.length) {
	  tokenType = TOKEN_INVALID;
	  token = "<INVALID>";
	  setRealToken();
	  accumWeHaveVar = "";
	  return;
	}
	else {
	  isFlagged = true;
	}
      }      
    }
    
    // return a number if positioned at a digit
    if (Character.isDigit(estr[estrPos])) {
      while ((estrPos < estr.length) && 
	     (Character.isDigit(estr[estrPos]))) {
	digits += estr[estrPos];
	estrPos++;
      }
      hasDigit = true;
    }
   
    // A '.' must be followed by a digit: ".5" gives 0.5, while "3." ends as TOKEN_NONE, so F
    // reports an unexpected end.
    if ((estrPos < estr.length) && 
	(estr[estrPos] == '.')) {
      estrPos++;
      if ((estrPos < estr.length) && 
	  (Character.isDigit(estr[estrPos]))) {
	digits += '.';
	while ((estrPos < estr.length) &&
	       (Character.isDigit(estr[estrPos]))) {
	  digits += estr[estrPos];
	  estrPos++;
	}
	hasDigit = true;
      }
      else {
	tokenType = (estrPos >= estr.length) ? 
	  TOKEN_NONE : 
	  TOKEN_INVALID;
	token = (estrPos >= estr.length) ? 
	  "<NIL0>" : 
	  ""+estr[estrPos];
	setRealToken();
	accumWeHaveVar = "";
	return;
      }
    }
  
    // An 'e' after digits is an exponent or letters: "2e3" gives 2000, "2e-3" gives 0.002, "2e"
    // and "2e+1" leave the e as a separate variable token, "2exp(1)" gives a number followed by a
    // function, and other letters are invalid.
    if ((estrPos < estr.length) && (estr[estrPos] == 'e' || estr[estrPos] == 'E') && hasDigit) {
        estrPos++;
        boolean isFunc = false;
        boolean isJustE = false;
        // This branch handles an e followed by neither '-' nor a digit.
        if ( (estrPos >= estr.length) || (estr[estrPos] != '-' && !Character.isDigit(estr[estrPos]))) {  
        	// get string immediately following e (or E)
        	StringBuffer sb = new StringBuffer();
        	int origpos = estrPos - 1;
        	sb.append('e');
        	while((estrPos < estr.length) && Character.isLetter(estr[estrPos]))
        		sb.append(estr[estrPos++]);
        	String s = sb.toString().toLowerCase();
        	// see if it's a function call
        	for(int f = 0; f < funcs.length; f++)
        		if (funcs[f].equals(s)) {
        			// The letters form a function name, so the number before them is a coefficient
        			digits = digits.substring(0,digits.length()-1);
        			// Put estrPos back to the 'e' 
        			estrPos = origpos;
        			hasDigit = true;
        			isFunc = true;
        			break;
        		}
        	// Only the e was collected, so the position goes back to it and the e becomes the next
        	// token.
        	if (sb.length() == 1) {
        		estrPos = origpos;
        		isFunc = true;
        		hasDigit = true;
        		isJustE = true;
        	}
        	// not a function neither just e, the e would be invalid
        	if (!isFunc) {
        		tokenType = (estrPos >= estr.length) ? 
        		                 TOKEN_NONE : 
        		                 TOKEN_INVALID;
	            token     = (estrPos >= estr.length) ? 
	        		           "<NIL1>" : 
	        	 	           ""+estr[estrPos];
        	    setRealToken();
        	    accumWeHaveVar = "";
        	    return;
        	}
        }
  
        // Trace for "12exp(1)": the branch above dropped the trailing "2" and left the position on
        // the e. Here "e" is appended, the letter search from the e finds "exp" again, strips the
        // e and moves the position back onto the '2'. The loop below then re-reads it, so the
        // token is 12 and lexing resumes at the e.
        if (!isJustE) {
	        digits += "e";
	        // hasMinus stays true only when no '-' follows the e; a function name is searched for
	        // only then, so "2e-x" is invalid.
	        boolean hasMinus = true;
	        if (estr[estrPos] == '-') {
	           digits += '-';
	           hasMinus = false; // a minus means this is not a function call
	           estrPos++;
	        }
	        if ( (estrPos >= estr.length) || 
		         (!Character.isDigit(estr[estrPos]))) {
		    	isFunc = false;
	        	 
		    	// Get string immediatley following 'e'
		    	if (hasMinus) {
			    	StringBuffer sb = new StringBuffer();
			    	int origpos = estrPos - 1;
			    	
			    	while((estrPos < estr.length) && Character.isLetter(estr[estrPos]))
			    		sb.append(estr[estrPos++]);
			    	String s = sb.toString().toLowerCase();
			    	// see if it's a function call
			    	for(int f = 0; f < funcs.length; f++)
			    		if (funcs[f].equals(s)) {
			    			// The letters form a function name, so the number before them is a coefficient
			    			digits = digits.substring(0,digits.length()-1);
			    			// Put estrPos back to the 'e' 
			    			estrPos = origpos;
			    			hasDigit = true;
			    			isFunc = true;
			    			break;
			    		}
		    	}
	
		    	// not a function, the e would be invalid
		    	if (!isFunc) {
			        tokenType = (estrPos >= estr.length) ? 
		                 TOKEN_NONE : 
		                 TOKEN_INVALID;
		            token     = (estrPos >= estr.length) ? 
		                 "<NIL2>" : 
		                 ""+estr[estrPos];
		            setRealToken();
		            accumWeHaveVar = "";
		            return;
		    	}
	        }
	        while ((estrPos < estr.length) && (Character.isDigit(estr[estrPos]))) {
	           digits += estr[estrPos];
	           estrPos++;
	        }
        }
    }
     
    // if there's at least one digit, return it.
    if (hasDigit) {
      if (digits.compareTo(""+flagChar) == 0) {
        tokenType = TOKEN_INVALID;
        accumWeHaveVar = "";
      	return;
      }
      
      if (digits.charAt(0) == flagChar) {
	// Flag stuff is handled elsewhere.
	digits = digits.substring(1);
      }
            
      // The text splits into mantissa and exponent, e.g. "2e-3" gives mant "2" and power -3, so
      // 2*10^-3; an exponent outside the int range fails parseInt and yields TOKEN_INVALID.
      int e = digits.indexOf("e");
      if (e == -1) {
	e = digits.indexOf("E");
      }
      if (e == -1) {
	tokenVal = Double.parseDouble( digits );
      } else {
	String exp = digits.substring(e+1);
	String mant = digits.substring(0,e);
	boolean valid = false;
	int power;

    try	{
		  power = Integer.parseInt(exp);
    }
    catch(NumberFormatException nfe) {
            tokenType = TOKEN_INVALID;
            accumWeHaveVar = "";
            return;
    }
    tokenVal = Double.parseDouble( mant );
    if(power != 0)
		  tokenVal = tokenVal * Math.pow( 10, power );
     }
      tokenType = TOKEN_NUM;
      token = digits;
      setRealToken();
      accumWeHaveVar = "";
      return;
    }
    
    // Check for words. 
    if ((estrPos < estr.length) && 
	(Character.isLetter(estr[estrPos]))) 
    {
      // A word is a letter followed by letters or digits; it is checked against PI, then the
      // built-ins, then the custom functions, all ignoring case.
      token = ""+estr[estrPos++];
      
      while ((estrPos < estr.length) && 
	     (Character.isLetter(estr[estrPos]) ||
	      Character.isDigit(estr[estrPos]))) 
      {
		token += estr[estrPos++];
      }
      
      if (token.compareToIgnoreCase("PI") == 0) {
		tokenType = TOKEN_PI;
		tokenVal = Math.PI;
		setRealToken();
		accumWeHaveVar = "";
		return;
      }
      
      for (int t=0;t<funcs.length;t++) 
      {
		if (funcs[t].compareToIgnoreCase(token) == 0) 
		{
		  tokenType = TOKEN_BFUNC;
		  funcID = t;
		  setRealToken();
		  accumWeHaveVar = "";
		  return;
		}
      }
      
      for (int t=0;t<customFuncs.length;t++) 
      {
		if (customFuncs[t].name.compareToIgnoreCase(token) == 0) 
		{
		  tokenType = TOKEN_CFUNC;
		  funcID = t;
		  setRealToken();
		  accumWeHaveVar = "";
		  return;
		}
      }
      
      // In single-letter mode the position backs up to just after the first letter: "pix" is not
      // PI, so it reads as p, i, x, and "xsin(1)" reads as x followed by the function sin.
      tokenType = TOKEN_VAR;
      // if only single letters can be vars, reset the "position" to be after the first letter
      // Thus x3 -> "x" next time around (then 3) or x3y -> "x" next, "3" then "y"
      if ( this.singleLetterVars && token.length() > 1 ) {
    	  estrPos = estrPos - (token.length() - 1);
    	  token = token.substring(0,1);
      }
      // Variable letters accumulate so that a following '(' can name the unknown function.
      accumWeHaveVar += token;
      
      setRealToken();
      return;
    }
    
    // return something non-numeric if positioned at a binary non-digit
    // valid singular tokens
    if ((estrPos < estr.length)) 
    {
      switch (estr[estrPos]) 
      {
      case '!':
        token = "!";
        tokenType = TOKEN_BANG;
        break;
      case '(':
	token = "(";
	tokenType = TOKEN_LPAREN;
        break;
      case ')':
	token = ")";
	tokenType = TOKEN_RPAREN;
        break;
      case '*':
	// Looks ahead for a second '*', so that "**" means the same as ^; the decrement undoes the
	// lookahead so the shared advance below moves past exactly one '*'.
	estrPos++;
	if ((estrPos < estr.length) && (estr[estrPos] == '*')) {
	  token = "**";
	  tokenType = TOKEN_CARET;
	} else {
	  estrPos--;
	  token = "*";
	  tokenType = TOKEN_TIMES;
	}
        break;
      case '+':
	token = "+";
	tokenType = TOKEN_PLUS;
        break;
      case ',':
	token = ",";
	tokenType = TOKEN_COMMA;
        break;
      case '-':
	token = "-";
	tokenType = TOKEN_MINUS;
        break;
      case '/':
	token = "/";
	tokenType = TOKEN_DIV;
        break;
      case '^':
	token = "^";
	tokenType = TOKEN_CARET;
        break;
      // An unknown character is neither recorded nor consumed.
      default:
	token = ""+estr[estrPos];
	tokenType = TOKEN_INVALID;
        accumWeHaveVar = "";
	return;
	 
      }
      
      setRealToken();
      estrPos++;
      
      // A '(' keeps the accumulated letters for Bp's unknown-function error; every other operator
      // clears them.
      if ( tokenType != TOKEN_LPAREN ) {
          accumWeHaveVar = "";
      }
      
      return;
    }
    token = "<ERROR2>";
    tokenType = TOKEN_NONE;
    setRealToken();
    accumWeHaveVar = "";
   
  }
  
  /**
   * The most recently recorded token marks the error position.
   */
  private void throwError(String message) throws FormulaParseException 
  {
    // the last position on the tokenStack has the
    // error position in it.
    throwError(message,tokenStack.size()-1);
  }
  
  /**
   * pos is clamped into the recorded range, and the exclusive end is turned into an inclusive one;
   * with nothing recorded, the range 0..0 is reported.
   */
  private void throwError(String message, int pos) throws FormulaParseException 
  {
    if (pos < 0) {pos=0;}
    if (pos >= tokenStack.size()) {pos = tokenStack.size()-1;}
    if (tokenStack.size() == 0) {
      // completely messed up
      // just return something matching the first character 
      // of the equation.
      throw new FormulaParseException(message,
				      new String(estr),
				      0,
				      0);
    }
    else {
      // return with a range
      throw new FormulaParseException(message,
				      new String(estr),
				      ((Integer)startPosStack.get(pos)).intValue(),
				      ((Integer)endPosStack.get(pos)).intValue()-1);
    }
  }
  
  /**
   * One token is read ahead before S; anything other than TOKEN_NONE afterwards is leftover input.
   */
  private void doParse(String rawStr) throws FormulaParseException 
  {
    initLexer(rawStr);
    getNextToken();
    
    S();
    if (tokenType != TOKEN_NONE) {
      throwError(MSG_TRAILING);
    }
  }
  
  /**
   * Each primed method handles its operator, calls itself for the next one, and returns on any
   * other token, which leaves that token for its caller.
   */
  private void S() throws FormulaParseException {
    
    A();
    
    return;
  }
  
  private void A() throws FormulaParseException {
    
    B();
    Ap();
    
    return;
  }
  
  /**
   * Left-associative: "5-2-1" yields 5, 2, MINUS, 1, MINUS, which is 2.
   */
  private void Ap() throws FormulaParseException {
    
    String oldToken;
    if (tokenType == TOKEN_PLUS) {
      oldToken = token;
      getNextToken();
      B();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.PLUS,oldToken));
      Ap();
    }
    else if (tokenType == TOKEN_MINUS) {
      oldToken = token;
      getNextToken();
      B();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.MINUS,oldToken));
      Ap();
    }
    else {
      return; // lambda
    }
    
    return;
  }
  
  private void B() throws FormulaParseException {
  
	// Records whether the term starts with a variable, so that a later '(' can be read as an
	// unknown function call.
	boolean wasVar = false;  
	String oldToken = token;
	if (tokenType == TOKEN_VAR)
		wasVar = true;
    
    C();
    Bp(wasVar, oldToken);
    
    return;
  }
  
  
  /**
   * The operand after * or / goes through C, so "2*-3" parses; implied operands after a variable,
   * pi or function go through D, so they take no unary minus.
   */
  private void Bp(boolean wasVar, String oldToken) throws FormulaParseException {
    
    if (tokenType == TOKEN_TIMES) {
      String opToken = token;
      getNextToken();
      C();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.TIMES,opToken));
      Bp(false, oldToken);
    }
    else if (tokenType == TOKEN_DIV) {
      String opToken = token;
      getNextToken();
      C();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.DIV,opToken));
      Bp(false, oldToken);
    }
    else if (tokenType == TOKEN_LPAREN) { // implied multiplication, e.g. 2(5+2)
    	// For "foo(2)" in single-letter mode, f, o, o accumulate "foo" and the '(' has oldEstrPos
    	// 3: start = 3+1-3-1 = 0 and end = 3+1-2 = 2, which covers "foo". "2x(3)" likewise names
    	// x.
    	if (wasVar) {
    		// a variable directly followed by '(' is taken as a call to an unknown function
    		int start = oldEstrPos+token.length()-accumWeHaveVar.length()-1;
    		int end = oldEstrPos+token.length()-2;
 
    		throw new FormulaParseException(msgInvalidFunction(accumWeHaveVar),new String(estr),start,end);
    		
    	} else {
    		C();
    		// "[[*]]" is the text given to multiplication nodes that have no operator in the
    		// source.
    		eqnStack.add(new FormulaTreeNode(FormulaTreeNode.TIMES,"[[*]]"));
	      Bp(false, oldToken);
    	}
    }
    else if (tokenType == TOKEN_VAR ||
    		 tokenType == TOKEN_PI) {
        D();
        eqnStack.add(new FormulaTreeNode(FormulaTreeNode.TIMES,"[[*]]"));
        Bp(true, oldToken);
      }
      else if ((tokenType == TOKEN_BFUNC) ||
		 (tokenType == TOKEN_CFUNC)) 
      {
		D();
		eqnStack.add(new FormulaTreeNode(FormulaTreeNode.TIMES,"[[*]]"));
		Bp(false, oldToken);
      }
      else {
		return; // lambda
      }
    
    return;
  }
  
  private void C() throws FormulaParseException {
    
    String oldToken;
    // Unary minus nests ("--2" yields 2, UMINUS, UMINUS) and binds looser than ^: "-2^2" yields 2,
    // 2, POWER, UMINUS, which is -4.
    if (tokenType == TOKEN_MINUS) {
      oldToken = token;
      getNextToken();
      C();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.UMINUS,oldToken));
    }
    else {
      D();
    }
    
    return;
  }
  
  private void D() throws FormulaParseException {
    
    E();
    Dp();
    
    return;
  }
  
  /**
   * Right-associative because the exponent goes through C, which also allows "2^-1": "2^3^2"
   * yields 2, 3, 2, POWER, POWER, which is 512.
   */
  private void Dp() throws FormulaParseException {
    
    String oldToken;
    if (tokenType == TOKEN_CARET) {
      oldToken = token;
      getNextToken();
      C();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.POWER,oldToken));
      Dp();
    }
    else {
      return; // lambda
    }
    
    return;
  }
  
  private void E() throws FormulaParseException {
    
    F();
    Ep();
   
    return;
  }
  
  /**
   * Factorials stack and bind tighter than ^: "2^3!" parses as 2^(3!).
   */
  private void Ep() throws FormulaParseException {
    
    String oldToken;
    if (tokenType == TOKEN_BANG) {
      oldToken = token;
      getNextToken();
      eqnStack.add(new FormulaTreeNode(FormulaTreeNode.FACT,oldToken));
      Ep();
    }
    else {
      return; // lambda
    }
    
    return;
  }
  
  private void F() throws FormulaParseException {
    
    String oldToken;
    
    switch (tokenType)
      {
      case TOKEN_LPAREN:
	// These marker nodes wrap the inner expression in eqnStack. BF and CF push the same three nodes
	// around a function's first argument.
	eqnStack.add(new FormulaTreeNode(FormulaTreeNode.LPAREN,realToken));
	getNextToken();
	A();
	if (tokenType != TOKEN_RPAREN) {
	  throwError(MSG_RIGHT_PAREN_EXPECTED);
	}
	eqnStack.add(new FormulaTreeNode(FormulaTreeNode.RPAREN,realToken));
	eqnStack.add(new FormulaTreeNode(FormulaTreeNode.PAREN,realToken));
	getNextToken();
	break;
      case TOKEN_NUM:
	// The flag is stored on the number node itself.
	if (isFlagged == true) {
	  eqnStack.add(new FormulaTreeNode(tokenVal,true,realToken));
	}
	else {
	  eqnStack.add(new FormulaTreeNode(tokenVal,false,realToken));
	}
	getNextToken();
	break;
      case TOKEN_PI:
    eqnStack.add(new FormulaTreeNode("PI",FormulaTreeNode.PI,realToken));
	getNextToken();
	break;
      case TOKEN_E:
    eqnStack.add(new FormulaTreeNode("E",FormulaTreeNode.E,realToken));
	getNextToken();
	break;
      case TOKEN_VAR:
	eqnStack.add(new FormulaTreeNode(token,realToken,isFlagged));
	getNextToken();
	break;
      case TOKEN_BFUNC:
	// The name, text and funcID are saved because getNextToken overwrites them; the function node
	// is pushed only after its arguments.
	oldToken = token;
	String funcRealToken = realToken;
	int bfuncID = funcID;
	getNextToken();
	BF(oldToken, bfuncID);
	FormulaTreeNode bfunc = new FormulaTreeNode(oldToken.toLowerCase(),FormulaTreeNode.BUILT_IN_FUNCTION,funcRealToken);
	bfunc.funcID = bfuncID;
	eqnStack.add(bfunc);
	break;
      case TOKEN_CFUNC:
	oldToken = token;
	funcRealToken = realToken;
	int cfuncID = funcID;
	getNextToken();
	CF(oldToken, cfuncID);
	// The node holds the FormulaFunction object itself, not its index in customFuncs.
	eqnStack.add(new FormulaTreeNode(oldToken,customFuncs[cfuncID],funcRealToken));
	break;

      // TOKEN_NONE and TOKEN_INVALID report an unexpected end; any other token, such as ')',
      // reports its code, e.g. "Invalid token ')' (5).".
      default:
	if (tokenType == TOKEN_INVALID ||
	    tokenType == TOKEN_NONE) {
	  throwError(MSG_UNEXPECTED_END);
	} else {
	  throwError(msgInvalidToken(token,tokenType),
		     tokenStack.size()-1);
	}
	break;
      }
    
    return;
  }
  
  /**
   * The '(' must come directly after the name. A missing comma or an extra comma both report the
   * argument count, e.g. "sin(1,2)" gives "Function 'sin' takes 1 parameter.".
   */
  private void BF(String funcName, int funcID) throws FormulaParseException {
    if (tokenType != TOKEN_LPAREN) {
      throwError(MSG_LEFT_PAREN_EXPECTED);
    }
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.LPAREN,realToken));
    getNextToken();
    A();
    // The parentheses close around the first argument alone; the evaluator pops each later one.
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.RPAREN,realToken));
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.PAREN,realToken));
    int f;
    for (f=1;f<numArgs[funcID];f++) {
      if (tokenType != TOKEN_COMMA) {
	throwError(msgFuncArgs(funcName,numArgs[funcID]));
      }
      getNextToken();
      A();
    }
    if (tokenType != TOKEN_RPAREN) {
      if (tokenType == TOKEN_COMMA) {
	throwError(msgFuncArgs(funcName,numArgs[funcID]));
      }
      throwError(MSG_RIGHT_PAREN_EXPECTED);
    }
    getNextToken();
  
    return;
  }
  
  /**
   * Same as BF but takes its count from the FormulaFunction; at least one argument is always
   * parsed, because A runs before the loop.
   */
  private void CF(String funcName, int funcID) throws FormulaParseException {
  
    if (tokenType != TOKEN_LPAREN) {
      throwError(MSG_LEFT_PAREN_EXPECTED);
    }
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.LPAREN,realToken));
    getNextToken();
    A();
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.RPAREN,realToken));
    eqnStack.add(new FormulaTreeNode(FormulaTreeNode.PAREN,realToken));
    int f;
    for (f=1;f<customFuncs[funcID].numArgs;f++) {
      if (tokenType != TOKEN_COMMA) {
	throwError(msgFuncArgs(funcName,customFuncs[funcID].numArgs));
      }
      getNextToken();
      A();
    }
    if (tokenType != TOKEN_RPAREN) {
      if (tokenType == TOKEN_COMMA) {
	throwError(msgFuncArgs(funcName,customFuncs[funcID].numArgs));
      }
      throwError(MSG_RIGHT_PAREN_EXPECTED);
    }
    getNextToken();
  
    return;
  }
    
    
  void dumpState() {
  }

  /**
   * @return the singleLetterVars
   */
  boolean isSingleLetterVars() {
	return singleLetterVars;
  }

  /**
   * @param singleLetterVars if true, only single letters are variable names, so xy means x*y
   */
  void setSingleLetterVars(boolean singleLetterVars) {
	this.singleLetterVars = singleLetterVars;
  }

  private String msgInvalidToken(String tok, int tokType) {
      return "Invalid token '"+tok+"' ("+tokType+").";
  }
  
  /**
   * The singular "parameter" is used for counts of 0 and 1.
   */
  private String msgFuncArgs(String func, int nargs) {
      String m;
      if ( (nargs == 0) || (nargs == 1) ) {
          m = "Function '"+func+"' takes "+nargs+" parameter.";
      }
      else {
          m = "Function '"+func+"' takes "+nargs+" parameters.";
      }
      return m;
  }

  private String msgInvalidFunction(String func) {
      return "Function '"+func+"' is not a known function.";
  }

}
