// Stand-in for the Director host's password prompt reader (com.tivoli.twg.cli.CLIEcholessReader): reads what the
// user types at smcli's terminal without echo (java.io.Console), or, when input is not a terminal, a line of
// standard input. Each read returns at most one line, so a BufferedReader wrapped around it for one readLine()
// takes no more than that line and the next prompt gets the next one.
package com.tivoli.twg.cli;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class CLIEcholessReader extends Reader {

    private static final CLIEcholessReader INSTANCE = new CLIEcholessReader();

    private char[] line;
    private int pos;

    private CLIEcholessReader() {
    }

    public static Reader getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (line == null || pos >= line.length) {
            line = readLine();
            pos = 0;
            if (line == null) {
                return -1;
            }
        }
        int n = Math.min(len, line.length - pos);
        System.arraycopy(line, pos, cbuf, off, n);
        pos += n;
        return n;
    }

    /** The next line with its '\n', or null at end of input. */
    private static char[] readLine() throws IOException {
        Console console = System.console();
        if (console != null) {
            char[] typed = console.readPassword();
            if (typed == null) {
                return null;
            }
            char[] withEol = new char[typed.length + 1];
            System.arraycopy(typed, 0, withEol, 0, typed.length);
            withEol[typed.length] = '\n';
            java.util.Arrays.fill(typed, ' ');
            return withEol;
        }
        InputStream in = System.in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
            if (b == '\n') {
                break;
            }
        }
        if (bytes.size() == 0) {
            return null;
        }
        return new String(bytes.toByteArray(), Charset.defaultCharset()).toCharArray();
    }

    /** Standard input stays open. */
    @Override
    public void close() {
    }
}
