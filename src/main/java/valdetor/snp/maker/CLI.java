package valdetor.snp.maker;

import java.io.File;
import java.util.ArrayList;

import valdetor.util.NString;

/**
 * This class performs the command line parsing for the "Maker".  It expects certain
 * data provided to it and throws an Exception if the syntax is not made or if valid 
 * data was not passed in.
 *
 */
public class CLI
{
  String                      strUser = System.getProperty("user.name");
  String                      strPackage;
  File                        fileBaseDirectory;
  File                        filePackageDirectory;
  ArrayList<File>             alIDL = new ArrayList<File>();
  boolean                     bServlet = false;
  boolean                     bClient = false;
  boolean                     bRawListener = false;
  boolean                     bCPPClient = false;
  String                      strCPPNameSpace;
  String                      strServletVersion;

  /**
   * This constructor uses the String[] passed from the OS to parse the input parameters
   * and verifies that enough data has been passed in.  If not enough data was passed in, 
   * an Exception is thrown.  If invalid data was passed in, an Exception is thrown.
   * 
   * @param args
   * @throws Exception
   */
  public CLI(String[] args) throws Exception
  {
    // This only counts the words; whether the right flags were given is checked after parsing.
    if( args.length<3 )
    {
      System.out.println("CLI error:");
      System.out.println("  SYNTAX:  java valdetor.snp.maker.Maker {-raw} {-servlet} {-client} -s base_dir -p base_package -f impl_file");
      System.out.println("  Example: java valdetor.snp.maker.Maker -servlet -s src -p valdetor.snp.example -f Relay.idl");
      throw(new Exception("Bad command line"));
    }
    
    // State 0 expects a flag. States 100, 200, 300, 400 and 500 mean the next word is the value
    // for -s, -p, -f, -cppclient and -version. Unknown words in state 0 are ignored.
    int   nState = 0;
    
    for(String strArg:args)
    {
      switch(nState)
      {
      case 0:
        if( strArg.equals("-s") )   { nState=100; }
        if( strArg.equals("-p") )   { nState=200; }
        if( strArg.equals("-f") )   { nState=300; }
        if( strArg.equals("-servlet") ) { bServlet=true; }
        if( strArg.equals("-raw") ) { bRawListener=true; }
        if( strArg.equals("-client")) { bClient=true; }
        // -cppclient takes the C++ namespace as its next word and lifts the -s and -p requirement
        // below.
        if( strArg.equals("-cppclient"))  { bCPPClient=true; nState=400; }
        if( strArg.equals("-version"))  { nState=500; }
        break;
        
      case 100:
        fileBaseDirectory = new File(strArg);
        nState=0;
        break;
        
      // -s must come before -p because the package directory is built under the base directory.
      // For example, "-s src -p valdetor.snp.example" gives src/valdetor/snp/example, which must
      // already exist.
      case 200:
        strPackage = strArg;
        String[] strDirs = NString.tokenize(strPackage, ".");
        if( fileBaseDirectory==null )
        {
          throw(new Exception("Please specify the source directory (-s) first"));
        }
        filePackageDirectory = fileBaseDirectory;
        for(String str:strDirs)
        {
          filePackageDirectory = new File(filePackageDirectory, str);
        }
        if( !filePackageDirectory.exists() )
        {
          throw(new Exception("Package directory does not exist: "+filePackageDirectory));
        }
        nState=0;
        break;
        
      // -f may be repeated. Each file must exist and is added in command-line order.
      case 300:
      {
        File file = new File(strArg);
        if( !file.exists() )
        {
          throw(new Exception("IDL file does not exist: "+file));
        }
        alIDL.add(file);
        nState=0;
      }
      break;
        
      case 400:
        strCPPNameSpace = strArg;
        nState=0;
        break;
        
      case 500:
        strServletVersion = strArg;
        nState=0;
        break;
      }
    }
    // C++ output is written to the current directory, so it needs neither a base directory nor a
    // package.
    if( !bCPPClient )
    {
      if( fileBaseDirectory==null )
      {
        throw(new Exception("Missing source code directory: -s base_dir"));
      }
      if( NString.blank(strPackage) )
      {
        throw(new Exception("Missing base package: -p base_package"));
      }
    }
  }

  public File getBaseDirectory()
  {
    return(fileBaseDirectory);
  }

  public File getPackageDirectory()
  {
    return(filePackageDirectory);
  }

  public ArrayList<File> getIDL()
  {
    return(alIDL);
  }

  public String getPackage()
  {
    return(strPackage);
  }

  public String getUser()
  {
    return(strUser);
  }

  public String getServletVersion()
  {
    return(strServletVersion);
  }
  
  public String getCPPNameSpace()
  {
    return(strCPPNameSpace);
  }
  
  /**
   * Splits the C++ namespace on ':' into its parts.
   */
  public String[] getCPPNameSpaceList()
  {
    // Used for guard names, include paths and namespace blocks, so -cppclient must have set the
    // namespace.
    return(NString.tokenize(strCPPNameSpace, ":"));
  }
}
