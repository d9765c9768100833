/*
 * Stand-in for the maker's structure toolkit (not the original): reads SMILES, one molecule a
 * line, through CDK's SMILES parser.
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Imports molecules from a stream. Only the "smiles" format is read.
 */
public class MolImporter {
    private final BufferedReader reader;
    private final SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());

    public MolImporter(MolInputStream in, String format) throws IOException {
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new IOException("unsupported format: " + format);
        }
        this.reader = new BufferedReader(new InputStreamReader(in));
    }

    /**
     * Reads the next molecule. Aromatic (lowercase) atoms and bonds of the SMILES give
     * aromatic bonds (type 4); hydrogens not written are implicit, as the SMILES rules give them.
     * @return the molecule, or null at the end of the stream
     * @throws IOException if the SMILES cannot be read
     */
    public Molecule read() throws IOException {
        String line = this.reader.readLine();
        while (line != null && line.trim().isEmpty()) {
            line = this.reader.readLine();
        }
        if (line == null) {
            return null;
        }
        String smiles = line.trim().split("\\s+")[0];
        IAtomContainer c;
        try {
            c = this.parser.parseSmiles(smiles);
        } catch (InvalidSmilesException e) {
            throw new IOException("cannot read SMILES: " + smiles, e);
        }
        Molecule mol = new Molecule();
        for (IAtom a : c.atoms()) {
            MolAtom atom = new MolAtom(a.getAtomicNumber());
            atom.setCharge(a.getFormalCharge() == null ? 0 : a.getFormalCharge());
            atom.setImplicitHcount(a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount());
            int unpaired = c.getConnectedSingleElectronsCount(a);
            atom.setRadical(unpaired == 1 ? MolAtom.RAD2 : unpaired == 2 ? MolAtom.RAD3 : 0);
            mol.add(atom);
        }
        for (IBond b : c.bonds()) {
            int type = b.isAromatic() ? MolBond.AROMATIC : b.getOrder().numeric();
            mol.add(new MolBond(mol.getAtom(c.indexOf(b.getBegin())), mol.getAtom(c.indexOf(b.getEnd())), type));
        }
        mol.valenceCheck();
        return mol;
    }
}
