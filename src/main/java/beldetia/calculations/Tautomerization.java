package beldetia.calculations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldetia.marvin.modules.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Resonance structures of a molecule: every structure reached from its Kekule form by moving
 * pi electrons, hydrogen counts and atom order unchanged.
 */
public class Tautomerization {
    private Molecule mol;
    private Molecule kekule;
    /** Each structure: the bond types, then the atom charges. */
    private List<int[]> structures = new ArrayList<int[]>();
    private int[] atom1;
    private int[] atom2;
    private boolean resonant;
    private boolean majorResonant;
    private boolean symmetryFiltering;
    private boolean implicitize;
    private boolean canReso;
    private boolean resCharge;
    private int maxSpeciesCount = 200;

    public void setMolecule(Molecule m) {
        mol = m;
    }

    public void setResonantCalc(boolean f) {
        resonant = f;
    }

    public void setMajorResonantCalc(boolean f) {
        majorResonant = f;
    }

    public void setSymmetryFiltering(boolean f) {
        symmetryFiltering = f;
    }

    public void setImplicitizeFlag(boolean f) {
        implicitize = f;
    }

    public void setCanReso(boolean f) {
        canReso = f;
    }

    public void setResChargeCalc(boolean f) {
        resCharge = f;
    }

    public void setMaxSpeciesCount(int n) {
        maxSpeciesCount = n;
    }

    /**
     * Enumerates breadth-first from the Kekule form of the molecule the structures reached by
     * A(-)-B=C to A=B-C(-), A(+)-B=C to A=B-C(+), a lone pair of a neutral N, O, S or halogen
     * (the donor without a pi bond of its own)
     * A-B=C to A(+)=B-C(-), and A(+)-B(-) to A=B; no atom past its valence, at most
     * maxSpeciesCount structures.
     */
    public void createDACouples() {
        kekule = mol.cloneMoleculeWithDocument();
        // Dearomatizing first makes every move act on bond orders 1, 2 and 3.
        kekule.dearomatize();
        int nb = kekule.getBondCount();
        atom1 = new int[nb];
        atom2 = new int[nb];
        // The state vector lists the bond types, then the atom charges: 3 bonds and 2 atoms give
        // length 5.
        int[] start = new int[nb + kekule.getAtomCount()];
        for (int k = 0; k < nb; k++) {
            MolBond bond = kekule.getBond(k);
            atom1[k] = kekule.indexOf(bond.getAtom1());
            atom2[k] = kekule.indexOf(bond.getAtom2());
            start[k] = bond.getType();
        }
        for (int i = 0; i < kekule.getAtomCount(); i++) {
            start[nb + i] = kekule.getAtom(i).getCharge();
        }
        structures.clear();
        structures.add(start);
        Set<String> seen = new HashSet<String>();
        // The string key deduplicates structures, including the input form.
        seen.add(Arrays.toString(start));
        // Structures are expanded breadth-first, and no new one is expanded once the cap is
        // reached.
        for (int s = 0; s < structures.size() && structures.size() < maxSpeciesCount; s++) {
            int[] st = structures.get(s);
            for (int k = 0; k < nb; k++) {
                // Only a single bond can gain order.
                if (st[k] != 1) {
                    continue;
                }
                for (int end = 0; end < 2; end++) {
                    int a = end == 0 ? atom1[k] : atom2[k];
                    int b = end == 0 ? atom2[k] : atom1[k];
                    int qa = st[nb + a];
                    // A+ next to B- collapses to A=B, and both charges return to 0.
                    if (qa > 0 && st[nb + b] < 0) {
                        add(move(st, k, -1, a, b, -1), seen, a, b);
                    }
                    int atno = kekule.getAtom(a).getAtno();
                    boolean donor = qa < 0 || qa == 0 && (atno == 7 || atno == 8 || atno == 16
                        || atno == 9 || atno == 17 || atno == 35 || atno == 53);
                    // Only a cation, an anion, or a neutral lone-pair element that has a lone pair
                    // and no pi bond of its own can push or pull.
                    if (qa <= 0 && (!donor || lonePairs(st, a) == 0 || hasMultipleBond(st, a))) {
                        continue;
                    }
                    for (int k2 = 0; k2 < nb; k2++) {
                        // This is B's other double or triple bond; it loses one order.
                        if (k2 != k && (st[k2] == 2 || st[k2] == 3) && (atom1[k2] == b || atom2[k2] == b)) {
                            int c = atom1[k2] == b ? atom2[k2] : atom1[k2];
                            // A cation passes its + to C. A donor gains +1 while C gets -1:
                            // neutral N-C=C becomes N+=C-C-.
                            int shift = qa > 0 ? -1 : 1;
                            add(move(st, k, k2, a, c, shift), seen, a, c);
                        }
                    }
                }
            }
        }
    }

    /** One more bond between a and its neighbour (bond k), one less on bond k2 (if any). */
    private int[] move(int[] st, int k, int k2, int a, int c, int shift) {
        int nb = atom1.length;
        int[] next = st.clone();
        next[k]++;
        if (k2 >= 0) {
            next[k2]--;
        }
        next[nb + a] += shift;
        next[nb + c] -= shift;
        return next;
    }

    private void add(int[] st, Set<String> seen, int a, int c) {
        if (structures.size() < maxSpeciesCount && fits(st, a) && fits(st, c) && seen.add(Arrays.toString(st))) {
            structures.add(st);
        }
    }

    /** The atom's charge is -1, 0 or +1 and its valence within the maximum for that charge. */
    private boolean fits(int[] st, int i) {
        int charge = st[atom1.length + i];
        int atno = kekule.getAtom(i).getAtno();
        int electrons = LonePairCounter.valenceElectrons(atno) - charge;
        // With e the valence electrons less the charge, atoms up to atomic number 10 allow e when
        // e <= 4, else 8 - e. Neutral O has e = 6, giving a maximum of 2; N+ has e = 4, giving 4.
        int max = atno > 10 || electrons <= 4 ? electrons : 8 - electrons;
        return Math.abs(charge) <= 1 && valence(st, i) <= max;
    }

    private double valence(int[] st, int i) {
        double sum = kekule.getAtom(i).getImplicitHcount();
        for (int k = 0; k < atom1.length; k++) {
            if (atom1[k] == i || atom2[k] == i) {
                sum += st[k] == MolBond.AROMATIC ? 1.5 : st[k];
            }
        }
        return sum;
    }

    /** A lone pair next to the atom's own pi bond lies in its plane: it does not move. */
    private boolean hasMultipleBond(int[] st, int i) {
        for (int k = 0; k < atom1.length; k++) {
            if ((atom1[k] == i || atom2[k] == i) && st[k] > 1) {
                return true;
            }
        }
        return false;
    }

    private int lonePairs(int[] st, int i) {
        MolAtom atom = kekule.getAtom(i);
        double free = LonePairCounter.valenceElectrons(atom.getAtno()) - st[atom1.length + i] - valence(st, i)
            - atom.getRadicalCount();
        // An odd count of free electrons is rounded down.
        return (int) Math.floor(free / 2);
    }

    /**
     * @return the number of structures (1: only the input form)
     */
    public int getTCount() {
        return structures.size();
    }

    /**
     * @return the i-th structure, 0 the input form, atoms in the input order
     */
    public Molecule getTMolecule(int i) {
        Molecule m = kekule.cloneMoleculeWithDocument();
        int[] st = structures.get(i);
        for (int k = 0; k < atom1.length; k++) {
            m.getBond(k).setType(st[k]);
        }
        for (int j = 0; j < m.getAtomCount(); j++) {
            m.getAtom(j).setCharge(st[atom1.length + j]);
        }
        // Valences are checked again after the bond types and charges are replaced.
        m.valenceCheck();
        return m;
    }
}
