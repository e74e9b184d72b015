/*
 * Pairs a field or parameter name with a DataType built from the given type name and array flag;
 * print writes "type name" without a newline.
 */
package valdetor.snp.parser.definition;

public class Field {
    DataType type;
    String strFieldName;

    public Field(String strName, String strDataType, boolean bIsArray) {
        this.strFieldName = strName;
        type = new DataType(strDataType, bIsArray);
    }

    public void print() {
        type.print();
        System.out.print(" ");
        System.out.print(strFieldName);
    }

    public String getName() {
        return strFieldName;
    }

    public DataType getDataType() { return type; }
}
