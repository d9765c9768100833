package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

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

    public void setMolecule(Molecule m) { throw new UnsupportedOperationException("TODO"); }
    public void setCanTaurFlag(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void allowHMOHypConj(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void initChargeCalc() { throw new UnsupportedOperationException("TODO"); }
    public void initHMOCalc() { throw new UnsupportedOperationException("TODO"); }
    public void calcHMODelocIsland(int a) { throw new UnsupportedOperationException("TODO"); }
    public boolean getHValenceError() { throw new UnsupportedOperationException("TODO"); }
    public String getSymbol(int i) { throw new UnsupportedOperationException("TODO"); }
    public boolean isArA(int i) { throw new UnsupportedOperationException("TODO"); }
}
