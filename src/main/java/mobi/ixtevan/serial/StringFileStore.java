/*
 * Keeps a single String in a file using Java object serialization, so the file holds a serialized
 * stream rather than plain text. read and write route to the typed methods, which return null or
 * false on failure.
 */
package mobi.ixtevan.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringFileStore implements FileStore {
    @Override
    public Object read(File file) {
        return readString(file);
    }

    @Override
    public boolean write(File file, Object obj) {
        // A non-String argument throws ClassCastException here, before any file is opened.
        return writeString(file, (String)obj);
    }

    public static StringFileStore create() {
        return new StringFileStore();
    }

    public boolean writeString(File file, String obj) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(obj);
            out.flush();
            fos.flush();
            out.close();
            fos.close();
            return true;
        }
        catch (Exception e) { e.printStackTrace(); }
        catch (Error e) { e.printStackTrace(); }

        return false;
    }

    public String readString(File file) {
        String obj = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fis);
            // If the file holds some other object, the cast fails inside the try and null is
            // returned.
            obj = (String) in.readObject();
            in.close();
            fis.close();
        }
        catch (Exception e) { e.printStackTrace(); }
        catch (Error e) { e.printStackTrace(); }

        return obj;
    }

}
