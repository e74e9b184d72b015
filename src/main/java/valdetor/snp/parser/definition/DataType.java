/*
 * Holds a type name and whether it is an array; print writes the name to standard output, followed
 * by [] for an array.
 */
package valdetor.snp.parser.definition;

public class DataType {

    String strDataType;
    boolean bArray;

    public DataType(String strDataType, boolean bIsArray) {
        this.strDataType = strDataType;
        this.bArray = bIsArray;
    }

    public void print() {
        System.out.print(strDataType);
        if (bArray) System.out.print("[]");
    }

    public String getDataType() {
        return strDataType;
    }

    public boolean isArray() {
        return bArray;
    }
}
