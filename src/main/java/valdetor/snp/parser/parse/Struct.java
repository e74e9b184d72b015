/*
 * Parses a struct block that follows its keyword: the name, an opening brace, then field lines of
 * the form "type name;" or "type[] name;" until the closing brace. The definition Structure is
 * created in the shared File as soon as the name is read. Each field is added when its name
 * arrives, using the type and array flag held over from the earlier states. Closing the brace ends
 * the block and leaves the next token current for Parser.
 */
package valdetor.snp.parser.parse;

import java.io.StreamTokenizer;

import valdetor.snp.parser.definition.File;
import valdetor.snp.parser.definition.Structure;

/*
  struct Name {
    type[] name;
    type[] name;
    ...
  }
*/


public class Struct extends PartBase {
    static final int STATE_READ_STRUCT_NAME = 1002;
    static final int STATE_READ_START_BRACE = 1003;
    static final int STATE_READ_FIELDS = 1004;
    static final int STATE_READ_FIELD_NAME_OR_MOD = 1005;
    static final int STATE_READ_ARRAY_END = 1006;
    static final int STATE_READ_FIELD_NAME = 1007;
    static final int STATE_READ_FIELD_DEF_END = 1008;

    int nState = STATE_READ_STRUCT_NAME;
    File fd;
    Structure sd;
    /**
     * Type name and array flag of the field being read, carried from the type token to the name
     * token.
     */
    String strDataType;
    boolean bDataTypeArray;

    public Struct(File fd, StreamTokenizer st) {
        super(st);
        this.fd = fd;
    }

    @Override
    protected void eval() throws Exception {
        switch (nState) {
            case STATE_READ_STRUCT_NAME:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strStructName = st.sval;
                    // Registering the structure before any fields are read gives the newField
                    // calls below a target.
                    sd = fd.newStructure(strStructName);
                    nState = STATE_READ_START_BRACE;
                    accept();
                } else {
                    expected(st, "structure name");
                }
                break;

            case STATE_READ_START_BRACE:
                if (st.ttype == '{') {
                    nState = STATE_READ_FIELDS;
                    accept();
                } else {
                    expected(st, "starting brace");
                }
                break;

            // Trace for "struct Point { int x; float[] ys; }": int moves to the name-or-modifier
            // state, x adds a non-array field, ';' returns here, float then '[' ']' set the array
            // flag, ys adds an array field, ';' returns here, and '}' ends the block.
            case STATE_READ_FIELDS:
                // The brace is consumed before ending, so Parser continues with the token after
                // the block.
                if (st.ttype == '}') {
                    accept();
                    endStatement();
                } else if (st.ttype == StreamTokenizer.TT_WORD) {
                    strDataType = st.sval;
                    // The array flag is reset for every field, so an earlier [] does not carry
                    // over to the next field.
                    bDataTypeArray = false;
                    nState = STATE_READ_FIELD_NAME_OR_MOD;
                    accept();
                } else {
                    expected(st, "field definition or '}'");
                }
                break;

            // '[' begins an array suffix; a word here is the name of a non-array field.
            case STATE_READ_FIELD_NAME_OR_MOD:
                if (st.ttype == '[') {
                    nState = STATE_READ_ARRAY_END;
                    accept();
                } else if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFieldName = st.sval;
                    sd.newField(strFieldName, strDataType, bDataTypeArray);
                    nState = STATE_READ_FIELD_DEF_END;
                    accept();
                } else {
                    expected(st, "field name or '['");
                }
                break;

            case STATE_READ_ARRAY_END:
                if (st.ttype == ']') {
                    nState = STATE_READ_FIELD_NAME;
                    // The array flag is set only once ']' has been seen, so "int[ x;" fails here
                    // with the flag still false.
                    bDataTypeArray = true;
                    accept();
                } else {
                    expected(st, "']'");
                }
                break;

            case STATE_READ_FIELD_NAME:
                if (st.ttype == StreamTokenizer.TT_WORD) {
                    String strFieldName = st.sval;
                    sd.newField(strFieldName, strDataType, bDataTypeArray);
                    nState = STATE_READ_FIELD_DEF_END;
                    accept();
                } else {
                    expected(st, "field name");
                }
                break;

            // ';' returns to STATE_READ_FIELDS, where another field or the closing brace may
            // follow.
            case STATE_READ_FIELD_DEF_END:
                if (st.ttype == ';') {
                    nState = STATE_READ_FIELDS;
                    accept();
                } else {
                    expected(st, "';'");
                }
        }
    }
}
