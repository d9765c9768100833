package beldetia.marvin.modules;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Turns the implicit hydrogens of a molecule into explicit hydrogen atoms.
 */
public class Hydrogenize implements CallbackIface {
    // Tetrahedral directions for the hydrogens placed at an atom
    private static final double[][] DIRS = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}};

    /**
     * @param key "add": every implicit H becomes an explicit H atom bonded to its atom, 1 Å from it
     * where the molecule has coordinates
     * @param arg {molecule, options}
     * @return the molecule, changed in place
     */
    public Object callback(String key, Object arg) {
        Molecule mol = (Molecule) ((Object[]) arg)[0];
        // Read once, so hydrogens appended in the loop are not visited.
        int n = mol.getAtomCount();
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            for (int k = 0; k < a.getImplicitHcount(); k++) {
                MolAtom h = new MolAtom(1);
                if (mol.getDim() > 0) {
                    // Beyond four H the directions repeat.
                    double[] d = DIRS[k % 4];
                    // Scaling (±1, ±1, ±1) by 1/√3 gives length 1: √(3 × 1/3) = 1.
                    double s = 1 / Math.sqrt(3);
                    h.setXYZ(a.getX() + s * d[0], a.getY() + s * d[1], a.getZ() + s * d[2]);
                }
                mol.add(h);
                mol.add(new MolBond(a, h, 1));
            }
            // Cleared so the hydrogens are not counted twice.
            a.setImplicitHcount(0);
        }
        return mol;
    }
}
