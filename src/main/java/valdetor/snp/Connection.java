package valdetor.snp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Implementation of the SnP connection that sends and receives bytes over a pair of streams.
 *
 */
public class Connection implements IConnection {

    /** Current connection state. */
    int nState = STATE_IDLE;
    /** Output stream where bytes are written. */
    OutputStream os;
    /** Input stream where bytes are read from. */
    InputStream is;

    /** Flag if sending message. */
    boolean bSending = false;
    /** Flag if receiving message. */
    boolean bReceiving = false;

    /** When true, dump network traffic to stdout stream. */
    boolean bDebug = false;

    /**
     * Sets the debug flag.
     *
     * @param b True to set the debug flag, false to reset it.
     */
    public void setDebug(boolean b) {
        // When true, every byte sent or received is also echoed to System.out as it goes through.
        bDebug = b;
    }

    /**
     * Sets the input and output streams to read from and write to
     * for all transmissions.
     *
     * @param os Output stream to write data to.
     * @param is Input stream to read data from.
     */
    public void setConnection(OutputStream os, InputStream is) {
        this.os = os;
        this.is = is;
        // Resetting to idle clears STATE_ERROR and any half-read message; no other method in this
        // class gets back to STATE_IDLE after an IOException.
        nState = STATE_IDLE;
    }

    /**
     * Sends message as a byte array on the connection. Format is strictly as follows:<br>
     * - Send the ASCII bytes of &lt;INT&gt; for number of data bytes to send<br>
     * - Sends a divider bar (|) to indicate end of digits.<br>
     * - Sends all bytes in order over output stream<br>
     * - Sends a line feed after all bytes.<br>
     * - The method is synchronized so only one thread at a time is sending on the connection.<br>
     * - Will throw IOException if unable to write to outgoing output stream.
     *
     * @param bytes Data to be sent as an array of bytes.
     *              If null value specified, it writes a single bar character
     *              (null value indicator).
     * @throws IOException If there is a problem with the connection.
     */
    public synchronized void send(byte[] bytes) throws IOException {
        // Only one message may be in flight. A chunked read left in READ_DATA or READ_EOLN, or an
        // earlier failure, makes every send throw.
        if (nState != STATE_IDLE) throw new IOException("Bad connection state for send(): " + nState);
        try {
            // A null array is framed as a lone bar plus line feed, "|\n", which is distinct from a
            // zero-length array, "0|\n".
            if (bytes == null) {
                // WRITE A NULL VALUE...
                nState = STATE_WRITE_NULL;
                if (bDebug) {
                    System.out.write('|');
                    System.out.flush();
                }
                os.write('|');
            } else {
                // send length...
                String strLength = "" + bytes.length + "|";
                // send length tags.
                nState = STATE_WRITE_LENGTH;
                if (bDebug) {
                    System.out.write(strLength.getBytes());
                    System.out.flush();
                }
                // The count is decimal text: the 5-byte array "hello" gives "5|" and the full
                // frame "5|hello\n".
                os.write(strLength.getBytes());
                // Sent length now send data.
                nState = STATE_WRITE_DATA;
                if (bDebug) {
                    System.out.write(bytes);
                    System.out.flush();
                }
                os.write(bytes);
            }
            // Finally, write the line feed.
            nState = STATE_WRITE_EOLN;
            if (bDebug) {
                System.out.write('\\');
                System.out.write('n');    // Write a visible \n marker before the newline since makes easier to read in file.
                System.out.write('\n');
                System.out.flush();
            }
            // Bytes are only written, never flushed here. endSend() flushes os, so a buffered
            // stream may hold the frame until then.
            os.write('\n');
            nState = STATE_IDLE;
        } catch (IOException ex) {
            // A failed write leaves a partial frame that cannot be resumed. The error state stays
            // until setConnection() is called.
            nState = STATE_ERROR;
            throw ex;
        }
    }

    /** Data length announced by the incoming message. */
    int nReadDataLength = -1;

    /** Counter of number of bytes read so far in receive() method. */
    int nDataReadCount = 0;

    /**
     * This is the main low-level method to read bytes from the network.
     * It reads one chunk of the current message into the buffer. The length prefix
     * is parsed on the first call; following calls continue reading the data.
     * Once all data has been read, the next call consumes the terminating
     * line feed and returns 0.
     *
     * @param byteBuffer Buffer of bytes to read data into.
     * @param nStart Start position to read data into in array.
     * @param nMaxLength Maximum number of bytes to read in this call.
     * @return Number of bytes read into buffer during this call,
     *         0 if the line feed terminator (or end of stream before a message) was read,
     *         or -1 if a null value was read or the end of the stream was reached.
     * @throws IOException If a read error occurs on the network link.
     */
    public synchronized int receive(byte[] byteBuffer, int nStart, int nMaxLength) throws IOException {
        // This stays -1 when the call only consumed a null value ("|\n"), because no data step
        // runs.
        int nBytesRead = -1;
        try {
            long nReadCount = 0;
            // IDLE means a new message starts here. Any other state resumes a message begun by an
            // earlier call.
            if (nState == STATE_IDLE) {
                nState = STATE_READ_START;
            }
            // All data was delivered by earlier calls. Only the line feed remains, and 0 reports
            // the end of the value.
            if (nState == STATE_READ_EOLN) {
                // IF WE ARE CONTINUING TO READ AN END OF LINE, WE JUST RETURN 0 AND RESET OUR STATE AGAIN.
                char ch = (char) is.read();
                if (bDebug) {
                    System.out.write(ch);
                    System.out.flush();
                }
                nReadCount ++;
                if (ch == '\n') {
                    nState = STATE_IDLE;
                    return 0;
                } else {
                    throw new IOException("Expected \\n character.");
                }
            } else {
                // START READING AT CURRENT STATE.
                while (nState != STATE_IDLE && nState != STATE_READ_DATA) {
                    char ch = (char) is.read();
                    if (bDebug) {
                        System.out.write(ch);
                        System.out.flush();
                    }
                    nReadCount ++;
                    switch (nState) {
                        case STATE_READ_START:
                            if (ch == '|') {
                                // A bar with no digits is the null marker. The loop goes on to
                                // read its line feed in this same call.
                                nState = STATE_READ_EOLN;
                            } else if (Character.isDigit(ch)) {
                                // The first digit starts the count, replacing the length left by
                                // the previous message.
                                nReadDataLength = ch - '0';
                                nState = STATE_READ_LENGTH;
                            } else if (ch >= '\000' && ch < '\uffff') {
                                throw new IOException("Bad character - expected '|' or digit found " + (int)ch + " (" + ch + ")");
                            } else {
                                // End of stream.
                                return 0;
                            }
                            break;
                        case STATE_READ_LENGTH:
                            if (ch == '|') {
                                // The range is checked only at the bar, so the count may pass
                                // MAX_READ_COUNT while digits are still arriving.
                                if (nReadDataLength < 0 || nReadDataLength > MAX_READ_COUNT) throw new IOException("Bad length sent: " + nReadDataLength);
                                nState = STATE_READ_DATA;
                                nDataReadCount = 0;
                            } else if (Character.isDigit(ch)) {
                                // nReadCount includes the first digit, so at most
                                // MAX_LENGTH_DIGITS (10) digits are accepted and the 11th throws.
                                if (nReadCount > MAX_LENGTH_DIGITS) throw new IOException("Bad length sent starting with: " + nReadDataLength);
                                int n = ch - '0';
                                // This rejects a digit that would overflow int. With n = 8 the
                                // limit is (2147483647 - 8) / 10 = 214748363, so 214748363 becomes
                                // 2147483638 but 214748364 throws.
                                if (n < 0 || n > 9 || nReadDataLength > (Integer.MAX_VALUE - n) / 10) throw new IOException("Bad length sent starting with: " + nReadDataLength);
                                nReadDataLength = nReadDataLength * 10 + n;
                            } else {
                                throw new IOException("Bad character - expected '|' or digit");
                            }
                            break;
                        case STATE_READ_EOLN:
                            if (ch == '\n') {
                                nState = STATE_IDLE;
                            } else {
                                throw new IOException("Expected \\n character.");
                            }
                            break;
                        default:
                            throw new IOException("Bad read state: " + nState);
                    }
                    // In this method only framing characters are counted. Data bytes are bounded
                    // by nReadDataLength instead.
                    if (nReadCount > MAX_READ_COUNT) throw new IOException("PAST MAX READ COUNT: " + nReadCount);
                }
                if (nState == STATE_READ_DATA) {
                    int nThisRead = nMaxLength;
                    // The read is clamped to the bytes left in this message so it never consumes
                    // the trailing line feed. With 300 left and a 128-byte buffer, calls get 128,
                    // 128, then 44.
                    if (nThisRead > (nReadDataLength - nDataReadCount)) nThisRead = (nReadDataLength - nDataReadCount);
                    // This may return fewer bytes than asked; nDataReadCount lets later calls pick
                    // up the rest.
                    nBytesRead = is.read(byteBuffer, nStart, nThisRead);
                    if (nBytesRead < 0) throw new IOException("Unexpected end of stream after " + nDataReadCount + " of " + nReadDataLength + " bytes");
                    if (bDebug) {
                        System.out.write(byteBuffer, nStart, nBytesRead);
                        System.out.flush();
                    }
                    nDataReadCount += nBytesRead;
                    // A zero-length message also reaches this point, with nThisRead 0, and moves
                    // straight to waiting for the line feed.
                    if (nDataReadCount >= nReadDataLength)  {
                        nState = STATE_READ_EOLN;
                    }
                }
            }
            return nBytesRead;
        } catch (IOException ex) {
            // Any failure leaves STATE_ERROR, so later send and receive calls throw.
            nState = STATE_ERROR;
            throw ex;
        }
    }

    /**
     * Reads an end-of-line code, typically used only if receive(..) terminates before
     * seeing it, which generally means that it was used once for a receiving a byte array.
     * If it is not in reading the end-of-line yet, nothing is done.
     *
     * @return True if actually reads an end-of-line character, false otherwise.
     * @throws java.io.IOException If an end-of-line character is not
     *                             immediately seen in the network stream.
     */
    public synchronized boolean receiveEND() throws IOException {
        // This only acts after the last data chunk. For an idle connection or a completed null
        // read it returns false without touching the stream.
        if (nState == STATE_READ_EOLN) {
            char ch = (char)is.read();
            if (ch == '\n') {
                nState = STATE_IDLE;
                return true;
            }
            else throw new IOException("Expected \\n character.");
        }
        return false;
    }

    /**
     * Receives message as a byte array on the connection. Format is strictly as follows:<br>
     * - The ASCII bytes of &lt;INT&gt; for number of data bytes sent<br>
     * - A divider bar (|) to indicate end of digits.<br>
     * - All data bytes in order<br>
     * - A line feed after all bytes.<br>
     * - A single bar followed by a line feed stands for a null value.<br>
     * - Will throw IOException if unable to read from incoming input stream.<br>
     * - Number of digits in INT cannot be more than MAX_LENGTH_DIGITS<br>
     *
     * @return Instance of data sent as an array of bytes or NULL if a value was not sent.
     * @throws IOException If there is a problem with the connection.
     */
    public synchronized byte[] receive() throws IOException {
        byte[] bytes = null;
        // Unlike the chunked receive(), this needs a fresh message and reads it whole. Calling it
        // partway through a chunked read throws.
        if (nState != STATE_IDLE) throw new IOException("Bad connection state for receive(): " + nState);
        try {
            long nReadCount = 0;
            int nLength = 0;
            // Receive length...
            nState = STATE_READ_START;
            while (nState != STATE_IDLE) {
                char ch = (char)is.read();
                if (bDebug) {
                    System.out.write(ch);
                    System.out.flush();
                }
                nReadCount ++;
                switch (nState) {
                    case STATE_READ_START:
                        if (ch == '|') {
                            nState = STATE_READ_EOLN;
                        } else if (Character.isDigit(ch)) {
                            int n = ch - '0';
                            // nLength is still 0 here, so this just takes the first digit.
                            nLength = nLength * 10 + n;
                            nState = STATE_READ_LENGTH;
                        } else {
                            throw new IOException("Bad character - expected '|' or digit");
                        }
                        break;
                    case STATE_READ_LENGTH:
                        if (ch == '|') {
                            if (nLength < 0 || nLength > MAX_READ_COUNT) throw new IOException("Bad length sent: " + nLength);
                            nState = STATE_READ_DATA;
                            // The array is allocated only after the bar, once the length is known
                            // to be within 0..MAX_READ_COUNT.
                            bytes = new byte[nLength];
                            int nDataReadCount = 0;
                            // InputStream.read may fill only part of the array, so this loops
                            // until nLength bytes are in or the stream ends.
                            while (nDataReadCount < nLength) {
                                int nRead = is.read(bytes, nDataReadCount, nLength - nDataReadCount);
                                if (nRead < 0) throw new IOException("Unexpected end of stream after " + nDataReadCount + " of " + nLength + " bytes");
                                if (bDebug) {
                                    System.out.write(bytes, nDataReadCount, nRead);
                                    System.out.flush();
                                }
                                nDataReadCount += nRead;
                            }
                            nState = STATE_READ_EOLN;
                        } else if (Character.isDigit(ch)) {
                            // The same ten-digit limit as the chunked receive(), since nReadCount
                            // includes the first digit.
                            if (nReadCount > MAX_LENGTH_DIGITS) throw new IOException("Bad length sent starting with: " + nLength);
                            int n = ch - '0';
                            if (n < 0 || n > 9 || nLength > (Integer.MAX_VALUE - n) / 10) throw new IOException("Bad length sent starting with: " + nLength);
                            nLength = nLength * 10 + n;
                            nState = STATE_READ_LENGTH;
                        } else {
                            throw new IOException("Bad character - expected '|' or digit");
                        }
                        break;
                    case STATE_READ_EOLN:
                        if (ch == '\n') {
                            nState = STATE_IDLE;
                        } else {
                            throw new IOException("Expected \\n character.");
                        }
                        break;
                    default:
                        throw new IOException("Bad read state: " + nState);
                }
                // Only framing characters are counted, as in the chunked receive(); data bytes are
                // bounded by the length check at the bar.
                if (nReadCount > MAX_READ_COUNT) throw new IOException("PAST MAX READ COUNT: " + nReadCount);
            }
            // The result is null when the frame was "|\n"; a "0|\n" frame gives an empty array.
            return bytes;
        } catch (IOException ex) {
            nState = STATE_ERROR;
            throw ex;
        }
    }

    /**
     * Sends a String over the connection as an array of bytes in the platform default charset.
     * If the specified String is null, we indicate that with a bar character
     * rather than sending an empty String.
     *
     * @param str String to be sent to the client; may be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendString(String str) throws IOException {
        send((str == null) ? null : str.getBytes());
    }

    /** Byte buffer used to re-assemble a string from network packets. */
    byte[] byteReceiveBuffer = new byte[128];

    /** Byte buffer used to accumulate incoming bytes into a full String. */
    ByteArrayOutputStream baosString = new ByteArrayOutputStream();

    /**
     * Using a byte buffer and byte array (copy, re-copy),
     * accumulates incoming bytes into the final byte buffer by reading
     * bytes from the connection until it detects the end-of-line
     * terminator code. Converts the full set of bytes into a String value.
     *
     * @return Received String, or null if a null value was sent.
     * @throws IOException If there is a problem with the connection.
     */
    public String receiveString() throws IOException {
        // Only the null marker (-1), or a stream that ended before a frame, gives null; "0|\n"
        // delivers no data bytes but is the empty String.
        boolean bNull = true;
        // The buffers are fields shared across calls, so text from the previous value is cleared
        // first.
        baosString.reset();
        while (true) {
            // At most 128 bytes arrive per pass. Longer values loop, each pass resuming the same
            // message.
            int nRead = receive(byteReceiveBuffer, 0, byteReceiveBuffer.length);
            // Instead of data, we get 0 or -1 once the value has ended (or was null).
            if (nRead <= 0) {
                // If end of the received string then stop.
                receiveEND();    // In case we did not read an end marker, we force is now.
                // A whole frame leaves the connection idle; the end of the stream leaves it in
                // STATE_READ_START.
                bNull = (nRead < 0 || nState != STATE_IDLE);
                break;
            }
            baosString.write(byteReceiveBuffer, 0, nRead);
        }
        if (bNull) return null;
        // Decoded whole, in the platform default charset that sendString() encodes with.
        return baosString.toString();
    }

    /**
     * Sends an Integer over the connection as an stringified array of digits.
     * If the specified Integer is null, we indicate that with a bar character
     * rather than sending an empty String.
     *
     * @param i The integer value that may be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendInteger(Integer i) throws IOException {
        if (i == null) send(null);
        else send(i.toString().getBytes());
    }

    /**
     * Reads a String as series of bytes and converts them into an Integer number.
     * If the received bytes is just a null value, we return a Null value in response.
     *
     * @return The resulting Integer or null value.
     * @throws IOException If there is a problem with the connection.
     */
    public Integer receiveInteger() throws IOException {
        String str = receiveString();
        if (str == null) return null;
        // The whole frame is already consumed, so a NumberFormatException from bad text leaves the
        // connection idle and usable.
        return Integer.parseInt(str);
    }

    /**
     * Sends a Long over the connection as an stringified array of digits.
     * If the specified Long is null, we indicate that with a bar character
     * rather than sending an empty String.
     *
     * @param i The long value that may be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendLong(Long i) throws IOException {
        if (i == null) send(null);
        else send(i.toString().getBytes());
    }

    /**
     * Reads a String as series of bytes and converts them into an Long number.
     * If the received bytes is just a null value, we return a Null value in response.
     *
     * @return The resulting Long or null value.
     * @throws IOException If there is a problem with the connection.
     */
    public Long receiveLong() throws IOException {
        String str = receiveString();
        if (str == null) return null;
        return Long.parseLong(str);
    }

    /**
     * Sends a Double over the connection as an stringified array of digits.
     * If the specified Double is null, we indicate that with a bar character
     * rather than sending an empty String.
     *
     * @param i The Double value that may be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendDouble(Double i) throws IOException {
        // Double.toString() and Double.parseDouble() round-trip exactly, including "NaN" and
        // "Infinity".
        if (i == null) send(null);
        else send(i.toString().getBytes());
    }

    /**
     * Reads a String as series of bytes and converts them into an Double number.
     * If the received bytes is just a null value, we return a Null value in response.
     *
     * @return The resulting Double or null value.
     * @throws IOException If there is a problem with the connection.
     */
    public Double receiveDouble() throws IOException {
        String str = receiveString();
        if (str == null) return null;
        return Double.parseDouble(str);
    }

    /**
     * Sends a Date over the connection as a collection of stringified digits.
     * We extract the raw milliseconds from the Date and just our string form of that.
     *
     * @param date Instance to send but can be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendDate(Date date) throws IOException {
        if (date == null) send(null);
        else {
            long n = date.getTime();
            String str = "" + n;
            // The value goes out as signed decimal epoch milliseconds, so "-1000" and "1000" both
            // work with receiveDate().
            send(str.getBytes());
        }
    }

    /**
     * Reads a Date as a collection of stringified digits.
     * We extract the raw milliseconds from the Date and create
     * a new Date instance from that.
     *
     * @return Resulting date value or null value.
     * @throws IOException If there is a problem with the connection.
     */
    public Date receiveDate() throws IOException {
        String str = receiveString();
        if (str == null) return null;
        long n = Long.parseLong(str);
        // "1500" gives a Date 1.5 seconds after the epoch.
        return new Date(n);
    }

    /**
     * Sends a BigDecimal over the connection as a collection of stringified digits.
     * We send the string form of the value.
     *
     * @param i Instance to send but can be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendBigDecimal(BigDecimal i) throws IOException {
        // BigDecimal.toString() may use exponent form such as "1E+3". new BigDecimal(String)
        // accepts it and keeps the scale.
        if (i == null) send(null);
        else send(i.toString().getBytes());
    }

    /**
     * Reads a BigDecimal as a collection of stringified digits
     * and creates a new BigDecimal instance from that.
     *
     * @return Resulting big decimal value or null value.
     * @throws IOException If there is a problem with the connection.
     */
    public BigDecimal receiveBigDecimal() throws IOException {
        String str = receiveString();
        if (str == null) return null;
        return new BigDecimal(str);
    }

    /**
     * Sends Boolean value as a series of stringified digits on the connection.
     * We use a Y/N character to identify if it is true/false, respectively.
     * If the Boolean to send is null, we convey that by sending a series of bytes that is just a bar character.
     *
     * @param b True/False Boolean value to send. Can also be null.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendBoolean(Boolean b) throws IOException {
        if (b == null) send(null);
        else {
            // Exactly one byte per value, which receiveBoolean() depends on.
            String str = (b.booleanValue()) ? "Y" : "N";
            send(str.getBytes());
        }
    }

    /**
     * This reads a series of bytes as stringified digits of a Boolean value.
     * We use the Y/N character to define a true/false Boolean result, respectively.
     * If this series contains one byte that is just a bar character,
     * we know that the Boolean data item to receive is null.
     *
     * @return True/False Boolean value or a null value.
     * @throws IOException If there is a problem with the connection.
     */
    public Boolean receiveBoolean() throws IOException {
        Boolean b = null;
        // A single chunk is read. A null value returns -1 here with its frame already consumed.
        int nRead = receive(byteReceiveBuffer, 0, byteReceiveBuffer.length);
        // Only a one-byte payload yields a value: 'Y' is true and any other single byte is false.
        if (nRead == 1) {
            char ch = (char)byteReceiveBuffer[0];
            b = (ch == 'Y');
        }
        // After a one-byte payload the line feed is still pending; after a null this is a no-op.
        receiveEND();
        return b;
    }

    /**
     * This sets the start-of-send flag.
     * @throws IOException If there is a problem with the connection.
     */
    public void startSend() throws IOException {
        bSending = true;
    }
    /**
     * This flushes the output and resets the start-of-send flag so we are not sending anymore.
     * @throws IOException If there is a problem with the connection.
     */
    public void endSend() throws IOException {
        // This is the only flush in this class. Frames written by send() may sit in a buffered os
        // until here.
        os.flush();
        bSending = false;
    }
    /**
     * This sets the start-of-receive flag.
     * @throws IOException If there is a problem with the connection.
     */
    public void startReceive() throws IOException {
        bReceiving = true;
    }
    /**
     * This resets the start-of-receive flag so we are not receiving anymore.
     * @throws IOException If there is a problem with the connection.
     */
    public void endReceive() throws IOException {
        bReceiving = false;
    }

    /**
     * Sends the exception to the remote site.
     *
     * @param ex Exception instance converted to a String.
     * @throws IOException If there is a problem with the connection.
     */
    public void sendException(Exception ex) throws IOException {
        // toString() gives the class name and message, so the receiver gets only text, never the
        // exception type.
        sendString(ex.toString());
    }

    /**
     * Tells the remote site that there was no exception.
     *
     * @throws IOException If there is a problem with the connection.
     */
    public void sendNoException() throws IOException {
        // A null string is the no-exception marker, which receiveException() returns as null.
        sendString(null);
    }

    /**
     * Reads the information about the exception from the remote site.
     *
     * @return Exception expressed as a string or NULL value if there was no exception (typical)
     * @throws IOException If there is a problem with the connection.
     */
    public String receiveException() throws IOException {
        return receiveString();
    }

    /**
     * Reads the information about some exception from the remote sites.
     * If there was some remote exception, a new generic Exception is thrown
     * with the string representation of the exception that occurred remotely.
     *
     * @throws Exception If there was a remotely thrown exception.
     */
    public void receiveAndThrowException() throws Exception {
        String str = receiveString();
        // The remote type is lost; the text becomes the message of a plain Exception.
        if (str != null) throw new Exception(str);
    }

}
