package beldetia.calculations;

import beldetia.struc.Molecule;

public class Ionizer {
    boolean micropKaCalc;
    int aromType = -1;
    pKa pkalc;
    int microSpecCount;
    int[][] symmetryGroups;

    public void setMolecule(Molecule m) { throw new UnsupportedOperationException("TODO"); }
    public void setMspHCalc(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setpKaPrefixType(int t) { throw new UnsupportedOperationException("TODO"); }
    public void setReversStartOrder(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setAcidicpKaUpperLimit(double l) { throw new UnsupportedOperationException("TODO"); }
    public void useCorrectionLibrary(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setTemporarypKaDirectionPath(String p) { throw new UnsupportedOperationException("TODO"); }
    public void setLoocvFlag(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void calculatepKa(double basicLowerLimit) { throw new UnsupportedOperationException("TODO"); }
    public double getpKa(int atom, int sign) { throw new UnsupportedOperationException("TODO"); }
    public int getIonizableAtomCount() { throw new UnsupportedOperationException("TODO"); }
    public void setSymmetryGroupInfo() { throw new UnsupportedOperationException("TODO"); }
    public boolean isSymmetric() { throw new UnsupportedOperationException("TODO"); }
    public boolean isTrueZwitterIon() { throw new UnsupportedOperationException("TODO"); }
    public double[] getMspH(double pH) { throw new UnsupportedOperationException("TODO"); }
    public Molecule getMspHMolecule(int i) { throw new UnsupportedOperationException("TODO"); }
    public int[] getSpecialGroups() { throw new UnsupportedOperationException("TODO"); }
    public boolean getHValenceError() { throw new UnsupportedOperationException("TODO"); }
}
