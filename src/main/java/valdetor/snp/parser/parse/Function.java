/*
 * Parses one function declaration inside an interface block as a state machine driven by
 * PartBase.parse over the shared tokenizer. Each eval call checks the current token against the
 * current state; on a match it moves to the next state and consumes the token, otherwise it throws
 * a syntax error. The function definition is created in the owning definition Interface as soon as
 * its name is read, and a parameter is appended each time a parameter name arrives. Parsing ends
 * after the closing semicolon, and the tokenizer is left on the following token for the Interface
 * parser.
 */
package valdetor.snp.parser.parse;

import java.io.StreamTokenizer;

/*
  type[] name (
    type[] name,
    type[] name,
    ...
    );
*/

public class Function extends PartBase {
    static final int STATE_READ_RETURN_TYPE = 1002;
    static final int STATE_READ_RETURN_TYPE_MOD = 1003;
    static final int STATE_READ_RETURN_TYPE_MOD_END = 1004;
    static final int STATE_READ_FUNCTION_NAME = 1005;
    static final int STATE_READ_START_PAREN = 1006;
    static final int STATE_READ_FIELD_TYPE = 1007;
    static final int STATE_READ_FIELD_TYPE_MOD = 1008;
    static final int STATE_READ_FIELD_TYPE_MOD_END = 1009;
    static final int STATE_READ_FIELD_NAME = 1010;
    static final int STATE_READ_FIELD_NAME_END = 1011;
    static final int STATE_READ_SEMI = 1012;

    /**
     * The caller must leave the return-type word as the current token; Interface does not consume
     * it before starting this parser.
     */
    int nState = STATE_READ_RETURN_TYPE;
    valdetor.snp.parser.definition.Interface id;
    valdetor.snp.parser.definition.Function fnd;

    /**
     * The return type and its array flag are held here until the name is read, because the
     * definition Function needs all three at once.
     */
    String strReturnType;
    boolean bReturnTypeArray = false;

    /**
     * Type and array flag of the parameter being read; they are reset for each parameter when its
     * type word arrives.
     */
    String strFieldType;
    boolean bFieldTypeArray = false;

    public Function(valdetor.snp.parser.definition.Interface id, StreamTokenizer st) {
        super(st);
        this.id = id;
    }

    @Override
    protected void eval() throws Exception {
        switch (nState) {
            // Trace for "int[] get(Key k, int[] ids);": int sets the type, '[' then ']' mark an
            // array, get creates the function, '(' opens the list, Key and k add the first
            // parameter, ',' loops back, int '[' ']' ids add an array parameter, ')' then ';' end
            // the declaration.
            case STATE_READ_RETURN_TYPE:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    strReturnType = st.sval;
                    bReturnTypeArray = false;
                    nState = STATE_READ_RETURN_TYPE_MOD;
                    accept();
                } else {
                    expected(st, "function return type");
                }
                break;


            // After the type, a word is taken directly as the name of a non-array function, while
            // '[' starts an array suffix.
            case STATE_READ_RETURN_TYPE_MOD:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFunctionName = st.sval;
                    fnd = id.newFunction(strFunctionName, strReturnType, bReturnTypeArray);
                    nState = STATE_READ_START_PAREN;
                    accept();
                } else if (st.ttype == '[') {
                    nState = STATE_READ_RETURN_TYPE_MOD_END;
                    bReturnTypeArray = true;
                    accept();
                } else {
                    expected(st, "function return type");
                }
                break;

            // After ']' only the name may follow, so a type has at most one [] suffix.
            case STATE_READ_RETURN_TYPE_MOD_END:
                if (st.ttype == ']') {
                    nState = STATE_READ_FUNCTION_NAME;
                    accept();
                } else {

                    expected(st, "expected ']'");
                }
                break;

            // Reached only after an array return type; it creates the function the same way as the
            // non-array path above.
            case STATE_READ_FUNCTION_NAME:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFunctionName = st.sval;
                    fnd = id.newFunction(strFunctionName, strReturnType, bReturnTypeArray);
                    nState = STATE_READ_START_PAREN;
                    accept();
                } else {
                    expected(st, "expected function name");
                }
                break;

            case STATE_READ_START_PAREN:
                if (st.ttype == '(') {
                    nState = STATE_READ_FIELD_TYPE;
                    accept();
                } else {
                    expected(st, "expected '('");
                }
                break;

            // A ')' here closes an empty parameter list, as in "void reset();".
            case STATE_READ_FIELD_TYPE:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    strFieldType = st.sval;
                    bFieldTypeArray = false;
                    nState = STATE_READ_FIELD_TYPE_MOD;
                    accept();
                } else if (st.ttype == ')') {
                    nState = STATE_READ_SEMI;
                    accept();
                } else {
                    expected(st, "expected '(' or data type");
                }
                break;

            // A word here is the name of a non-array parameter. On '[' the array flag is set at
            // once, and the matching ']' is required next.
            case STATE_READ_FIELD_TYPE_MOD:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFieldName = st.sval;
                    fnd.addParameter(strFieldName, strFieldType, bFieldTypeArray);
                    nState = STATE_READ_FIELD_NAME_END;
                    accept();
                } else if (st.ttype == '[') {
                    nState = STATE_READ_FIELD_TYPE_MOD_END;
                    bFieldTypeArray = true;
                    accept();
                } else {
                    expected(st, "expected '[' or field name");
                }
                break;

            case STATE_READ_FIELD_TYPE_MOD_END:
                if (st.ttype == ']') {
                    nState = STATE_READ_FIELD_NAME;
                    accept();
                } else {
                    expected(st, "expected ']'");
                }
                break;

            case STATE_READ_FIELD_NAME:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFieldName = st.sval;
                    fnd.addParameter(strFieldName, strFieldType, bFieldTypeArray);
                    nState = STATE_READ_FIELD_NAME_END;
                    accept();
                } else {
                    expected(st, "expected field name");
                }
                break;

            // ',' loops back for another parameter type; ')' closes the list.
            case STATE_READ_FIELD_NAME_END:
                if (st.ttype == ',') {
                    nState = STATE_READ_FIELD_TYPE;
                    accept();
                } else if (st.ttype == ')') {
                    nState = STATE_READ_SEMI;
                    accept();
                } else {
                    expected(st, "expected ','");
                }
                break;

            // endStatement is called after accept, so the token after ';' is current when control
            // returns through PartBase.parse.
            case STATE_READ_SEMI:
                if (st.ttype == ';') {
                    nState = STATE_READ_SEMI;
                    accept();
                    endStatement();
                } else {
                    expected(st, "expected ';'");
                }
                break;
        }
    }
}
