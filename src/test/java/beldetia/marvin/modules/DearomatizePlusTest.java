/*
 * Tests that DearomatizePlus, called with a null key or "HuckelCheck", replaces aromatic bonds
 * read from SMILES with a Kekule pattern of single and double bonds. It also tests that the result
 * still writes and reads back as the same atoms, that a molecule with no aromatic bonds keeps its
 * bond types, and that a four-membered aromatic ring stays aromatic under the "HuckelCheck" key.
 */
package beldetia.marvin.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import beldetia.Smiles;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class DearomatizePlusTest {

    /**
     * Counts only bonds of type 2 at the atom; aromatic bonds (type 4) are not counted.
     */
    private static int doubleBonds(MolAtom atom) {
        int n = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            n += atom.getBond(i).getType() == 2 ? 1 : 0;
        }
        return n;
    }

    @Test
    void aromaticRingsGetAKekuleStructure() throws Exception {
        String[] smiles = {"c1ccccc1", "c1ccc2ccccc2c1", "c1ccncc1", "c1cc[nH]c1", "c1ccoc1", "c1ccsc1",
            "Cn1cnc2c1c(=O)n(C)c(=O)n2C"};
        for (String s : smiles) {
            Molecule mol = Smiles.read(s);
            // Taken before the callback, because afterwards no bond is aromatic any more.
            boolean[] aromatic = new boolean[mol.getAtomCount()];
            for (int i = 0; i < aromatic.length; i++) {
                aromatic[i] = mol.getAtom(i).hasAromaticBond();
            }
            assertEquals(Boolean.TRUE, new DearomatizePlus().callback(null, mol), s);
            for (int k = 0; k < mol.getBondCount(); k++) {
                assertNotEquals(4, mol.getBond(k).getType(), s);
            }
            for (int i = 0; i < aromatic.length; i++) {
                MolAtom atom = mol.getAtom(i);
                if (aromatic[i] && atom.getAtno() == 6) {
                    assertEquals(1, doubleBonds(atom), s + " atom " + i);
                } else if (aromatic[i]) {
                    // Pyrrole's [nH] has an implicit H and so expects 0 double bonds, as do
                    // furan's O and thiophene's S; pyridine's n has two bonds and no H, so it
                    // expects 1.
                    assertEquals(atom.getImplicitHcount() > 0 || atom.getAtno() == 8 || atom.getAtno() == 16
                        || atom.getBondCount() == 3 ? 0 : 1, doubleBonds(atom), s + " atom " + i);
                }
            }
            // Atoms are compared by index, so the round trip only passes if the written SMILES
            // keeps the atom order.
            Molecule back = Smiles.read(mol.toFormat("smiles"));
            assertEquals(mol.getAtomCount(), back.getAtomCount(), s);
            for (int i = 0; i < aromatic.length; i++) {
                assertEquals(mol.getAtom(i).getAtno(), back.getAtom(i).getAtno(), s);
                assertEquals(mol.getAtom(i).getImplicitHcount(), back.getAtom(i).getImplicitHcount(), s);
            }
        }
    }

    @Test
    void moleculeWithoutAromaticBondIsLeftAsItWas() throws Exception {
        Molecule mol = Smiles.read("C=CC(=O)O");
        // Goes through DearomatizePlus with a null key, as the callback does above.
        mol.dearomatize();
        int[] types = {2, 1, 2, 1};
        for (int k = 0; k < types.length; k++) {
            assertEquals(types[k], mol.getBond(k).getType());
        }
    }

    @Test
    void huckelCheckKeepsAntiaromaticRingsAromatic() throws Exception {
        Molecule cyclobutadiene = Smiles.read("c1ccc1");
        // The return value is not checked here; only the bond types are.
        new DearomatizePlus().callback("HuckelCheck", cyclobutadiene);
        for (int k = 0; k < cyclobutadiene.getBondCount(); k++) {
            assertEquals(MolBond.AROMATIC, cyclobutadiene.getBond(k).getType());
        }
        Molecule benzene = Smiles.read("c1ccccc1");
        assertEquals(Boolean.TRUE, new DearomatizePlus().callback("HuckelCheck", benzene));
        assertEquals(1, doubleBonds(benzene.getAtom(0)));
    }
}
