package beldetia.calculations;

import java.util.Arrays;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * The topology the charge, HMO and pKa calculations share: connection tables, polar groups,
 * the atoms of the pi systems and the valence errors of a molecule.
 */
public class Charge {
    Molecule mol;
    int MOLATOMS;
    MolAtom[] atomArray;
    int[][] cHtab;
    int[][] bHtab;
    PolarGroups pg;
    int[] delocAble;
    int[] hyperC;
    int[] aza;
    boolean criticalError;
    int[] sAtoms;
    int maxDelocLength;
    int aromatizationType = -1;
    private boolean canTaur;
    private boolean hypConj;
    private boolean hValenceError;

    /** Keeps m itself: the calculation indexes and aromatizes its atoms. */
    public void setMolecule(Molecule m) {
        mol = m;
    }

    /** With true the molecule is taken as drawn (a Kekule tautomer is not aromatized). */
    public void setCanTaurFlag(boolean f) {
        canTaur = f;
    }

    /** With true an sp3 carbon carrying H next to a pi system joins it (hyperconjugation). */
    public void allowHMOHypConj(boolean f) {
        hypConj = f;
    }

    public void initChargeCalc() {
        if (!canTaur) {
            // This aromatizes the caller's molecule in place. A negative aromatizationType falls
            // back to type 1, and canTaur skips the step.
            mol.aromatize(aromatizationType >= 0 ? aromatizationType : 1);
        }
        mol.valenceCheck();
        MOLATOMS = mol.getAtomCount();
        atomArray = mol.getAtomArray();
        cHtab = mol.createCHtab();
        bHtab = mol.createBHtab();
        pg = new PolarGroups(mol);
        pg.setGroups();
        criticalError = false;
        hValenceError = false;
        aza = new int[MOLATOMS];
        boolean[] multiple = new boolean[MOLATOMS];
        for (int i = 0; i < MOLATOMS; i++) {
            MolAtom a = atomArray[i];
            int val = a.getValence();
            int an = a.getAtno();
            // Only atoms already flagged with a valence error count, and only past a hard ceiling:
            // 1 for H, 4 up to atomic number 10, 8 above.
            criticalError |= a.hasValenceError() && (an == 1 && val > 1 || an <= 10 && val > 4 || an > 10 && val > 8);
            hValenceError |= an == 1 && cHtab[i].length > 1;
            aza[i] = -1;
            for (int j : cHtab[i]) {
                // A neighbour index of MOLATOMS or more is an implicit hydrogen with no bond
                // object, so it counts as a single bond.
                int t = j < MOLATOMS ? mol.getBond(bHtab[i][j]).getType() : 1;
                multiple[i] |= t > 1;
                // aza keeps the first neighbour bonded by a type 2 or 3 bond, and -1 when there is
                // none; other bond types never set it.
                if (aza[i] == -1 && (t == 2 || t == 3)) {
                    aza[i] = j;
                }
            }
        }
        delocAble = new int[MOLATOMS];
        hyperC = new int[MOLATOMS];
        for (int i = 0; i < MOLATOMS; i++) {
            MolAtom a = atomArray[i];
            boolean nextToPi = false;
            boolean hasH = false;
            for (int j : cHtab[i]) {
                nextToPi |= j < MOLATOMS && multiple[j];
                hasH |= getSymbol(j).equals("H");
            }
            int an = a.getAtno();
            boolean lonePair = an == 7 || an == 8 || an == 15 || an == 16 || an == 9 || an == 17 || an == 35
                || an == 53;
            // An atom is delocalizable if it carries a multiple bond, or if it sits next to one
            // and is charged or is a lone-pair element.
            if (multiple[i] || nextToPi && (a.getCharge() != 0 || lonePair)) {
                delocAble[i] = 1;
            } else if (hypConj && nextToPi && an == 6 && hasH) {
                delocAble[i] = 1;
                hyperC[i] = 1;
            }
        }
    }

    public void initHMOCalc() {
        initChargeCalc();
        sAtoms = new int[MOLATOMS];
        Arrays.fill(sAtoms, -1);
    }

    /** The connected delocalizable atoms holding a into sAtoms[0..maxDelocLength-1]. */
    public void calcHMODelocIsland(int a) {
        Arrays.fill(sAtoms, -1);
        maxDelocLength = 0;
        // A non-delocalizable start gives an empty island, with maxDelocLength 0.
        if (delocAble[a] != 1) {
            return;
        }
        boolean[] seen = new boolean[MOLATOMS];
        seen[a] = true;
        sAtoms[maxDelocLength++] = a;
        // This is a breadth-first search: the loop bound grows as atoms are appended. seen admits
        // each atom once, so the island never exceeds MOLATOMS.
        for (int k = 0; k < maxDelocLength; k++) {
            for (int j : cHtab[sAtoms[k]]) {
                if (j < MOLATOMS && !seen[j] && delocAble[j] == 1) {
                    seen[j] = true;
                    sAtoms[maxDelocLength++] = j;
                }
            }
        }
    }

    /** @return true if an explicit hydrogen has more than one neighbour */
    public boolean getHValenceError() {
        return hValenceError;
    }

    public String getSymbol(int i) {
        return i >= MOLATOMS ? "H" : atomArray[i].getSymbol();
    }

    public boolean isArA(int i) {
        return i < MOLATOMS && atomArray[i].hasAromaticBond();
    }
}
