/*
 * Reads bundled resources and streams into byte arrays, and keeps one byte array per RMS record
 * store as record 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceUtils {

    public static final byte[] readResource(String path) throws IOException {
        InputStream in;
        // The lookup goes through String's class, so a name without a leading '/' resolves against
        // the java.lang package.
        if ((in = path.getClass().getResourceAsStream(path)) != null) {
            try {
                return readStream(in, -1);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        throw new IOException(path + " not found");
    }

    /**
     * Reads the given number of bytes from a stream, or with -1 all bytes up to its end.
     *
     */
    public static final byte[] readStream(InputStream underlyingStream, int bytes) throws IOException {
        // Wraps the stream only when it is not already a DataInputStream; the caller still owns
        // and closes it.
        DataInputStream in = underlyingStream instanceof DataInputStream ? (DataInputStream) underlyingStream : new DataInputStream(underlyingStream);
        byte[] result, buffer;

        // A given count is read with readFully, which throws EOFException if the stream ends
        // early. With -1, the bytes that available() reports are read first, or none if it reports
        // 0.
        result = new byte[bytes != -1 ? bytes : Math.max(0, in.available())];
        in.readFully(result);

        int read;
        // One probe byte shows whether more data follows. If so, the rest collects in a buffer
        // that grows in 4096-byte steps and is appended after the first part.
        if (bytes == -1 && (read = in.read()) != -1) {
            buffer = new byte[4096];
            buffer[0] = (byte) read;
            int length = 1;
            int count;

            while ((count = in.read(buffer, length, buffer.length - length)) != -1) {
                // grow the buffer by 4096 bytes when it is full
                if ((length += count) == buffer.length) {
                    byte[] resize = new byte[buffer.length + 4096];
                    System.arraycopy(buffer, 0, resize, 0, length);
                    buffer = resize;
                }
            }

            // merge the byte arrays
            byte[] merged = new byte[result.length + length];
            System.arraycopy(result, 0, merged, 0, result.length);
            System.arraycopy(buffer, 0, merged, result.length, length);
            result = merged;
        }

        return result;
    }

    public static final byte[] loadRecord(String name) throws RecordStoreException {
        RecordStore rs = null;
        try {
            // Opens without creating, so a missing store raises RecordStoreNotFoundException; the
            // store is closed on every path that opened it.
            return (rs = RecordStore.openRecordStore(name, false)).getRecord(1);
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
    }

    public static final void saveRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore rs = null;
        try {
            // The first save to a store adds its record; later saves overwrite record 1.
            if ((rs = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
    }
}
