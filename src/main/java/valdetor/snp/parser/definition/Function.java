/*
 * Describes one interface function: its return DataType, its parameters in declaration order, and
 * a serial number supplied by the owning interface. print writes a declaration: "()" when there
 * are no parameters, the single parameter inline, or several parameters each on its own indented
 * line.
 */
package valdetor.snp.parser.definition;

import java.util.ArrayList;

public class Function {
    DataType type;
    int nSerial;
    String strFunctionName;
    ArrayList<Field> alParameters = new ArrayList<>();

    public Function(int nSerial, String strName, String strReturnType, boolean bIsArray) {
        this.nSerial = nSerial;
        this.strFunctionName = strName;
        type = new DataType(strReturnType, bIsArray);
    }

    public Field addParameter(String strName, String strDataType, boolean bIsArray) {
        Field f = new Field(strName, strDataType, bIsArray);
        alParameters.add(f);
        return f;
    }

    public void print() {
        System.out.print("  ");
        type.print();
        System.out.print(" ");
        System.out.print(strFunctionName);

        if (alParameters.isEmpty()) {
            System.out.println("();");
        } else if (alParameters.size() == 1) {
            System.out.print("(");
            alParameters.get(0).print();
            System.out.println(");");
        } else {
            System.out.println("(");
            boolean bFirst = true;
            // bFirst puts ",\n" before every parameter except the first, so the last one is
            // followed directly by ");".
            for (Field f : alParameters) {
                if (bFirst) {
                    bFirst = false;
                } else {
                    System.out.println(",");
                }
                System.out.print("    ");
                f.print();
            }
            System.out.println(");");
        }
    }

    public String getName() {
        return strFunctionName;
    }

    /**
     * Example: the second function of an interface, named get, with 3 parameters gives "get_2_3".
     * Two functions with the same name get different serials and so different names.
     */
    public String getSerialName() {
        return  strFunctionName + "_" + nSerial + "_" + alParameters.size();
    }

    public DataType getDataType() { return type; }

    public ArrayList<Field> getParameters() { return alParameters; }
}
