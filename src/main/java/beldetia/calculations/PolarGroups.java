package beldetia.calculations;

import beldetia.struc.Molecule;

public class PolarGroups {
    int[] carboxy;
    int[] groupIndex;
    int[][] groups;
    int gCount;
    int[] groupProperty;
    int[] groupType;
    int[] chargeState;

    public PolarGroups(Molecule mol) { throw new UnsupportedOperationException("TODO"); }
    public void setGroups() { throw new UnsupportedOperationException("TODO"); }
}
