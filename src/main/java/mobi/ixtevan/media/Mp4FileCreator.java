/*
 * File factory whose default extension is mp4 when none is given.
 */
package mobi.ixtevan.media;

class Mp4FileCreator extends TempFileCreator {

        public Mp4FileCreator() {
            super("mp4");
        }

    }
