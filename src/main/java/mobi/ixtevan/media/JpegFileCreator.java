/*
 * File factory whose default extension is jpg when none is given.
 */
package mobi.ixtevan.media;

class JpegFileCreator extends TempFileCreator {

        public JpegFileCreator() {
            super("jpg");
        }
    }
