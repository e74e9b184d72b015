/*
 * Maps text handles to IDispatch handlers through one process-wide registry. getInstance creates
 * it lazily on first use, and setInstance can swap in another registry; handlers registered on the
 * old one are then no longer found.
 */
package valdetor.snp.server;

import java.util.Hashtable;

public class DispatchRegistry
{
    Hashtable<String,IDispatch> dispatches;
    static DispatchRegistry instance;

    public DispatchRegistry()
    {
        dispatches = new Hashtable<String,IDispatch>();
    }

    public static DispatchRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new DispatchRegistry();
        }
        return instance;
    }    

    /** Override if desired */
    public static void setInstance(DispatchRegistry registry)
    {
        instance = registry;
    }

    public void setDispatch(String strHandle, IDispatch id)
    {
        dispatches.put(strHandle, id);
    }

    public IDispatch getDispatch(String strHandle)
    {
        // Hashtable.get throws NullPointerException on a null key, so a null handle returns null,
        // the same as an unknown handle.
        if (strHandle == null)
        {
            return null;
        }
        return dispatches.get(strHandle);
    }
}
