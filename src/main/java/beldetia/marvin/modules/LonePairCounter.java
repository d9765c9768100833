package beldetia.marvin.modules;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Counts the lone pairs of each atom: (valence electrons - charge - bond orders (aromatic 1.5)
 * - implicit H - unpaired electrons) / 2, rounded down, never below 0.
 */
public class LonePairCounter implements CallbackIface {

    /**
     * @param key "getLonePairCount"
     * @param arg the molecule
     * @return the lone pair count of each atom
     */
    public Object callback(String key, Object arg) {
        MoleculeGraph mol = (MoleculeGraph) arg;
        int[] lonePairs = new int[mol.getAtomCount()];
        for (int i = 0; i < lonePairs.length; i++) {
            MolAtom atom = mol.getAtom(i);
            double free = valenceElectrons(atom.getAtno()) - atom.getCharge() - atom.getImplicitHcount()
                - atom.getRadicalCount();
            for (int j = 0; j < atom.getBondCount(); j++) {
                int type = atom.getBond(j).getType();
                // Pyridine N gives 5 - 1.5 - 1.5 = 2, one pair. Carbonyl O gives 6 - 2 = 4, two
                // pairs.
                free -= type == 4 ? 1.5 : type;
            }
            // The floor drops a lone electron, and negative counts become 0.
            lonePairs[i] = Math.max(0, (int) Math.floor(free / 2));
        }
        return lonePairs;
    }

    /**
     * @return the valence (outer shell s and p) electrons of a main group element
     */
    public static int valenceElectrons(int atno) {
        int[] nobleGases = {2, 10, 18, 36, 54, 86};
        int previous = 0;
        for (int z : nobleGases) {
            if (atno <= z) {
                break;
            }
            previous = z;
        }
        int e = atno - previous;
        // Past Ar the ten d electrons are removed, past Xe 24 d and f electrons: Br 35 - 18 - 10 =
        // 7, Pb 82 - 54 - 24 = 4.
        return previous >= 54 && e > 24 ? e - 24 : previous >= 18 && e > 10 ? e - 10 : e;
    }
}
