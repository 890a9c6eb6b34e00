/*
 * Stand-in for the android-serialport library's android.serialport.SerialPort: opens the named
 * device file for reading and writing. A run may map a device path to another one (e.g. a
 * pseudo-terminal) with the system property "serialport.<path>", e.g.
 * -Dserialport./dev/ttyS2=/dev/pts/3. Like the library, it sets the line raw at the baud rate
 * (here with stty).
 */
package android.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class SerialPort {

    private final FileChannel mChannel;
    // Writing has its own channel: a channel's read and write share a lock, so a pending read would block every write.
    private final FileChannel mOut;

    public SerialPort(File device, int baudrate) throws IOException {
        String path = System.getProperty("serialport." + device.getPath(), device.getPath());
        try {
            if (new ProcessBuilder("stty", "-F", path, "raw", "-echo", String.valueOf(baudrate))
                    .inheritIO().start().waitFor() != 0) {
                throw new IOException("cannot set up " + path);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // A channel, so that interrupting or closing ends a read that is waiting for data.
        mChannel = FileChannel.open(Paths.get(path), StandardOpenOption.READ);
        mOut = FileChannel.open(Paths.get(path), StandardOpenOption.WRITE);
    }

    public InputStream getInputStream() {
        return Channels.newInputStream(mChannel);
    }

    public OutputStream getOutputStream() {
        return Channels.newOutputStream(mOut);
    }
}
