/*
 * Names a structure and holds its fields in declaration order; newField creates and appends a
 * Field. print writes "structure Name {", then each field indented and ended with a semicolon,
 * then a closing brace.
 */
package valdetor.snp.parser.definition;

import java.util.ArrayList;

public class Structure {
    String strName;

    ArrayList<Field> alFields = new ArrayList<>();

    public Structure(String name) {
        strName = name;
    }

    public String getName() { return strName; }

    public Field newField(String strName, String strDataType, boolean bIsArray) {
        Field f = new Field(strName, strDataType, bIsArray);
        alFields.add(f);
        return f;
    }

    public void print() {
        System.out.println("structure " + strName + " {");
        for (Field f : alFields) {
            System.out.print("  ");
            f.print();
            System.out.println(";");
        }
        System.out.println("}");
    }

    public ArrayList<Field> getFields() {
        return alFields;
    }
}
