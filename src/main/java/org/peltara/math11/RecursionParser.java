/*
 * Parses an arithmetic expression into a RecursionNode tree, then evaluates it, prints it back as
 * text, and reads or changes its numeric constants. The constructor lowercases the input, strips
 * whitespace and hands it to parse, which splits at the lowest-precedence operator outside
 * parentheses and recurses on each side. Every VAR node evaluates to previousVal, and valueAt
 * stores each result back into previousVal, so repeated calls step a recursion. Constants are
 * addressed by their left-to-right order among the leaves, skipping exponent constants unless
 * expincluded is set. setResolution and getResolution share the temppos countdown with the
 * recursive walks they start.
 */
package org.peltara.math11;

import static org.peltara.math11.RecursionNode.*;

import org.peltara.util11.StrLib;

public class RecursionParser {
	/**
	 * The lowercased input with spaces, newlines and tabs removed; parse offsets index into this
	 * string.
	 */
	public String equation;
	protected RecursionNode equation_tree;
	/**
	 * Incremented each time a CONST node is evaluated and never reset here, so it counts constant
	 * visits across all evaluations.
	 */
	public int totconst;
	/**
	 * When true, constants inside exponents count as parameters for changeval, setres and getres,
	 * and eval_helper2 wraps them in bars like other constants.
	 */
	boolean expincluded = true;
	/**
	 * Countdown shared by setres and getres: each counted constant decrements it, and the constant
	 * that brings it to zero is the one chosen.
	 */
	public int temppos;
	/**
	 * Returned for every VAR node; valueAt overwrites it with each new result.
	 */
	private double previousVal = 0;

	public RecursionParser(String s, double previousVal) throws MEE {
		int i;
		String tempstring = s.toLowerCase();

		//get rid of all whitespace
		for (i = 0; i < tempstring.length(); i++)
			if (tempstring.charAt(i) == ' ' || tempstring.charAt(i) == '\n' || tempstring.charAt(i) == '\t') {
				// Removing a character shifts the rest left, so i-- makes the loop recheck the
				// same index; without it the second of two adjacent spaces would be kept.
				tempstring = tempstring.substring(0, i).concat(tempstring.substring(i + 1, tempstring.length()));
				i--;
			}

		this.previousVal = previousVal;
		equation = tempstring;
		equation_tree = parse(equation, 0, equation.length(), false);
	}

	public void expInc(boolean inc) {
		expincluded = inc;
	}

	/**
	 * previousVal is not updated here, so every element is computed from the same previousVal;
	 * x[i] is only passed down the recursion.
	 */
	public double[] evaluate(double[] x) {
		double[] f = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			f[i] = eval_helper(equation_tree, x[i]);
		}
		return f;
	}

	public double valueAt(double x) {
		// With "x*2" and previousVal 1, successive calls return 2, 4, 8, because each result
		// becomes the next value of x.
		previousVal = eval_helper(equation_tree, x);
		return previousVal;
	}

	double eval_helper(RecursionNode p, double x) {
		// Children are evaluated before their parent; binary nodes use larg and rarg, while
		// function, NEG and PAREN nodes use only larg.
		switch (p.type) {
			case PLUS:
				return eval_helper(p.larg, x) + eval_helper(p.rarg, x);
			case SUB:
				return eval_helper(p.larg, x) - eval_helper(p.rarg, x);
			case MULT:
				return eval_helper(p.larg, x) * eval_helper(p.rarg, x);
			case DIV:
				// Plain double division: a zero divisor yields infinity or NaN instead of
				// throwing.
				return eval_helper(p.larg, x) / eval_helper(p.rarg, x);
			case POW:
				return pow(p.larg, p.rarg, x);
			case SQRT:
				return Math.sqrt(eval_helper(p.larg, x));
			case ABS:
				return Math.abs(eval_helper(p.larg, x));
			case EXP:
				return Math.exp(eval_helper(p.larg, x));
			case SIN:
				return Math.sin(eval_helper(p.larg, x));
			case COS:
				return Math.cos(eval_helper(p.larg, x));
			case TAN:
				return Math.tan(eval_helper(p.larg, x));
			case ASIN:
				return Math.asin(eval_helper(p.larg, x));
			case ACOS:
				return Math.acos(eval_helper(p.larg, x));
			case ATAN:
				return Math.atan(eval_helper(p.larg, x));
			case SINH:
				return sinh(eval_helper(p.larg, x));
			case COSH:
				return cosh(eval_helper(p.larg, x));
			case TANH:
				return tanh(eval_helper(p.larg, x));
			case LN:
				return Math.log(eval_helper(p.larg, x));
			case LOG:
				return log10(eval_helper(p.larg, x));
			case NEG:
				return -1 * eval_helper(p.larg, x);
			case PPO:
				return SMath.ppo(eval_helper(p.larg, x));
			case STEP:
				return SMath.stepf(eval_helper(p.larg, x));
			case DELTA:
				return SMath.delta(eval_helper(p.larg, x));
			case PI: // pi
				return Math.PI;
			case VAR: // x stands for the previous value of the recursion
				return previousVal;
			case CONST: // constant
				totconst++;
				return p.getVal();
			case PAREN: // parentheses
				return eval_helper(p.larg, x);
			default:
				// Any node type not listed evaluates to NaN.
				return Double.NaN;
		}
	}

	//negative bases with a fractional exponent of odd integer denominator are taken as real roots
	double pow(RecursionNode base, RecursionNode exponent, double x) {
		// The real-root path is taken only when the exponent is a parenthesised division whose two
		// sides evaluate to integers, the denominator is odd and the base is not positive. Example
		// (-8)^(2/3): num 2, den 3, so the result is (-(8^(1/3)))^2, about 4, where Math.pow(-8,
		// 0.666…) would give NaN.
		double num = 0, den = 0;
		boolean callRegularPow = false, isIntegerdenom = false, isIntegernum = false;

		double baseVal = eval_helper(base, x);

		if (exponent.type == PAREN) {
			if (exponent.larg.type == DIV) {
				num = eval_helper(exponent.larg.larg, x);
				den = eval_helper(exponent.larg.rarg, x);

				// Values beyond int range change when cast, so they fail this test and fall back
				// to Math.pow.
				if ((int) num == num)
					isIntegernum = true;
				if ((int) den == den)
					isIntegerdenom = true;

				// Even denominators go to Math.pow, which returns NaN for a negative base.
				if (isIntegerdenom && den % 2 == 0)
					callRegularPow = true;
				if (baseVal > 0 || !isIntegernum || !isIntegerdenom)
					callRegularPow = true;

			} else
				callRegularPow = true;
		} else
			callRegularPow = true;

		if (callRegularPow)
			return Math.pow(baseVal, eval_helper(exponent, x));
		else
			return Math.pow(-1 * Math.pow(Math.abs(baseVal), 1 / den), num);

	}

	//eval_helper2 is helper for outstring
	String eval_helper2(RecursionNode p, String s) {
		// Builds infix text from the tree; parentheses appear only where PAREN nodes exist, and
		// POW always prints as "^" even when the input used "**".
		switch (p.type) {
			case PLUS:
				return eval_helper2(p.larg, s) + "+" + eval_helper2(p.rarg, s);
			case SUB:
				return eval_helper2(p.larg, s) + "-" + eval_helper2(p.rarg, s);
			case MULT:
				return eval_helper2(p.larg, s) + "*" + eval_helper2(p.rarg, s);
			case DIV:
				return eval_helper2(p.larg, s) + "/" + eval_helper2(p.rarg, s);
			case POW:
				return eval_helper2(p.larg, s) + "^" + eval_helper2(p.rarg, s) + "";
			case SQRT:
				return "sqrt(" + eval_helper2(p.larg, s) + ")";
			case ABS:
				return "abs(" + eval_helper2(p.larg, s) + ")";
			case EXP:
				return "exp(" + eval_helper2(p.larg, s) + ")";
			case SIN:
				return "sin(" + eval_helper2(p.larg, s) + ")";
			case COS:
				return "cos(" + eval_helper2(p.larg, s) + ")";
			case TAN:
				return "tan(" + eval_helper2(p.larg, s) + ")";
			case ASIN:
				return "asin(" + eval_helper2(p.larg, s) + ")";
			case ACOS:
				return "acos(" + eval_helper2(p.larg, s) + ")";
			case ATAN:
				return "atan(" + eval_helper2(p.larg, s) + ")";
			case SINH:
				return "sinh(" + eval_helper2(p.larg, s) + ")";
			case COSH:
				return "cosh(" + eval_helper2(p.larg, s) + ")";
			case TANH:
				return "tanh(" + eval_helper2(p.larg, s) + ")";
			case LN:
				return "ln(" + eval_helper2(p.larg, s) + ")";
			case LOG:
				return "log(" + eval_helper2(p.larg, s) + ")";
			case NEG:
				return "-" + eval_helper2(p.larg, s);
			case PPO:
				return "ppo(" + eval_helper2(p.larg, s) + ")";
			case STEP:
				return "step(" + eval_helper2(p.larg, s) + ")";
			case DELTA:
				return "delta(" + eval_helper2(p.larg, s) + ")";
			case PI:
				return "pi";
			case VAR:
				return "x";
			case CONST:
				String toret = "";
				// Both resolutions are negated and clamped at zero before being passed as the two
				// arguments to outString.
				String numtoret = StrLib.chopZeros
				(p.getConstant().outString(Math.max(0, -1 * p.sciResolution), Math.max(0, -1 * p.resolution)));
				// Bars mark a constant as a parameter; getParam counts them, so bars are left off
				// exactly the exponent constants that changeval and getres skip.
				if (p.isexp() && !expincluded)
					toret = numtoret;
				else
					toret = "|" + numtoret + "|";
				return toret;
			case PAREN:
				return "(" + eval_helper2(p.larg, s) + ")";
			default:
				return "";
		}
	}

	public void setParam(int param, double d) {
		// param is zero-based; adding one makes changeval's countdown reach zero on the matching
		// constant, so param 0 starts the count at 1 and sets the first counted constant.
		changeval(equation_tree, ++param, d);
	}

	/**
	 * Visits the node, then larg, then rarg, passing the remaining count along. After a match it
	 * returns -1, which keeps the count negative for the rest of the walk, so no second constant
	 * is changed.
	 */
	int changeval(RecursionNode p, int param, double d) {
		int count = param;
		if (p == null)
			return count;

		//fixed exponents are skipped unless expincluded
		if (p.type == CONST
			&& (!p.isexp() || (p.isexp() && expincluded))) {
			count--;
			if (count == 0) {
				// The constant's text and its cached value are both set; on a format or length
				// error only a message is printed, and -1 is still returned.
				try {
					p.getConstant().setConstant(d + "");
					p.setVal(d);
				} catch (TooManyDigitsException tmde) {
					System.out.println("Too Many Digits");
				} catch (NumberFormatException nfe) {
					System.out.println("NFE");
				}
				return -1;
			}
		}
		count = changeval(p.larg, count, d);
		return changeval(p.rarg, count, d);
	}

	public String outstring(boolean vbars) {
		String toret;
		toret = eval_helper2(equation_tree, new String(""));
		// With vbars false every '|' character is stripped from the text.
		if (vbars)
			return toret;
		else
			return removeChar(toret, '|');
	}

	private String removeChar(String s, char toremove) {
		String toret = "";
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != toremove)
				toret += s.charAt(i);

		return toret;
	}

	/**
	 * Counts every constant; getconstantexp leaves out exponent constants. Neither depends on
	 * expincluded.
	 */
	public int getconstantcount() {
		return getconstant(equation_tree, 0, true);
	}

	public int getconstantexp() {
		return getconstant(equation_tree, 0, false);
	}

	/**
	 * With useexp true every constant counts; with false, exponent constants are left out.
	 */
	private int getconstant(RecursionNode p, int param, boolean useexp) {
		int count = param;

		if (p == null)
			return count;

		if (p.type == CONST) {

			if (useexp)
				count++;
			else if (!useexp && !p.isexp())
				count++;
		}
		count = getconstant(p.larg, count, useexp);
		return getconstant(p.rarg, count, useexp);
	}

	public double getParam(int n) {
		// The nth parameter lies between the (2n+1)th and (2n+2)th bars. For "|2|*x+|3|" and n =
		// 1, bars three and four enclose "3". If there are too few bars, both offsets stay 0, the
		// substring is empty and the Double constructor throws NumberFormatException.
		String s = outstring(true);

		int startpoint = 0, endpoint = 0, count = 0;

		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == '|') {
				count++;
				if (count == 2 * n + 1)
					startpoint = i + 1;
				if (count == 2 * n + 2) {
					endpoint = i;
					break;
				}
			}

		return new Double(s.substring(startpoint, endpoint)).doubleValue();
	}

	public void setResolution(int n, int res) {
		// Plus one so the countdown in setres reaches zero on the nth counted constant, counted
		// from zero.
		temppos = n + 1;
		setres(equation_tree, res);
	}

	private void setres(RecursionNode p, int res) {
		if (p == null)
			return;

		if (p.type == CONST
			&& (!p.isexp() || (p.isexp() && expincluded))) {
			temppos--;
			if (temppos == 0) {
				p.resolution = res;
				// Returning stops descent below the match; sibling walks continue with temppos
				// already negative, so they never match again.
				return;
			}
		}

		setres(p.larg, res);
		setres(p.rarg, res);
	}

	public int getResolution(int pos) {
		return getResolution(pos, NORMAL);
	}

	//eORs: -61 gives the original resolution, -62 the scientific one
	public int getResolution(int pos, int eORs) {
		temppos = pos + 1;
		// -1 is returned when no constant reaches zero, for example when pos is past the last
		// counted constant.
		return getres(equation_tree, -1, eORs);
	}

	int getres(RecursionNode p, int res, int eORs) {
		if (p == null)
			return res;
		int temp = res;

		if (p.type == CONST
			&& (!p.isexp() || (p.isexp() && expincluded))) {
			temppos--;
			if (temppos == 0) {
				if (eORs == ORIGINAL) {
					return p.origResolution;
				} else if (eORs == SCIENTIFIC) {
					return p.sciResolution;
				} else
					return p.resolution;
			}
		}
		temp = getres(p.larg, temp, eORs);
		return getres(p.rarg, temp, eORs);
	}

	/**
	 * Operators are tried from lowest to highest precedence: +, -, *, /, **, ^, then unary minus,
	 * parentheses, functions, x, pi and numbers. Splitting at the first + and ^ makes them group
	 * to the right, while splitting at the last - makes a-b-c read as (a-b)-c.
	 */
	protected RecursionNode parse(String s, int pstart, int pend, boolean inexp) throws MEE {
		int pos, pcount = 0, parloc = 0;
		RecursionNode tp;

		//loop to find + signs
		for (pos = pstart; pos < pend; pos++) {
			if (s.charAt(pos) == '+') {
				if (pcount == 0) {
					if (pos == pend - 1)
						throw new MEE("Can't understand equation", s, pend, pend);

					// A plus at the start or after another operator is unary; it is cut out of the
					// string and pend shrinks by one, and pos steps back so the scan goes on at the
					// char that moved into its place.
					if (!(pos == pstart) && "*/-+".indexOf(s.charAt(pos - 1)) == -1) {
						tp = new RecursionNode(PLUS);
						tp.larg = parse(s, pstart, pos, inexp);
						tp.rarg = parse(s, pos + 1, pend, inexp);
						return tp;
					} else {
						s = s.substring(0, pos) + s.substring(pos + 1, s.length());
						pend--;
						pos--;
					}
				} else
					continue;
			} else if (s.charAt(pos) == '(') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == ')') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//loop to find - signs
		for (pos = pend - 1; pos >= pstart; pos--) {
			// A '-' right after 'e' belongs to a number such as 1e-5, so it is not treated as
			// subtraction.
			if (s.charAt(pos) == '-' && pos - 1 >= 0 && s.charAt(pos - 1) != 'e') {
				if (pcount == 0) {
					if (pos == pend - 1)
						throw new MEE("Can't understand equation", s, pend, pend);

					// A '-' at the start or after another operator is unary and is left for the
					// negation check further down.
					if (!(pos == pstart) && "*/-+^".indexOf(s.charAt(pos - 1)) == -1) {
						tp = new RecursionNode(SUB);
						tp.larg = parse(s, pstart, pos, inexp);
						tp.rarg = parse(s, pos + 1, pend, inexp);
						return tp;
					}
				} else
					continue;
			} else if (s.charAt(pos) == ')') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == '(') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//loop to find * signs
		for (pos = pstart; pos < pend; pos++) {
			if (s.charAt(pos) == '*') {
				if (pcount == 0) {
					if (pos == pstart || pos == pend - 1)
						throw new MEE("Can't understand equation", s, pos, pos);

					// A '*' followed by another '*' is a power operator, so the scan steps over
					// the pair.
					if (s.charAt(pos + 1) != '*') {
						tp = new RecursionNode(MULT);
						tp.larg = parse(s, pstart, pos, inexp);
						tp.rarg = parse(s, pos + 1, pend, inexp);
						return tp;
					} else {
						pos++;
						continue;
					}
				} else
					continue;
			} else if (s.charAt(pos) == '(') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == ')') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//loop to find / signs
		for (pos = pend - 1; pos >= pstart; pos--) {
			if (s.charAt(pos) == '/') {
				if (pcount == 0) {
					if (pos != pstart && pos != pend - 1) {
						tp = new RecursionNode(DIV);
						tp.larg = parse(s, pstart, pos, inexp);
						tp.rarg = parse(s, pos + 1, pend, inexp);
						return tp;
					} else
						throw new MEE("Can't understand equation", s, pos, pos);
				} else
					continue;
			} else if (s.charAt(pos) == ')') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == '(') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//loop to find ** signs
		for (pos = pstart; pos < pend; pos++) {
			if (s.charAt(pos) == '*' && s.charAt(pos + 1) == '*') {
				if (pcount == 0) {
					if (!(pos == pstart) && !(pos + 1 == pend - 1)) {
						tp = new RecursionNode(POW);
						tp.larg = parse(s, pstart, pos, inexp);
						// The exponent side is parsed with inexp set to true, which is passed into
						// every constant node built inside it.
						tp.rarg = parse(s, pos + 2, pend, true);
						checkNegs(tp);
						return tp;
					} else
						throw new MEE("Can't understand equation", s, pos, pos);
				} else
					continue;
			} else if (s.charAt(pos) == '(') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == ')') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//loop to find ^ signs
		for (pos = pstart; pos < pend; pos++) {
			if (s.charAt(pos) == '^') {
				if (pcount == 0) {
					if (!(pos == pstart) && !(pos == pend - 1)) {
						tp = new RecursionNode(POW);
						tp.larg = parse(s, pstart, pos, inexp);
						tp.rarg = parse(s, pos + 1, pend, true);
						checkNegs(tp);
						return tp;
					} else
						throw new MEE("Can't understand equation", s, pos, pos);
				} else
					continue;
			} else if (s.charAt(pos) == '(') {
				pcount++;
				parloc = pos;
			} else if (s.charAt(pos) == ')') {
				if (--pcount < 0)
					throw new MEE("Parentheses do not balance", s, parloc, pos);
			}
		}

		//find stuff like -x; negative numbers are left to the constant parsing
		if (s.charAt(pstart) == '-' && s.charAt(pstart) != 'e') {
			if (pstart + 1 < pend) {
				if (!isDigit(s.charAt(pstart + 1))) {
					tp = new RecursionNode(NEG);
					tp.larg = parse(s, pstart + 1, pend, inexp);
					checkNegs(tp);
					return tp;
				}
			} else
				throw new MEE("Can't understand equation", s, pstart, pend);
		}

		//if this expression is in parentheses
		if (s.charAt(pstart) == '(') {
			if (pstart + 1 < pend) {
				if (s.charAt(pend - 1) == ')') {
					tp = new RecursionNode(PAREN);
					tp.larg = parse(s, pstart + 1, pend - 1, inexp);
					checkNegs(tp);
					return tp;
				} else
					throw new MEE("Parentheses don't balance", s, pstart, pend);
			} else
				throw new MEE("Can't understand equation", s, pstart, pend);
		}

		//check if it's a function call
		if (isAlpha(s.charAt(pstart)) && s.charAt(pstart) != 'x'
			&& (s.charAt(pstart) != 'p' || pstart + 3 < s.length() && s.substring(pstart, pstart + 3).equals("ppo"))) {
			if (s.charAt(pend - 1) != ')')
				throw new MEE("Parentheses don't balance", s, pstart, pend);

			String fn = "";
			int fnpos = pstart;
			while (fnpos < pend && s.charAt(fnpos) != '(')
				fn += s.charAt(fnpos++);

			if (fn.equals("sqrt"))
				tp = new RecursionNode(SQRT);
			else if (fn.equals("abs"))
				tp = new RecursionNode(ABS);
			else if (fn.equals("exp"))
				tp = new RecursionNode(EXP);
			else if (fn.equals("sin"))
				tp = new RecursionNode(SIN);
			else if (fn.equals("cos"))
				tp = new RecursionNode(COS);
			else if (fn.equals("tan"))
				tp = new RecursionNode(TAN);
			else if (fn.equals("asin"))
				tp = new RecursionNode(ASIN);
			else if (fn.equals("acos"))
				tp = new RecursionNode(ACOS);
			else if (fn.equals("atan"))
				tp = new RecursionNode(ATAN);
			else if (fn.equals("ln"))
				tp = new RecursionNode(LN);
			else if (fn.equals("ppo"))
				tp = new RecursionNode(PPO);
			else if (fn.equals("step"))
				tp = new RecursionNode(STEP);
			else if (fn.equals("delta"))
				tp = new RecursionNode(DELTA);
			else if (fn.equals("log"))
				tp = new RecursionNode(LOG);
			else if (fn.equals("sinh"))
				tp = new RecursionNode(SINH);
			else if (fn.equals("cosh"))
				tp = new RecursionNode(COSH);
			else if (fn.equals("tanh"))
				tp = new RecursionNode(TANH);
			else
				throw new MEE("Bad function name", s, pstart, fnpos);

			//functions take a single argument
			tp.larg = parse(s, fnpos + 1, pend - 1, inexp);
			return tp;
		} else if ("x".equals(s.substring(pstart, pend)))
			return new RecursionNode(VAR);
		else if ("pi".equals(s.substring(pstart, pend)))
			return new RecursionNode(PI);
		else {
			try {
				// inexp is true inside an exponent, which marks the constant as an exponent
				// constant for isexp.
				return new RecursionNode(CONST, s.substring(pstart, pend), inexp);
			} catch (NumberFormatException nfe) {
				// An empty exception message is replaced by "Bad number format".
				if (nfe.getMessage().equals(""))
					throw new MEE("Bad number format", s, pstart, pend);
				else
					throw new MEE(nfe.getMessage(), s, pstart, pend);
			} catch (TooManyDigitsException tmde) {
				throw new MEE(tmde.getMessage(), s, pstart, pend);
			}
		}
	}

	//turns (-a)^b into -(a^b)
	void checkNegs(RecursionNode p) {
		// For "-x^2" the tree POW(NEG(x), 2) is rebuilt as NEG(POW(x, 2)), so the result is -(x²).
		// Other node types are left unchanged.
		if (p.larg != null && p.larg.type == NEG &&
			p.type == POW) {
			p.larg.type = p.type;
			p.larg.rarg = p.rarg;
			p.type = NEG;
			p.rarg = null;
		}
	}

	double log10(double d) {
		// Base-10 logarithm from natural logarithms; 0 gives negative infinity and negative input
		// gives NaN.
		return Math.log(d) / Math.log(10);
	}

	double sinh(double d) {
		// For |d| above about 710, Math.exp overflows to infinity, so tanh then computes infinity
		// over infinity and returns NaN.
		return (Math.exp(d) - Math.exp(-d)) / 2;
	}

	double cosh(double d) {
		return (Math.exp(d) + Math.exp(-d)) / 2;
	}

	double tanh(double d) {
		return sinh(d) / cosh(d);
	}

	boolean isDigit(char c) {
		// Only ASCII digits count; isAlpha likewise accepts only lowercase letters, which the
		// constructor guarantees.
		return ((c >= '0' && c <= '9'));
	}

	boolean isAlpha(char c) {
		return ((c >= 'a' && c <= 'z'));
	}

	//USE SMath.round
	public static String round(double d, int decPlaces) {
		// Delegates to SMath.round.
		return SMath.round(d, decPlaces);
	}
}
