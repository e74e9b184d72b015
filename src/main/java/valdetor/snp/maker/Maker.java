/*
 * Reads the command line through CLI, parses each IDL file given with -f, and passes each parsed
 * definition to the C++ or the Java emitters. With -cppclient every file goes to the C++ writers
 * and the Java flags are not consulted; otherwise structure and interface files are always
 * written, and client, dispatch, implementation and servlet files depend on the flags. Files are
 * handled in command-line order, and the first exception stops the run with exit status 16,
 * leaving output from earlier files in place.
 */
package valdetor.snp.maker;

import java.io.File;

import valdetor.snp.maker.emitter.CPPClientInterfaceWriter;
import valdetor.snp.maker.emitter.CPPInterfaceWriter;
import valdetor.snp.maker.emitter.CPPStructureWriter;
import valdetor.snp.maker.emitter.ClientInterfaceWriter;
import valdetor.snp.maker.emitter.InterfaceWriter;
import valdetor.snp.maker.emitter.ServiceDispatchWriter;
import valdetor.snp.maker.emitter.ServiceImplWriter;
import valdetor.snp.maker.emitter.ServletWriter;
import valdetor.snp.maker.emitter.StructureWriter;
import valdetor.snp.parser.Parser;
import valdetor.snp.parser.definition.Interface;
import valdetor.snp.parser.definition.Structure;
import valdetor.util.Debug;

/**
 * This class processes the command line and parses the IDL file specified. 
 * It then generates output as to what was asked on the command line.
 * 
 *
 */
public class Maker
{
  /**
   * The starting point for the "Maker" application.
   * 
   * @param args
   */
  public static void main(String[] args)
  {
    try
    {
      CLI cli = new CLI(args);
      for(File file:cli.getIDL())
      {
        Parser parser = new Parser();
        System.out.println("Processing file: "+file);
        valdetor.snp.parser.definition.File pf = parser.parse(file);
        if( cli.bCPPClient )
        {
          writeCPP(cli, pf);
        }
        else
        {
          writeJava(cli, pf);
        }
      }
    }
    catch(Exception ex)
    {
      Debug.getInstance().log(ex);
      // System.exit does not return, so the exit(0) below runs only after every file has been
      // processed.
      System.exit(16);
    }
    System.exit(0);
  }

  /**
   * Structures are written before interfaces, and each interface gets both an interface file and a
   * client interface file.
   */
  static void writeCPP(CLI cli, valdetor.snp.parser.definition.File pf) throws Exception
  {
    {
      CPPStructureWriter sw = new CPPStructureWriter(cli);
      for(Structure s:pf.getStructures())
      {
        sw.saveStructureFile(pf, s);
      }
    }
    {
      CPPInterfaceWriter iw = new CPPInterfaceWriter(cli);
      CPPClientInterfaceWriter ciw = new CPPClientInterfaceWriter(cli);
      for(Interface i:pf.getInterfaces())
      {
        iw.saveInterfaceFile(pf, i);
        ciw.saveInterfaceFile(pf, i);
      }
    }
  }
  
  /**
   * Each writer is created once and reused for every structure or interface in the parsed file.
   */
  static void writeJava(CLI cli, valdetor.snp.parser.definition.File pf) throws Exception
  {
    {
      StructureWriter sw = new StructureWriter(cli);
      for(Structure s:pf.getStructures())
      {
        sw.saveStructureFile(s);
      }
    }
    {
      InterfaceWriter iw = new InterfaceWriter(cli);
      ClientInterfaceWriter ciw = new ClientInterfaceWriter(cli);
      ServiceDispatchWriter  sdw = new ServiceDispatchWriter(cli);
      ServiceImplWriter      siw = new ServiceImplWriter(cli);
      ServletWriter          svw = new ServletWriter(cli);
      for(Interface i:pf.getInterfaces())
      {
        iw.saveInterfaceFile(i);
        if( cli.bClient )
        {
          ciw.saveInterfaceFile(pf, i);
        }
        // Both the raw listener and the servlet need the dispatch and implementation files; only
        // the servlet adds its own file.
        if( cli.bRawListener||cli.bServlet )
        {
          sdw.saveDispatchFile(pf, i);
          siw.saveImplFile(pf, i);
        }
        if( cli.bServlet )
        {
          svw.saveServletFile(pf, i);
        }
      }
    }
  }
}
