/*
 * Test helper that parses a SMILES string into a Molecule through the importer used for other
 * formats.
 */
package beldetia;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Reads a test molecule as a user does. */
public final class Smiles {
    private Smiles() {
    }

    public static Molecule read(String smiles) throws IOException {
        // getBytes uses the platform default charset.
        return new MolImporter(new MolInputStream(new ByteArrayInputStream(smiles.getBytes())), "smiles").read();
    }
}
