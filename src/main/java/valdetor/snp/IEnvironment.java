package valdetor.snp;

/**
 * Environment of a remote connection.
 *
 */
public interface IEnvironment {

    /**
     * @return String of IP where Remote Java application is connected to server.
     */
    public String getRemoteIP();

}
