/*
 * Counts hydrogen-bond donor and acceptor sites for each atom of a molecule and in total. It works
 * either on the single structure or as a pH-weighted average over the microspecies an Ionizer
 * produces. Each calculation clones the molecule, calls implicitizeHydrogens on the working copy,
 * builds neighbor and bond tables, and takes group codes from Charge or Ionizer. It then runs
 * countDonorSites followed by countAcceptorSites, whose helpers subtract corrections atom by atom.
 * Results are mapped back to the original atom order through atomIndexMap, while a separate
 * tautomer path skips that mapping and lets its list getters widen the per-atom arrays in place.
 */
package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * All intermediate tables are held in fields that every count method reads and writes, so each
 * public entry point must run before the getters that read its results.
 */
public class Interaction {

    /**
     * The molecule the count methods read; a pH run swaps in each microspecies, and every finished
     * calculation points it back at originalMolecule.
     */
    private Molecule workingMolecule;
    private Ionizer ionizer;
    protected Charge charge;
    private int atomCount;
    /**
     * Neighbor indices per atom; an index at or past atomCount is treated as a hydrogen by
     * getAtomSymbol, which is how donor counting sees hydrogens that are not in the atom array.
     */
    private int[][] neighborTable;
    /**
     * Indexed [atom][neighbor]; getBondOrderSum counts an entry of -2 as one bond order, and any
     * other entry is passed to getBond.
     */
    private int[][] bondIndexTable;
    /**
     * Per-atom weights whose length depends on the last step that filled them:
     * originalAtoms.length after mapping, atomCount after initAtomTables.
     */
    private double[] donorCountPerAtom = null;
    private double[] acceptorCountPerAtom = null;
    /**
     * Whole-number copies of the per-atom counts, filled only by calcAcceptorDonorCount() without
     * a pH.
     */
    private int[] acceptorSiteCounts = null;
    private int[] donorSiteCounts = null;
    private MolAtom[] atoms;
    private MolAtom[] originalAtoms;
    /**
     * Group code per atom from Ionizer or from Charge; compared against the group type fields
     * below and indexed by atom position in countAcceptorSites and its helpers.
     */
    private int[] specialGroups = null;
    /**
     * For each original atom, its index in the working molecule after implicitizeHydrogens; a
     * negative entry leaves that atom at zero when counts are mapped back.
     */
    private int[] atomIndexMap;
    /**
     * Total donor sites; after a pH run it holds the weighted average over microspecies rather
     * than a whole number.
     */
    private double donorSiteCount = 0.0;
    private double acceptorSiteCount = 0.0;
    private Molecule originalMolecule;
    /**
     * Handed to Charge and Ionizer before they compute; -1 unless a caller sets this protected
     * field.
     */
    protected int aromType = -1;
    /**
     * Expected number of acceptor atoms, set only by calcAcceptorDonorCount(double).
     */
    private double acceptorAtomNumber = 0.0;
    private double donorAtomNumber = 0.0;
    /**
     * Group codes compared with specialGroups entries; only equality is tested, and an entry of -1
     * is skipped by isTautomericDonorSite.
     */
    private int oxoGroupType = 1100;
    private int esterGroupType = 2;
    private int carbamoylGroupType = 600;
    private int nitroGroupType = 100;
    private int nOxideGroupType = 1200;
    private int amideGroupType = 200;
    private int arylAmideGroupType = 500;
    private int ketoGroupType = 1;
    private int chargedNitroGroupType = 1300;
    private int etherGroupType = 1000;
    private int enolGroupType = 3;
    /**
     * Latched once Charge or Ionizer reports an error; only setMolecule clears it.
     */
    boolean hValenceError;
    /**
     * Read by isTautomericAcceptor and isTautomericDonorSite to allow resonance-dependent sites.
     */
    boolean resonanceFlag;
    boolean canTaurFlag = false;
    /**
     * Set by isTautomericAcceptor and read by hasDoubleBond for the same atom, so those two must
     * run in that order.
     */
    boolean blockedAcceptor;
    boolean criticalError;
    /**
     * While true, sulfur adds no acceptor site and skips the sulfur corrections.
     */
    boolean excludeSulfur = true;

    public Interaction() {
    }

    public void setMolecule(Molecule molecule) {
        // Every calculation works on the result of cloneMoleculeWithDocument, not the argument;
        // this is the only place hValenceError is cleared.
        this.workingMolecule = molecule.cloneMoleculeWithDocument();
        this.hValenceError = false;
    }

    public boolean getCriticalErrorFlag() {
        return this.criticalError;
    }

    public Molecule getMolecule() {
        return this.workingMolecule;
    }

    private void normalizeHydrogens(Molecule mol) {
        // After this call the atom list can differ from the original, which is why
        // prepareCalculation maps original atoms to their new positions with indexOf.
        mol.implicitizeHydrogens(511);
    }

    public void setExcludeSulfur(boolean flag) {
        this.excludeSulfur = flag;
    }

    /**
     * Runs a full pKa calculation on its own copy; aromType must be copied before calculatepKa so
     * both use the same aromatization. On a critical error specialGroups keeps its previous value
     * and callers must check pkalc.criticalError.
     */
    private void initIonizer(Molecule molecule) {
        Molecule mol = molecule.cloneMoleculeWithDocument();
        this.ionizer = new Ionizer();
        this.ionizer.setpKaPrefixType(1);
        this.ionizer.setMolecule(mol);
        this.ionizer.setMspHCalc(true);
        this.ionizer.aromType = this.aromType;
        this.ionizer.calculatepKa(0.0);
        if (this.ionizer.getHValenceError()) {
            this.hValenceError = true;
        }
        if (this.ionizer.pkalc.criticalError) {
            return;
        }
        this.specialGroups = this.ionizer.getSpecialGroups();
    }

    /**
     * Requires setMolecule first. Counts the single structure without pH weighting, then stores
     * truncated integer copies per original atom.
     */
    public void calcAcceptorDonorCount() {
        prepareCalculation();
        this.criticalError = false;
        this.charge = new Charge();
        this.charge.setMolecule(this.workingMolecule);
        this.charge.aromatizationType = this.aromType;
        this.charge.initChargeCalc();

        // Zero-filled arrays of the original length keep the list getters returning arrays that
        // match the caller's atoms even when counting failed.
        if (this.charge.criticalError) {
            this.workingMolecule = this.originalMolecule;
            this.acceptorSiteCounts = new int[this.originalAtoms.length];
            this.donorSiteCounts = new int[this.originalAtoms.length];
            this.criticalError = true;
            return;
        }

        // Must be set before countAcceptorSites, which indexes specialGroups for every atom.
        this.specialGroups = this.charge.pg.carboxy;

        if (this.charge.getHValenceError()) {
            this.hValenceError = true;
        }
        countDonorSites();
        countAcceptorSites();

        // From here on the per-atom arrays follow original atom order, not the hydrogen-normalized
        // order.
        mapToOriginalAtoms(this.acceptorCountPerAtom, this.donorCountPerAtom);


        //save values in standard arrays
        this.workingMolecule = this.originalMolecule;
        // The per-atom values are whole numbers here, because counting only adds or subtracts 1 or
        // a hydrogen count, so the int casts lose nothing.
        int atomCount = this.workingMolecule.getAtomCount();
        this.acceptorSiteCounts = new int[atomCount];
        this.donorSiteCounts = new int[atomCount];

        for (int i = 0; i < atomCount; i++) {
            this.acceptorSiteCounts[i] = (int)this.acceptorCountPerAtom[i];
            this.donorSiteCounts[i] = (int)this.donorCountPerAtom[i];
        }
    }

    /**
     * Averages counts over microspecies at the given pH; results are read through the MacroState
     * getters.
     */
    public void calcAcceptorDonorCount(double ph) {
        double donorSiteCount = 0.0;
        double acceptorSiteCount = 0.0;

        this.acceptorAtomNumber = 0.0;
        this.donorAtomNumber = 0.0;

        this.criticalError = false;

        // if molecule did not change, ionizer is still initialized
        if (this.originalMolecule != this.workingMolecule || this.ionizer == null) {
            // After a finished run workingMolecule is the same reference as originalMolecule, so a
            // repeat call at another pH reuses the ionizer; setMolecule breaks that identity and
            // forces this rebuild.
            prepareCalculation();


            initIonizer(this.workingMolecule);

            if (this.ionizer.pkalc.criticalError) {
                remapAtomCounts();
                this.criticalError = true;
                this.workingMolecule = this.originalMolecule;
                return;
            }
        }

        // Catches the reuse path: an earlier run whose ionizer failed left a non-null ionizer, so
        // the block above is skipped and the error must be re-reported here.
        if (this.ionizer.pkalc.criticalError) {
            remapAtomCounts();
            this.criticalError = true;
            this.workingMolecule = this.originalMolecule;
            return;
        }

        int ionizableAtomCount = this.ionizer.getIonizableAtomCount();

        //molecule has ionizable atoms, weight every microspecies by its distribution
        if (ionizableAtomCount != 0) {
            //microspecies distribution at the given pH
            double[] mspH = this.ionizer.getMspH(ph);
            // Accumulators for the weighted per-atom counts across all microspecies.
            double[] acceptorCount = new double[this.workingMolecule.getAtomCount()];
            double[] donorCount = new double[this.workingMolecule.getAtomCount()];

            //calculate microspecies content for every microspecies
            for (int i = 0; i < this.ionizer.microSpecCount; i++) {
                // Each microspecies replaces the working molecule and its tables, so the count
                // methods read that species' charges and bonds.
                this.workingMolecule = this.ionizer.getMspHMolecule(i);
                this.neighborTable = this.workingMolecule.createCHtab();
                this.bondIndexTable = this.workingMolecule.createBHtab();
                this.atoms = this.workingMolecule.getAtomArray();

                countDonorSites();      //calculate all donor site for one microspecies
                countAcceptorSites();   //and acceptor also

                // Here this.donorSiteCount is one species' total and the left side is the local
                // running sum; the 0.01 scaling comes after the loop. Example: species at 60 with
                // 2 donors and at 40 with 1 give (120 + 40) * 0.01 = 1.6.
                donorSiteCount += this.donorSiteCount * mspH[i];
                acceptorSiteCount += this.acceptorSiteCount * mspH[i];

                for (int j = 0; j < this.atomCount; j++) {
                    // The 0.01 factor treats mspH entries as percentages: an atom with 2 acceptor
                    // sites in a species at 40 adds 0.8.
                    acceptorCount[j] += 0.01 * this.acceptorCountPerAtom[j] * mspH[i];
                    donorCount[j] += 0.01 * this.donorCountPerAtom[j] * mspH[i];

                    //calculate number of donor and acceptor atoms
                    if (this.acceptorCountPerAtom[j] != 0.0) {
                        // Each species adds its share once per counted atom, giving an expected
                        // atom count; an acceptor present only in a species at 70 contributes 0.7.
                        this.acceptorAtomNumber += 0.01 * mspH[i];
                    }
                    if (this.donorCountPerAtom[j] != 0.0) {
                        this.donorAtomNumber += 0.01 * mspH[i];
                    }
                }
            }

            // Applied once here because the species totals were summed without the 0.01 factor.
            donorSiteCount *= 0.01;
            acceptorSiteCount *= 0.01;
            //initialize arrays
            mapToOriginalAtoms(acceptorCount, donorCount);
        } else if (ionizableAtomCount == 0) {
            //no ionizable atom found for a molecule: count on it without explicit H, as the tables are
            this.workingMolecule = this.originalMolecule.cloneMoleculeWithDocument();
            normalizeHydrogens(this.workingMolecule);
            countDonorSites();
            countAcceptorSites();
            remapAtomCounts();
            donorSiteCount = this.donorSiteCount;
            acceptorSiteCount = this.acceptorSiteCount;

            // With a single species every atom that counts adds a whole 1.
            for (int j = 0; j < this.atomCount; j++) {
                if (this.acceptorCountPerAtom[j] != 0.0) {
                    this.acceptorAtomNumber += 1.0;
                }
                if (this.donorCountPerAtom[j] != 0.0) {
                    this.donorAtomNumber += 1.0;
                }
            }
            mapToOriginalAtoms(this.acceptorCountPerAtom, this.donorCountPerAtom);
        }

        // Restoring the original reference makes the getters use the original atom count and marks
        // the ionizer as reusable for the next pH.
        this.workingMolecule = this.originalMolecule;
        this.donorSiteCount = donorSiteCount;
        this.acceptorSiteCount = acceptorSiteCount;
    }

    /**
     * Builds fresh arrays in original atom order, copying each value from its mapped index.
     * Example: map [0, -1, 1] with counts [2, 1] yields [2, 0, 1].
     */
    private void mapToOriginalAtoms(double[] acceptorCount, double[] donorCount) {
        this.donorCountPerAtom = new double[this.originalAtoms.length];
        this.acceptorCountPerAtom = new double[this.originalAtoms.length];

        for (int ii = 0; ii < this.originalAtoms.length; ii++) {
            int i = atomIndexMap[ii];
            if (i >= 0) {
                this.acceptorCountPerAtom[ii] = acceptorCount[i];
                this.donorCountPerAtom[ii] = donorCount[i];
            }
        }
    }

    private void remapAtomCounts() {
        double[] acceptor = new double[this.originalAtoms.length];
        double[] donor = new double[this.originalAtoms.length];

        for (int i = 0; i < this.acceptorCountPerAtom.length; i++) {
            acceptor[i] = this.acceptorCountPerAtom[i];
            donor[i] = this.donorCountPerAtom[i];
        }

        double[] remappedAcceptor = new double[this.originalAtoms.length];
        double[] remappedDonor = new double[this.originalAtoms.length];

        for (int i = 0; i < this.originalAtoms.length; i++) {
            int index = atomIndexMap[i];
            if (index >= 0) {
                remappedAcceptor[i] = acceptor[index];
                remappedDonor[i] = donor[index];
            }
        }
    }

    /**
     * The original atom objects are taken before implicitizeHydrogens, so indexOf afterwards finds
     * where each survives in the normalized molecule.
     */
    private void prepareCalculation() {
        this.originalMolecule = this.workingMolecule.cloneMoleculeWithDocument();
        this.originalAtoms = this.workingMolecule.getAtomArray();
        normalizeHydrogens(this.workingMolecule);

        //save indices for original atoms
        this.atomIndexMap = new int[this.originalAtoms.length];
        for (int i = 0; i < this.originalAtoms.length; i++) {
            this.atomIndexMap[i] = this.workingMolecule.indexOf(this.originalAtoms[i]);
        }

        this.atomCount = this.workingMolecule.getAtomCount();

        this.neighborTable = this.workingMolecule.createCHtab();
        this.bondIndexTable = this.workingMolecule.createBHtab();
        this.atoms = this.workingMolecule.getAtomArray();

        // Sized to the original atom count, which is at least the normalized count the count loops
        // run to.
        this.donorCountPerAtom = new double[this.originalAtoms.length];
        this.acceptorCountPerAtom = new double[this.originalAtoms.length];
    }

    /**
     * Returns indices of atoms with a non-zero donor weight, found in two passes (count, then
     * fill); null if no counts exist yet. A fractional weight from a pH run also counts as
     * non-zero.
     */
    public int[] getDonorAtomListOfMicrospecies() {
        int[] list = null;

        if (this.donorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();
            int size = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.donorCountPerAtom[i] != 0.0) {
                    size++;
                }
            }

            list = new int[size];

            int index = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.donorCountPerAtom[i] != 0.0) {
                    list[index] = i;
                    index++;
                }
            }
        }
        return list;
    }

    /**
     * Filled only by calcAcceptorDonorCount(); otherwise null or left from an earlier call.
     */
    public int[] getDonorSiteCountListOfMicrospecies() {
        return this.donorSiteCounts;
    }

    public int[] getAcceptorAtomListOfMicrospecies() {
        int[] list = null;

        if (this.acceptorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();
            int size = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.acceptorCountPerAtom[i] != 0.0) {
                    size++;
                }
            }

            list = new int[size];
            int index = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.acceptorCountPerAtom[i] != 0.0) {
                    list[index] = i;
                    index++;
                }
            }
        }
        return list;
    }

    public int[] getAcceptorSiteCountListOfMicrospecies() {
        return this.acceptorSiteCounts;
    }

    public int getDonorAtomCountOfMicrospecies() {
        int size = 0;

        if (this.donorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();

            for (int i = 0; i < atomCount; i++) {
                if (this.donorCountPerAtom[i] != 0.0) {
                    size++;
                }
            }
        }
        return size;
    }

    public int getAcceptorAtomCountOfMicrospecies() {
        int size = 0;

        if (this.acceptorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();

            for (int i = 0; i < atomCount; i++) {
                if (this.acceptorCountPerAtom[i] != 0.0) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * The int cast truncates a pH-weighted total, so 2.7 is returned as 2.
     */
    public int getAcceptorSiteCountOfMicrospecies() {
        return (int)this.acceptorSiteCount;
    }

    public int getDonorSiteCountOfMicrospecies() {
        return (int)this.donorSiteCount;
    }

    public double getAcceptorAtomNumberOfMacroState() {
        return this.acceptorAtomNumber;
    }

    public double getDonorAtomNumberOfMacroState() {
        return this.donorAtomNumber;
    }

    public double getAcceptorSiteCountOfMacroState() {
        return this.acceptorSiteCount;
    }

    public double getDonorSiteCountOfMacroState() {
        return this.donorSiteCount;
    }

    /**
     * Returns the field itself, so getTautomerAbleAcceptorAtoms and later calculations change what
     * a caller holding this array sees.
     */
    public double[] getAcceptorSiteCountListOfMacroState() {
        return this.acceptorCountPerAtom;
    }

    public double[] getDonorSiteCountListOfMacroState() {
        return this.donorCountPerAtom;
    }

    /**
     * Adds the hydrogen-neighbor count of every O, N and S to both its atom and the total; an NH2
     * nitrogen gives 2 and a carbonyl oxygen 0. The fill requires the array to be at least
     * atomCount long.
     */
    private void countDonorSites() {
        this.donorSiteCount = 0.0;
        java.util.Arrays.fill(this.donorCountPerAtom, 0.0);

        for (int i = 0; i < this.atomCount; i++) {
            String symbol = getAtomSymbol(i);

            if ((symbol.equals("O")) || (symbol.equals("N")) || (symbol.equals("S"))) {
                int hydrogenCount = countHydrogenNeighbors(i);

                this.donorSiteCount += hydrogenCount;
                this.donorCountPerAtom[i] += hydrogenCount;
            }
        }
    }

    /**
     * Gives each candidate atom a base number of sites, then subtracts corrections; every
     * correction lowers its atom's entry by one when it is counted, so the total stays equal to
     * the sum of the per-atom entries.
     */
    private void countAcceptorSites() {
        this.acceptorSiteCount = 0.0;
        java.util.Arrays.fill(this.acceptorCountPerAtom, 0.0);
        int protonatedNitrogenCount = 0;
        int sulfurCount = 0;
        int nonAcceptorOxygenSulfurCount = 0;

        for (int i = 0; i < this.atomCount; i++) {
            int atomCharge = this.workingMolecule.getAtom(i).getCharge();
            String symbol = getAtomSymbol(i);

            if (symbol.equals("O"))
            {
                // Positive oxygen gets no site; any other oxygen gets one.
                if (atomCharge != 1) {
                    this.acceptorSiteCount += 1.0;
                    this.acceptorCountPerAtom[i] += 1.0;
                    // A second site goes only to an uncharged or positive oxygen with a single
                    // neighbor-table entry, for example one bonded to nothing but a carbon; a
                    // hydroxyl oxygen also lists its hydrogen and stays at 1.
                    if ((atomCharge != -1) & (this.neighborTable[i].length == 1)) {
                        this.acceptorSiteCount += 1.0;
                        this.acceptorCountPerAtom[i] += 1.0;
                    }
                }
            } else if (symbol.equals("N")) {
                this.acceptorSiteCount += 1.0;
                this.acceptorCountPerAtom[i] += 1.0;
            } else if ((symbol.equals("S")) && (!(this.excludeSulfur))) {
                // Positive sulfur is skipped before any site is added.
                if (atomCharge == 1) {
                    continue;
                }
                this.acceptorSiteCount += 1.0;
                this.acceptorCountPerAtom[i] += 1.0;

                // Sulfur with bond order sum 6, or sum 4 over two neighbors, or a keto group code
                // loses its site at once; sulfurCount carries the same loss into the total below.
                if (getBondOrderSum(i) == 6) {
                    sulfurCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                } else if ((getBondOrderSum(i) == 4) & (this.neighborTable[i].length == 2)) {
                    sulfurCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                } else if (this.specialGroups[i] == this.ketoGroupType) {
                    sulfurCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                }
            } else if ((symbol.equals("Cl")) || (symbol.equals("F")) || (symbol.equals("Br")) || (symbol.equals("I")))
            {
                this.acceptorSiteCount += 1.0;
                this.acceptorCountPerAtom[i] += 1.0;
            }
        }

        protonatedNitrogenCount = countProtonatedNitrogens();
        nonAcceptorOxygenSulfurCount = countNonAcceptorOxygenAndSulfur();
        // Combines the corrections from this loop and both helpers; the helpers have already
        // lowered the per-atom entries.
        this.acceptorSiteCount -= protonatedNitrogenCount + sulfurCount + nonAcceptorOxygenSulfurCount;
    }

    /**
     * Counts neighbor entries that getAtomSymbol reports as H, including indices past atomCount.
     */
    private int countHydrogenNeighbors(int atomIndex) {
        int hydrogenCount = 0;

        for (int j = 0; j < this.neighborTable[atomIndex].length; j++) {
            if (getAtomSymbol(this.neighborTable[atomIndex][j]).equals("H")) {
                hydrogenCount++;
            }
        }

        return hydrogenCount;
    }

    /**
     * Indices at or past atomCount belong to no atom in the array and are reported as hydrogen.
     */
    private String getAtomSymbol(int atomIndex) {
        if (atomIndex >= this.atomCount) {
            return "H";
        }
        return this.atoms[atomIndex].getSymbol();
    }

    /**
     * True for any of the nitro, N-oxide or charged nitro group codes.
     */
    private boolean isNitroOrNOxideGroup(int atomIndex) {
        if ((this.specialGroups[atomIndex] != this.nitroGroupType) && (this.specialGroups[atomIndex] != this.nOxideGroupType) && (this.specialGroups[atomIndex] != this.chargedNitroGroupType))
        {
            return false;
        }
        return true;
    }

    private boolean hasValence9(int atomIndex) {
        if (getBondOrderSum(atomIndex) == 9) {
            return true;
        }
        return false;
    }

    /**
     * Removes one acceptor site from each nitrogen that is positive, in a nitro or N-oxide group,
     * or, unless negative, has bond order sum 9 or an amide or aryl amide code. The else-if chain
     * takes at most one site per nitrogen.
     */
    private int countProtonatedNitrogens() {
        int protonatedCount = 0;

        for (int i = 0; i < this.atomCount; i++) {
            if (getAtomSymbol(i).equals("N")) {
                double atomCharge = this.atoms[i].getCharge();

                if (atomCharge == 1.0) {
                    protonatedCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                } else if (isNitroOrNOxideGroup(i)) {
                    protonatedCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                } else if (atomCharge != -1.0) {
                    if (hasValence9(i)) {
                        protonatedCount++;
                        this.acceptorCountPerAtom[i] -= 1.0;
                    } else if ((this.specialGroups[i] == this.amideGroupType) || (this.specialGroups[i] == this.arylAmideGroupType)) {
                        protonatedCount++;
                        this.acceptorCountPerAtom[i] -= 1.0;
                    }
                }
            }
        }
        return protonatedCount;
    }

    /**
     * Removes one site from oxo oxygens, from ester and carbamoyl oxygens with exactly two
     * neighbor entries, and from aromatic sulfur when sulfur is included.
     */
    private int countNonAcceptorOxygenAndSulfur() {
        int nonAcceptorCount = 0;

        for (int i = 0; i < this.atomCount; i++) {
            if (getAtomSymbol(i).equals("O")) {
                if (this.specialGroups[i] == this.oxoGroupType) {
                    nonAcceptorCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                } else if (this.specialGroups[i] == this.esterGroupType) {
                    if (this.neighborTable[i].length == 2) {
                        nonAcceptorCount++;
                        this.acceptorCountPerAtom[i] -= 1.0;
                    }
                } else if (this.specialGroups[i] == this.carbamoylGroupType) {
                    if (this.neighborTable[i].length == 2) {
                        nonAcceptorCount++;
                        this.acceptorCountPerAtom[i] -= 1.0;
                    }
                }
            } else if (getAtomSymbol(i).equals("S") && !this.excludeSulfur) {
                if (isAromatic(i)) {
                    nonAcceptorCount++;
                    this.acceptorCountPerAtom[i] -= 1.0;
                }
            }
        }
        return nonAcceptorCount;
    }

    /**
     * Sums bond types over all neighbor entries, counting a -2 entry as 1. Example: a carbon
     * double-bonded to O with two single bonds gives 2 + 1 + 1 = 4.
     */
    private int getBondOrderSum(int atomIndex) {
        int neighborCount = this.neighborTable[atomIndex].length;
        int bondSum = 0;

        for (int i = 0; i < neighborCount; i++) {
            int neighborIndex = this.neighborTable[atomIndex][i];

            if (this.bondIndexTable[atomIndex][neighborIndex] == -2) {
                bondSum++;
                continue;
            }
            bondSum += this.workingMolecule.getBond(this.bondIndexTable[atomIndex][neighborIndex]).getType();
        }
        return bondSum;
    }

    /**
     * Indices past atomCount always count as non-aromatic.
     */
    private boolean isAromatic(int atomIndex) {
        if (atomIndex >= this.atomCount) {
            return false;
        }
        if (this.atoms[atomIndex].hasAromaticBond()) {
            return true;
        }
        return false;
    }

    public boolean getHValenceError() {
        return this.hValenceError;
    }

    /**
     * Builds tables for workingMolecule exactly as set, with no implicitizeHydrogens call and no
     * index map, so tautomer results are indexed by the working molecule's own atom order.
     */
    private void initAtomTables() {
        this.atomCount = this.workingMolecule.getAtomCount();
        this.neighborTable = this.workingMolecule.createCHtab();
        this.bondIndexTable = this.workingMolecule.createBHtab();
        this.atoms = this.workingMolecule.getAtomArray();
        this.donorCountPerAtom = new double[this.atomCount];
        this.acceptorCountPerAtom = new double[this.atomCount];
    }

    /**
     * Requires setMolecule first. On a Charge error the per-atom arrays stay zero-filled from
     * initAtomTables and criticalError is true.
     */
    public void calcTautomerAcceptorDonorCount() {
        initAtomTables();

        this.charge = new Charge();
        this.charge.setMolecule(this.workingMolecule);
        this.charge.setCanTaurFlag(this.canTaurFlag);
        this.charge.aromatizationType = this.aromType;
        this.charge.initChargeCalc();

        if (this.charge.criticalError == true) {
            this.criticalError = true;
            return;
        }

        // criticalError is cleared only after Charge succeeds; the error branch above leaves it
        // set.
        this.specialGroups = this.charge.pg.carboxy;
        this.criticalError = false;

        if (this.charge.getHValenceError())
            this.hValenceError = true;

        countDonorSites();
        countAcceptorSites();
    }

    /**
     * Must follow calcTautomerAcceptorDonorCount. Edits acceptorCountPerAtom in place: existing
     * acceptors whose bonds are all single are zeroed by hasNonSingleBond, and other atoms passing
     * a test are set to 1.0. The second pass then lists every non-zero entry.
     */
    public int[] getTautomerAbleAcceptorAtoms() {
        int[] list = null;

        if (this.acceptorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();
            int size = 0;

            for (int i = 0; i < atomCount; i++) {
                //if it is an acceptor atom then this is the first condition
                if (this.acceptorCountPerAtom[i] != 0.0) {
                    //if it has non single bond it is a tautomer acceptor
                    if (hasNonSingleBond(i)) {
                        size++;
                    }
                } else if (isCarbonAcceptor(i)) {
                    this.acceptorCountPerAtom[i] = 1.0;
                    size++;
                } else if (isTautomericAcceptor(i)) {
                    this.acceptorCountPerAtom[i] = 1.0;
                    size++;
                } else if (isNitrogenAcceptorGroup(i)) {
                    this.acceptorCountPerAtom[i] = 1.0;
                    size++;
                } else if (hasDoubleBond(i)) {
                    this.acceptorCountPerAtom[i] = 1.0;
                    size++;
                }
            }
            list = new int[size];
            int index = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.acceptorCountPerAtom[i] != 0.0) {
                    list[index] = i;
                    index++;
                }
            }
        }
        return list;
    }

    /**
     * Accepts only positive atoms with a non-single bond; resets blockedAcceptor first so a
     * previous atom's value cannot leak.
     */
    private boolean isTautomericAcceptor(int atomIndex)
    {
        this.blockedAcceptor = false;

        if (hasNonSingleBond(atomIndex))
            if (this.atoms[atomIndex].getCharge() > 0) {
                int atno = this.atoms[atomIndex].getAtno();
                int hydrogenCount = this.atoms[atomIndex].getImplicitHcount();
                // For oxygen, more than two neighbors or exactly two with no implicit hydrogen
                // need resonanceFlag, and a refusal sets blockedAcceptor; any other neighbor count
                // or a hydrogen-bearing oxygen is accepted outright.
                if (atno == 8) {
                    if (this.neighborTable[atomIndex].length > 2) {
                        if (!(this.resonanceFlag)) {
                            this.blockedAcceptor = true;
                            return false;
                        }
                        return true;
                    }if ((this.neighborTable[atomIndex].length != 2) || (hydrogenCount != 0))
                    {
                        return true;
                    }if (!(this.resonanceFlag)) {
                        this.blockedAcceptor = true;
                        return false;
                    }
                    return true;
                }

                return true; }
        return false;
    }

    public void setResonanceFlag(boolean flag)
    {
        this.resonanceFlag = flag;
    }

    public void setCanTaurFlag(boolean canTaurFlag) {
        this.canTaurFlag = canTaurFlag;
    }

    /**
     * Must follow calcTautomerAcceptorDonorCount. Zeroes existing donors that fail isValidDonor
     * and marks new sites from isTautomericDonorSite with 1.0, then lists every non-zero entry.
     */
    public int[] getTautomerAbleDonorAtoms()
    {
        int[] list = null;

        if (this.donorCountPerAtom != null) {
            int atomCount = this.workingMolecule.getAtomCount();
            int size = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.donorCountPerAtom[i] != 0.0) {
                    if (isValidDonor(i)) {
                        size++;
                    }
                } else if (isTautomericDonorSite(i)) {
                    this.donorCountPerAtom[i] = 1.0;
                    size++;
                }
            }

            list = new int[size];
            int index = 0;

            for (int i = 0; i < atomCount; i++) {
                if (this.donorCountPerAtom[i] != 0.0) {
                    list[index] = i;
                    index++;
                }
            }
        }
        return list;
    }

    /**
     * Besides testing, zeroes the atom's acceptor entry when every bond read is single;
     * getTautomerAbleAcceptorAtoms relies on this to drop such atoms.
     */
    private boolean hasNonSingleBond(int atomIndex)
    {
        int type = 0;

        for (int i = 0; i < this.neighborTable[atomIndex].length; i++) {
            int neighbor = this.neighborTable[atomIndex][i];

            if (neighbor < this.atomCount) {
                type = this.workingMolecule.getBond(this.bondIndexTable[neighbor][atomIndex]).getType();
            }

            if (type != 1)
            {
                return true;
            }
        }

        this.acceptorCountPerAtom[atomIndex] = 0.0;
        return false;
    }

    /**
     * Returns false at once when isTautomericAcceptor has just blocked this atom; otherwise looks
     * for a bond of type 2 and, on failure, zeroes the atom's acceptor entry.
     */
    private boolean hasDoubleBond(int atomIndex)
    {
        if (this.blockedAcceptor) {
            return false;
        }
        int type = 0;

        for (int i = 0; i < this.neighborTable[atomIndex].length; i++) {
            int neighbor = this.neighborTable[atomIndex][i];

            if (neighbor < this.atomCount) {
                type = this.workingMolecule.getBond(this.bondIndexTable[neighbor][atomIndex]).getType();
            }

            if (type == 2)
            {
                return true;
            }
        }

        this.acceptorCountPerAtom[atomIndex] = 0.0;
        return false;
    }

    /**
     * A donor stays valid only if every bond read has type 1 or 4 and the atom is not positive; a
     * failure zeroes its donor entry.
     */
    private boolean isValidDonor(int atomIndex)
    {
        int type = 0;

        for (int i = 0; i < this.neighborTable[atomIndex].length; i++) {
            int neighbor = this.neighborTable[atomIndex][i];

            if (neighbor < this.atomCount) {
                type = this.workingMolecule.getBond(this.bondIndexTable[neighbor][atomIndex]).getType();
            }
            if ((type != 1) && (type != 4)) {
                this.donorCountPerAtom[atomIndex] = 0.0;
                return false;
            }
        }
        if (this.atoms[atomIndex].getCharge() > 0) {
            this.donorCountPerAtom[atomIndex] = 0.0;
            return false;
        }
        return true;
    }

    private boolean isNitrogenAcceptorGroup(int atomIndex)
    {
        if (this.atoms[atomIndex].getAtno() == 7) {
            // Reads charge.pg.carboxy directly, the same array that specialGroups holds after
            // calcTautomerAcceptorDonorCount.
            if (this.charge.pg.carboxy[atomIndex] == this.nitroGroupType)
                return true;
            if (this.charge.pg.carboxy[atomIndex] == this.chargedNitroGroupType)
                return true;
        }
        return false;
    }

    private boolean isCarbonAcceptor(int atomIndex)
    {
        // Any non-negative carbon whose neighbor table does not have exactly four entries counts,
        // so a carbon with three entries is accepted.
        if ((this.atoms[atomIndex].getAtno() == 6) && (this.neighborTable[atomIndex].length != 4) && (this.atoms[atomIndex].getCharge() >= 0))
        {
            return true;
        }
        return false;
    }

    /**
     * Three routes make a donor site: a resonance-enabled non-carbon with an oxo, ether, enol, or
     * two-neighbor ester code; any negative atom; or a four-neighbor carbon bearing a hydrogen.
     * That carbon must also neighbor a keto or nitro atom, or have a neighbor with a double or
     * triple bond.
     */
    private boolean isTautomericDonorSite(int atomIndex) {
        boolean specialNeighborFlag = false;
        boolean hasHydrogenNeighbor = false;

        int atno = this.atoms[atomIndex].getAtno();

        if ((this.charge.pg.carboxy[atomIndex] != -1) && (this.resonanceFlag))
            if ((atno != 6)) {
                if (this.charge.pg.carboxy[atomIndex] == this.oxoGroupType)
                    return true;
                if (this.charge.pg.carboxy[atomIndex] == this.etherGroupType)
                    return true;
                if (this.charge.pg.carboxy[atomIndex] == this.enolGroupType)
                    return true;
                if ((this.charge.pg.carboxy[atomIndex] == this.esterGroupType) && (this.neighborTable[atomIndex].length == 2))
                    return true;
            }


        if (this.atoms[atomIndex].getCharge() < 0)
        {
            return true;
        }
        // Only this block can set hasHydrogenNeighbor, so atoms other than four-neighbor carbons
        // can never pass the last two tests.
        if ((atno == 6) && (this.neighborTable[atomIndex].length == 4)) {
            for (int i = 0; i < this.neighborTable[atomIndex].length; i++) {
                int neighbor = this.neighborTable[atomIndex][i];

                if (neighbor < this.atomCount) {
                    int special = this.charge.pg.carboxy[neighbor];

                    if ((special != this.ketoGroupType) &&
                            (special != this.nitroGroupType))
                    {
                        if (this.atoms[neighbor].getAtno() == 1)
                            hasHydrogenNeighbor = true;
                    }
                    else specialNeighborFlag = true;

                }
                else {
                    // A neighbor index past atomCount stands for a hydrogen, as in getAtomSymbol.
                    hasHydrogenNeighbor = true;
                }
            }
        }
        if ((hasHydrogenNeighbor) && (specialNeighborFlag))
            return true;
        if ((hasHydrogenNeighbor) && (hasMultiBondedNeighbor(atomIndex))) {
            return true;
        }
        return false;
    }

    /**
     * Looks two bonds out: true if any in-range neighbor has a bond of type 2 or 3 to another
     * in-range atom, including its bond back to this atom.
     */
    private boolean hasMultiBondedNeighbor(int atomIndex) {
        int type = 0;

        for (int i = 0; i < this.neighborTable[atomIndex].length; i++) {
            int heavyNeighbor = this.neighborTable[atomIndex][i];

            if (heavyNeighbor < this.atomCount) {
                for (int j = 0; j < this.neighborTable[heavyNeighbor].length; j++) {
                    int secondHeavyNeighbor = this.neighborTable[heavyNeighbor][j];

                    if (secondHeavyNeighbor < this.atomCount) {
                        type = this.workingMolecule.getBond(this.bondIndexTable[heavyNeighbor][secondHeavyNeighbor]).getType();

                        if ((type == 2) || (type == 3)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
