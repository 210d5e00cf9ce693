/*
 * Walks a text match by match with a regular expression, returning each matched token in order.
 * When returnDelims is true, it also returns the text between matches. hasNext finds the next
 * match and stages up to two pending strings: the gap before the match and the match itself. next
 * hands out the gap first, then the match, and returns null unless hasNext has been called since
 * the staged strings ran out.
 */
package norsatro;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RETokenizer implements Iterator {
    private CharSequence text;
    private Matcher matcher;
    private boolean returnDelims;
    private String pendingDelimiter;
    private String pendingToken;
    private int position = 0;

    public RETokenizer(CharSequence input, String patternStr, boolean returnDelims) {
        text = input;
        this.returnDelims = returnDelims;
        Pattern pattern = Pattern.compile(patternStr);
        matcher = pattern.matcher(input);
    }

    public boolean hasNext() {
        if (matcher == null)
            return false;
        if (pendingDelimiter != null || pendingToken != null)
            return true;
        // With pattern \d+ and delimiters on, "a1b22" yields "a", "1", "b", "22", while "1a"
        // yields "" (the empty gap before the first match), "1", "a".
        if (matcher.find()) {
            // matched a token, see if we have pending delimiter
            if (returnDelims)
                pendingDelimiter = text.subSequence(position, matcher.start()).toString();
            pendingToken = matcher.group();
            position = matcher.end();
        } else if (returnDelims && position < text.length()) {
            // no token pending, and some text left after
            pendingDelimiter = text.subSequence(position, text.length()).toString();
            position = text.length();
            matcher = null;
        }
        return pendingDelimiter != null || pendingToken != null;
    }

    public Object next() {
        String result = null;

        if (pendingDelimiter != null) {
            // deliver pending delimiter, if it exists
            result = pendingDelimiter;
            pendingDelimiter = null;
        } else if (pendingToken != null) {
            // deliver pending token, if it exists
            result = pendingToken;
            pendingToken = null;
        }
        return result;
    }

    /**
     * True when the next call to next will give a matched token rather than a gap.
     */
    public boolean isNextToken() {
        return pendingDelimiter == null && pendingToken != null;
    }

    /**
     * @throws java.lang.UnsupportedOperationException
     *          Not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
