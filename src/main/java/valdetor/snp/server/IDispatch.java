/*
 * One operation a client can request, given its environment and its connection.
 */
package valdetor.snp.server;

import valdetor.snp.IConnection;
import valdetor.snp.IEnvironment;

public interface IDispatch
{
 void dispatch(IEnvironment env, IConnection connection) throws Exception;
}
