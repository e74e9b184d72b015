/*
 * Base for the block parsers. parse keeps calling the subclass's eval on the shared tokenizer
 * until eval calls endStatement or the input reaches end of file, then returns the current token
 * type. Each eval consumes a token, ends, or throws, which is what makes the loop advance.
 */
package valdetor.snp.parser.parse;

import java.io.IOException;
import java.io.StreamTokenizer;

abstract public class PartBase {
    StreamTokenizer st;

    /**
     * Once set it is never cleared, so each instance parses a single block.
     */
    boolean bEndStatement = false;

    public PartBase(StreamTokenizer st) {
        this.st = st;
    }

    protected void endStatement() {
        bEndStatement = true;
    }

    public int parse() throws Exception {
        // If the input ends before the block closes, the loop stops and returns TT_EOF without
        // throwing.
        while (!bEndStatement && st.ttype != StreamTokenizer.TT_EOF) {
            eval();
        }
        return st.ttype;
    }

    protected void accept() throws IOException {
        st.nextToken();
    }

    protected abstract void eval() throws Exception;

    protected void expected(StreamTokenizer st, String strExpected) throws Exception {
        throw new Exception("Syntax error: Expected " + strExpected + " but found " + st.sval + " on line " + st.lineno());
    }
}
