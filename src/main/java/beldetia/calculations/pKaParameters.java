/*
 * Builds, for each pKa center of a molecule, a list of text descriptors that name the groups,
 * charged atoms and aromatic ring atoms around that center, each with a topological distance or an
 * ortho/meta/para-style position label. createpKaParamters first fills per-atom aromatic ring
 * indices and alkyl levels, then calls assignCenterParameters for every center, or only for
 * centers listed through setIonizableAtoms. For each atom in the center's distance sphere,
 * assignCenterParameters calls locateSharedAraRing and findNearestGroupAtom, which overwrite
 * shared fields (inSameAraRingAsGroup, ringLabelMode, araRingDist, groupAraRing, groupAtom,
 * chargePrefix), so each result must be read before the next atom is processed. Results land in
 * one pType row per center, closed by an "END" string, with the entry count in pTypeCount.
 */
package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Fields and methods used here but not declared here, such as mol, atomCount, centerIndex,
 * centerType, pka and calcpKaCenters, come from pKaCentrumType.
 */
public class pKaParameters extends pKaCentrumType {
    /**
     * One row per center with 40 slots: the sphere loop stops at 30 entries, and at most three
     * more entries plus "END" follow, so index 33 is the highest one written.
     */
    public String[][] pType;
    /**
     * Number of descriptors in each row, not counting the closing "END".
     */
    public int[] pTypeCount;
    /**
     * Copy of the molecule, taken together with its document by the constructor.
     */
    Molecule molCopy;
    /**
     * Center count read right after calcpKaCenters; it sizes pType and pTypeCount.
     */
    int centerCount2;
    /** Smallest/largest aromatic ring indices of the aromatic atoms next to the center or its group, with their distances. */
    int[] neighbourSmallestRing;
    int[] neighbourLargestRing;
    /**
     * All three arrays are null when the center has no aromatic neighbour, and locateSharedAraRing
     * and checkGroupInAraRing then find nothing.
     */
    int[] neighbourDist;
    /** Smallest and largest aromatic ring index of each atom, -1 if the atom is not aromatic. */
    int[] smallestAraRing;
    int[] largestAraRing;
    /** inSameAraRingAsGroup: 'true', if the actual atom and the center share an aromatic ring. */
    boolean inSameAraRingAsGroup;
    /** ringLabelMode: 'true', if the actual atom lies in the other ring of a fused aromatic system. */
    boolean ringLabelMode;
    /** atomIsAra: 'true', if the center atom is aromatic. */
    boolean atomIsAra;
    /**
     * Set by locateSharedAraRing when the actual atom is itself aromatic and lies in the ring that
     * is shared with the center; it switches distanceLabel to meta/para and controls the PHENYL
     * GROUP case.
     */
    boolean groupInSameAraRing;
    /** Distance of the center from the aromatic ring shared with the actual atom. */
    int araRingDist;
    /** Largest aromatic ring index of the group atom next to the shared ring, -1 if none. */
    int groupAraRing;
    /** Group atom nearest to the center, set by findNearestGroupAtom. */
    int groupAtom;
    /**
     * "CHARGE-,", "CHARGE+," or empty; first set from the sphere atom's own charge, then replaced
     * by findNearestGroupAtom for group atoms, and cleared before the amine and aromatic-group
     * entries.
     */
    String chargePrefix;
    /**
     * ",A" when the sphere atom was reached by calcDelocPath from the center, otherwise empty.
     */
    String aromaticSuffix;
    /**
     * delocInfo[a] holds {reached flag, step number, predecessor atom}; delocPath lists the
     * reached atoms in the order they were found, and delocCount gives how many of its slots are
     * filled.
     */
    int delocCount;
    int[][] delocInfo;
    int[] delocPath;
    /**
     * Set by checkGroupInAraRing: true when the atom's largest aromatic ring matches the largest
     * ring of an aromatic neighbour of the center.
     */
    boolean groupInAraRing;
    int ionizableCount = 0;	// Count of ionizable atoms. The atoms stored in 'ionizableAtoms' array.
    int[] ionizableAtoms;    

    /**
     * Per atom: 1 for a carbon with four neighbours that are all carbons or entries past
     * atomCount, 2 when exactly three of the four are, 0 otherwise.
     */
    int[] alkylLevel;

	public pKaParameters(){
	
	}

	/**
	 * Stores the molecule and keeps a clone of it in molCopy.
	 */
	public pKaParameters(Molecule mol){
		this.mol = mol;
		molCopy = mol.cloneMoleculeWithDocument();
	}
	
	/**
	 * Only the first count entries of atoms are searched; a nonzero count makes createpKaParamters
	 * skip every center that is not listed.
	 */
	protected void setIonizableAtoms(int count, int[] atoms){
		ionizableCount = count;
		ionizableAtoms = atoms;
	}	

	/**
	 * The order matters: countCenters fills centerIndex and the center count, and the ring and
	 * alkyl arrays must be filled before assignCenterParameters reads them.
	 */
	protected void createpKaParamters(){
	    
		countCenters();
		centerCount2 = getCenterCount();
		pType = new String[centerCount2][40];
		pTypeCount = new int[centerCount2];

		// A value of -1 marks a non-aromatic atom; isInAraRing, isHeteroAraRing and
		// hasChargedAraAtom test for it before using the value as an index.
		smallestAraRing = new int[atomCount];
		largestAraRing = new int[atomCount];
		for(int i=0;i<atomCount;i++){
			largestAraRing[i] = -1;
			smallestAraRing[i] = -1;
			if(pka.isArA(i)){
				smallestAraRing[i] = pka.findSmallestAraRing(i);
				largestAraRing[i] = pka.getLargestAraRingIndex(i);
			}
		}

		alkylLevel = new int[atomCount];
		assignAlkylLevels();


		/** Process ionizable atoms one by one. 
		  * If this instance doesn't know the ionizable atoms
		  * process centres one by one */
		if(ionizableCount != 0){
			// Centers that are skipped keep a row of null strings and a pTypeCount of 0.
			for(int i=0;i<centerCount2;i++){
				int i1 = centerIndex[i];
				if(isIonizableAtom(i1))
					assignCenterParameters(i1, i);
			}
		}
		else{
			for(int i=0;i<centerCount2;i++){
				assignCenterParameters(centerIndex[i], i);
			}
		}

	}

	/** Searches ionizableAtoms array for this atom. */
	private boolean isIonizableAtom(int i){
		// Linear scan; duplicate entries in the list do no harm.
		for(int i1=0;i1<ionizableCount;i1++){
			if(ionizableAtoms[i1]==i)
				return true;
		}
		return false;
	}

	/**
	 * Prints each row to standard error up to its "END" marker, so every row it visits must
	 * contain that marker.
	 */
	private void printCenterParameters(){
		for(int i=0;i<centerCount2;i++){
			System.err.println("================================CENTRUM==================================== ");
			System.err.println("/ ");
			System.err.println("/ "+centerIndex[i]+"   "+centerType[i]);
			System.err.println("/ ");
			System.err.println("=========================================================================== ");
			System.err.println("CENTRUM PARAMETERS ");
			for(int i1=0;!pType[i][i1].equals("END");i1++){
				System.err.println(pType[i][i1]);
			}	
		}
	}

	private void countCenters(){
		calcpKaCenters();
	}

	/**
	 * A ring index of -1 means the center is not in a non-aromatic ring, so nothing can share that
	 * ring with it.
	 */
	private boolean isInNonAraRing(int i, int i1){
		if(i==-1) return false;
		return pka.isTheSameRing(i, i1);
	}

	/**
	 * True only when the ring index is valid and atom i1 is aromatic and lies in that aromatic
	 * ring.
	 */
	private boolean isInAraRing(int i, int i1){
		if(i==-1) return false;
		if(!pka.isArA(i1)) return false;
		return pka.isTheSameAraRing(i, i1);
	}

	/**
	 * i is the center atom and i1 is its row in pType. Every atom in the center's distance sphere
	 * passes through one branch chosen by its pka.pg.carboxy code, and each branch adds at most
	 * one entry. Multi-atom groups are reported once through groupPop, and aromatic carbons are
	 * reduced to the araGroupD2/D3/D4 flags, which produce a single AROMATIC GROUP entry after the
	 * loop.
	 */
	private void assignCenterParameters(int i, int i1){
		int araGroupD3 = 0;
		int araGroupD4 = 0;
		int araGroupD2 = 0;
		int semiAraRingCount = pka.getSemiAromaticRingCount();
		int araRingCount = pka.getARingNum();

/** groupPop array describes whether the ['i'] groupIndex's parameter was
	already counted being true and skip the other atoms of this group */
/** araRingPop array is '1' for the ['i'] araRingIndex whose parameter was
	already counted, the other atoms of this ring are skipped */
		boolean[] groupPop = new boolean[pka.pg.gCount];
		// Indexed by largestAraRing; a value of 1 means that ring already produced its AROMATIC
		// RING entry.
		int[] araRingPop = new int[ semiAraRingCount+araRingCount ];
		int myNonAraRing = -1;
		for(int i2=0;i2< pka.pg.gCount; i2++){
			groupPop[i2] = false;
		}
		
		int myGroup = pka.pg.groupIndex[i];
		if(myGroup != -1){
			groupPop[myGroup] = true;
		}
		if(pka.isInRing[i]){
			myNonAraRing = pka.getNonARingIndex(i);
		}		
			int pStrCount = 0;
			int countedAraRingCount = 0;
			// Rings that already gave a PHENYL GROUP entry; the list ends at the first -1, which
			// isSameAraRingAsAny depends on.
			int[] countedAraRings = new int[50];
			for(int i2=0;i2<50;i2++) countedAraRings[i2]=-1;

			atomIsAra = false;
			groupInSameAraRing = false;

		if(pka.isArA(i)){
			atomIsAra = true;
		}
		// Must run before collectAraRingNeighbours and the loop, because both read pka.dist and
		// pka.sphere as filled for this center.
		pka.getAtomDistances(i, 10);
		collectAraRingNeighbours(i);
		// Marks the atoms reachable through delocAble atoms, which get the ",A" suffix below.
		calcDelocPath(i, 0, 0);
		// Each pass adds at most one entry, so the test against 30 caps the loop's part of the row
		// at 30 entries.
		for(int j=0;j< pka.sphereSize&&pStrCount<30; ++j){
			int j1 = pka.sphere[j];
			int charge = pka.atomArray[j1].getCharge();
			chargePrefix="";
			if(charge<0) chargePrefix="CHARGE-,";
			else if(charge>0) chargePrefix="CHARGE+,";

			// The return value is not used; the call only sets the ring fields read below.
			locateSharedAraRing(i, j1);
			
			// Example: an atom at distance 4 from a center that sits 1 bond from the shared ring
			// gives dist2 = 3. Group branches replace this value with the distance of the group's
			// nearest atom.
			int dist2 = pka.dist[j1] - araRingDist; 
			aromaticSuffix = "";
			if(delocInfo[j1][0]==1) aromaticSuffix=",A";
			// Reported as CYANO only for the carbon atom or a positively charged atom, so an
			// uncharged nitrogen adds no second entry. locateSharedAraRing never leaves both ring
			// flags true, so testing ringLabelMode first makes no difference.
			if(pka.pg.carboxy[j1]==400){
				if(pka.getSymbol(j1).equals("C")||charge>0){
					String th = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode) th=",R"+String.valueOf(dist2);
					else if(inSameAraRingAsGroup){
						 th = ","+distanceLabel(dist2);
					}
					if(charge>0){
						pType[i1][pStrCount] = "CHARGE+,CYANO"+th;
					}
					else{
						pType[i1][pStrCount] = "CYANO"+th;
					}
					pStrCount++;
				}
			}				
			else if(pka.pg.carboxy[j1]==2 || pka.pg.carboxy[j1]==1830 || pka.pg.carboxy[j1]==600 || pka.pg.carboxy[j1]==700){
					// Only the first atom of a group that the sphere reaches adds an entry; the
					// group is then marked so its other atoms are skipped.
					if(!groupPop[pka.pg.groupIndex[j1]] ){	
					// Also sets groupAtom and replaces chargePrefix with the group's charge state.
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "";
					if(pka.pg.carboxy[j1]==2) th = "ESTER";
					else if(pka.pg.carboxy[j1]==1830) th = "OXYM_ESTER";
					else if(pka.pg.carboxy[j1]==600) th = "CARBAMOYL";
					else if(pka.pg.carboxy[j1]==700) th = "PhCARBAMOYL";
				
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup){
						th2 = ","+distanceLabel(dist2);
					}
					else if(ringLabelMode){
						th2 = ",R"+String.valueOf(dist2);
					}	
					
					// Element symbol of the group atom nearest to the center.
					String gsymb = ","+pka.getSymbol(groupAtom);	


					groupPop[pka.pg.groupIndex[j1]] = true;
					// "in common ring" is added when that nearest group atom shares a non-aromatic
					// ring with the center.
					if(isInNonAraRing(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
						pStrCount++;
					}	
					}
				}
			else if(pka.pg.carboxy[j1]==200 || pka.pg.carboxy[j1]==500 || pka.pg.carboxy[j1]==800 ){
				if(!groupPop[pka.pg.groupIndex[j1]] ){	
					dist2 = findNearestGroupAtom(j1) - araRingDist; 
					String th = "";
					// The groupProperty codes take priority over the carboxy code when the label
					// is chosen.
					if(pka.pg.groupProperty[j1]==410){ 
						th= "RCONHCOR";
					}
					else if(pka.pg.groupProperty[j1]==420){
						th= "SEMIARACARBAZID";
					}
					else if(pka.pg.groupProperty[j1]==409){
						th = "RCONHR";
					}
					else if(pka.pg.carboxy[j1]==200){
						th = "CONH2";
					}
					else if(pka.pg.carboxy[j1]==500){
						th = "PhCONH2";
					}
					else if(pka.pg.carboxy[j1]==800){	
						th = "RNHSO2";
					}	
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup){
						th2 = ","+distanceLabel(dist2);
					}
					else if(ringLabelMode){
						th2 = ",R"+String.valueOf(dist2);
					}	
					String gsymb = ","+pka.getSymbol(groupAtom);
					groupPop[pka.pg.groupIndex[j1]] = true;
					if(isInNonAraRing(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
						pStrCount++;
					}	
				}
			}
			else if(pka.pg.carboxy[j1]==300){
				if(!groupPop[pka.pg.groupIndex[j1]]){
					groupPop[pka.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					// Carboxyl entries carry no element symbol.
					pType[i1][pStrCount] = chargePrefix+"CARBOXYL"+th2;
					 pStrCount++;
				}
			}
			else if(pka.pg.carboxy[j1]==100 || pka.pg.carboxy[j1]==1300){
				if(!groupPop[pka.pg.groupIndex[j1]]){
					groupPop[pka.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th;
					// ARNO2 is used when the nearest group atom satisfies isAraNB, plain NO2
					// otherwise.
					if(pka.isAraNB(groupAtom)) th = "ARNO2";
					else th = "NO2";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					pType[i1][pStrCount] = chargePrefix+th+th2;
					pStrCount++;
				}
			}
			else if(pka.pg.carboxy[j1]==1500 || pka.pg.carboxy[j1]==1600){
				if(!groupPop[pka.pg.groupIndex[j1]]){
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "";
					if(pka.pg.carboxy[j1]==1500) th = "AMIDINE";
					else if(pka.pg.carboxy[j1]==1600) th = "GUANIDINE";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					String gsymb = ","+pka.getSymbol(groupAtom);
					groupPop[pka.pg.groupIndex[j1]] = true;
					if(isInNonAraRing(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
					}
					pStrCount++;
				}
			}
			else if(pka.pg.carboxy[j1]==1800){
				// An atom in the center's own group marks that group as counted, so it is never
				// reported.
				if(myGroup==pka.pg.groupIndex[j1]) groupPop[pka.pg.groupIndex[j1]] = true;
				if(!groupPop[pka.pg.groupIndex[j1]]){
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "OXYM";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					String gsymb = ","+pka.getSymbol(groupAtom);

					groupPop[pka.pg.groupIndex[j1]] = true;
					pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
					 pStrCount++;
				}
			}
			else if(pka.pg.carboxy[j1]==900){
				String gsymb = ","+pka.getSymbol(j1);
				String th;
				if(pka.isAraNB(j1)) th = "AROH";
				else th = "OH";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
				pStrCount++;
			}
			else if(pka.pg.carboxy[j1]==1000){
				String str2;
				String gsymb = ","+pka.getSymbol(j1);
				// groupType 23 selects the AROR label.
				if(pka.pg.groupType[j1]==23) str2="AROR";
				else str2 = "ROR";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb;
				pStrCount++;
			}
			else if(pka.pg.carboxy[j1]==1){
				if(!groupPop[pka.pg.groupIndex[j1]]){
					groupPop[pka.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1) - araRingDist;
					String str2="KETO";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String gsymb = ","+findDoubleBondSymbol(j1);					

				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					if(isInNonAraRing(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+str2+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else if(pka.isInRing[j1]){
						int ring = pka.getNonARingIndex(j1);
						int nonArAtomCount = pka.nonAring[ring].length;
						// For example, a carbonyl carbon in a five- or six-membered non-aromatic
						// ring gets "IN RING6", and one in an eight-membered ring gets "IN RING
						// LARGE".
						if(nonArAtomCount<=6 ){ 
							pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb+",IN RING6";
							pStrCount++;
						}
						else if(nonArAtomCount>6){
							pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb+",IN RING LARGE";
							pStrCount++;
						}
					}
					else{
						pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb;
						pStrCount++;
					}
				}
			}
			else if(pka.pg.carboxy[j1]==1400){
				String str2;
				String gsymb = ","+pka.getSymbol(j1);	
				if(pka.isArAConnectHalogen(j1)) str2="AR-HALOGEN";
				else str2="ALKYL-HALOGEN";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb;
				pStrCount++;
			}
			else if(!pka.isArA(j1) && pka.sAra[j1]!=1){
				// An entry is added only when the position got a ring label, the atom has no
				// aromatic neighbour other than carbon, and the center lies at most one bond from
				// the shared ring; atoms with an entry past atomCount are labelled
				// HYPERCONJUGATION, the others ArR.
				if(pka.hconj[j1]==1){
					boolean labelled = true;
					String th2;
					if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					else if(inSameAraRingAsGroup) th2 = ","+distanceLabel(dist2);
					else{
						th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
						labelled = false;
					}
					if(labelled && !hasNonCarbonAraNeighbour(j1) && araRingDist<=1){
						if(hasImplicitHydrogen(j1)){
							pType[i1][pStrCount] = chargePrefix+"HYPERCONJUGATION"+th2;
							pStrCount++;
						}
						else{
							pType[i1][pStrCount] = chargePrefix+"ArR"+th2;
							pStrCount++;
						}
					}
				}
				else if(pka.pg.carboxy[j1]==1840){
					if(!groupPop[pka.pg.groupIndex[j1]]){
						groupPop[pka.pg.groupIndex[j1]] = true;
						String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
						if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
						else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
						pType[i1][pStrCount] = chargePrefix+"ETIN"+th2;
						pStrCount++;
					}
				}
				else if(pka.pg.carboxy[j1]==1700){
					if(!groupPop[pka.pg.groupIndex[j1]]){
						groupPop[pka.pg.groupIndex[j1]] = true;
						String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
						if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
						else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
						pType[i1][pStrCount] = chargePrefix+"IMIDLIKE"+th2;
						pStrCount++;
					}
				}
				else if(pka.pkaBasicType[j1][0]==1){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					pType[i1][pStrCount] = chargePrefix+"ANILINE"+th2;
					pStrCount++;
				}
				else if(dist2>=4){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String gsymb = ","+pka.getSymbol(j1);
					if(pka.pkaBasicType[j1][0]==1000){
						pType[i1][pStrCount] = chargePrefix+"ALIPHATIC-N"+th2;
						pStrCount++;
					}
					else if(pka.pkaBasicType[j1][0]==5){
						pType[i1][pStrCount] = chargePrefix+"IMIDE"+th2;
						pStrCount++;
					}
					else if(pka.pkaBasicType[j1][0]==2000){
						pType[i1][pStrCount] = chargePrefix+"P-BASE"+th2;
						pStrCount++;
					}
					else if(charge>0){
						pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
						pStrCount++;
					}
					else if(charge<0){
						pType[i1][pStrCount] = "CHARGE-"+th2+gsymb;
						pStrCount++;
					}
				}
				else if(dist2==3){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String str1 = "";
					String gsymb = ","+pka.getSymbol(j1);
					if(pka.pkaBasicType[j1][0]!=1000 && pka.pkaBasicType[j1][0]!=2000){
						// A sigmaAtomType 2 atom is reported only when isRingEten links it to the
						// center's non-aromatic ring.
						if(pka.sigmaAtomType[j1]==2){
							if(pka.isRingEten(j1, myNonAraRing)){
								pType[i1][pStrCount] = chargePrefix+"EXOCYCLIC-DOUBLE-BOND"+th2;
								pStrCount++;
							}
						}
						else if(charge>0){
							pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
							pStrCount++;
						}
						else if(charge<0){
							pType[i1][pStrCount] = "CHARGE-"+th2+gsymb;
							pStrCount++;
						}
						else if(isAlkylGroup(j1)){
							if(alkylLevel[j1]==1){
								pType[i1][pStrCount] = chargePrefix+"ALKYL GROUP"+th2;
								pStrCount++;
							}
							else if(alkylLevel[j1]==2){
								pType[i1][pStrCount] = chargePrefix+"ALKYL X GROUP"+th2;
								pStrCount++;
							}
						}
					}
					else{
						if(pka.pkaBasicType[j1][0]==1000) str1 = "ALIPHATIC-N";
						else if(pka.pkaBasicType[j1][0]==2000) str1 = "P-BASE";
						if(isInNonAraRing(myNonAraRing, j1)){
							pType[i1][pStrCount] = chargePrefix+str1+th2+",in common ring";
						}
						else{
							pType[i1][pStrCount] = chargePrefix+str1+th2;
						}
						pStrCount++;
					}
				}
				else if(dist2==2){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String gsymb = ","+pka.getSymbol(j1);
					if(pka.isTertButylGroup(j1)){
						pType[i1][pStrCount] = "TERT-BUTYL GROUP"+th2;
						pStrCount++;
					}
					else if(pka.pkaBasicType[j1][0]==1000){
						pType[i1][pStrCount] = chargePrefix+"ALIPHATIC-N"+th2;
						pStrCount++;
					}
					else if(charge>0){
						pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
						pStrCount++;
					}
					else if(charge<0){
						pType[i1][pStrCount] = "CHARGE-"+th2+gsymb;
						pStrCount++;
					}
					else if(alkylLevel[j1]==1){
						pType[i1][pStrCount] = chargePrefix+"ALKYL GROUP"+th2;
						pStrCount++;
					}
					else if(alkylLevel[j1]==2){
						pType[i1][pStrCount] = chargePrefix+"ALKYL X GROUP"+th2;
						pStrCount++;
					}
				}
			}
			else{
				String str1= "";
					int araRingCounted=0;
				int atno = pka.atomArray[j1].getAtno();
				switch(atno){
					// A carbon whose largest ring already gave an AROMATIC RING entry is skipped
					// by the checks below.
					case 6: if( pka.isArA(j1) && araRingPop[largestAraRing[j1]]==1 ){
									araRingCounted=1;
								}
								if(charge!=0){
									if(charge<0){
										str1=",ARC(-)";
									}
									else if(charge>0){
										str1=",ARC(+)";
									}	
								}
								else if(isHeteroAraRing(j1)||araRingCounted==1 ){
								}
								else if(inSameAraRingAsGroup && !groupInSameAraRing ){
										String th = ","+distanceLabel(dist2);
										str1 = "PHENYL GROUP";
										pType[i1][pStrCount] = chargePrefix+str1+th;
										pStrCount ++;
										countedAraRings[countedAraRingCount] = groupAraRing;
									    countedAraRingCount++;										
								}
								else if(!isSameAraRingAsAny(countedAraRings, j1) && !groupInAraRing){
									if(dist2==3){
										araGroupD3 = 1;
									}
									if(dist2==4){
										araGroupD4 = 1;
									}
									if(dist2==2){
										araGroupD2 = 1;
									}
								}	
							break;
							case 7: 
									// Pyrrole-like nitrogens and three-connected non-aromatic ring
									// nitrogens get Pyr-N; a charged nitrogen with an entry past
									// atomCount gets ARN, and without one it gets AR(N+)R.
									if(pka.isPyrroleLike(j1) ){
										str1 = ",Pyr-N" ;
									}
									else if(charge>0){
										if(hasImplicitNeighbour(j1)) str1 = ",ARN";
										else str1 = ",AR(N+)R";
									}
									else if(hasThreeNeighbours(j1) ){
									  str1 = ",Pyr-N" ;
									}
									else str1 = ",ARN";
							break;	
							case 8: str1 = ",ARO";
							break;
							case 16: str1 = ",ARS";
							break;
							case 34: str1 = ",ARSe";
							break;
							case 52: str1 = ",ARTe";
							break;	
						}		
					
				if(atno==6&&charge==0){// leave the carbon atoms with no charges
				}
				else{
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode){ 
						th2 = ",R"+String.valueOf(dist2);
					}
					else if(inSameAraRingAsGroup){
						// When the center is aromatic and the atom is in the shared ring, the
						// distance is raised by one; for example dist2 2 becomes 3, which
						// distanceLabel turns into "meta".
						if(atomIsAra && groupInSameAraRing)	dist2++;
						th2 = ","+distanceLabel(dist2);				
					}
					if(pka.isArA(j1)) str1 = "HETERO"+str1;
					else if(pka.sAra[j1]==1) str1 = "SEMI-HETERO"+str1;

					// A charged aromatic carbon gives at most one AROMATIC RING entry per ring; a
					// charged carbon that is not aromatic adds nothing.
					if(charge!=0 && atno==6){
						if(pka.isArA(j1)){
							if(araRingPop[largestAraRing[j1]]!=1){
								pType[i1][pStrCount] = chargePrefix+"AROMATIC RING"+th2;
								pStrCount++;
								araRingPop[largestAraRing[j1]]=1;
							}
						}
					}
					else{
						pType[i1][pStrCount] = chargePrefix+str1+th2;
						pStrCount++;
					}		
				}
					
			}
		}
		chargePrefix="";

		// The ring-strain entries apply only to centers whose basic type is 1000 or 2000.
		if(pka.pkaBasicType[i][0]==1000 || pka.pkaBasicType[i][0]==2000){
			if(isStrainedAmine(i)) {
			pType[i1][pStrCount ] = chargePrefix+"AMINE in strained ring";
			pStrCount ++;}
			// Column 3 equal to 2, a ring atom and a nonzero value from getSpecNonARingIncrement
			// together give the pyrrolidine entry.
			if(pka.pkaBasicType[i][3]==2&&pka.isInRing[i]&& pka.getSpecNonARingIncrement(i)!=0 ){
			pType[i1][pStrCount ] = chargePrefix+"AMINE in pyrrolidine ring";
			pStrCount ++; }
		}

			// Only one aromatic-group entry is added, and the smallest flagged distance wins: D2,
			// then D3, then D4.
			if(araGroupD2!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D2";
				pStrCount ++; }
			else if(araGroupD3!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D3";
				pStrCount ++; }
			else if(araGroupD4!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D4";
				pStrCount ++; }
		// A center with no neighbours worth describing still gets one "CONSTANT" entry.
		if(pStrCount==0){
			pType[i1][pStrCount ] = "CONSTANT";
			pStrCount++;
		}
		// "END" is written after the counted entries, so pTypeCount[i1] is its index.
		pType[i1][pStrCount ] = "END";
		pTypeCount[i1]= pStrCount; 
	}	

	/**
	 * True only for a non-aromatic carbon with a nonzero level whose neighbours at distance 2 that
	 * have a nonzero level all have a strictly higher level. Example: a level 1 carbon next to a
	 * level 2 carbon passes; a level 2 carbon next to a level 1 carbon fails; two level 1 carbons
	 * fail.
	 */
	private boolean isAlkylGroup(int j1){
		int myAlkyl = alkylLevel[j1];
		if(alkylLevel[j1] == 0) return false;
		if(pka.isArA(j1)) return false;
		for(int ii=0; ii<pka.cHtab[j1].length; ii++){
			int nb = pka.cHtab[j1][ii];
			if(nb >= atomCount) continue;
			if(pka.dist[nb]!=2) continue;
			if(alkylLevel[nb] == 0) continue;
			if(myAlkyl >= alkylLevel[nb] )
					return false;
		}
		return true;
	}
	
	/**
	 * Any neighbour index at or past atomCount counts as a hydrogen here.
	 */
	private boolean hasImplicitHydrogen(int atom){
		for(int i=0;i<pka.cHtab[atom].length;i++){
			int nb=pka.cHtab[atom][i];
			if(nb>=atomCount) return true;
		}
		return false;
	}

	/**
	 * Only carbons with four cHtab entries and hconj not equal to 1 are counted. Example: a CH2
	 * bonded to one carbon and one oxygen has 1 + 2 = 3 qualifying neighbours, which gives level
	 * 2; CH3 bonded to a carbon gives 4, which gives level 1.
	 */
	private void assignAlkylLevels(){
		for(int i=0; i<atomCount; i++){
			int atno = pka.atomArray[i].getAtno();
			int carbonCount = 0;
			int othCount = 0;
			int implH = 0;
			if(atno==6 && pka.hconj[i]!=1 && pka.cHtab[i].length==4){
				for(int j=0; j<pka.cHtab[i].length; j++){
					int nb=pka.cHtab[i][j];
					if(nb < atomCount){
						if(pka.atomArray[nb].getAtno()==6)
							carbonCount++;
					}
					else implH++;
				}
			}
			othCount = implH + carbonCount;
			if(othCount == 4) alkylLevel[i] = 1;
			else if(othCount == 3) alkylLevel[i] = 2;
		}
	}

	/**
	 * Entries past atomCount are skipped before they are used as array indices.
	 */
	private boolean hasNonCarbonAraNeighbour(int atom){
		for(int i=0;i<pka.cHtab[atom].length;i++){
			int nb=pka.cHtab[atom][i];
			if(nb>=atomCount) continue;
			if(pka.isArA(nb)){
				if(pka.atomArray[nb].getAtno()!=6) 
					return true;
			}
		}
		return false;
	}

	/**
	 * True when the center lies at most one bond from the shared aromatic ring.
	 */
	private boolean isShallow(){
		if(araRingDist>1) return false;
		return true;
	}

	/**
	 * A ring counts as hetero when any of its atoms is charged or is not carbon; -1, meaning no
	 * ring, gives false.
	 */
	private boolean isHeteroAraRing(int i){
		int ring = largestAraRing[i];
		if(ring==-1) return false;
		if(hasChargedAraAtom(i)) return true;
		for(int i1=0; i1<pka.aAtoms[ring].length; i1++){
			int ringAtom = pka.aAtoms[ring][i1];
			if(pka.atomArray[ringAtom].getAtno()!=6) return true;
		}
		return false;
	}

	/**
	 * True when any neighbour entry lies at or past atomCount.
	 */
	private boolean hasImplicitNeighbour(int atom){
		for(int i2=0;i2<pka.cHtab[atom].length;i2++){
			if(pka.cHtab[atom][i2]>=atomCount) return true;
		}
		return false;
	}

	/**
	 * Treats every ring as counted while either ring flag is set; the rings array must contain a
	 * -1 after its last entry.
	 */
	private boolean isSameAraRingAsAny(int[] rings,int atom){
		if(inSameAraRingAsGroup || ringLabelMode) return true;
		for(int i=0; rings[i]!=-1; i++){
			if(pka.isTheSameAraRing(rings[i], atom) ) return true;
		}
		return false;
	}

	/**
	 * Examples: 2 gives ortho; 3 gives ortho, or meta when the center is aromatic or
	 * groupInSameAraRing is set; 4 gives meta, or para under the same condition; 5 gives para; any
	 * other value, such as 1 or 6, gives "R1" or "R6".
	 */
	private String distanceLabel(int dist){
		String th="";
	    if(dist==2) th = "ortho";
	    else if(dist==3){
			if(!(atomIsAra||groupInSameAraRing)) th = "ortho";
			else th = "meta";
	    }
	    else if(dist==4){
			if(!(atomIsAra||groupInSameAraRing)) th = "meta";
			else th ="para";
	    }
		else if(dist==5) th ="para";
		else th ="R"+String.valueOf(dist);
		return th;
	}

/**
 * For each aromatic neighbour ring of the center, checks the aromatic neighbours of the actual
 * atom, or of every member of its group. A match in an unfused ring sets inSameAraRingAsGroup and
 * returns; in a fused pair (smallest and largest index differ) a match with the larger ring sets
 * ringLabelMode instead. araRingDist takes the distance stored with the matching neighbour.
 */
private boolean locateSharedAraRing(int i, int i1){
  inSameAraRingAsGroup=false;
  ringLabelMode=false;
  groupInSameAraRing = false;
  if(!needsAraRingLocation(i, i1)) return false;
  
  int m = pka.pg.groupIndex[i1];
  // These two are reset only after the early return above, so when that check fails they keep the
  // values from the previous call.
  araRingDist = 0;
  groupAraRing = -1;
  if(neighbourSmallestRing!=null){
   for(int i2=0;i2<neighbourSmallestRing.length; i2++){
	 int smallRing = neighbourSmallestRing[i2];
	 int largeRing = neighbourLargestRing[i2];
	 if(m!=-1){
	  for(int i3=0;i3<pka.pg.groups[m].length;i3++){
		  int i5 = pka.pg.groups[m][i3];
			  for(int i6=0;i6<pka.cHtab[i5].length;i6++){
				  int h = pka.cHtab[i5][i6];
if(pka.isArA(h)){
	if(pka.isTheSameAraRing(smallRing, h)){
		  inSameAraRingAsGroup = true;
		  araRingDist = neighbourDist[i2];
		  // When the smallest and largest rings differ, the search goes on with
		  // inSameAraRingAsGroup still true, unless a later match with the larger ring switches to
		  // ringLabelMode.
		  if(largeRing==smallRing){
			  groupInSameAraRing = isInAraRing(smallRing, i1);
			  if(pka.isArA(i5)) groupAraRing = largestAraRing[i5];
			  return true;
		  }
	}
	else{
	  if(largeRing!=smallRing && pka.isTheSameAraRing(largeRing, h)){
		  ringLabelMode=true;
		  inSameAraRingAsGroup=false;
		  araRingDist = neighbourDist[i2];
		  
		  groupInSameAraRing = isInAraRing(largeRing, i1);
		  if(pka.isArA(i5)) groupAraRing = largestAraRing[i5];
		  return true;
	  }
	}
}
			  }
	  }
	 }	  
	 else if(m==-1){
	  // An atom outside any group is matched through its own neighbours.
	  for(int i3=0;i3<pka.cHtab[i1].length;i3++){
		  int h = pka.cHtab[i1][i3];
if(pka.isArA(h)){
	if(pka.isTheSameAraRing(smallRing, h)){
		  inSameAraRingAsGroup = true;
		  araRingDist = neighbourDist[i2];
		  if(largeRing==smallRing){
			  groupInSameAraRing = isInAraRing(smallRing, i1);
			  if(pka.isArA(i1)) groupAraRing = largestAraRing[i1];
			  return true;
		  }
	}
	else{
	  if(largeRing!=smallRing && pka.isTheSameAraRing(largeRing, h)){
		  ringLabelMode=true;
		  inSameAraRingAsGroup=false;
		  araRingDist = neighbourDist[i2];
		  groupInSameAraRing = isInAraRing(largeRing, i1);
		  if(pka.isArA(i1)) groupAraRing = largestAraRing[i1];
		  return true;
	  }
	}
}
	  }
	 }
   } 
  }
  return false;
}

/**
 * Returns true for every non-aromatic atom, and for an aromatic atom that is charged, is not
 * carbon, or lies in a ring that is not next to the center; it also sets groupInAraRing as a side
 * effect.
 */
private boolean needsAraRingLocation(int i, int i1){
		if(pka.isArA(i1)){
			checkGroupInAraRing(i, i1);
			int atno = pka.atomArray[i1].getAtno();
			if(pka.atomArray[i1].getCharge()!=0) return true;
			else if(atno!=6) return true;
			else if(!groupInAraRing) return true;
		}
		else return true;		
		return false;
}

/**
 * Compares the atom's largest aromatic ring with the largest ring of each aromatic neighbour of
 * the center.
 */
private boolean checkGroupInAraRing(int i, int i1){
  int ring = largestAraRing[i1];
  groupInAraRing=false;

  if(neighbourSmallestRing!=null){
	
   for(int i2=0;i2<neighbourSmallestRing.length; i2++){
	   if(ring == neighbourLargestRing[i2]){
		   	groupInAraRing=true;
		   }
	 }
  }
  return groupInAraRing;
}

/**
 * Looks through every atom of the atom's largest aromatic ring for a nonzero charge.
 */
private boolean hasChargedAraAtom(int i){
	int ring = largestAraRing[i];
	if(ring!=-1){
	for(int i1=0;i1<pka.aAtoms[ring].length;i1++){
		int i3 = pka.aAtoms[ring][i1];
		if(pka.atomArray[i3].getCharge()!=0) return true;
		}
	}
	return false;
}

/**
 * With no non-aromatic ring for the center and fewer than 18 rings, or exactly 18 rings, the
 * result is false. Above 18 rings, atoms at distance 3 with two neighbours at distance 2 are
 * counted: a single one is checked with isRingHidrance against the other distance-3 atoms, and two
 * or more, or any atom with three such neighbours, give true. Otherwise the result is true when
 * the ring memberships of the ring atoms add up to more than 16, or when the largest ring has more
 * than 10 atoms and getACount returns at least 8 for it.
 */
private boolean isStrainedAmine(int i){
	int ring = pka.getNonARingIndex(i);
	int nr = 0;
	int rs;
	int ringMembershipSum=0;
	if(ring==-1||pka.nonAring.length>=18) {
		if(pka.nonAring.length>18) {
			rs=0;
			int atom = 0;
			int[] repi = new int[10];
			for(int i1=0; i1<pka.sphereSize; i1++){
				 atom = pka.sphere[i1];
				 if(pka.dist[atom]==3){ 
					  rs = 0;
					  for(int i4=0;i4<pka.cHtab[atom].length;i4++){
				  		 int neigh = pka.cHtab[atom][i4];
				  		 if(neigh < pka.MOLATOMS && pka.dist[neigh]==2){
					   		 rs ++;
				  		 	if(nr==0) repi[rs] = neigh;
					  	 }
					   }
					   if(rs==2) { 
					     // repi[0] holds the first atom found with two neighbours at distance 2,
					     // and slots from 1 on hold the neighbours recorded while nr was still 0.
					     if(nr==0) repi[0]=atom;
					     nr++;
					   }	
					  if(rs==3) nr=2;
				  }	
			  }
			  if(nr ==1){
				 for(int i2=0; i2<pka.sphereSize; i2++) 
				 { 					
					 atom = pka.sphere[i2];
					 if(pka.dist[atom]==3 && atom!=repi[0]){
					 	if(pka.isRingHidrance(atom, repi)){
						return true;
					}
					 }
				}
			  }
			  else if(nr!=0)	return true;
		}
	}
	else{
		if(pka.nonAring.length>3){
			for(int i1=0; i1<pka.nonAring[ring].length; i1++){
				int atom = pka.nonAring[ring][i1];
				ringMembershipSum+=pka.getAllNonAringIndex(atom);
			}
		}
		if(ringMembershipSum>16) {
			return true;
		}

		int largestRing = pka.getLargestRingIndex(i);
		if(pka.nonAring[largestRing].length>10 && pka.getACount(largestRing) >= 8){
			return true;
		}
	}
return false;
}

/**
 * An aromatic center that is not a cross atom gets a single entry for its own rings at distance 0.
 * Otherwise the aromatic neighbours of the center, or of every atom in its group, are recorded
 * with their smallest and largest ring and the distance of the atom they are attached to. The
 * temporary arrays are sized by the total neighbour count and then trimmed; if nothing is found,
 * the fields stay null.
 */
private void collectAraRingNeighbours(int i){
      int m = pka.pg.groupIndex[i];
      neighbourSmallestRing=null;
      neighbourLargestRing=null;
      neighbourDist=null;
 
  if( pka.isArA(i) && !pka.isCrossArA(i) ){
        neighbourSmallestRing = new int[1];
        neighbourLargestRing = new int[1];
        neighbourDist=new int[1]; 
		neighbourSmallestRing[0] = smallestAraRing[i];
		neighbourLargestRing[0] = largestAraRing[i];
		neighbourDist[0] = 0;
		return;
  }
  int araNbCount= 0;
  int neighbourCount=0;
 if(m!=-1){
  for(int i1=0;i1<pka.pg.groups[m].length;i1++){
   int i2 = pka.pg.groups[m][i1];
   neighbourCount += pka.cHtab[i2].length;
  }
 }
 else neighbourCount = pka.cHtab[i].length;
  int[] sRing = new int[neighbourCount];
  int[] lRing= new int[neighbourCount];
  int[] dist= new int[neighbourCount];
  int i2;
	if(m!=-1){
	  for(int i1=0;i1<pka.pg.groups[m].length;i1++){
	   i2 = pka.pg.groups[m][i1];
	   int d = pka.dist[i2]; 
	   for(int i3=0;i3<pka.cHtab[i2].length;i3++){
		  int nb = pka.cHtab[i2][i3];
		  if(pka.isArA(nb)){
			  sRing[araNbCount] = smallestAraRing[nb];
			  lRing[araNbCount] = largestAraRing[nb];
			   dist[araNbCount] = d;
			  araNbCount++; }
	  }
	 }
      }
	else if(m==-1) {
		for(int i1=0;i1< neighbourCount;i1++){
			i2 = pka.cHtab[i][i1];
			// The distance recorded is the center's own, not the neighbour's.
			int d = pka.dist[i]; 
				if(pka.isArA(i2)){
			  		sRing[araNbCount] = smallestAraRing[i2];
			  		lRing[araNbCount] = largestAraRing[i2];
			   		dist[araNbCount] = d;
			  		araNbCount++; 
				}	
		}
	}
	if(araNbCount!=0){
		 neighbourSmallestRing = new int[araNbCount];
		 neighbourLargestRing = new int[araNbCount];	
		 neighbourDist = new int[araNbCount];
		 	 for(int i1=0;i1<araNbCount; i1++){
		 	   neighbourSmallestRing[i1] = sRing[i1];
			   neighbourLargestRing[i1] =  lRing[i1];
			   neighbourDist[i1] = dist[i1]; 	
		 	}
	}
}

/**
 * Returns the smallest nonzero distance among the group's atoms and sets groupAtom to that atom;
 * example: group atoms at distances 3, 2 and 4 give 2. If every atom is at distance 0, it returns
 * 100 and groupAtom stays j. chargePrefix is cleared and then set from the last atom whose
 * chargeState is 1000 or 900.
 */
private int findNearestGroupAtom(int j){
  int m = pka.pg.groupIndex[j];
  int minDist = 100;
  groupAtom = j;
  chargePrefix="";

  for(int i=0; i<pka.pg.groups[m].length; i++){
    int j1 = pka.pg.groups[m][i];
	int d = pka.dist[j1];
    if(d<minDist && d!=0){
      minDist = d;
	  groupAtom = j1;
	}
    if(pka.pg.chargeState[j1]==1000) chargePrefix = "CHARGE-,";
	else if(pka.pg.chargeState[j1]==900) chargePrefix = "CHARGE+,";
  }
return minDist;
}

/**
 * Looks for a neighbour that has only one connection and is joined by a bond whose type is above
 * 1; if none is found, "O" is returned.
 */
private String findDoubleBondSymbol(int i){
 for(int i6=0;i6<pka.cHtab[i].length;i6++){
 	int h = pka.cHtab[i][i6];
	if( h >= pka.MOLATOMS || pka.cHtab[h].length!=1) continue;
	if(isMultipleBond(i, h)) 
		return pka.getSymbol(h);
 }
 return "O";
}

private boolean isMultipleBond(int frs, int scnd){
	// bHtab maps the pair of atoms to a bond index in the molecule.
	if(pka.mol.getBond(pka.bHtab[frs][scnd]).getType()>1) 
		return true;
	else return false;
}

/**
 * False for aromatic atoms; otherwise true only when exactly three neighbour entries are present,
 * including entries past atomCount.
 */
private boolean hasThreeNeighbours(int atom){
	if( pka.isArA(atom) ) return false;
	if( pka.cHtab[atom].length==3 ) return true;
	return false;
}

/**
 * Breadth-first walk from start through atoms whose delocAble flag is 1; start itself is never
 * queued. delocPath works as the queue, and each atom's step is one more than that of the atom it
 * was reached from; for example, direct neighbours get step 1 and their neighbours step 2. The
 * walk ends when the queue runs out or after atomCount entries. The start atom is marked with step
 * 0 only when at least one atom was reached.
 */
public void calcDelocPath(int start, int frsAtom, int scndAtom){
	int con=0; 
	int found;
	int j; 
	int hat =0;
	int atom = start;
	delocCount = 0;  
	delocInfo = new int[atomCount][3];
	delocPath = new int[atomCount];
	for(int i=0; i<atomCount; i++) delocPath[i] = -1;
	found=1; 
	j=1; int i2 =0;
	while(j < atomCount+1 & found!=0){ 
		for(int i1=0;i1<pka.cHtab[atom].length; i1++){
			int i3 = pka.cHtab[atom][i1];
			if(con!=0){
			 hat=0;
				if(atom==scndAtom){
					if(i3==frsAtom)hat=1;
				}
			}
			// Indices at or past atomCount and atoms already reached are skipped, so each atom is
			// queued once.
			if(  i3 < atomCount && hat==0 && delocInfo[i3][0]!=1 && i3!=start && pka.delocAble[i3]==1){ 
				delocInfo[i3][0] = 1;
				delocInfo[i3][1] = j;
				delocInfo[i3][2] = atom;
				delocPath[delocCount] = i3; 
				delocCount++;
			}
		}
	if(delocPath[i2]!=-1){
	atom = delocPath[i2]; j = delocInfo[atom][1]+1;
	found=1;
	}
	else found=0;
	i2++;
	if(i2==atomCount) found=0; 
	}

	if(delocCount!=0){
	delocInfo[start][0] = 1;
	delocInfo[start][1] = 0; }
}

/**
 * Linear search over the first delocCount entries of delocPath.
 */
private boolean isInDelocPath(int i){
int k=0;
	for(int i1=0;i1<delocCount&&k==0;i1++){
		if(delocPath[i1]==i) k=1;
	}
	if(k == 0 ) 	return false;
	else 			    	return true;
}

private void assignShAcidCenter(int frsOfDelo, int diferenc){
		int col;
		int coun=0;	
		int el;
		int[] calki = new int[atomCount];
		int[] pomult = new int[atomCount];
		pomult[0] = diferenc;
		int scndOfDelo = frsOfDelo; 
		int m=0;
		col=0; 
		for(int i1=0;i1<delocCount && col==0;i1++){
			int j = delocPath[i1];
			if(delocInfo[j][1] == 1){
				m=0;
				pomult[1] = j;	
				while(m<delocCount&&col==0){ 
			    	scndOfDelo = j;
					el = 2;
					for(int i=0; i< delocCount&&col==0; i++){
						 int k = delocPath[i];
						if(k!=scndOfDelo && calki[k]!=-1 && delocInfo[k][2] == scndOfDelo){
							scndOfDelo = k;
							if(scndOfDelo==frsOfDelo) col=1; 
							pomult[el]=k;
							el++;
						}
					}
					m++; 
					calki[scndOfDelo] =-1; 
				} 
		}
	}
}


/**
 * Tests the lowest bit, so negative odd values also give true; for example, -3 & 1 is 1.
 */
protected boolean isOddNumber(int a){
	if( (a & 1) == 1) 	return true;
	else 								return false;
}

}
