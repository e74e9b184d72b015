/*
 * Turns IDL type names into Java source text for the emitters: a declared type, an expression that
 * reads a value, or a statement that sends one through a connection variable named c. The type
 * tests match exact names, and the same name order is used for reading and for sending.
 * CPPBaseWriter overrides formatDataType and both connection methods to turn this Java text into
 * C++.
 */
package valdetor.snp.maker.emitter;

import valdetor.snp.maker.CLI;
import valdetor.snp.parser.definition.DataType;

/**
 * This is the abstract base class for all file generation and data type handling of
 * the Maker.
 * 
 *
 */
public abstract class BaseWriter
{
  CLI cli;
  
  public BaseWriter(CLI cli)
  {
    this.cli = cli;
  }
  
  /**
   * bPointer is ignored here and is used only by the C++ override; for example, an array of Date
   * becomes "java.util.Date[]", and an int array becomes "int[]".
   */
  protected String formatDataType(DataType dt, boolean bPointer)
  {
    String str;
    if( isDate(dt.getDataType()) )
    {
      str = "java.util.Date";
    }
    else if( isBigDecimal(dt.getDataType()) )
    {
      str = "java.math.BigDecimal";
    }
    else
    {
      str = dt.getDataType();
    }
    if( dt.isArray() )
    {
      str += "[]";
    }
    return(str);
  }
  
  protected boolean isByte(String str)
  {
    return( str.equals("byte"));
  }
  
  /**
   * Tests the same name as isByte; CPPBaseWriter relies on it to map byte to ByteArray and keep it
   * out of vectors.
   */
  protected boolean isByteArray(String str)
  {
    return( str.equals("byte") );
  }
  
  protected boolean isVoid(String str)
  {
    return( str.equals("void") );
  }
  
  protected boolean isBoolean(String str)
  {
    return( str.equals("boolean") );
  }
  
  protected boolean isDate(String str)
  {
    return( str.equals("Date") );
  }
  
  protected boolean isBigDecimal(String str)
  {
    return( str.equals("BigDecimal") );
  }
  
  protected boolean isInteger(String str)
  {
    return( str.equals("int") );
  }
  
  protected boolean isLong(String str)
  {
    return( str.equals("long") );
  }
  
  protected boolean isDouble(String str)
  {
    return( str.equals("double") );
  }
  
  protected boolean isString(String str)
  {
    return( str.equals("String") );
  }
  
  protected String getDTInstanceFMConnection(String str)
  {
    String strR;
    if( isByte( str) )
    {
      strR = "c.receive()";
    }
    else if( isBoolean(str) )
    {
      strR = "c.receiveBoolean()";
    }
    else if( isInteger(str) )
    {
      strR = "c.receiveInteger()";
    }
    else if( isLong(str) )
    {
      strR = "c.receiveLong()";
    }
    else if( isDouble(str) )
    {
      strR = "c.receiveDouble()";
    }
    else if( isString(str) )
    {
      strR = "c.receiveString()";
    }
    else if( isBigDecimal(str) )
    {
      strR = "c.receiveBigDecimal()";
    }
    else if( isDate(str) )
    {
      strR = "c.receiveDate()";
    }
    else
    {
      // Any unmatched name is treated as a generated structure: a null marker string means null,
      // and otherwise the class is built from the connection. For example, "Person" gives
      // "c.receiveString()==null?null:new Person(c)".
      strR = "c.receiveString()==null?null:new "+str+"(c)";
    }
    return(strR);
  }

  protected String getDTSendThruConnection(String strDT, String strV)
  {
    String strR;
    if( isByte( strDT) )
    {
      strR = "c.send("+strV+")";
    }
    else if( isBoolean(strDT) )
    {
      strR = "c.sendBoolean("+strV+")";
    }
    else if( isInteger(strDT) )
    {
      strR = "c.sendInteger("+strV+")";
    }
    else if( isLong(strDT) )
    {
      strR = "c.sendLong("+strV+")";
    }
    else if( isDouble(strDT) )
    {
      strR = "c.sendDouble("+strV+")";
    }
    else if( isString(strDT) )
    {
      strR = "c.sendString("+strV+")";
    }
    else if( isBigDecimal(strDT) )
    {
      strR = "c.sendBigDecimal("+strV+")";
    }
    else if( isDate(strDT) )
    {
      strR = "c.sendDate("+strV+")";
    }
    else
    {
      // This case gives a braced statement, not an expression; it writes the marker that the
      // receive side checks. For example, "Person" with "p" gives "if (p==null)
      // {c.sendString(null);} else {c.sendString("$"); p._send(c);}".
      strR = "if ("+strV+"==null) {c.sendString(null);} else {c.sendString(\"$\"); "+strV+"._send(c);}";
    }
    return(strR);
  }
}
