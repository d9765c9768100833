package beldetia.calculations;

import beldetia.struc.Molecule;

public class Tautomerization {
    public void setMolecule(Molecule m) { throw new UnsupportedOperationException("TODO"); }
    public void setResonantCalc(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setMajorResonantCalc(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setSymmetryFiltering(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setImplicitizeFlag(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setCanReso(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setResChargeCalc(boolean f) { throw new UnsupportedOperationException("TODO"); }
    public void setMaxSpeciesCount(int n) { throw new UnsupportedOperationException("TODO"); }
    public void createDACouples() { throw new UnsupportedOperationException("TODO"); }
    public int getTCount() { throw new UnsupportedOperationException("TODO"); }
    public Molecule getTMolecule(int i) { throw new UnsupportedOperationException("TODO"); }
}
