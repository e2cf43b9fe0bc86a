package org.peltara.math11;

/**
 * A parsed formula in x: the public way into the formula parser and evaluator.
 */
public class Formula {

    private FormulaEvaluator evaluator;

    public Formula(String text) throws FormulaParseException {
        evaluator = new FormulaParser().parseFormula(text, new FormulaEvaluator());
        evaluator.setMainVariable("x");
    }

    public double valueAt(double x) throws FormulaEvaluationException {
        return evaluator.evaluateAt(x);
    }
}
