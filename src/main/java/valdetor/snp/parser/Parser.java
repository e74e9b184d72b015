/*
 * Reads text with a StreamTokenizer and builds a definition File from its top-level struct and
 * interface blocks. parse sets up the tokenizer, creates an empty File and reads the first token.
 * It then loops: each struct or interface keyword is consumed, and a Struct or Interface part
 * parser takes over the same tokenizer and File until its block ends. Any other token throws a
 * syntax error with the line number. The tokenizer and File live in fields that each parse call
 * replaces.
 */
package valdetor.snp.parser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

import valdetor.snp.parser.definition.File;
import valdetor.snp.parser.parse.Interface;
import valdetor.snp.parser.parse.Struct;

public class Parser {
    static final int STATE_BASE = 0;

    static final int STATE_READ_STRUCT = 1001;
    static final int STATE_READ_IMPORT = 1002;

    StreamTokenizer st;
    File fd;

    /**
     * Advances the tokenizer; the new token is then read from st.ttype and st.sval.
     */
    protected void accept() throws IOException {
        st.nextToken();
    }

    public File parse(java.io.File file) throws Exception {
        // try-with-resources closes the reader even when parsing throws.
        try (FileReader fr = new FileReader(file)) {
            return parse(fr);
        }
    }

    public File parse(Reader fr) throws Exception {
        int nState = STATE_BASE;

        st = new StreamTokenizer(fr);
        st.slashSlashComments(true);
        st.slashStarComments(true);
        st.commentChar('-');

        // Text in single quotes becomes one token whose ttype is the quote character.
        st.quoteChar('\'');

        // Adds underscore to the word characters, so an identifier such as user_id reads as one
        // word token.
        st.wordChars('_', '_');

        fd = new File();

        // Reads the first token here because the loop and the part parsers examine the current
        // token and consume it only once it matches.
        accept();
        while (st.ttype != StreamTokenizer.TT_EOF) {
            switch (nState) {
                case STATE_BASE:
                    if (st.ttype == StreamTokenizer.TT_WORD) {
                        if (st.sval.equalsIgnoreCase("struct")) {
                            accept();

                            // When Struct.parse returns, the token after the closing brace is
                            // already current, so continue re-examines it without another accept.
                            Struct i = new Struct(fd, st);
                            i.parse();
                            nState = STATE_BASE;
                            continue;
                        } else if (st.sval.equalsIgnoreCase("interface")) {
                            accept();

                            Interface i = new Interface(fd, st);
                            i.parse();
                            nState = STATE_BASE;
                            continue;
                        } else {
                            // expected always throws, so every pass through STATE_BASE either
                            // hands off to a part parser or aborts; a number token ends up at the
                            // "word" error below.
                            expected(st, "'struct' or 'interface'");
                        }
                    } else {
                        expected(st, "word");
                    }
                    break;
            }
        }

        // Empty input, or input with only comments, reaches EOF at once and returns an empty File.
        return  fd;
    }

    void expected(StreamTokenizer st, String strExpected) throws Exception {
        throw new Exception("Syntax error: Expected " + strExpected + " on line " + st.lineno());
    }
}
