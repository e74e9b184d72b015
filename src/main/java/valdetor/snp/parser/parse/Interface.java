/*
 * Parses an interface block that follows its keyword: the name, an opening brace, then function
 * declarations until the closing brace. The definition Interface is created in the shared File as
 * soon as the name is read, and each nested Function parser adds its function to it. The nested
 * parsers share the same tokenizer, so when one returns, the current token is already the one
 * after its semicolon. After the closing brace is consumed, the block ends and Parser sees the
 * next top-level token.
 */
package valdetor.snp.parser.parse;

import java.io.StreamTokenizer;

import valdetor.snp.parser.definition.File;

/*
  interface Name {
    Function;
    Function;
    Function;
  }
*/

public class Interface extends PartBase {
    static final int STATE_READ_INTERFACE_NAME = 1002;
    static final int STATE_READ_START_BRACE = 1003;
    static final int STATE_READ_FUNCTIONS = 1004;

    int nState = STATE_READ_INTERFACE_NAME;
    File fd;
    valdetor.snp.parser.definition.Interface id;

    public Interface(File fd, StreamTokenizer st) {
        super(st);
        this.fd = fd;
    }

    @Override
    protected void eval() throws Exception {
        switch (nState) {
            case STATE_READ_INTERFACE_NAME:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strInterfaceName = st.sval;
                    // Registering the interface before any function is read gives the nested
                    // Function parsers a target to add to.
                    id = fd.newInterface(strInterfaceName);
                    nState = STATE_READ_START_BRACE;
                    accept();
                } else {
                    expected(st, "interface name");
                }
                break;

            case STATE_READ_START_BRACE:
                if (st.ttype == '{') {
                    nState = STATE_READ_FUNCTIONS;
                    accept();
                } else {
                    expected(st, "starting brace");
                }
                break;

            case STATE_READ_FUNCTIONS:
                // The brace is consumed before ending, so Parser does not see it again.
                if (st.ttype == '}') {
                    accept();
                    endStatement();
                    return;
                } else if (st.ttype == StreamTokenizer.TT_WORD) {
                    Function f = new Function(id, st);
                    f.parse();
                } else {
                    expected(st, "function or '}'");
                }
        }
    }
}
