/*
 * Stand-in for the maker's structure toolkit (not the original): a molecule. Aromaticity
 * perception and SMILES writing hand on to CDK; dearomatization to the project's own
 * DearomatizePlus.
 */
package beldetia.struc;

import java.util.Map;

import beldetia.marvin.modules.DearomatizePlus;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * A molecule: its graph and the dimension of its coordinates (0 after SMILES, 3 after a 3D clean).
 */
public class Molecule extends MoleculeGraph {
    private int dim;

    public int getDim() {
        return this.dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /**
     * @return a deep copy: new atoms and bonds in the same order
     */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy = new Molecule();
        copy.dim = this.dim;
        for (MolAtom a : this.atoms) {
            MolAtom b = new MolAtom(a.getAtno());
            b.setCharge(a.getCharge());
            b.setImplicitHcount(a.getImplicitHcount());
            b.setRadical(a.getRadical());
            b.setXYZ(a.getX(), a.getY(), a.getZ());
            copy.add(b);
        }
        Map<MolAtom, Integer> index = atomIndices();
        for (MolBond b : this.bonds) {
            MolBond c = new MolBond(copy.getAtom(index.get(b.getAtom1())), copy.getAtom(index.get(b.getAtom2())), 0);
            c.setFlags(b.getFlags());
            copy.add(c);
        }
        copy.valenceCheck();
        return copy;
    }

    public int indexOf(MolAtom atom) {
        return this.atoms.indexOf(atom);
    }

    public boolean hasImplicitH() {
        for (MolAtom a : this.atoms) {
            if (a.getImplicitHcount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Perceives the aromatic rings in place and sets their bonds to type 4. This stand-in applies
     * one model, CDK's Daylight model, whatever the method.
     * @param method the aromatization method of the toolkit
     */
    public void aromatize(int method) {
        IAtomContainer c = toCDK();
        try {
            Kekulization.kekulize(c); // aromatic bonds need orders for the perception
            new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.all(6))).apply(c);
        } catch (CDKException e) {
            return; // no Kekule form: the bonds stay as they are
        }
        for (int k = 0; k < this.bonds.size(); k++) {
            IBond b = c.getBond(k);
            this.bonds.get(k).setType(b.isAromatic() ? MolBond.AROMATIC : b.getOrder().numeric());
        }
        valenceCheck();
    }

    /**
     * Gives the aromatic bonds a Kekule structure in place, with the project's DearomatizePlus.
     * @return false if some aromatic bonds were left
     */
    public boolean dearomatize() {
        return Boolean.TRUE.equals(new DearomatizePlus().callback(null, this));
    }

    /**
     * Turns the explicit hydrogen atoms bonded to one heavy atom into implicit hydrogens of that atom.
     * @param flags the toolkit's hydrogen selection flags; every such hydrogen is taken
     */
    public void implicitizeHydrogens(int flags) {
        for (int i = this.atoms.size() - 1; i >= 0; i--) {
            MolAtom h = this.atoms.get(i);
            if (h.getAtno() != 1 || h.getCharge() != 0 || h.getBondCount() != 1) {
                continue;
            }
            MolBond b = h.getBond(0);
            MolAtom heavy = b.getOtherAtom(h);
            if (heavy.getAtno() == 1 || b.getType() != 1) {
                continue;
            }
            heavy.bonds.remove(b);
            this.bonds.remove(b);
            this.atoms.remove(i);
            heavy.setImplicitHcount(heavy.getImplicitHcount() + 1);
        }
        valenceCheck();
    }

    /**
     * @param format only "smiles" is written
     * @return the molecule in that format
     */
    public String toFormat(String format) {
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new IllegalArgumentException("unsupported format: " + format);
        }
        IAtomContainer c = toCDK();
        int flavor = SmiFlavor.Generic;
        for (MolBond b : this.bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                flavor |= SmiFlavor.UseAromaticSymbols;
                break;
            }
        }
        try {
            return new SmilesGenerator(flavor).create(c);
        } catch (CDKException e) {
            throw new IllegalArgumentException("cannot write SMILES", e);
        }
    }
}
