package beldetia.calculations;

import beldetia.struc.Molecule;

public class pKa extends Charge {
    int[][] pkaBasicType;
    int[][] pkaAcidType;
    int[][] aAtoms;
    int[][] nonAring;
    boolean[] isInRing;
    int[] sAra;
    int[] hconj;
    int[] sigmaAtomType;
    int[] dist;
    int[] sphere;
    int sphereSize;

    public pKa(Molecule mol) { throw new UnsupportedOperationException("TODO"); }
    public void setBasicAtoms() { throw new UnsupportedOperationException("TODO"); }
    public void setAcidTypes() { throw new UnsupportedOperationException("TODO"); }
    int getARingNum() { throw new UnsupportedOperationException("TODO"); }
    int getNonARingIndex(int i) { throw new UnsupportedOperationException("TODO"); }
    int getLargestRingIndex(int i) { throw new UnsupportedOperationException("TODO"); }
    int getACount(int r) { throw new UnsupportedOperationException("TODO"); }
    int getAllNonAringIndex(int i) { throw new UnsupportedOperationException("TODO"); }
    int getSpecNonARingIncrement(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isTheSameRing(int r, int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isTheSameAraRing(int r, int i) { throw new UnsupportedOperationException("TODO"); }
    int findSmallestAraRing(int i) { throw new UnsupportedOperationException("TODO"); }
    int getLargestAraRingIndex(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isCrossArA(int i) { throw new UnsupportedOperationException("TODO"); }
    int getSemiAromaticRingCount() { throw new UnsupportedOperationException("TODO"); }
    void getAtomDistances(int i, int max) { throw new UnsupportedOperationException("TODO"); }
    boolean isAraNB(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isArAConnectHalogen(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isRingEten(int i, int r) { throw new UnsupportedOperationException("TODO"); }
    boolean isTertButylGroup(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isPyrroleLike(int i) { throw new UnsupportedOperationException("TODO"); }
    boolean isRingHidrance(int a, int[] repi) { throw new UnsupportedOperationException("TODO"); }
}
