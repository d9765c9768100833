/*
 * Stand-in for the maker's structure toolkit (not the original): an atom of a molecule.
 * Element data come from CDK.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.config.Elements;

/**
 * An atom: element, charge, implicit hydrogens, radical, coordinates and its bonds.
 */
public class MolAtom {
    /** Radical codes: singlet, doublet, triplet. */
    public static final int RAD1 = 1;
    public static final int RAD2 = 2;
    public static final int RAD3 = 3;

    private final int atno;
    private int charge;
    private int implicitH;
    private int radical;
    private double x;
    private double y;
    private double z;
    private boolean valenceError;
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return this.atno;
    }

    public String getSymbol() {
        return Elements.ofNumber(this.atno).symbol();
    }

    public int getCharge() {
        return this.charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return this.implicitH;
    }

    public void setImplicitHcount(int count) {
        this.implicitH = count;
    }

    public int getRadical() {
        return this.radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    /**
     * @return the number of unpaired electrons: 1 for a doublet, 2 for a singlet or triplet
     */
    public int getRadicalCount() {
        return this.radical == RAD2 ? 1 : this.radical == 0 ? 0 : 2;
    }

    public int getBondCount() {
        return this.bonds.size();
    }

    public MolBond getBond(int i) {
        return this.bonds.get(i);
    }

    public boolean hasAromaticBond() {
        for (MolBond b : this.bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the sum of the bond orders (aromatic 1.5), rounded down, and the implicit hydrogens
     */
    public int getValence() {
        double sum = 0;
        for (MolBond b : this.bonds) {
            sum += b.getType() == MolBond.AROMATIC ? 1.5 : b.getType();
        }
        return (int) Math.floor(sum) + this.implicitH;
    }

    /**
     * @return true if the last valence check found the valence above the element's usual
     * maximum for its charge
     */
    public boolean hasValenceError() {
        return this.valenceError;
    }

    void checkValence() {
        Elements e = Elements.ofNumber(this.atno);
        int group = e.group();
        if (Elements.isMetal(this.atno) || group == 0 || group == 18) {
            this.valenceError = false; // no usual maximum for metals and noble gases
            return;
        }
        int electrons = (group > 12 ? group - 10 : group) - this.charge;
        int max;
        if (this.atno <= 2) {
            max = electrons == 1 ? 1 : 0;
        } else if (e.period() == 2) {
            max = electrons <= 4 ? electrons : 8 - electrons;
        } else {
            max = electrons; // expanded octet of heavier elements
        }
        int low = this.implicitH; // aromatic bonds count 1: the least any Kekule form gives
        for (MolBond b : this.bonds) {
            low += b.getType() == MolBond.AROMATIC ? 1 : b.getType();
        }
        this.valenceError = low > max;
    }

    /**
     * @return the Pauling electronegativity of the element of the given atomic number, 0 if unknown
     */
    public double electronegOf(int atno) {
        Double en = Elements.ofNumber(atno).electronegativity();
        return en == null ? 0 : en;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
