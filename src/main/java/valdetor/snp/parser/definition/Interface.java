/*
 * Names an interface and holds its functions in declaration order, numbering each new function for
 * Function.getSerialName.
 */
package valdetor.snp.parser.definition;

import java.util.ArrayList;

public class Interface {
    String strInterfaceName;
    ArrayList<Function> alFunctions = new ArrayList<>();

    public Interface(String name) {
        this.strInterfaceName = name;
    }

    public Function newFunction(String strName, String strDataType, boolean bIsArray) {
        // Serials start at 1 and follow list position: the first function gets 1, the third gets
        // 3. They are unique within one interface.
        Function f = new Function(alFunctions.size() + 1, strName, strDataType, bIsArray);
        alFunctions.add(f);
        return f;
    }

    public void print() {
        System.out.println("interface " + strInterfaceName + "{");
        for (Function f : alFunctions) {
            f.print();
        }
        System.out.println("}");
    }

    public String getName() {
        return strInterfaceName;
    }

    public ArrayList<Function> getFunctions() {
        return alFunctions;
    }
}
