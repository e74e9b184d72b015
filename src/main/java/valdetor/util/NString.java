package valdetor.util;

import java.util.StringTokenizer;

/**
 * String helpers for the Maker. Every search text is literal, never a regular expression.
 */
public class NString
{
  /**
   * Splits on any of the delimiter characters; empty parts are dropped, so "a..b" gives a and b.
   */
  public static String[] tokenize(String str, String strDelimiters)
  {
    StringTokenizer st = new StringTokenizer(str, strDelimiters);
    String[] strParts = new String[st.countTokens()];
    for(int nIndex=0; nIndex<strParts.length; nIndex++)
    {
      strParts[nIndex] = st.nextToken();
    }
    return(strParts);
  }

  /**
   * True for null, empty or whitespace-only text.
   */
  public static boolean blank(String str)
  {
    return( str==null || str.trim().length()==0 );
  }

  /**
   * Replaces every occurrence of strFind.
   */
  public static String replaceAll(String str, String strFind, String strReplace)
  {
    return(str.replace(strFind, strReplace));
  }

  /**
   * Replaces the first occurrence of strFind only.
   */
  public static String replace(String str, String strFind, String strReplace)
  {
    int nIndex = str.indexOf(strFind);
    if( nIndex<0 )
    {
      return(str);
    }
    return(str.substring(0, nIndex) + strReplace + str.substring(nIndex + strFind.length()));
  }
}
