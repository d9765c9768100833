package beldetia.calculations;

import beldetia.struc.Molecule;

public class logP {
    public void setMolecule(Molecule m) { throw new UnsupportedOperationException("TODO"); }
    public double calclogPTrue() { throw new UnsupportedOperationException("TODO"); }
}
