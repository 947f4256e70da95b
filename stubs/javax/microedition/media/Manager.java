/*
 * Stand-in for the handset's media engine (MMAPI Manager); it comes before MicroEmulator's own
 * Manager on the classpath. It reads the whole file or stream and makes a FilePlayer of it, the
 * content type taken from the bytes. Only the members the code calls. Kept out of the suite jar.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null || protocol.equals("file") ? FilePlayer.typesKnown() : new String[0];
    }

    /** "file://a/x.mp3" (as the code builds it) and "file:///a/x.mp3" both read the file /a/x.mp3. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("file:")) throw new MediaException("Unsupported locator " + locator);
        String path = locator.substring(5);
        while (path.startsWith("/")) path = path.substring(1);
        FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        try {
            InputStream in = fc.openInputStream();
            try {
                return createPlayer(in, null);
            } finally {
                in.close();
            }
        } finally {
            fc.close();
        }
    }

    /** The type comes from the bytes; type is only named when they match nothing known. */
    public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        byte[] data = out.toByteArray();
        String t = FilePlayer.typeOf(data);
        if (t == null) throw new MediaException("Unsupported content " + (type == null ? "" : type));
        return new FilePlayer(data, t);
    }
}
