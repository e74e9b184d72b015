package valdetor.util;

/**
 * Shared log for failures: each logged exception goes with its stack trace to System.err, where a
 * person running the Maker or a server sees it.
 */
public class Debug
{
  static Debug instance;

  public static synchronized Debug getInstance()
  {
    if( instance==null )
    {
      instance = new Debug();
    }
    return(instance);
  }

  public void log(Exception ex)
  {
    ex.printStackTrace(System.err);
  }
}
