package org.peltara.data;

import java.util.StringTokenizer;

import org.peltara.util11.StrLib;

/**
 * Static helpers that turn typed text into points and report bad input with a line number and a
 * character span.
 */
public class DataParser2 {

    protected final static boolean DEBUG = false;

    public static Point2D[] parseOrderedPairs(String input) throws DataParseException {
        return parseOrderedPairs(input, null);
    }

    public static Point2D[] parseOrderedPairs(String input, String[] breakWords)
            throws DataParseException {
        // span to highlight; a failed parse that finds no matching line reports 0 to 0
        int selectionStart = 0;
        int selectionEnd = 0;
        String strInUnix;

        // for Windows, remove "\r"
        strInUnix = StrLib.stripCharacters(input, "\r");

        // fall back to the stripped text if no input was given
        String text;
        if (input == null) {
            text = strInUnix;
        } else {
            text = input;
        }

        // Determine various limits
        String parenLimits = "(),\n\t\r ";
        String errorLimits = "\n\r";
        String pointLimits = "(),\t ";

        // Parentheses, commas and whitespace all split tokens, so pairing is purely positional.
        // "(1,2) (3,4)" and "1 2\n3 4" both give (1,2) and (3,4).
        StringTokenizer st = new StringTokenizer(text, parenLimits);
        StringTokenizer st2;

        // determine the number of entries, to create arrays
        int num = st.countTokens();

        // if the user typed in nothing, then return null
        if (num == 0) {
            // Input with no tokens, only delimiters, gives null rather than an empty array.
            return null;
        }

        // check for faulty odd number of coordinates;
        // if odd number found, then try to be descriptive in error message
        // to direct user to location of error
        if ((num % 2) != 0) {

            // if user entered a "\r", then need two different
            // StringTokenizers to deal with different delimiter
            // strings used in one method
            st = new StringTokenizer(text, errorLimits);
            // st drops empty lines. st2 also returns each \n, so blank lines count as rows as they
            // do in findNewLineIndex.
            st2 = new StringTokenizer(strInUnix, errorLimits, true);

            int rowFaultyCoordinates = 1; // line numbers start at 1

            String inputLine = "", inputLine2 = "";
            boolean faultyCoordsFound = false;
            boolean match = false;

            // first loop determines which line
            // might be faulty based on if an odd number of
            // coordinates found in a row; for example,
            // if found 2 rows with 3 coords, second row is
            // determined to be faulty
            while (st.hasMoreTokens() && !faultyCoordsFound) {
                inputLine = st.nextToken();

                // check for faulty line based on keeping track of
                // the number of coordinates on a given line than then 
                // choosing the line with an odd number of coordinates
                StringTokenizer rowST = new StringTokenizer(inputLine, pointLimits);
                // The per-line counts sum to the odd total, so some line always has an odd count.
                if (rowST.countTokens() % 2 != 0) {
                    faultyCoordsFound = true;
                }
            }

            // if number of coords on line is odd and
            // faulty line is found, then try to direct
            // user to likely location of problem
            if (faultyCoordsFound) {

                // look for the faulty line in the text with
                // carriage returns removed to find its position
                while (!match && st2.hasMoreTokens()) {

                    // keep track of row of coordinates by
                    // incrementing row at each line break
                    inputLine2 = st2.nextToken();

                    // stop at the first instance of the faulty line
                    if (strip(inputLine2).equalsIgnoreCase(strip(inputLine))) {
                        // The first line equal to the faulty one, ignoring case and line breaks,
                        // wins, so an earlier duplicate is the one selected.
                        match = true;

                        // update selectionStart and selectionEnd values based on
                        // faulty line chosen from above search mechanism
                        selectionStart = findNewLineIndex(strInUnix, rowFaultyCoordinates);

                        // need to use a minimum value if faulty line was empty, such
                        // as from too many carriage returns being typed in a code block
                        selectionEnd = Math.min(strInUnix.length(), selectionStart
                                + inputLine2.length());

                        // since matching coordinate text has
                        // carriage returns removed, need
                        // more accurate number to use
                        // for selectionEnd by
                        // attempting to remove carriage returns
                        selectionEnd = selectionEnd
                                - numPreceedingCharacters(strInUnix, selectionEnd, '\r');
                        break;
                    }
                    if (inputLine2.equals("\n")) {
                        rowFaultyCoordinates++;
                    }
                }
            }

            // attempt to provide a comprehensive error message
            String errorMessage = "It seems you have entered an odd number of "
                    + "coordinates in one of your ordered pairs.  You must have two "
                    + "coordinates per ordered pair.  ";

            // according to the boolean "match" being true or false,
            // need to append either an empty string or
            // appropriate message
            if (match) {
                errorMessage += "I suspect there may be a problem with line "
                        + "number " + (rowFaultyCoordinates) + ".  ";
            }

            errorMessage += "Please check your input and try again.";

            // throw customized parse exception
            throw new DataParseException(errorMessage, selectionStart, selectionEnd);
        }

        // num is even here, so each loop pass reads exactly two tokens and fills one slot.
        double[] px = new double[num / 2];
        double[] py = new double[num / 2];
        String token = "";
        int i = 0;

        // Parse through data and save pairs of values
        while (st.hasMoreTokens()) {
            // NumberFormatException exception only needs to be caught here
            try {
                // test for "undefined" numbers
                token = st
                        .nextToken()
                        .trim();

                // check for "undefined" string
                if (StrLib.stripCharacters(token, "$%#").equals("undefined")) {
                    // $, % and # are removed before parsing, so "$3" and "50%" read as 3 and 50.
                    // "undefined", in exact case, becomes NaN.
                    px[i] = Double.NaN;
                } else {
                    // Parsed as by Double.valueOf, which also accepts forms such as "NaN",
                    // "Infinity" and "1e3".
                    px[i] = new Double(StrLib.stripCharacters(token, "$%#"));
                }

                token = st
                        .nextToken()
                        .trim();

                // check for "undefined" string
                if (StrLib.stripCharacters(token, "$%#").equals("undefined")) {
                    py[i] = Double.NaN;
                } else {
                    py[i] = new Double(StrLib.stripCharacters(token, "$%#"));
                }

            } catch (NumberFormatException e) {

                // set up StringTokenizer to find faulty line
                st = new StringTokenizer(strInUnix, errorLimits);
                // set row of coordinate
                int rowFaultyCoordinate = 1;
                boolean match = false;

                // loop to determine exact set of coordinates
                // that caused NumberFormatException
                while (!match && st.hasMoreTokens()) {
                    // The reported line is the first one that is not a break word and contains the
                    // bad token as a substring, not necessarily where it was read. If none
                    // matches, the count ends one past the last non-blank line and the span
                    // stays 0 to 0.
                    String inputLine = st
                            .nextToken()
                            .trim();

                    // if text field contains one coordinate of pair with too many
                    // characters, look for faulty coordinate only; if found,
                    // select only faulty coordinate
                    if (inputLine.indexOf(token) != -1 &&
                    // also skip past lines that are break words
                            !lineABreakWord(inputLine, breakWords)) {

                        // set boolean to true to break out of
                        // while loop
                        match = true;

                        // use indexOf() method to find
                        // where the faulty line begins
                        // and ends
                        selectionStart = strInUnix.indexOf(inputLine);
                        // indexOf finds the first copy of the trimmed line, so a repeated line
                        // highlights its earliest occurrence.
                        selectionEnd = strInUnix.indexOf(inputLine) + inputLine.length();
                        // st skips blank lines, so count the rows up to the span instead
                        rowFaultyCoordinate = numPreceedingCharacters(strInUnix, selectionStart, '\n') + 1;
                    } else {
                        rowFaultyCoordinate++;
                    }
                }

                // if a problem exists with a coordinate,
                // then inform user
                String errorMessage = "I can't understand one of the numbers you typed "
                        + "on line number " + (rowFaultyCoordinate) + ".  I could not understand "
                        + "the number " + token + ".  "
                        + "Please check your input and try again.";

                // throw customized parse exception
                throw new DataParseException(errorMessage, selectionStart, selectionEnd);
            }

            i++;
        }

        // build the resulting points
        Point2D[] result = new Point2D[px.length];
        for (int j = 0; j < result.length; j++) {
            result[j] = new Point2D(px[j], py[j]);
        }

        return result;
    }

    /**
     * Find a faulty line based on finding a period next to a space,
     * or any letter other than 'e' or 'E'.
     * @param input
     */
    public static boolean faultyLine(String input) {
        // A period next to a space counts as faulty, as does any StrLib.isAlpha character other
        // than e or E: "1.5e3" passes, while "1 .5" and "2x" fail.
        if ((input.indexOf(" .") != -1) || (input.indexOf(". ") != -1)) {
            return true;
        }

        // catch any remaining input that is non-numeric
        for (int i = 0; i < input.length(); i++) {
            if (
                StrLib.isAlpha(input.charAt(i)) && !(input.charAt(i) == 'e' ||
                                                   input.charAt(i) == 'E')

            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find the index in the String argument where the specified
     * new line starts, based on comparing a counter for new line
     * characters to the new line argument
     */
    public static int findNewLineIndex(String input, int newLine) {
        // return 0; if first line, since line starts at 0
        if (newLine <= 1) {
            return 0;
        }

        // initialize newLinesFound to 1, since the start is on the first line,
        // and newLinesFound keeps track of new lines, not text up to new lines
        int newLinesFound = 1;
        int newLineIndex = -1;

        // newLine is 1-based and only '\n' is counted, so a \r\n pair is one break. "a\nb\nc" with
        // newLine 3 gives 4, and -1 comes back when the text has too few lines.
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '\n') {
                newLinesFound++;
                if (newLinesFound == newLine) {
                    newLineIndex = i + 1;
                    break;
                }
            }
        }

        return newLineIndex;
    }

    /**
     * Returns whether the given line matches any break words
     * supplied for a given parseOrderedPairs() method call.
     */
    public static boolean lineABreakWord(String input, String[] inputBreakWords) {
        // return false if no break words were sent to the method
        if (inputBreakWords == null) {
            return false;
        }

        // finds if input line matches any break words
        boolean isBreakWord = false;
        for (int i = 0; i < inputBreakWords.length; i++) {
            // True when the line is a substring of a break word, so line "x" matches break word
            // "max" and an empty line matches any break word.
            if (inputBreakWords[i].indexOf(input) != -1) {
                isBreakWord = true;
                break;
            }
        }
        return isBreakWord;
    }

    public static String strip(String input) {
        String output = "";

        for (int i = 0; i < input.length(); i++) {
            // if the character is not a carriage return nor line feed,
            // then add it to the output String
            if ((input.charAt(i) != '\r') && (input.charAt(i) != '\n')) {
                // Only \r and \n are removed; tabs and spaces stay.
                output += input.charAt(i);
            }
        }

        return output;
    }

    public static int numPreceedingCharacters(String inputText, int lengthLimit, char character) {
        // Counts within [0, min(lengthLimit, length)), so a limit at or below zero gives 0.
        int inputSearchLimit = Math.min(lengthLimit, inputText.length());
        int charactersFound = 0;

        for (int i = 0; i < inputSearchLimit; i++) {
            if (inputText.charAt(i) == character) {
                charactersFound++;
            }
        }

        return charactersFound;
    }

    public static double[] autoScale(double px[], double py[], double R) {
        // Extra entries in the longer array are ignored.
        Point2D points[] = new Point2D[Math.min(px.length, py.length)];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2D(px[i], py[i]);
        }
        return autoScale(points, R);
    }

    public static double[] autoScale(Point2D p[], double R) {
        double x[] = new double[p.length];
        double y[] = new double[p.length];
        // Bounds start at 0, so the origin is always inside the range. NaN coordinates fail every
        // comparison and are skipped.
        double max_x = 0, min_x = 0, max_y = 0, min_y = 0, x_interval = 0, y_interval = 0;
        for (int k = 0; k < x.length; k++) {
            x[k] = p[k].x;
            y[k] = p[k].y;
            if (max_x < x[k]) {
                max_x = x[k];
            }
            if (min_x > x[k]) {
                min_x = x[k];
            }
            if (max_y < y[k]) {
                max_y = y[k];
            }
            if (min_y > y[k]) {
                min_y = y[k];
            }
        }

        // so originpoint is visible in view
        max_x = Math.max(0, max_x);
        min_x = Math.min(0, min_x);
        max_y = Math.max(0, max_y);
        min_y = Math.min(0, min_y);

        x_interval = (max_x - min_x) / 10;
        y_interval = (max_y - min_y) / 10;

        // if the range is (nearly) empty, extend it in both
        // directions so something can be shown
        if (Math.abs(max_x - min_x) < 0.0001) {
            // A flat range, such as all x at 0, becomes -0.1 to 0.1 before the R padding.
            min_x = min_x - .10;
            max_x = max_x + .10;
            x_interval = (max_x - min_x) / 10;
        }
        if (Math.abs(max_y - min_y) < 0.0001) {
            min_y = min_y - .10;
            max_y = max_y + .10;
            y_interval = (max_y - min_y) / 10;
        }
        if (x_interval < 0.0001) {
            x_interval = (max_x - min_x) / 10;
        }
        if (y_interval < 0.0001) {
            y_interval = (max_y - min_y) / 10;
        }
        // widen both ends by the given fraction of the original range
        double range_x = max_x - min_x;
        double range_y = max_y - min_y;
        // Each end moves out by R times the range: x in [0, 10] with R = 0.1 gives [-1, 11]. A
        // negative R shrinks it.
        max_x = max_x + R * range_x;
        min_x = min_x - R * range_x;
        max_y = max_y + R * range_y;
        min_y = min_y - R * range_y;
        // Order is min x, min y, max x, max y.
        double bounds[] = new double[4];
        bounds[0] = min_x;
        bounds[1] = min_y;
        bounds[2] = max_x;
        bounds[3] = max_y;

        return bounds;

    }
}
