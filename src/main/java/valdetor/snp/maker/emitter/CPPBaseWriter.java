package valdetor.snp.maker.emitter;

import valdetor.snp.maker.CLI;
import valdetor.snp.parser.definition.DataType;
import valdetor.util.NString;

/**
 * This class extends the BaseWriter class and provides C++ specific implementations
 * for abstract and special case functions. 
 * 
 *
 */
public class CPPBaseWriter extends BaseWriter
{
  public CPPBaseWriter(CLI cli)
  {
    super(cli);
  }

  /**
   * Scalars map to boxed valdetor::lang classes so every value can be NULL. Arrays become vectors of
   * pointers, e.g. an int array with bPointer gives "std::vector<valdetor::lang::Integer*>*". byte
   * always maps to ByteArray and is never put in a vector. void never gets a pointer.
   */
  @Override
  protected String formatDataType(DataType dt, boolean bPointer)
  {
    String str;
    if( isDate(dt.getDataType()) )
    {
      str = "valdetor::lang::Date";
    }
    else if( isBigDecimal(dt.getDataType()) )
    {
      str = "valdetor::lang::BigDecimal";
    }
    else if( isInteger(dt.getDataType()) )
    {
      str = "valdetor::lang::Integer";
    }
    else if( isLong(dt.getDataType()) )
    {
      str = "valdetor::lang::Long";
    }
    else if( isString(dt.getDataType()) )
    {
      str = "NSTRING";
    }
    else if( isBoolean(dt.getDataType()) )
    {
      str = "valdetor::lang::Boolean";
    }
    else if( isByteArray(dt.getDataType()) )
    {
      str = "valdetor::lang::ByteArray";
    }
    else
    {
      str = dt.getDataType();
    }
    if( dt.isArray() && !isByteArray(dt.getDataType()) )
    {
      str  = "std::vector<"+str+"*>";
    }
    if( bPointer && !dt.getDataType().equals("void") )
    {
      str += "*";
    }
    return(str);
  }
  
  /**
   * Converts the Java expression to C++: every '.' becomes "->", "()" becomes "A()" and null
   * becomes NULL. For example, "c.receiveInteger()" becomes "c->receiveIntegerA()". Type names
   * must therefore contain no dots.
   */
  @Override
  protected String getDTInstanceFMConnection(String str)
  {
    String strRC = super.getDTInstanceFMConnection(str);
    strRC = NString.replaceAll(strRC, ".", "->");
    strRC = NString.replace(strRC, "()", "A()");
    strRC = NString.replaceAll(strRC, "null", "NULL");
    return(strRC);
  }
  
  @Override
  protected String getDTSendThruConnection(String strDT, String strV)
  {
    String strRC = super.getDTSendThruConnection(strDT, strV);
    strRC = NString.replaceAll(strRC, ".", "->");
    strRC = NString.replaceAll(strRC, "null", "NULL");
    // The cast is needed so that sending NULL calls the char* form of sendString.
    strRC = NString.replaceAll(strRC, "sendString(NULL)", "sendString((char*)NULL)");
    return(strRC);
  }
  
  /**
   * A structure's header is its own name plus ".h"; callers add the namespace path.
   */
  protected String getDataTypeHeader(DataType dt)
  {
    String str;
    if( isDate(dt.getDataType()) )
    {
      str = "Date.h";
    }
    else if( isBigDecimal(dt.getDataType()) )
    {
      str = "BigDecimal.h";
    }
    else if( isInteger(dt.getDataType()) )
    {
      str = "Integer.h";
    }
    else if( isLong(dt.getDataType()) )
    {
      str = "Long.h";
    }
    else if( isString(dt.getDataType()) )
    {
      str = "NString.h";
    }
    else if( isBoolean(dt.getDataType()) )
    {
      str = "Boolean.h";
    }
    else if( isByteArray(dt.getDataType()) )
    {
      str = "ByteArray.h";
    }
    else
    {
      str = dt.getDataType()+".h";
    }
    return(str);
  }
}
