package valdetor.snp;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * This defines an interface that is similar to a socket but happens
 * without the limitation of a socket as the input and output streams
 * could be anything. At the low-level, it minimally has the method
 * to send and receive a series of bytes on the connection.
 * But this also has some other generic methods to send data types
 * across the connection using the same protocol.<br><br>
 * Normally, it would be easy to send any of these primitive types
 * across a network connector (with Java) using this syntax:
 * <pre>
 *   // CLIENT SIDE...
 *   String str = "My little dog";
 *   ...
 *   conn.send(str.getBytes());
 *
 *   // SERVER SIDE...
 *   bytes = conn.receive();
 *   String str = new String(bytes);
 * </pre>
 *
 */
public interface IConnection {

    /**
     * At most ten length digits. The length is further capped by the int overflow check and by
     * MAX_READ_COUNT.
     */
    int MAX_LENGTH_DIGITS = 10;
    /**
     * 100 * 1024 * 1024 = 104857600 bytes, which is a nine-digit count.
     */
    int MAX_READ_COUNT = 100 * 1024 * 1024;

    // State machine is as follows:
    //     - Get start of character and begin read length.
    //     - Get array length and get data after that.
    //     - End read of string.
    // Or:
    //     - Get null or empty value which is just a single bar character and end immediately.
    int STATE_IDLE = 0;
    /**
     * Set after any failed read or write. send() and both receive() methods then throw until
     * setConnection() resets to STATE_IDLE.
     */
    int STATE_ERROR = -1;
    /**
     * The write states (1xx) record which part of a frame was being written when send() failed.
     */
    int STATE_WRITE_NULL = 100;
    int STATE_WRITE_LENGTH = 101;
    int STATE_WRITE_DATA = 102;
    int STATE_WRITE_EOLN = 103;
    /**
     * The read states (2xx) are kept between calls by the chunked receive() while a message is
     * only partly read.
     */
    int STATE_READ_START = 200;
    int STATE_READ_LENGTH = 201;
    int STATE_READ_DATA = 202;
    int STATE_READ_EOLN = 203;

    public void send(byte[] bytes) throws IOException;

    /**
     * Returns the data bytes read, 0 once the line feed is consumed, or -1 after a null value.
     */
    public int receive(byte[] byteBuffer, int nStart, int nMaxLength) throws IOException;

    public byte[] receive() throws IOException;

    public void sendString(String str) throws IOException;

    public String receiveString() throws IOException;

    public void sendInteger(Integer i) throws IOException;

    public Integer receiveInteger() throws IOException;

    public void sendLong(Long i) throws IOException;

    public Long receiveLong() throws IOException;

    public void sendDouble(Double i) throws IOException;

    public Double receiveDouble() throws IOException;

    public void sendDate(Date date) throws IOException;

    public Date receiveDate() throws IOException;

    public void sendBigDecimal(BigDecimal i) throws IOException;

    public BigDecimal receiveBigDecimal() throws IOException;

    public void sendBoolean(Boolean b) throws IOException;

    public Boolean receiveBoolean() throws IOException;

    public void startSend() throws IOException;

    public void endSend() throws IOException;

    public void startReceive() throws IOException;

    public void endReceive() throws IOException;

    public void sendException(Exception ex) throws IOException;

    public void sendNoException() throws IOException;

    public String receiveException() throws IOException;

    public void receiveAndThrowException() throws Exception;

}
