/*
 * Stand-in for the maker's structure toolkit (not the original): the graph of a molecule,
 * its connection tables and its rings. The smallest set of smallest rings comes from CDK.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;

/**
 * Atoms and bonds. Hydrogens are explicit atoms or an implicit count on their heavy atom.
 */
public class MoleculeGraph {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public int getAtomCount() {
        return this.atoms.size();
    }

    public MolAtom getAtom(int i) {
        return this.atoms.get(i);
    }

    public MolAtom[] getAtomArray() {
        return this.atoms.toArray(new MolAtom[0]);
    }

    public int getBondCount() {
        return this.bonds.size();
    }

    public MolBond getBond(int i) {
        return this.bonds.get(i);
    }

    public void add(MolAtom atom) {
        this.atoms.add(atom);
    }

    public void add(MolBond bond) {
        this.bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    /**
     * @return the graph of all fragments: the graph itself
     */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    Map<MolAtom, Integer> atomIndices() {
        Map<MolAtom, Integer> index = new IdentityHashMap<MolAtom, Integer>();
        for (int i = 0; i < this.atoms.size(); i++) {
            index.put(this.atoms.get(i), i);
        }
        return index;
    }

    /**
     * Connection table. For atom i: the indices of its bonded atoms, then one virtual index per
     * implicit hydrogen of i; the virtual indices are numbered from the atom count on.
     */
    public int[][] createCHtab() {
        Map<MolAtom, Integer> index = atomIndices();
        int n = this.atoms.size();
        int next = n;
        int[][] ctab = new int[n][];
        for (int i = 0; i < n; i++) {
            MolAtom a = this.atoms.get(i);
            ctab[i] = new int[a.bonds.size() + a.getImplicitHcount()];
            int k = 0;
            for (MolBond b : a.bonds) {
                ctab[i][k++] = index.get(b.getOtherAtom(a));
            }
            while (k < ctab[i].length) {
                ctab[i][k++] = next++;
            }
        }
        return ctab;
    }

    /**
     * Bond table over the atoms and the virtual hydrogens of createCHtab: the bond index of (i, j),
     * -2 between an atom and each of its implicit hydrogens, -1 otherwise.
     */
    public int[][] createBHtab() {
        Map<MolAtom, Integer> index = atomIndices();
        int n = this.atoms.size();
        int size = n;
        for (MolAtom a : this.atoms) {
            size += a.getImplicitHcount();
        }
        int[][] btab = new int[size][size];
        for (int[] row : btab) {
            java.util.Arrays.fill(row, -1);
        }
        for (int k = 0; k < this.bonds.size(); k++) {
            int i = index.get(this.bonds.get(k).getAtom1());
            int j = index.get(this.bonds.get(k).getAtom2());
            btab[i][j] = k;
            btab[j][i] = k;
        }
        int next = n;
        for (int i = 0; i < n; i++) {
            for (int h = 0; h < this.atoms.get(i).getImplicitHcount(); h++, next++) {
                btab[i][next] = -2;
                btab[next][i] = -2;
            }
        }
        return btab;
    }

    /**
     * @return the smallest set of smallest rings, each as its atom indices in ring order
     */
    public int[][] getSSSR() {
        int[][] paths = Cycles.sssr(toCDK()).paths();
        int[][] rings = new int[paths.length][];
        for (int r = 0; r < paths.length; r++) {
            rings[r] = java.util.Arrays.copyOf(paths[r], paths[r].length - 1); // drop the closing atom
        }
        return rings;
    }

    /**
     * Re-evaluates the valence error of every atom.
     */
    public void valenceCheck() {
        for (MolAtom a : this.atoms) {
            a.checkValence();
        }
    }

    /**
     * The graph as a CDK container, atoms and bonds in the same order. Aromatic bonds are
     * flagged aromatic with no order.
     */
    IAtomContainer toCDK() {
        IAtomContainer c = new AtomContainer();
        for (MolAtom a : this.atoms) {
            IAtom atom = new Atom(a.getAtno(), a.getImplicitHcount(), a.getCharge());
            c.addAtom(atom);
        }
        Map<MolAtom, Integer> index = atomIndices();
        for (MolBond b : this.bonds) {
            int type = b.getType();
            IBond.Order order = type == 2 ? IBond.Order.DOUBLE : type == 3 ? IBond.Order.TRIPLE
                    : type == MolBond.AROMATIC ? IBond.Order.UNSET : IBond.Order.SINGLE;
            c.addBond(index.get(b.getAtom1()), index.get(b.getAtom2()), order);
            if (type == MolBond.AROMATIC) {
                IBond bond = c.getBond(c.getBondCount() - 1);
                bond.setIsAromatic(true);
                bond.getBegin().setIsAromatic(true);
                bond.getEnd().setIsAromatic(true);
            }
        }
        return c;
    }
}
