/*
 * Stand-in for the maker's structure toolkit (not the original): a bond of a molecule.
 */
package beldetia.struc;

/**
 * A bond between two atoms. Its type is <code>flags &amp; 0xf</code>: 1 single, 2 double,
 * 3 triple, 4 aromatic.
 */
public class MolBond {
    public static final int TYPE_MASK = 0xf;
    public static final int AROMATIC = 4;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int flags;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = type & TYPE_MASK;
    }

    public MolAtom getAtom1() {
        return this.atom1;
    }

    public MolAtom getAtom2() {
        return this.atom2;
    }

    public int getType() {
        return this.flags & TYPE_MASK;
    }

    public void setType(int type) {
        this.flags = this.flags & ~TYPE_MASK | type & TYPE_MASK;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @return the atom at the other end of the bond from the given one
     */
    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == this.atom1 ? this.atom2 : this.atom1;
    }
}
