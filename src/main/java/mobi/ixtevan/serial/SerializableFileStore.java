/*
 * Stores a Serializable object in a file through Java object serialization, behind the FileStore
 * contract. read and write delegate to the typed methods, which report failure by returning null
 * or false instead of throwing.
 */
package mobi.ixtevan.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableFileStore implements FileStore {
    @Override
    public Object read(File file) {
        return readSerializable(file);
    }

    @Override
    public boolean write(File file, Object obj) {
        // The cast throws ClassCastException for a non-Serializable object; it sits outside any
        // try, so that exception reaches the caller.
        return writeSerializable(file, (Serializable)obj);
    }

    public static SerializableFileStore create() {
        return new SerializableFileStore();
    }

    /**
     * Returns true only after every stream call has succeeded; any Exception or Error is printed
     * and gives false.
     */
    public boolean writeSerializable(File file, Serializable obj) {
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

    public Serializable readSerializable(File file) {
        Serializable obj = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // The inner finally closes the file stream even when reading the stream header or the
            // object fails.
            try {
                ObjectInputStream in = new ObjectInputStream(fis);
                obj = (Serializable) in.readObject();
                in.close();
            } finally {
                fis.close();
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        catch (Error e) { e.printStackTrace(); }

        return obj;
    }

}
