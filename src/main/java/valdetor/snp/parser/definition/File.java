/*
 * Collects the structures and interfaces produced by a parse, each list in creation order.
 * newStructure and newInterface both create and register an entry, so the part parsers add to the
 * File through them. print writes every structure before any interface, whatever their order in
 * the source.
 */
package valdetor.snp.parser.definition;

import java.util.ArrayList;

public class File {
    ArrayList<Structure> alStructures = new ArrayList<>();
    ArrayList<Interface> alInterfaces= new ArrayList<>();


    public Structure newStructure(String strName) {
        Structure s = new Structure(strName);
        alStructures.add(s);
        return s;
    }

    public Interface newInterface(String strName) {
        Interface i = new Interface(strName);
        alInterfaces.add(i);
        return i;
    }

    public void print() {
        for (Structure s : alStructures) {
            s.print();
        }
        for (Interface i : alInterfaces) {
            i.print();
        }
    }

    /**
     * Returns the field list itself, so changes made through it change this File.
     */
    public ArrayList<Interface> getInterfaces() {
        return alInterfaces;
    }

    public ArrayList<Structure> getStructures() { return alStructures; }

    /**
     * Linear search with case-sensitive equals; the first structure with the name wins when there
     * are duplicates, and null is returned when none matches.
     */
    public Structure getStructure(String name) {
        Structure sR = null;
        for (Structure s : alStructures) {
            if (s.getName().equals(name)) {
                sR = s;
                break;
            }
        }
        return  sR;
    }
}
