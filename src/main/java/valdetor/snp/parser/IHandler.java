/*
 * Declares a single callback, identified, that takes a parsed File definition.
 */
package valdetor.snp.parser;

import valdetor.snp.parser.definition.File;

public interface IHandler {
    void identified(File def);
}
