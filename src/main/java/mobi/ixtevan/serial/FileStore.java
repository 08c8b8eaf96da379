/*
 * Contract for reading one object from a file and writing it back.
 */
package mobi.ixtevan.serial;

import java.io.File;

public interface FileStore<T> {
    T read(File file);

    boolean write(File file, T obj);
}
