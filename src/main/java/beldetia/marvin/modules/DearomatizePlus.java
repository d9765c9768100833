/*
 * Converts the aromatic (type 4) bonds of a molecule graph into explicit single and double bonds.
 * callback processes the graph union, and runDearomatize first calls initArrays, which builds the
 * neighbour, bond-index and bond-order tables and uses assignOrders to give each aromatic atom
 * target counts of single and double aromatic bonds plus a pi-electron count. runAssignment then
 * fills the bond-order table one atom at a time; it writes every choice into both ends of a bond
 * and falls back to single guesses from assignRemaining whenever a pass changes nothing. Atoms
 * that miss their targets, and in Huckel mode groups that fail the ring or 4n+2 tests, keep a
 * group label, and writeBondFlags leaves their bonds aromatic. All working state lives in instance
 * fields shared by the methods.
 */
package beldetia.marvin.modules;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Kekule structure (alternating single and double bond) assignment of cyclic and fused aromatic rings in a
 * molecule.
 *
 * @skip
 */
public class DearomatizePlus implements CallbackIface {
    /**
     * Graph being processed. callback replaces its argument with the result of getGraphUnion(),
     * and every later bond lookup and flag write goes to that graph.
     */
    MoleculeGraph molecule;

    /**
     * Atom array of the graph, indexed like every per-atom table below. It is read for atomic
     * number, charge and radical.
     */
    MolAtom[] atoms;
    /*int[i][j] = j-th neighbour of i*/
    int[][] neighbors;
    /*int[i][j] = index of the bond among the bond list of molecule
     *connecting i j */
    int[][] bondTable;
    /* int[i][j] = the order of the j-th bond at i. -100 is the default value of aromatic bonds*/
    int[][] bondOrders;
    /* 1: the bonds of the atom are set (or the atom is not aromatic), -100: still to be assigned */
    int[] atomState;
    /* int[i][j] = j=0  # of single bonds
     *        j=1  # of double bonds
     *connected to i*/
    int[][] valenceTargets;
    /**
     * Set to 1 by checkAllGroups for each aromatic atom whose single and double aromatic bonds
     * differ from its valenceTargets. runAssignment then labels those atoms into groups.
     */
    int[] mismatched;
    /**
     * Group label per atom, NO_GROUP when ungrouped, filled by labelGroup. Any aromatic atom that
     * still carries a label when writeBondFlags runs keeps its aromatic bonds and makes the result
     * FALSE.
     */
    int[] ringGroup;
    /**
     * Pi electrons each aromatic atom contributes, as set in assignOrders. They are summed per
     * group for the 4n+2 tests.
     */
    int[] piElectrons;
    /**
     * Tested by labelGroup, needsDoubleBond and pairFusedAtoms. initArrays sets it to false for
     * aromatic atoms.
     */
    boolean[] blocked;
    /**
     * Read by hasFlaggedNeighbor. initArrays sets it to false for aromatic atoms.
     */
    boolean[] flagged;
    /**
     * Per-group pi sums, indexed by group number. checkGroupAssignment writes them and
     * hasPiMod4Two reads them.
     */
    int[] groupPiSums;
    /**
     * 1 for aromatic atoms with at least three aromatic bonds to aromatic neighbours, computed
     * once per run in initArrays.
     */
    int[] branchFlag;
    int atomCount; // number of all atoms
    /**
     * Number of atoms with an aromatic bond. It is also the cap on the number of passes of the
     * main loop in runAssignment.
     */
    int aromaticCount;
    /**
     * Raised by setBondOrders, assignSingleBonds, assignNextSingle and assignAtomBonds when they
     * mark an atom done. The main loop stops once it equals aromaticCount.
     */
    int assignedCount;
    /**
     * Set when a pass marks an atom done or fixes a bond. runAssignment calls assignRemaining only
     * after a pass leaves it false.
     */
    boolean changed;
    /**
     * Neighbour found by the last successful hasDoubleCandidate call. assignOrders reads it right
     * after that call.
     */
    int lastDoubleNeighbor;
    /**
     * 1 for atoms with an aromatic bond. It is the only test inside isAromaticAtom.
     */
    int[] aromaticFlag;
    /**
     * SSSR rings as lists of atom indices. They are loaded only for the HuckelCheck key and read
     * by isInRing and ringsBalanced.
     */
    int[][] rings;
    /**
     * True only during a HuckelCheck run, where it makes initArrays call resolveGroups.
     */
    boolean huckelMode = false;
    /**
     * Set by resolveGroups when any group fails a Huckel test.
     */
    boolean failed;
    /**
     * Number of groups labelled so far by resolveGroups, and also the next group index passed to
     * labelGroup.
     */
    int groupCount;
    /**
     * Running pi-electron sum of the group being labelled. resolveGroups resets it before each
     * labelGroup call, and labelGroup adds each atom it labels.
     */
    int groupPiTotal;
    /**
     * Side result of needsDoubleBond. It is true when a decided bond leads to a blocked neighbour,
     * and it stops runAssignment from assigning that atom in the current pass.
     */
    boolean skipFlag;
    /**
     * Marks an aromatic bond order not yet decided and an aromatic atom not yet done. Being
     * negative, it never equals an order of 1 or 2.
     */
    final int UNASSIGNED = -100;
    /**
     * ringGroup value of an atom that belongs to no group.
     */
    final int NO_GROUP = -1;
    /**
     * Set by assignOrders when an aromatic atom with no single-bond target reaches the fallback
     * chain and its element has no case there.
     */
    boolean unsupportedAtom;

    /**
     * Value returned by callback. initArrays sets it to TRUE, and writeBondFlags turns it FALSE
     * when any bond between aromatic atoms is left unwritten.
     */
    Boolean result;

    /**
     * Runs the dearomatization of the given molecule graph.
     * @param k the callback key: null for the default run,
     *  "HuckelCheck" to check Huckel's rule as well
     * @param arg the molecule graph
     * @return false if some aromatic bonds were left unchanged, true otherwise
     */
    public Object callback(String k, Object arg)
    {
        // A null key runs the plain dearomatization on the union graph, not on the argument
        // itself.
        if(k == null) {
            this.molecule = (MoleculeGraph)arg;
            this.molecule = this.molecule.getGraphUnion();
            this.runDearomatize(this.molecule);
        } else if (k.equals("HuckelCheck")) {
            // Huckel rule check: groups failing it keep their aromatic bonds
            this.molecule = (MoleculeGraph)arg;
            this.molecule = this.molecule.getGraphUnion();
            // Rings must be loaded before the run, because resolveGroups inside initArrays reads
            // them.
            this.loadRings();
            this.huckelMode = true;
            this.runDearomatize(this.molecule);
            // The mode is reset after the run, so a later null-key call on the same instance skips
            // the Huckel checks.
            this.huckelMode = false;
        }
        // Any other key runs nothing and returns the result held from the previous run, which is
        // null before any run.
        return this.result;
    }

    /**
     * Sets the molecule to be processed.
     */
    public void setMolecule(MoleculeGraph mol) {
        // Only stores the graph. A callback call with a null or HuckelCheck key overwrites it with
        // its own argument.
        this.molecule = mol;
    }

    private void runDearomatize(MoleculeGraph mol) {
        // initArrays also performs the Huckel grouping, so group labels exist before runAssignment
        // starts.
        this.initArrays();
        // With no aromatic atom, initArrays returned before building neighbors and bondOrders, so
        // assignment must not start.
        if (this.aromaticCount == 0) {
            return;
        }
        this.runAssignment();
    }

    private void loadRings() { // sets rings
        this.rings = this.molecule.getSSSR();
    }

    /**
     * Debug dump of every bond-order table entry to standard error, with atom numbers shifted to
     * start at 1. Each bond appears once from each end.
     */
    private void printBondTable() {
        for (int i = 0; i < this.atomCount; ++i) {
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int a = this.neighbors[i][j];
                System.err.println("a1= " + (i+1) + " a2= " + (a+1) + "  " + this.bondOrders[i][j]);
            }
        }
    }

    private void initArrays() throws RuntimeException {
        this.atomCount = this.molecule.getAtomCount();
        // Fresh per-atom tables are built on every run. Non-aromatic atoms keep the zero and false
        // defaults.
        this.atomState = new int[this.atomCount];
        this.atoms = this.molecule.getAtomArray();
        this.blocked = new boolean[this.atomCount];
        this.flagged = new boolean[this.atomCount];
        this.aromaticFlag = new int[this.atomCount];
        this.ringGroup = new int[this.atomCount];

        // Every atom starts ungrouped. Group labels come later from labelGroup, called by
        // resolveGroups or runAssignment.
        for (int i = 0; i < this.atomCount; ++i) {
            this.ringGroup[i] = NO_GROUP;
        }

        this.assignedCount = 0;
        // The result starts TRUE, and only writeBondFlags lowers it.
        this.result = Boolean.TRUE;
        this.aromaticCount = 0;

        // Atoms for which hasAromaticBond() is true start UNASSIGNED. All others count as already
        // done (state 1), so the assignment loops skip them.
        for (int i = 0; i < this.atomCount; ++i) {
            if (this.atoms[i].hasAromaticBond()) {
                ++this.aromaticCount;
                this.atomState[i] = UNASSIGNED;
                this.blocked[i] = false;
                this.flagged[i] = false;
                this.aromaticFlag[i] = 1;
            } else { //non aromatic atom
                this.atomState[i] = 1;
            }
        }

        // Targets start at zero. assignOrders fills them only for recognised element, charge and
        // neighbour-count cases, and a zero pair means assignAtomBonds sets none of the atom's
        // bonds.
        this.valenceTargets = new int[this.atomCount][2];
        this.piElectrons = new int[this.atomCount];

        // if there is no aromatic atom, there is no aromatic ring, no need to dearomatize
        if (this.aromaticCount == 0) {
            return;
        }

        // neighbors[i] lists the neighbour indices of atom i. bondTable[i][a] is looked up by the
        // neighbour's atom index a, not by its position j in neighbors[i]. Neighbour entries
        // outside 0..atomCount-1 are tolerated and checked for throughout.
        this.neighbors = this.molecule.createCHtab();
        this.bondTable = this.molecule.createBHtab();
        this.bondOrders = new int[this.atomCount][];
        this.branchFlag = new int[this.atomCount]; /* default 0,
		                                              set to 1 when atoms
		                                              with three aromatic
		                                              neighbours found */
        for (int i = 0 ; i < atomCount ; ++i) {
            if (aromaticFlag[i] == 1) {
                computeBranchFlag(i);
            }
        }

        boolean aromArom = false;

        for (int i = 0; i < this.atomCount; ++i) {
            // bondOrders[i] runs parallel to neighbors[i]. Aromatic bonds start UNASSIGNED, and
            // other bonds keep their type as a fixed order, so needsDoubleBond counts them as
            // already decided.
            this.bondOrders[i] = new int[this.neighbors[i].length];

            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int a = this.neighbors[i][j];

                // neighbours outside the atom range count as single bonds
                if(a >= this.atomCount || a < 0){
                    // Treating them as decided single bonds keeps allBondsSet from waiting on
                    // them.
                    this.bondOrders[i][j] = 1;
                    continue;
                }

                int boType = this.molecule.getBond(this.bondTable[i][a]).getType();
                // Bond type 4 is the aromatic type everywhere in this class.
                if(boType == 4) { //aromatic
                    this.bondOrders[i][j] = UNASSIGNED;
                    aromArom = true;
                }else{
                    this.bondOrders[i][j] = boType;
                }
            }
        }

        // With no type-4 bond between in-range atoms, targets stay zero and the Huckel check is
        // skipped, although runDearomatize still goes on to runAssignment.
        if(!aromArom)
            return;

        // Targets and pi counts must exist before resolveGroups, which sums piElectrons per group.
        this.assignOrders();
        this.failed = false;

        if (this.huckelMode) { // Huckel check of the aromatic groups
            this.resolveGroups();
            if (this.failed) {
                return;
            }
        }
    }

    /**
     * Splits the aromatic atoms into groups connected by aromatic bonds and releases every group
     * that passes the tests. Failing groups keep their labels, so writeBondFlags leaves their
     * bonds aromatic.
     */
    private void resolveGroups() {
        this.groupCount = 0;
        // At most one group can start per aromatic atom, so aromaticCount slots are enough.
        int[] validGroups = new int[this.aromaticCount];

        for (int i = 0; i < this.atomCount; ++i) {

            // Skipping labelled atoms makes each connected group start once, from its lowest-index
            // atom.
            if (!this.isAromaticAtom(i) || this.ringGroup[i] != NO_GROUP)
                continue;

            this.groupPiTotal = 0;
            this.labelGroup(i, this.groupCount);
            boolean invalid = false;

            // A group fails when any member lies outside every SSSR ring or has fewer than two
            // aromatic neighbours.
            if (!this.groupsAreValid(this.groupCount)) {
                invalid = true;
                this.failed = true;
            } else if (this.groupPiTotal % 4 != 2) {
                if (!this.ringsBalanced(this.groupCount)) {
                    invalid = true;
                    this.failed = true;
                }
            }

            if (!invalid) {
                validGroups[this.groupCount] = 1;
            }
            ++this.groupCount;
        }

        // the atoms of valid groups are released from their group
        for (int j = 0; j < this.groupCount; ++j) {
            // Released atoms return to NO_GROUP, which is the state writeBondFlags needs before it
            // writes their bonds.
            if (validGroups[j] != 1) continue;
            for (int i = 0; i < this.atomCount; ++i) {
                if (this.ringGroup[i] != j) continue;
                this.ringGroup[i] = NO_GROUP;
            }
        }
    }

    /**
     * Checks each member for ring membership and at least two aromatic neighbours. It returns
     * false at the first failing member and true for a group with no members.
     */
    private boolean groupsAreValid(int group) {

        for (int i = 0; i < this.atomCount; ++i) {
            if (this.ringGroup[i] != group) continue;
            if (!this.isInRing(i)) {
                return false;
            }
            int arom_count = 0;
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int neighbor = this.neighbors[i][j];

                // This counts aromatic neighbour atoms regardless of bond type. Out-of-range
                // entries are skipped.
                if (neighbor >= this.atomCount || !this.isAromaticAtom(neighbor))
                    continue;

                ++arom_count;
            }

            if (arom_count < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan of all SSSR rings. It needs rings loaded, which only the HuckelCheck path does.
     */
    private boolean isInRing(int atom) {
        for (int i = 0; i < this.rings.length; ++i) {
            for (int j = 0; j < this.rings[i].length; ++j) {
                if (this.rings[i][j] != atom) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false if any SSSR ring lying entirely inside the group has a pi sum that is not
     * 4n+2. Rings only partly in the group are ignored. Example: a fully included five-membered
     * ring with sum 6 passes (6 % 4 == 2), while one with sum 4 makes the method return false.
     */
    private boolean ringsBalanced(int group) {
        for (int i = 0; i < this.rings.length; ++i) {
            int members = 0;
            int piSum = 0;

            for (int j = 0; j < this.rings[i].length; ++j) {
                int member = this.rings[i][j];

                if(this.ringGroup[member] != group) continue;

                ++members;
                piSum += this.piElectrons[member];
            }

            // A partial ring (members below the ring size) or a 4n+2 ring moves on to the next
            // ring.
            if (members != this.rings[i].length || piSum % 4 == 2) continue;
            return false;
        }

        return true;
    }

    /**
     * A first chain sets targets for specific element, charge and neighbour-count combinations.
     * Every atom still without a single-bond target then goes through a second, fallback chain.
     * valenceTargets[i] holds {single count, double count} among the atom's aromatic bonds, and
     * nbr_cnt counts every entry of neighbors[i], whether in range or not.
     */
    private void assignOrders(){
        this.unsupportedAtom = false;

        for (int i = 0; i < this.atomCount; ++i) {
            if(!this.isAromaticAtom(i))
                continue;
            int atno = this.atoms[i].getAtno();
            int charge = this.atoms[i].getCharge();
            int nbr_cnt = this.neighbors[i].length;

            // Example: an uncharged ring carbon with three neighbour entries, two aromatic bonds
            // and no exocyclic double bond matches no case in this chain, so the fallback below
            // gives it {1, 1} and one pi electron.
            if(atno == 6 || atno == 14){ //carbon, silicon
                if(charge == -1){
                    if (nbr_cnt == 3) {
                        if(this.countAromaticBonds(i) == 3){
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 2;
                        } else{
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }
                    }
                } else if (charge == 1) {
                    if (nbr_cnt == 3) {
                        if(this.countAromaticBonds(i) == 3){
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 0;
                        } else{
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 0;
                        }
                    }
                }else if (charge == 0) {
                    if (nbr_cnt == 3) {
                        // With an exocyclic double bond the carbon gets only single targets: two
                        // when it has two aromatic bonds, otherwise one. A carbon partner counts
                        // as one pi electron and any other partner as none.
                        if (this.hasDoubleCandidate(i)) {
                            if(this.countAromaticBonds(i) == 2) {
                                this.valenceTargets[i][0] = 2;
                            }else {
                                this.valenceTargets[i][0] = 1;
                            }
                            if (this.molecule.getAtom(this.lastDoubleNeighbor).getAtno() == 6) {
                                this.piElectrons[i] = 1;
                            } else {
                                this.piElectrons[i] = 0;
                            }
                        }
                    }

                } // end of uncharged carbon
            } else if (atno == 16) { //sulfur
                // Example: an uncharged sulfur with two aromatic bonds and no radical takes {2, 0}
                // and two pi electrons. With fewer aromatic bonds it takes one single and no pi
                // electrons.
                if (charge == 0 && nbr_cnt == 2) {
                    if (this.countAromaticBonds(i) == 2) {
                        if (!this.hasRadical(i)) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }
                    } else {
                        this.valenceTargets[i][0] = 1;
                        this.piElectrons[i] = 0;
                    }
                }
            } else if (atno == 7){ //nitrogen
                if(charge == 1){
                    // A positive nitrogen with an exocyclic double bond takes two singles and
                    // contributes no pi electrons.
                    if (this.hasDoubleCandidate(i)) {
                        this.valenceTargets[i][0] = 2;
                        this.piElectrons[i] = 0;
                    }
                } else if (charge == -1){
                    if (nbr_cnt == 2) {
                        if(!this.hasRadical(i)){
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }
                     }
                } else if (charge == 0) {
                    // Example: a nitrogen with three neighbour entries, two aromatic bonds and no
                    // exocyclic double bond gets {2, 0} and a lone pair counted as 2 pi electrons.
                    if (nbr_cnt == 3) {
                        if(this.countAromaticBonds(i) == 3){
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 2;
                        }else if (!this.hasDoubleCandidate(i)) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }
                    }else if (nbr_cnt == 2) {
                        if (this.hasRadical(i)) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }
                     }else if (nbr_cnt == 4) {
                        int aromaticBonds = this.countAromaticBonds(i);
                        if (aromaticBonds == 3) {
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 2;
                        } else if (aromaticBonds == 2 && this.hasOutOfRangeNeighbor(i)) {
                                this.valenceTargets[i][0] = 2;
                                this.piElectrons[i] = 2;
                        }
                     }
                } //end of uncharged nitrogen

            }else if(atno == 8){ //oxygen
                if (charge == 0){
                    if (nbr_cnt == 2) {
                        if (this.countAromaticBonds(i) == 2) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }else {
                            this.valenceTargets[i][0] = 1;
                            this.piElectrons[i] = 0;
                        }
                    } else if(nbr_cnt == 1){
                        // An oxygen with a single neighbour entry needs one double bond and no
                        // singles.
                        this.valenceTargets[i][0] = 0;
                        this.valenceTargets[i][1] = 1;
                        this.piElectrons[i] = 1;
                    }
                }
            } else if(atno == 34 || atno == 52){ //selenium, tellurium
                if (charge == 0){
                    if (nbr_cnt == 2) {
                        if (this.countAromaticBonds(i) == 2) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        }else {
                            this.valenceTargets[i][0] = 1;
                            this.piElectrons[i] = 0;
                        }
                    } else if(nbr_cnt == 4){
                        int aromaticBonds = this.countAromaticBonds(i);
                        if (aromaticBonds == 3) {
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 2;
                        }else if(aromaticBonds == 4){
                            this.valenceTargets[i][0] = 4;
                            this.piElectrons[i] = 2;
                        }
                    }
                }
            }else if(atno == 5){ //boron
                if(charge == 0 && nbr_cnt == 3){
                    if (this.countAromaticBonds(i) == 3) {
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 0;
                        }else{
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 0;
                        }
                }
            }else if(atno == 33){ //arsen
                if(charge == 0 && nbr_cnt == 4 && this.countAromaticBonds(i) == 3){
                    this.valenceTargets[i][0] = 3;
                    this.piElectrons[i] = 2;
                }
            }else if(atno == 15){ //phosphor
                // Five-neighbour phosphorus gets four singles whatever its charge.
                if(nbr_cnt == 5){
                    this.valenceTargets[i][0] = 4;
                    this.valenceTargets[i][1] = 0;
                    this.piElectrons[i] = 0;
                }
            }

            // The fallback chain is reached by every aromatic atom whose single target is still
            // zero, including the one-neighbour oxygen given {0, 1} above.
            if(this.valenceTargets[i][0] == 0){ // no single bond target set above
                if(atno == 6 || atno == 14 || atno == 112){ //carbon, silicon, copernicium
                    if (charge == -1) {
                        if (nbr_cnt == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    } else if (charge == 1) {
                        if (nbr_cnt == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    } else if (charge == 0) {
                        // Uncharged carbon: three aromatic bonds (a fusion atom) give {2, 1}. One
                        // aromatic bond gives a single when there is an exocyclic double bond or
                        // four neighbour entries, and otherwise a double. Two aromatic bonds
                        // without an exocyclic double bond give {1, 1}.
                        int aromaticBonds = this.countAromaticBonds(i);
                        if (aromaticBonds == 3) {
                            this.valenceTargets[i][0] = 2;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        } else if (aromaticBonds == 1) {
                            if (this.hasDoubleCandidate(i)) {
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 0;
                                this.piElectrons[i] = 0;
                            } else if (nbr_cnt == 4) {
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 0;
                                this.piElectrons[i] = 0;
                            } else {
                                this.valenceTargets[i][0] = 0;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        } else if (aromaticBonds < 3 && !this.hasDoubleCandidate(i)) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }
                } else if (atno == 16) { //sulfur
                    if (charge == 1) {
                        int aromaticBonds = this.countAromaticBonds(i);
                        if (nbr_cnt == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        } else if (nbr_cnt == 3 && aromaticBonds == 2) {
                            // A positive sulfur with three entries and two aromatic bonds takes
                            // two singles and counts two pi electrons.
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        } else if (nbr_cnt == 3 && aromaticBonds == 3) {
                            this.valenceTargets[i][0] = 3;
                            this.piElectrons[i] = 0;
                        }
                    } else if (charge == 0) {
                        int aromaticBonds = this.countAromaticBonds(i);
                        // Uncharged sulfur: these tests run in order, so three aromatic bonds win
                        // over the exocyclic double-bond cases.
                        if (aromaticBonds == 3) {
                            this.valenceTargets[i][0] = 2;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        } else if (nbr_cnt == 3 && this.hasDoubleCandidate(i)) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 2;
                        } else if (nbr_cnt == 4 && this.hasDoubleCandidate(i)) {
                            this.valenceTargets[i][0] = 2;
                            this.piElectrons[i] = 0;
                        } else if (aromaticBonds == 2 && nbr_cnt == 3) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        } else if (this.hasRadical(i) && aromaticBonds == 2 && nbr_cnt == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }
                } else if (atno == 7 ){ //nitrogen
                    if (charge == 1) {
                        if (nbr_cnt == 3) {
                            int aromaticBonds = this.countAromaticBonds(i);
                            // A positive nitrogen with three entries: one aromatic bond means one
                            // double; two aromatic bonds fall to the last branch, {1, 1}.
                            if (aromaticBonds == 1) {
                                valenceTargets[i][0] = 0;
                                valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            } else if (aromaticBonds == 3) {
                                valenceTargets[i][0] = 2;
                                valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            } else {
                                valenceTargets[i][0] = 1;
                                valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }
                    } else if (charge == 0) {
                        // Example: a nitrogen with two neighbour entries and two aromatic bonds
                        // gets {1, 1} and one pi electron. With a single aromatic bond it needs
                        // only the double.
                        if (nbr_cnt == 2) {
                            if(this.countAromaticBonds(i) == 1){
                                this.valenceTargets[i][0] = 0;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                            else{
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }else if (nbr_cnt == 3 && hasDoubleCandidate(i)){
                                valenceTargets[i][0] = 1;
                                valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                        } else if (nbr_cnt == 4) {
                            int aromaticBonds = this.countAromaticBonds(i);
                            if(aromaticBonds == 3){
                                this.valenceTargets[i][0] = 2;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }else if(aromaticBonds < 3){
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }
                    }else if (charge == -1) {
                        if (nbr_cnt == 2) {
                             if(this.hasRadical(i)){
                                valenceTargets[i][0] = 1;
                                valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                             }
                        }
                    }
                }else if(atno == 8){ //oxygen
                    if (charge == 1) {
                        if(nbr_cnt == 2){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }
                }else if(atno == 34 || atno == 52){ //selenium, tellurium
                    if (charge == 1) {
                        if(nbr_cnt == 2){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }else if (charge == 0) {
                        if (nbr_cnt == 3) {
                            if(this.countAromaticBonds(i) == 3){
                                this.valenceTargets[i][0] = 2;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }else{
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }
                    }
                }else if(atno == 5){ //boron: charged or uncharged
                    if (charge == 0) {
                        if (nbr_cnt == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    } else if(charge == -1){
                        if(nbr_cnt == 3) {
                            // In the three-aromatic-bond case piElectrons is not set here and
                            // keeps the zero it got when the array was allocated.
                            if (countAromaticBonds(i) == 3) {
                                this.valenceTargets[i][0] = 2;
                                this.valenceTargets[i][1] = 1;
                            } else {
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }
                    }
                }else if(atno == 33){ //arsenic
                    if(charge == 0){
                        if(nbr_cnt == 2){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }else if (nbr_cnt == 3 && hasDoubleCandidate(i)) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }else if (nbr_cnt == 4 && this.countAromaticBonds(i) == 2) {
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }else if(charge == 1){
                        if(nbr_cnt == 3 ) {
                            if(this.countAromaticBonds(i) == 3){
                                this.valenceTargets[i][0] = 2;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }else{
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }
                    }else if(charge == -1){
                        if(nbr_cnt == 3 && this.countAromaticBonds(i) == 2){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }

                }else if(atno == 15){ //phosphor
                    if(charge == 0){
                        if(nbr_cnt == 2){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }else if(nbr_cnt == 3){
                            if(this.hasDoubleCandidate(i)){
                                this.valenceTargets[i][0] = 1;
                                this.valenceTargets[i][1] = 1;
                                this.piElectrons[i] = 1;
                            }
                        }else if(nbr_cnt == 4){
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }else if(charge == 1 && nbr_cnt == 3){
                        if(this.countAromaticBonds(i) == 3){
                            this.valenceTargets[i][0] = 2;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }else{
                            this.valenceTargets[i][0] = 1;
                            this.valenceTargets[i][1] = 1;
                            this.piElectrons[i] = 1;
                        }
                    }else if(charge == -1 && nbr_cnt == 3 && this.countAromaticBonds(i) == 2){
                        this.valenceTargets[i][0] = 1;
                        this.valenceTargets[i][1] = 1;
                        this.piElectrons[i] = 1;
                    }
                }else{
                    // Elements outside this chain only raise unsupportedAtom. Their targets stay
                    // zero, so assignAtomBonds sets none of their bonds, though neighbours can
                    // still set them.
                    this.unsupportedAtom = true;
                }
            }
        }
    }

    /**
     * Applies the targets of atoms that need only one kind of bond. It returns at the first atom
     * whose row becomes complete, so at most one atom is marked here per call, while bonds written
     * for atoms visited earlier stay written and setBondOrders may mark neighbours.
     * assignRemaining also uses it as a fallback step.
     */
    private boolean assignSingleBonds() {
        this.changed = false;
        for (int i = 0; i < this.atomCount; ++i) {
            if (this.isAromaticAtom(i) && this.atomState[i] != 1) {
                if (this.valenceTargets[i][0] != 0 && this.valenceTargets[i][1] == 0) {
                    this.setBondOrders(i, this.valenceTargets[i][0], 1);
                } else if (this.valenceTargets[i][0] == 0 && this.valenceTargets[i][1] != 0) {
                    this.setBondOrders(i, this.valenceTargets[i][1], 2);
                }
                if (this.allBondsSet(i)) {
                    this.atomState[i] = 1;
                    this.changed = true;
                    ++this.assignedCount;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like assignSingleBonds, but it applies only single-only targets, and it tests completion
     * even for atoms whose targets it did not apply.
     */
    private boolean assignNextSingle() {
        this.changed = false;
        for (int i = 0; i < this.atomCount; ++i) {

            if (!this.isAromaticAtom(i) || this.atomState[i] == 1)
                continue;
            if (this.valenceTargets[i][0] != 0 && this.valenceTargets[i][1] == 0) {
                this.setBondOrders(i, this.valenceTargets[i][0], 1);
            }
            if (this.allBondsSet(i)) {
                this.atomState[i] = 1;
                this.changed = true;
                ++this.assignedCount;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a three-neighbour branch atom that needs both kinds of bond. When two neighbours
     * joined to it by aromatic bonds need only singles, the other aromatic-bonded neighbour (the
     * last one found) gets the double bond, written from both ends. Example: counter 2 with
     * doubleNeighbor 5 sets the bond between i and 5 to order 2 in both rows.
     */
    private void resolveOddBonds() {
        int counter;
        int doubleNeighbor;
        for(int i = 0; i < this.atomCount; ++i) {
            if (this.branchFlag[i] == 1 && this.valenceTargets[i][0] != 0 && this.valenceTargets[i][1] != 0 && this.neighbors[i].length == 3) {
                doubleNeighbor = -1;
                counter = 0;

                for(int j = 0; j < this.neighbors[i].length; ++j) {
                    int a = this.neighbors[i][j];

                    if(a < this.atomCount && a >= 0 && this.isAromaticAtom(a)) {
                        if (this.valenceTargets[a][0] != 0 && this.valenceTargets[a][1] == 0) {
                            if(this.molecule.getBond(this.bondTable[a][i]).getType() == 4) {
                                ++counter;
                            }
                        } else if (this.molecule.getBond(this.bondTable[a][i]).getType() == 4){
                            doubleNeighbor = a;
                        }
                    }
                }

                if (counter == 2 && doubleNeighbor != -1) {
                    this.bondOrders[i][this.indexOfNeighbor(i, doubleNeighbor)] = 2;
                    this.bondOrders[doubleNeighbor][this.indexOfNeighbor(doubleNeighbor, i)] = 2;
                }
            }
        }
    }

    /**
     * Makes the first bond that is still open toward an aromatic, unblocked, branch-flagged
     * neighbour a double bond in both rows, then stops. If no neighbour qualifies, nothing is set.
     */
    private void pairFusedAtoms(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];

            if (!this.isAromaticAtom(neighbor) || this.blocked[neighbor] || !this.hasBranchFlag(neighbor)  || this.bondOrders[atom][i] != UNASSIGNED )
                continue;
            this.bondOrders[atom][i] = 2;
            int back = this.indexOfNeighbor(neighbor, atom);
            this.bondOrders[neighbor][back] = 2;
            return;
        }
    }

    /**
     * True when some neighbour entry is at or beyond atomCount.
     */
    private boolean hasOutOfRangeNeighbor(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            if (this.neighbors[atom][i] >= this.atomCount) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRadical(int atom) {
        if (this.atoms[atom].getRadical() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Settles atoms that need exactly one double bond and no singles, working through their last
     * aromatic-bonded neighbour. The bond becomes double while the double target is unmet;
     * otherwise it becomes single and the targets are rewritten to {1, 0}, so checkAllGroups later
     * measures against that choice. In both cases the atom is marked done without raising
     * assignedCount.
     */
    private void assignSingleDoubleChoices() {
        for (int i = 0; i < this.atomCount; ++i) {
            if (this.atomState[i] == 1 || !this.isAromaticAtom(i) || this.valenceTargets[i][0] != 0 || this.valenceTargets[i][1] != 1)
                continue;
            int bondIndex = this.findAromaticNeighborIndex(i);
            // Atoms with no aromatic bond, or next to a neighbour with three or more aromatic
            // bonds, are left to the main loop.
            if (bondIndex == -1 || this.hasHeavyAromaticNeighbor(i)) continue;
            int neighbor = this.neighbors[i][bondIndex];
            if (this.canSetDouble(i)) {
                this.bondOrders[i][bondIndex] = 2;
                this.bondOrders[neighbor][this.indexOfNeighbor(neighbor, i)] = 2;
                this.changed = true;
                this.atomState[i] = 1;
                this.valenceTargets[i][0] = 0;
                this.valenceTargets[i][1] = 1;
                this.piElectrons[i] = 1;
                // The neighbour is marked done only when this write completes its row.
                if (!this.allBondsSet(neighbor)) continue;
                this.atomState[neighbor] = 1;
                this.piElectrons[neighbor] = 1;
                continue;
            }
            this.bondOrders[i][bondIndex] = 1;
            this.bondOrders[neighbor][this.indexOfNeighbor(neighbor, i)] = 1;
            this.changed = true;
            this.atomState[i] = 1;
            this.valenceTargets[i][0] = 1;
            this.valenceTargets[i][1] = 0;
            this.piElectrons[i] = 1;
            if (!this.allBondsSet(neighbor)) continue;
            this.atomState[neighbor] = 1;
            this.piElectrons[neighbor] = 1;
        }
    }

    /**
     * Returns the position in neighbors[atom] of the last aromatic neighbour joined by an aromatic
     * bond, or -1 when there is none.
     */
    private int findAromaticNeighborIndex(int atom) {
        int count = 0;
        int lastIndex = -1;
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];

            if(!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[atom][neighbor]).getType() != 4)
                continue;
            ++count;
            lastIndex = i;
        }
        if (count == 1) {
            return lastIndex;
        }
        return lastIndex;
    }

    /**
     * Seeds the table, runs propagation passes until every aromatic atom is done or the pass cap
     * is hit, then labels atoms that miss their targets and writes the bond orders.
     */
    private void runAssignment() {
        // Seeding order: single-kind atoms first, then atoms needing one double, then branch atoms
        // forced by two single-only neighbours.
        this.assignSingleBonds();
        this.assignSingleDoubleChoices();
        this.resolveOddBonds();
        int iteration = 0,
            unfinished = 1;

        // If seeding changed nothing, one guessed bond is placed before the loop starts.
        if(!this.changed)
            this.assignRemaining();

        // Each pass assigns every ready atom and then looks for unfinished aromatic atoms. A pass
        // with no change triggers one guess from assignRemaining. Passes are capped at
        // aromaticCount, so the loop ends even if bonds stay UNASSIGNED, which writeBondFlags then
        // reports as a FALSE result.
        while (unfinished != 0) {
            this.changed = false;
            for (int i = 0; i < this.atomCount; ++i) {
                boolean assign = false;
                if (this.atomState[i] != 1 && this.isAromaticAtom(i)){
                    // skipFlag is a side result of that same call, so it must be read right after
                    // it.
                    assign = this.needsDoubleBond(i);
                    if (this.skipFlag) {
                        assign = false;
                    }
                }
                if(assign) {
                    this.assignAtomBonds(i);
                }
            }

            unfinished = 0;
            // The scan stops at the first aromatic atom not yet done.
            for (int i = 0; i < this.atomCount && unfinished == 0; ++i) {
                if (!this.isAromaticAtom(i) || this.atomState[i] == 1)
                    continue;
                unfinished = 1;
            }
            if (unfinished != 0 && !this.changed) {
                this.assignRemaining();
            }

            // The counter gives a second way out besides the state scan above.
            if (this.aromaticCount == this.assignedCount) {
                unfinished = 0;
            }

            if (++iteration > this.aromaticCount) {
                unfinished = 0;
            }
        }

        // checkAllGroups reallocates mismatched itself. The atoms it marks are then labelled so
        // that writeBondFlags keeps their bonds aromatic.
        this.mismatched = new int[this.atomCount];
        int groupIndex = 0;
        if (!this.checkAllGroups()) {
            // the atoms with mismatched bond counts are put into groups
            groupIndex = 0;
            for (int i = 0; i < this.atomCount; ++i) {
                if (this.isAromaticAtom(i) && this.mismatched[i] == 1) {
                    // labelGroup spreads a label over the whole aromatic-bonded component, so
                    // later mismatched atoms in it are often already labelled. groupIndex still
                    // advances for each mismatched atom, so the labels need not be consecutive.
                    if (this.ringGroup[i] == NO_GROUP) {
                        this.labelGroup(i, groupIndex);
                    }
                    ++groupIndex;
                }
            }
        }

        // Bond flags are written only after all labelling, because a label stops the write.
        this.writeBondFlags();
        this.molecule.valenceCheck();
    }

    /**
     * Like checkAllGroups but limited to one group: only bonds between two members count. It marks
     * mismatched members and stores the group's pi sum in groupPiSums.
     */
    private boolean checkGroupAssignment(int group) {
        int piSum = 0;
        boolean result = true;

        for(int atomIndex = 0; atomIndex < this.atomCount; ++atomIndex) {
            if (this.ringGroup[atomIndex] != group)
                continue;

            int single_bond_count = 0;
            int double_bond_count = 0;

            for(int j = 0; j < this.neighbors[atomIndex].length; ++j) {
                int nbr_idx = this.neighbors[atomIndex][j];

                if(this.isAromaticAtom(nbr_idx) && this.isAromaticBond(atomIndex, nbr_idx) && this.ringGroup[nbr_idx] == group) {
                    int bond_order = this.bondOrders[atomIndex][j];
                    if (bond_order == 1) {
                        ++single_bond_count;
                    }else if(bond_order == 2){
                        ++double_bond_count;
                    }
                }
            }
            if (this.valenceTargets[atomIndex][0] != single_bond_count || this.valenceTargets[atomIndex][1] != double_bond_count) {
                this.mismatched[atomIndex] = 1;
                result = false;
            }
            piSum += this.piElectrons[atomIndex];
        }
        this.groupPiSums[group] = piSum;
        return result;
    }

    /**
     * Computes the remainder by subtraction. Example: 14 - 4 * 3 = 2, so a group with 14 pi
     * electrons passes, while 12 leaves 0 and fails.
     */
    private boolean hasPiMod4Two(int group) {
        if (this.groupPiSums[group] - 4 * (this.groupPiSums[group] / 4) != 2) {
            return false;
        }
        return true;
    }

    /**
     * True when no aromatic neighbour is joined by an order-2 entry. Bonds to other atoms are
     * ignored.
     */
    private boolean hasNoDoubleBond(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];
            if (!this.isAromaticAtom(neighbor)) continue;
            int bondIdx = this.indexOfNeighbor(atom, neighbor);
            if (this.bondOrders[atom][bondIdx] != 2) continue;
            return false;
        }
        return true;
    }

    /**
     * Counts aromatic neighbour atoms, not aromatic bonds, and requires exactly two.
     */
    private boolean hasTwoAromaticNeighbors(int atom) {
        int arom_cnt = 0;

        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            if(this.isAromaticAtom(this.neighbors[atom][i]))
                ++arom_cnt;
        }

        if (arom_cnt == 2) {
            return true;
        }
        return false;
    }

    /**
     * Compares the assigned single and double aromatic bonds of every
     * aromatic atom with its targets and marks the mismatched atoms.
     * @return true if every aromatic atom matches its targets
     */
    private boolean checkAllGroups() {
        this.mismatched = new int[this.atomCount];
        boolean allMatched = true;

        for (int this_atom_idx = 0; this_atom_idx < this.atomCount; ++this_atom_idx) {
            if(! this.isAromaticAtom(this_atom_idx))
                continue;

            // single and double bond counts towards aromatic neighbours
            int singles = 0,
                doubles = 0;

            for (int a_nbrIdx = 0; a_nbrIdx < this.neighbors[this_atom_idx].length; ++a_nbrIdx) {
                int a_nbr = this.neighbors[this_atom_idx][a_nbrIdx];

                // Only type-4 bonds between aromatic atoms count, since the targets cover only
                // those bonds.
                if(this.isAromaticAtom(a_nbr) && this.molecule.getBond(this.bondTable[this_atom_idx][a_nbr]).getType() == 4) { //aromatic
                    int bondOrder = this.bondOrders[this_atom_idx][a_nbrIdx];
                    if (bondOrder == 1) {
                        ++singles;
                    } else if (bondOrder == 2) {
                        ++doubles;
                    }
                }
            }

            // Example: an atom with targets {1, 1} whose two aromatic bonds both came out as 1 has
            // singles 2 and doubles 0, so it is marked.
            if (this.valenceTargets[this_atom_idx][0] != singles || this.valenceTargets[this_atom_idx][1] != doubles) {
                this.mismatched[this_atom_idx] = 1;
                allMatched = false;
            }
        }
        return allMatched;
    }

    /**
     * False when the atom itself has three or more aromatic neighbours. Otherwise it is true when
     * at least two in-range neighbours each have three or more.
     */
    private boolean hasTwoCrowdedNeighbors(int atom) {
        if (this.hasThreeAromaticNeighbors(atom)) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];

            if (neighbor >= this.atomCount || neighbor < 0 || !this.hasThreeAromaticNeighbors(neighbor))
                continue;
            ++count;
        }
        if (count >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Counts aromatic neighbour atoms regardless of bond type, unlike countAromaticBonds.
     */
    private boolean hasThreeAromaticNeighbors(int atom) {
        int count = 0;
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            if (!this.isAromaticAtom(this.neighbors[atom][i])) continue;
            ++count;
        }
        if (count >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Breadth-first labelling of every aromatic, unblocked atom reachable from start through
     * aromatic bonds. Each atom labelled also adds its pi electrons to groupPiTotal.
     */
    private void labelGroup(int start, int group) {
        int walker = start;
        int tail = 0;
        int head = 0;
        int hops = 1;
        boolean notDone = true;
        // depth[v] > 0 marks a visited atom. start keeps depth 0, hence the separate nbr != start
        // test below.
        int[] depth = new int[this.atomCount];
        // Queue of discovered atoms, with -1 marking its end. Each atom other than start enters at
        // most once, so atomCount slots always leave a -1 after the last entry.
        int[] que = new int[this.atomCount];


        for (int i = 0; i < this.atomCount; ++i) {
            que[i] = -1;
        }

        // The start atom is labelled and counted here, and the others when they are discovered.
        this.ringGroup[start] = group;
        this.groupPiTotal += this.piElectrons[start];

        // breadth-first walk along the aromatic bonds
        while (hops < this.atomCount + 1 & notDone) {

            if (walker != -1) {
                int nbrLen = this.neighbors[walker].length;

                for (int j = 0; j < nbrLen; ++j) {
                    int nbr = this.neighbors[walker][j];

                    if (nbr >= this.atomCount || nbr < 0 || !(depth[nbr] == 0 & nbr != start) || !this.isAromaticAtom(nbr) || this.blocked[nbr])
                        continue;
                    // Only aromatic-type bonds link group members, so an aromatic atom reached
                    // only through a non-aromatic bond stays outside.
                    if (this.molecule.getBond(this.bondTable[nbr][walker]).getType() != 4)
                        continue;

                    depth[nbr] = hops;
                    que[tail] = nbr;
                    this.ringGroup[nbr] = group;
                    this.groupPiTotal += this.piElectrons[nbr];

                    ++tail;
                }
            }

            // Dequeue. hops becomes one past the walker's depth and is used for the neighbours it
            // will discover.
            if (que[head] != -1) {
                walker = que[head];
                hops = depth[walker] + 1;
                notDone = true;
            }else{
                notDone = false;
            }
            ++head;
        }
    }

    /**
     * True when any in-range neighbour has flagged set.
     */
    private boolean hasFlaggedNeighbor(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];

            if (neighbor >= this.atomCount || neighbor < 0 || !this.flagged[neighbor]) continue;
            return true;
        }
        return false;
    }

    /**
     * True as soon as an aromatic neighbour joined by an aromatic bond itself has three or more
     * aromatic bonds. It is also true when more than three such neighbours exist.
     */
    private boolean hasHeavyAromaticNeighbor(int atom) {
        int count = 0;
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];
            if (!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[atom][neighbor]).getType() != 4) continue;
            if (this.countAromaticBonds(neighbor) >= 3) {
                return true;
            }
            ++count;
        }
        if (count > 3) {
            return true;
        }
        return false;
    }

    /**
     * Singles are placed before doubles. Example: a row needing {1, 1} with two open bonds gets a
     * single on the earlier position and a double on the later one.
     */
    private void assignAtomBonds(int atom) {
        this.setBondOrders(atom, this.valenceTargets[atom][0], 1);
        this.setBondOrders(atom, this.valenceTargets[atom][1], 2);
        if (this.allBondsSet(atom)) {
            this.atomState[atom] = 1;
            this.changed = true;
            ++this.assignedCount;
        }
    }

    /**
     * Decides whether an atom is ready for assignAtomBonds by scanning its already decided bonds,
     * including fixed non-aromatic ones. A decided double to an aromatic neighbour makes it ready
     * at once, and for carbon any decided double does. Otherwise the decided bonds are counted and
     * skipFlag is set if one of them leads to a blocked neighbour.
     */
    private boolean needsDoubleBond(int index) {
        int n = 0;
        this.skipFlag = false;

        for (int j = 0; j < this.neighbors[index].length; ++j) {
            int neighbor = this.neighbors[index][j];
            int bondOrder = this.bondOrders[index][j];

            if (bondOrder == UNASSIGNED)
                continue;

            if (bondOrder == 2){
                this.skipFlag = false;

                if(this.isAromaticAtom(neighbor))
                    return true;
                else if(this.atoms[index].getAtno() == 6)
                    return true;
            }

            if(neighbor < this.atomCount && neighbor >= 0 &&  this.blocked[neighbor]) {
                this.skipFlag = true;
            }
            ++n;
        }

        if (n >= 2){
            // Example: any atom with two decided bonds qualifies, and so does an atom with two
            // neighbour entries and one decided bond. Its open bonds are then filled from its
            // targets.
            return true;
        }
        else if (n == 1 && this.neighbors[index].length == 2){
            return true;
        }

        return false;
    }

    private boolean hasBranchFlag(int atom) {
        if (this.branchFlag[atom] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Flags atoms with at least three aromatic bonds to aromatic neighbours. The flag is only ever
     * set, never cleared, within a run.
     */
    private void computeBranchFlag(int atom) {
        int count = 0;

        for(int i = 0; i < this.neighbors[atom].length; ++i) {
            int index = this.neighbors[atom][i];
            if (this.isAromaticAtom(index) && this.molecule.getBond(this.bondTable[atom][index]).getType() == 4) {
                ++count;
            }
        }

        if(count >= 3) this.branchFlag[atom] = 1;
    }

    /**
     * Out-of-range entries fail isAromaticAtom first, so bondTable is never read for them.
     */
    private int countAromaticBonds(int atom) {
        int count = 0;
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];

            if (!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[atom][neighbor]).getType() != 4) continue;
            ++count;
        }
        return count;
    }

    /**
     * Looks for the first non-carbon aromatic centre needing a double bond, with no decided
     * aromatic bond, and with at least two branch-flagged partner candidates that also need a
     * double bond. At least one candidate must already have a decided aromatic bond, and that
     * candidate is preferred. ignoreFixed drops the requirement for such a candidate in the final
     * test.
     */
    private boolean assignBestPair(boolean ignoreFixed) {
        int neighbor;
        int candidates = 0;
        int fixedCandidates = 0;
        int bondIndex = 0;
        int atom = 0;
        int partner = 0;
        int bestPartner = -1;
        int bestBondIndex = -1;
        int bestAtom = -1;
        boolean found = false;

        for (int i = 0; i < this.atomCount && !found; ++i) {

            // Candidate centres: aromatic, not carbon, needing a double, not done, and with no
            // aromatic bond decided yet.
            if (!this.isAromaticAtom(i) || this.atoms[i].getAtno() == 6 || this.valenceTargets[i][1] == 0 || this.hasFixedDoubleBond(i) || this.atomState[i] == 1)
                continue;

            candidates = 0;
            fixedCandidates = 0;
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                neighbor = this.neighbors[i][j];

                if (!this.isAromaticAtom(neighbor) 
                      || this.molecule.getBond(this.bondTable[i][neighbor]).getType() != 4 
                      || this.branchFlag[neighbor] != 1
                      || this.valenceTargets[neighbor][1] == 0
                      || this.atomState[neighbor] == 1){
                    continue;
                }

                // The first candidate is always recorded, and any later candidate with a decided
                // aromatic bond replaces it. With no such candidate the first one stays.
                if (this.hasFixedDoubleBond(neighbor)) {
                    partner = neighbor;
                    bondIndex = j;
                    atom = i;
                    ++fixedCandidates;
                }
                if (candidates == 0) {
                    partner = neighbor;
                    bondIndex = j;
                    atom = i;
                }
                ++candidates;
            }
            // The first centre that qualifies ends the scan, and its counters and pair are kept.
            if (candidates < 2 || fixedCandidates == 0)
                continue;
            bestPartner = partner;
            bestAtom = atom;
            bestBondIndex = bondIndex;
            found = true;
        }
        if (bestBondIndex != -1) {
            partner = bestPartner;
            atom = bestAtom;
            bondIndex = bestBondIndex;
        }

        // With ignoreFixed false, a double bond is written only for a qualifying centre, because
        // the counters still hold that centre's values.
        if (!ignoreFixed && candidates >= 2 && fixedCandidates != 0) {
            this.bondOrders[atom][bondIndex] = 2;
            int bondIdx = this.indexOfNeighbor(partner, atom); // bond from partner toward atom
            this.bondOrders[partner][bondIdx] = 2;
            return true;
        }
            
        if (ignoreFixed && candidates >= 2) {
            this.bondOrders[atom][bondIndex] = 2;
            int bondIdx = this.indexOfNeighbor(partner, atom); // bond from partner toward atom
            this.bondOrders[partner][bondIdx] = 2;
            return true;
        }

        return false;
    }

    /**
     * True when any aromatic-type bond of the atom already has an order, single or double alike.
     */
    private boolean hasFixedDoubleBond(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];
            if (neighbor >= this.atomCount || neighbor < 0 || this.bondOrders[atom][this.indexOfNeighbor(atom, neighbor)] == UNASSIGNED || this.molecule.getBond(this.bondTable[atom][neighbor]).getType() != 4) continue;
            return true;
        }
        return false;
    }

    /**
     * Writes order into the first open bonds toward aromatic neighbours until the atom has count
     * bonds of that order, mirroring each write in the neighbour's row. Example: count 2, order 1,
     * one bond already single and two open: count drops to 1, so only the first open bond becomes
     * single.
     */
    private void setBondOrders(int atom, int count, int order) {
        int assigned = 0;

        // bonds already having the order reduce the number still to be set
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];
            if (!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[atom][neighbor]).getType() != 4 || this.bondOrders[atom][i] != order) continue;
            --count;
        }
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            // A count already at or below zero writes nothing.
            if (assigned >= count) break;
            int neighbor = this.neighbors[atom][i];
            if (neighbor >= this.atomCount || neighbor < 0 || !this.isAromaticAtom(neighbor) || this.bondOrders[atom][i] != UNASSIGNED) continue;
            this.bondOrders[atom][i] = order;
            int back = this.indexOfNeighbor(neighbor, atom);
            this.bondOrders[neighbor][back] = order;

            // This write can complete the neighbour's row, so the neighbour is marked done here.
            // The atom itself is left to the caller.
            if (this.allBondsSet(neighbor)) {
                this.atomState[neighbor] = 1;
                this.changed = true;
                ++this.assignedCount;
            }
            ++assigned;
        }
    }

    /**
     * True unless the atom already has as many aromatic double bonds as its double target.
     */
    private boolean canSetDouble(int atom) {
        int doubleTarget = this.valenceTargets[atom][1];
        int singles = 0;
        int doubles = 0;

        for(int j = 0; j < this.neighbors[atom].length; ++j) {
            int neighbor = this.neighbors[atom][j];

            if (!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[neighbor][atom]).getType() != 4)
                continue;
            int order = this.bondOrders[atom][j];
            if (order == 2) {
                ++doubles;
                continue;
            }
            if (order != 1) continue;
            ++singles;
        }
        if (doubles == doubleTarget) {
            return false;
        }
        return true;
    }

    /**
     * Checks every entry of the row, but only aromatic bonds can still be UNASSIGNED.
     */
    private boolean allBondsSet(int atom) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            if (this.bondOrders[atom][i] != UNASSIGNED) continue;
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when target is absent, and callers use the result as a real position.
     */
    private int indexOfNeighbor(int atom, int target) {
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            if (this.neighbors[atom][i] != target) continue;
            return i;
        }
        return 0;
    }

    /**
     * Finds a neighbour joined by a non-aromatic bond of type 2, i.e. an exocyclic double bond,
     * and records it in lastDoubleNeighbor. The field is left unchanged when none is found.
     */
    private boolean hasDoubleCandidate(int atomIndex) {
        for(int j = 0; j < this.neighbors[atomIndex].length; ++j) {
            int neighbor = this.neighbors[atomIndex][j];

            if(neighbor < this.atomCount 
                       && neighbor >= 0 
                       && !this.isAromaticBond(neighbor, atomIndex) 
                       && this.molecule.getBond(this.bondTable[atomIndex][neighbor]).getType() == 2){
                this.lastDoubleNeighbor = neighbor;
                return true;
            }
        }
        return false;
    }

    private boolean isAromaticAtom(int atom) {
        // Out-of-range neighbour entries are never aromatic, so callers may pass any entry of
        // neighbors here.
        if(atom >= this.atomCount)
            return false;
        else if(atom < 0)
            return false;

        if (this.aromaticFlag[atom] == 1) {
            return true;
        }

        return false;
    }

    /**
     * True when every aromatic neighbour of center other than first and second has no double bond.
     */
    private boolean neighborsOk(int first, int second, int center) {
        for (int i = 0; i < this.neighbors[center].length; ++i) {
            int neighbor = this.neighbors[center][i];
            if (!this.isAromaticAtom(neighbor) || neighbor == first || neighbor == second || this.hasNoDoubleBond(neighbor)) continue;
            return false;
        }
        return true;
    }

    /**
     * True when first and second share an in-range neighbour that is an uncharged carbon or
     * silicon.
     */
    private boolean areLinkedTerminal(int first, int second) {
        for (int i = 0; i < this.neighbors[first].length; ++i) {
            int index_ni = this.neighbors[first][i];
            if (index_ni >= this.atomCount || index_ni < 0) continue;

            for (int j = 0; j < this.neighbors[second].length; ++j) {
                int index_nj = this.neighbors[second][j];

                if (index_nj >= this.atomCount || index_nj < 0 || index_nj != index_ni) continue;

                MolAtom molAtom = this.molecule.getAtom(index_nj);
                int atno = molAtom.getAtno();

                if (!(atno == 6 || atno == 14) || molAtom.getCharge() != 0) continue;

                return true;
            }
        }
        return false;
    }

    /**
     * True for a nitrogen with an order-2 entry toward an aromatic neighbour.
     */
    private boolean hasDoubleNitrogen(int atom) {
        if (this.molecule.getAtom(atom).getAtno() != 7) {
            return false;
        }
        for (int i = 0; i < this.neighbors[atom].length; ++i) {
            int neighbor = this.neighbors[atom][i];
            if (!this.isAromaticAtom(neighbor)) continue;
            int bondIndex = this.indexOfNeighbor(atom, neighbor);
            if (this.bondOrders[atom][bondIndex] != 2) continue;
            return true;
        }
        return false;
    }

    /**
     * True for an uncharged nitrogen with exactly one implicit hydrogen.
     */
    private boolean isProtonatedNitrogen(int atomIdx) {
        MolAtom molAtom = this.molecule.getAtom(atomIdx);

        if (molAtom.getAtno() == 7) {
            int i_hcnt = molAtom.getImplicitHcount();
            int charge = molAtom.getCharge();
            if (i_hcnt == 1 && charge == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes each decided order into the bonds between aromatic atoms that are both ungrouped. A
     * grouped end or an UNASSIGNED order leaves the bond as it is and makes the result FALSE. Each
     * bond is reached from both ends, and both visits write the same order because every
     * assignment updates both rows.
     */
    private void writeBondFlags() {
        for (int i = 0; i < this.atomCount; ++i) {
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int neighbor = this.neighbors[i][j];
                if (this.isAromaticAtom(neighbor) && this.isAromaticAtom(i)) {
                    if (this.ringGroup[i] == NO_GROUP && this.ringGroup[neighbor] == NO_GROUP) {
                        int order = this.bondOrders[i][j];
                        if (order == UNASSIGNED) {
                            this.result = Boolean.FALSE;
                            continue;
                        }
                        MolBond molBond = this.molecule.getBond(this.bondTable[i][neighbor]);
                        // Clears the bits of 0xf and 0x3f0 and then ORs in the order; & binds
                        // tighter than |.
                        molBond.setFlags(molBond.getFlags() & ~0xf & ~0x3f0 | order);
                        continue;
                    }
                    this.result = Boolean.FALSE;
                }
            }
        }
    }

    /**
     * True when the bond recorded for the pair has type 4. An index outside the table is caught
     * and gives false.
     */
    private boolean isAromaticBond(int i, int j) {
        try {
            if (this.molecule.getBond(this.bondTable[i][j]).getType() == 4) {
                return true;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        return false;
    }

    /**
     * Tries one guess at a time, in this order, and stops at the first that succeeds, so the main
     * loop can propagate it before another guess is made.
     */
    private void assignRemaining() {
        if (this.assignBestPair(false)) {
            return;
        }
        if (this.assignSingleBonds()) {
            return;
        }
        if (this.assignBranchPair()) {
            return;
        }
        if (this.assignBranchDouble()) {
            return;
        }
    }

    /**
     * Makes the first open aromatic bond between two branch-flagged atoms a double bond in both
     * rows. Example: in a fused bicyclic system the shared bond joins two such atoms and, while
     * open, becomes double here.
     */
    private boolean assignBranchDouble() {
        for (int i = 0; i < this.atomCount; ++i) {
            if (this.branchFlag[i] != 1) continue;
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int neighbor = this.neighbors[i][j];
                if (!this.isAromaticAtom(neighbor) || this.molecule.getBond(this.bondTable[i][neighbor]).getType() != 4 || this.branchFlag[neighbor] != 1 || this.bondOrders[i][j] != UNASSIGNED) continue;
                this.bondOrders[i][j] = 2;
                int back = this.indexOfNeighbor(neighbor, i);
                this.bondOrders[neighbor][back] = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the first aromatic bond between two unflagged aromatic atoms a double bond when both
     * need a double and neither has a decided aromatic bond yet.
     */
    private boolean assignBranchPair() {
        for (int i = 0; i < this.atomCount; ++i) {
            if (!this.isAromaticAtom(i) || this.branchFlag[i] == 1 || this.valenceTargets[i][1] == 0 || this.hasFixedDoubleBond(i)) continue;
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                int neighbor = this.neighbors[i][j];
                if (!this.isAromaticAtom(neighbor) 
                         || this.molecule.getBond(this.bondTable[i][neighbor]).getType() != 4 
                         || this.branchFlag[neighbor] == 1 
                         || this.valenceTargets[neighbor][1] == 0 
                         || this.hasFixedDoubleBond(neighbor)) continue;
                this.bondOrders[i][j] = 2;
                int back = this.indexOfNeighbor(neighbor, i);
                this.bondOrders[neighbor][back] = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when no aromatic neighbour of either atom has an atomic number other than 6.
     */
    private boolean allCarbonNeighbors(int first, int second) {
        int branchCount = 0;
        int heteroCount = 0;
        for (int i = 0; i < this.neighbors[first].length; ++i) {
            int neighbor = this.neighbors[first][i];
            if (this.isAromaticAtom(neighbor)) {
                if (this.branchFlag[neighbor] == 1) {
                    ++branchCount;
                }
                if (this.atoms[neighbor].getAtno() != 6) {
                    ++heteroCount;
                }
            }
        }
        for (int i = 0; i < this.neighbors[second].length; ++i) {
            int neighbor = this.neighbors[second][i];
            if (this.isAromaticAtom(neighbor)) {
                if (this.branchFlag[neighbor] == 1) {
                    ++branchCount;
                }
                if (this.atoms[neighbor].getAtno() != 6) {
                    ++heteroCount;
                }
            }
        }
        if (heteroCount != 0) {
            return false;
        }
        return true;
    }
}
