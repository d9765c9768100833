/*
 * Assigns polar functional groups to atoms by pattern matching over the connection tables.
 * setGroups walks the codes in ORDER and, for each code, every atom; match tries to build a group
 * anchored at that atom, and a group is kept only if none of its atoms is already claimed, so
 * earlier codes win. Kept atoms get the code, their group's index, a charge state from the group's
 * net charge and, for amides, a property. match reports variant codes through the shared field
 * code, which setGroups reads straight after each call.
 */
package beldetia.calculations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Polar functional groups of a molecule: a group code per atom (-1 outside any group), the atoms
 * of each group, and the group properties the pKa and HMO parameters read.
 */
public class PolarGroups {
    /** The group codes in the order they are matched: an atom keeps the first group it falls in. */
    private static final int[] ORDER = {300, 2, 600, 200, 800, 100, 1200, 1600, 1500, 1800, 400, 1840, 1,
        1700, 3, 900, 1000, 1400};

    /**
     * Per atom the code of the group holding it, variants included, or -1 when none; setGroups and
     * the imide branch of match read it to skip claimed atoms.
     */
    int[] carboxy;
    /**
     * Index into groups of the atom's group, -1 when none.
     */
    int[] groupIndex;
    int[][] groups;
    int gCount;
    int[] groupProperty;
    /**
     * Set only to 23, on an ether oxygen with an aromatic neighbour; 0 otherwise.
     */
    int[] groupType;
    /**
     * 1000 for atoms of a group with negative net charge, 900 for positive, 0 for neutral or no
     * group.
     */
    int[] chargeState;

    private final Molecule mol;
    private final int n;
    private MolAtom[] atoms;
    private int[][] ctab;
    private int[][] btab;
    private int code; // the code of the last match: 700, 500, 1300, 1830 for the variants

    public PolarGroups(Molecule mol) {
        this.mol = mol;
        this.n = mol.getAtomCount();
    }

    public void setGroups() {
        atoms = mol.getAtomArray();
        ctab = mol.createCHtab();
        btab = mol.createBHtab();
        carboxy = new int[n];
        groupIndex = new int[n];
        groupProperty = new int[n];
        groupType = new int[n];
        chargeState = new int[n];
        // Only carboxy and groupIndex start at -1; the other per-atom arrays start at 0, which
        // also stands for atoms outside any group.
        Arrays.fill(carboxy, -1);
        Arrays.fill(groupIndex, -1);
        List<int[]> found = new ArrayList<int[]>();
        for (int c : ORDER) {
            for (int i = 0; i < n; i++) {
                // A claimed atom is not tried as an anchor, and free then rejects a group reusing
                // any claimed atom, so the first match in ORDER keeps its atoms.
                int[] g = carboxy[i] == -1 ? match(c, i) : null;
                if (g == null || !free(g)) {
                    continue;
                }
                int q = 0;
                for (int a : g) {
                    // code, not c, is stored because match may have swapped in a variant such as
                    // 700 or 1300; it must be read before the next match call resets it.
                    carboxy[a] = code;
                    groupIndex[a] = found.size();
                    q += atoms[a].getCharge();
                }
                for (int a : g) {
                    // Example: a carboxylate C, =O, O(-) sums to -1, so all three atoms get 1000;
                    // an N(+) with O and O(-) sums to 0.
                    chargeState[a] = q < 0 ? 1000 : q > 0 ? 900 : 0;
                    // c is tested, not code, so the 500 variant also gets its amide property.
                    groupProperty[a] = c == 200 ? amideProperty(g) : 0;
                }
                if (c == 1200) {
                    // The second atom, the oxygen, is relabelled 1100 while the nitrogen keeps
                    // 1200.
                    carboxy[g[1]] = 1100;
                } else if (c == 1000 && arNb(i)) {
                    groupType[i] = 23;
                }
                found.add(g);
            }
        }
        groups = found.toArray(new int[0][]);
        gCount = groups.length;
    }

    /** The group of the given code that atom i anchors, or null. */
    private int[] match(int c, int i) {
        // code starts each call as the requested code; only the variant branches overwrite it.
        code = c;
        int z = atoms[i].getAtno();
        List<Integer> s = new ArrayList<Integer>();
        s.add(i);
        // These four share the anchor: a carbon with a double-bonded oxygen, which becomes the
        // second group atom.
        if (c == 300 || c == 2 || c == 600 || c == 200) {
            List<Integer> oxo = nb(i, 8, 2);
            List<Integer> os = nb(i, 8, 1);
            List<Integer> ns = nb(i, 7, 1);
            if (z != 6 || oxo.isEmpty()) {
                return null;
            }
            s.add(oxo.get(0));
            if (c == 300) {
                for (int x : os) {
                    // The single-bonded O must have no other heavy neighbour and carry H or a
                    // negative charge; an O bonded to a second carbon fails here and is left for
                    // code 2.
                    if (heavy(x) == 1 && (hc(x) > 0 || atoms[x].getCharge() < 0)) {
                        return group(s, x);
                    }
                }
            } else if (c == 2 && ns.isEmpty()) { // O-C(=O)-N is a carbamate
                os.addAll(nb(i, 16, 1));
                for (int x : os) {
                    if (nb(x, 6, 0).size() > 1) {
                        return group(s, x);
                    }
                }
            } else if (c == 600 && !os.isEmpty() && !ns.isEmpty()) {
                // Only the first single-bonded O and N are taken; 700 when either has an aromatic
                // neighbour.
                code = arNb(os.get(0)) || arNb(ns.get(0)) ? 700 : 600;
                return group(s, os.get(0), ns.get(0));
            } else if (c == 200 && !ns.isEmpty()) {
                code = arNb(i) ? 500 : 200;
                s.addAll(ns);
                for (int m : ns) { // imide: a second C=O on the N
                    for (int k : nb(m, 6, 1)) {
                        List<Integer> o2 = nb(k, 8, 2);
                        // Testing the claim here skips that second carbonyl instead of letting
                        // free reject the whole amide.
                        if (k != i && carboxy[k] == -1 && !o2.isEmpty() && carboxy[o2.get(0)] == -1) {
                            s.add(k);
                            s.add(o2.get(0));
                        }
                    }
                }
                return group(s);
            }
            return null;
        } else if (c == 800) {
            List<Integer> ns = nb(i, 7, 1);
            // Needs at least two double-bonded oxygens, of which the first two join, and at least
            // one single-bonded N; every such N joins.
            if (z != 16 || nb(i, 8, 2).size() < 2 || ns.isEmpty()) {
                return null;
            }
            s.addAll(nb(i, 8, 2).subList(0, 2));
            s.addAll(ns);
            return group(s);
        } else if (c == 100 && z == 7) {
            List<Integer> t = new ArrayList<Integer>();
            for (int x : nb(i, 8, 0)) {
                if (heavy(x) == 1 && hc(x) == 0) {
                    t.add(x);
                }
            }
            if (t.size() != 2) {
                return null;
            }
            int b1 = bt(i, t.get(0));
            int b2 = bt(i, t.get(1));
            int q = atoms[t.get(0)].getCharge() + atoms[t.get(1)].getCharge();
            // Both double bonds give 100; one single and one double (sum 3) with N(+) and oxygen
            // charges summing to -1 give 1300; other cases fall through to null.
            if (b1 == 2 && b2 == 2) {
                return group(s, t.get(0), t.get(1));
            } else if (b1 + b2 == 3 && atoms[i].getCharge() == 1 && q == -1) {
                code = 1300;
                return group(s, t.get(0), t.get(1));
            }
        } else if (c == 1200 && z == 7 && (ctab[i].length == 3 || ctab[i].length == 4)) {
            for (int x : nb(i, 8, 0)) {
                int b = bt(i, x);
                if (heavy(x) == 1 && hc(x) == 0 && (b == 2
                        || b == 1 && atoms[i].getCharge() == 1 && atoms[x].getCharge() == -1)) {
                    return group(s, x);
                }
            }
        } else if ((c == 1600 || c == 1500) && z == 6) {
            List<Integer> n1 = nb(i, 7, 1);
            List<Integer> n2 = nb(i, 7, 2);
            // 1600 needs exactly two single-bonded N, 1500 at least one; 1600 runs first in ORDER.
            if (n2.size() == 1 && (c == 1600 ? n1.size() == 2 : !n1.isEmpty())) {
                s.addAll(n2);
                s.addAll(n1);
                return group(s);
            }
        } else if (c == 1800 && z == 6) {
            // The first single-bonded O of each double-bonded N decides: terminal with H or
            // negative charge gives 1800, bonded to a carbon gives 1830, otherwise the next O is
            // tried.
            for (int m : nb(i, 7, 2)) {
                for (int x : nb(m, 8, 1)) {
                    if (heavy(x) == 1 && (hc(x) > 0 || atoms[x].getCharge() < 0)) {
                        return group(s, m, x);
                    } else if (!nb(x, 6, 0).isEmpty()) {
                        code = 1830;
                        return group(s, m, x);
                    }
                }
            }
        } else if (c == 400 && z == 7 && !nb(i, 0, 3).isEmpty()) {
            // This group bypasses s: the triple-bonded partner, of any element, comes first and
            // the nitrogen second.
            return new int[] {nb(i, 0, 3).get(0), i};
        } else if (c == 1840 && z == 6 && !nb(i, 6, 3).isEmpty()) {
            return group(s, nb(i, 6, 3).get(0));
        } else if (c == 1 && z == 6) {
            // A C=O carbon reaches here only if codes 300, 2, 600 and 200 did not claim it; S and
            // Se partners also count.
            for (int x : nb(i, 0, 2)) {
                int zx = atoms[x].getAtno();
                if (zx == 8 || zx == 16 || zx == 34) {
                    return group(s, x);
                }
            }
        } else if (c == 1700 && z == 7) {
            for (int x : nb(i, 0, 2)) {
                if (atoms[x].getAtno() == 6 || atoms[x].getAtno() == 7) {
                    return group(s, x);
                }
            }
        } else if ((c == 3 || c == 900) && z == 8 && heavy(i) == 1 && (hc(i) > 0 || atoms[i].getCharge() < 0)) {
            List<Integer> cs = nb(i, 6, 1);
            if (cs.isEmpty()) {
                return null;
            }
            int k = cs.get(0);
            boolean single = true;
            for (int j = 0; j < atoms[k].getBondCount(); j++) {
                single &= atoms[k].getBond(j).getType() == 1;
            }
            if (c == 3 ? !nb(k, 6, 2).isEmpty() : single || atoms[k].hasAromaticBond()) {
                return group(s);
            }
        } else if (c == 1000 && z == 8 && hc(i) == 0 && atoms[i].getCharge() == 0 && ctab[i].length == 2
                && nb(i, 6, 1).size() == 2) {
            // An uncharged, hydrogen-free O with exactly two single bonds, both to carbon.
            return group(s);
        } else if (c == 1400 && (z == 9 || z == 17 || z == 35 || z == 53) && !nb(i, 6, 1).isEmpty()) {
            return group(s);
        }
        return null;
    }

    /** 410 imide, 420 amide N bonded to another N, 409 secondary amide, else 0. */
    private int amideProperty(int[] g) {
        int carbonyls = 0;
        boolean nn = false;
        boolean secondary = false;
        for (int a : g) {
            if (atoms[a].getAtno() == 6) {
                carbonyls++;
            } else if (atoms[a].getAtno() == 7) {
                nn |= !nb(a, 7, 0).isEmpty();
                secondary |= hc(a) == 1 && heavy(a) == 2 && nb(a, 6, 0).size() == 2;
            }
        }
        // Every carbon in the group counts, so more than one means a second carbonyl was added;
        // 410 outranks 420, which outranks 409.
        return carbonyls > 1 ? 410 : nn ? 420 : secondary ? 409 : 0;
    }

    private static int[] group(List<Integer> s, int... more) {
        int[] g = new int[s.size() + more.length];
        for (int k = 0; k < s.size(); k++) {
            g[k] = s.get(k);
        }
        System.arraycopy(more, 0, g, s.size(), more.length);
        return g;
    }

    private boolean free(int[] g) {
        for (int a : g) {
            if (carboxy[a] != -1) {
                return false;
            }
        }
        return true;
    }

    /** The atoms bonded to i of the given element and bond type (0: any). */
    private List<Integer> nb(int i, int atno, int type) {
        List<Integer> l = new ArrayList<Integer>();
        for (int j : ctab[i]) {
            // j < n drops implicit hydrogens, whose indices lie past the atom count, so nb never
            // returns them.
            if (j < n && (atno == 0 || atoms[j].getAtno() == atno) && (type == 0 || bt(i, j) == type)) {
                l.add(j);
            }
        }
        return l;
    }

    private int bt(int i, int j) {
        int k = btab[i][j];
        // A bond index of -2 counts as a single bond, any other negative value as no bond (0).
        return k >= 0 ? mol.getBond(k).getType() : k == -2 ? 1 : 0;
    }

    /** Hydrogens on i, implicit or explicit. */
    private int hc(int i) {
        // Example: a hydroxyl O with one carbon and one implicit H has ctab length 2 and heavy 1,
        // so hc is 1.
        return ctab[i].length - heavy(i);
    }

    /** Non-hydrogen atoms bonded to i. */
    private int heavy(int i) {
        int h = 0;
        for (int j : ctab[i]) {
            // Both explicit hydrogens (atomic number 1) and implicit ones (index n or more) are
            // left out.
            h += j < n && atoms[j].getAtno() != 1 ? 1 : 0;
        }
        return h;
    }

    /** Atom i has a neighbour with an aromatic bond. */
    private boolean arNb(int i) {
        // Tests the neighbours' bonds, not the atom's own, so an atom without aromatic bonds next
        // to a ring atom counts.
        for (int j : nb(i, 0, 0)) {
            if (atoms[j].hasAromaticBond()) {
                return true;
            }
        }
        return false;
    }
}
