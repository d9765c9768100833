/*
 * Stand-in for the maker's structure toolkit (not the original): the input stream that
 * MolImporter reads molecules from.
 */
package beldetia.formats;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream of molecule files.
 */
public class MolInputStream extends FilterInputStream {
    public MolInputStream(InputStream in) {
        super(in);
    }
}
