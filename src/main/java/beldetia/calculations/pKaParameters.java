package beldetia.calculations;

import beldetia.struc.Molecule;

public class pKaParameters extends pKaCentrumType {
    public String[][] pType;
    public int[] pTypeCount;
    Molecule molCopy;
    int centerCount2;
    /** Smallest/largest aromatic ring indices of the aromatic atoms next to the center or its group, with their distances. */
    int[] neighbourSmallestRing;
    int[] neighbourLargestRing;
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
    boolean groupInSameAraRing;
    /** Distance of the center from the aromatic ring shared with the actual atom. */
    int araRingDist;
    /** Largest aromatic ring index of the group atom next to the shared ring, -1 if none. */
    int groupAraRing;
    /** Group atom nearest to the center, set by findNearestGroupAtom. */
    int groupAtom;
    String chargePrefix;
    String aromaticSuffix;
    int delocCount;
    int[][] delocInfo;
    int[] delocPath;
    boolean groupInAraRing;
    int ionizableCount = 0;	// Count of ionizable atoms. The atoms stored in 'ionizableAtoms' array.
    int[] ionizableAtoms;    

    int[] alkylLevel;
    pKa x;	// the pKa typing of the molecule, set by createpKaParamters
    int y;	// its atom count

	public pKaParameters(){
	
	}

	public pKaParameters(Molecule mol){
		this.mol = mol;
		molCopy = mol.cloneMoleculeWithDocument();
	}
	
	protected void setIonizableAtoms(int u, int[] v){
		ionizableCount = u;
		ionizableAtoms = v;
	}	

	protected void createpKaParamters(){
	    
		countCenters();
		x = pka; y = atomCount;
		centerCount2 = getCenterCount();
		pType = new String[centerCount2][40];
		pTypeCount = new int[centerCount2];

		smallestAraRing = new int[y];
		largestAraRing = new int[y];
		for(int i=0;i<y;i++){
			largestAraRing[i] = -1;
			smallestAraRing[i] = -1;
			if(x.isArA(i)){
				smallestAraRing[i] = x.findSmallestAraRing(i);
				largestAraRing[i] = x.getLargestAraRingIndex(i);
			}
		}

		alkylLevel = new int[y];
		assignAlkylLevels();


		/** Process ionizable atoms one by one. 
		  * If this instance doesn't know the ionizable atoms
		  * process centres one by one */
		if(ionizableCount != 0){
			for(int i=0;i<centerCount2;i++){
				int i1 = centerIndex[i];
				if(isIonizableAtom(i1))
					assignOxygenCenter(i1, i);
			}
		}
		else{
			for(int i=0;i<centerCount2;i++){
				assignOxygenCenter(centerIndex[i], i);
			}
		}

	}

	/** Searches ionizableAtoms array for this atom. */
	private boolean isIonizableAtom(int i){
		for(int i1=0;i1<ionizableCount;i1++){
			if(ionizableAtoms[i1]==i)
				return true;
		}
		return false;
	}

	private void assignCenters(){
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

	private boolean assignNitrogenCenter(int i, int i1){
		if(i==-1) return false;
		return x.isTheSameRing(i, i1);
	}

	private boolean assignPhosphorusCenter(int i, int i1){
		if(i==-1) return false;
		if(!x.isArA(i1)) return false;
		return x.isTheSameAraRing(i, i1);
	}

	private void assignOxygenCenter(int i, int i1){
		int ualc = 0;
		int oct = 0;
		int dithion = 0;
		int stable = 100;
		int counter = 0;
		int popCount = 0;
		int etinCount = 0;
		int arCount2 = x.getSemiAromaticRingCount();
		int yCount = x.getARingNum();

/** groupPop array describes whether the ['i'] groupIndex's parameter was
	already counted being true and skip the other atoms of this group */
/** araRingPop array is '1' for the ['i'] araRingIndex whose parameter was
	already counted, the other atoms of this ring are skipped */
		boolean[] groupPop = new boolean[x.pg.gCount];
		int[] araRingPop = new int[ arCount2+yCount ];
		int myNonAraRing = -1;
		int popNonAraRingPopGroup = -1;
		int popCommonAraRing = -1;
		int popCommonNonAraRing = -1;
		for(int i2=0;i2< x.pg.gCount; i2++){
			groupPop[i2] = false;
		}
		
		int myGroup = x.pg.groupIndex[i];
		if(myGroup != -1){
			groupPop[myGroup] = true;
		}
		if(x.isInRing[i]){
			myNonAraRing = x.getNonARingIndex(i);
		}		
			int pStrCount = 0;
			int popAraRingPopGroup = 0;
			int[] od = new int[50];
			for(int i2=0;i2<50;i2++) od[i2]=-1;

			atomIsAra = false;
			groupInSameAraRing = false;

		if(x.isArA(i)){
			atomIsAra = true;
		}
		x.getAtomDistances(i, 10);
		collectAraRingNeighbours(i);
		calcDelocPath(i, 0, 0);
		for(int j=0;j< x.sphereSize&&pStrCount<30; ++j){
			int j1 = x.sphere[j];
			int cH = x.atomArray[j1].getCharge();
			chargePrefix="";
			if(cH<0) chargePrefix="CHARGE-,";
			else if(cH>0) chargePrefix="CHARGE+,";

			assignCarbonCenter(i, j1);
			
			int dist2 = x.dist[j1] - araRingDist; 
			aromaticSuffix = "";
			if(delocInfo[j1][0]==1) aromaticSuffix=",A";
			if(x.pg.carboxy[j1]==400){
				if(x.getSymbol(j1).equals("C")||cH>0){
					String th = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode) th=",R"+String.valueOf(dist2);
					else if(inSameAraRingAsGroup){
						 th = ","+distanceLabel(dist2);
					}
					if(cH>0){
						pType[i1][pStrCount] = "CHARGE+,CYANO"+th;
					}
					else{
						pType[i1][pStrCount] = "CYANO"+th;
					}
					pStrCount++;
				}
			}				
			else if(x.pg.carboxy[j1]==2 || x.pg.carboxy[j1]==1830 || x.pg.carboxy[j1]==600 || x.pg.carboxy[j1]==700){
					if(!groupPop[x.pg.groupIndex[j1]] ){	
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "";
					if(x.pg.carboxy[j1]==2) th = "ESTER";
					else if(x.pg.carboxy[j1]==1830) th = "OXYM_ESTER";
					else if(x.pg.carboxy[j1]==600) th = "CARBAMOYL";
					else if(x.pg.carboxy[j1]==700) th = "PhCARBAMOYL";
				
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup){
						th2 = ","+distanceLabel(dist2);
					}
					else if(ringLabelMode){
						th2 = ",R"+String.valueOf(dist2);
					}	
					
					String gsymb = ","+x.getSymbol(groupAtom);	


					groupPop[x.pg.groupIndex[j1]] = true;
					if(assignNitrogenCenter(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
						pStrCount++;
					}	
					}
				}
			else if(x.pg.carboxy[j1]==200 || x.pg.carboxy[j1]==500 || x.pg.carboxy[j1]==800 ){
				if(!groupPop[x.pg.groupIndex[j1]] ){	
					dist2 = findNearestGroupAtom(j1) - araRingDist; 
					String th = "";
					if(x.pg.groupProperty[j1]==410){ 
						th= "RCONHCOR";
					}
					else if(x.pg.groupProperty[j1]==420){
						th= "SEMIARACARBAZID";
					}
					else if(x.pg.groupProperty[j1]==409){
						th = "RCONHR";
					}
					else if(x.pg.carboxy[j1]==200){
						th = "CONH2";
					}
					else if(x.pg.carboxy[j1]==500){
						th = "PhCONH2";
					}
					else if(x.pg.carboxy[j1]==800){	
						th = "RNHSO2";
					}	
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup){
						th2 = ","+distanceLabel(dist2);
					}
					else if(ringLabelMode){
						th2 = ",R"+String.valueOf(dist2);
					}	
					String gsymb = ","+x.getSymbol(groupAtom);
					groupPop[x.pg.groupIndex[j1]] = true;
					if(assignNitrogenCenter(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
						pStrCount++;
					}	
				}
			}
			else if(x.pg.carboxy[j1]==300){
				if(!groupPop[x.pg.groupIndex[j1]]){
					groupPop[x.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					pType[i1][pStrCount] = chargePrefix+"CARBOXYL"+th2;
					 pStrCount++;
				}
			}
			else if(x.pg.carboxy[j1]==100 || x.pg.carboxy[j1]==1300){
				if(!groupPop[x.pg.groupIndex[j1]]){
					groupPop[x.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th;
					if(x.isAraNB(groupAtom)) th = "ARNO2";
					else th = "NO2";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					pType[i1][pStrCount] = chargePrefix+th+th2;
					pStrCount++;
				}
			}
			else if(x.pg.carboxy[j1]==1500 || x.pg.carboxy[j1]==1600){
				if(!groupPop[x.pg.groupIndex[j1]]){
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "";
					if(x.pg.carboxy[j1]==1500) th = "AMIDINE";
					else if(x.pg.carboxy[j1]==1600) th = "GUANIDINE";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					String gsymb = ","+x.getSymbol(groupAtom);
					groupPop[x.pg.groupIndex[j1]] = true;
					if(assignNitrogenCenter(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+th+th2+",in common ring"+gsymb;
					}
					else{
						pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
					}
					pStrCount++;
				}
			}
			else if(x.pg.carboxy[j1]==1800){
				if(myGroup==x.pg.groupIndex[j1]) groupPop[x.pg.groupIndex[j1]] = true;
				if(!groupPop[x.pg.groupIndex[j1]]){
					dist2 = findNearestGroupAtom(j1)- araRingDist;
					String th = "OXYM";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					else if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					String gsymb = ","+x.getSymbol(groupAtom);

					groupPop[x.pg.groupIndex[j1]] = true;
					pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
					 pStrCount++;
				}
			}
			else if(x.pg.carboxy[j1]==900){
				String gsymb = ","+x.getSymbol(j1);
				String th;
				if(x.isAraNB(j1)) th = "AROH";
				else th = "OH";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+th+th2+gsymb;
				pStrCount++;
			}
			else if(x.pg.carboxy[j1]==1000){
				String str2;
				String gsymb = ","+x.getSymbol(j1);
				if(x.pg.groupType[j1]==23) str2="AROR";
				else str2 = "ROR";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb;
				pStrCount++;
			}
			else if(x.pg.carboxy[j1]==1){
				if(!groupPop[x.pg.groupIndex[j1]]){
					groupPop[x.pg.groupIndex[j1]] = true;
					dist2 = findNearestGroupAtom(j1) - araRingDist;
					String str2="KETO";
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String gsymb = ","+findDoubleBondSymbol(j1);					

				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					if(assignNitrogenCenter(myNonAraRing, groupAtom)){
						pType[i1][pStrCount] = chargePrefix+str2+th2+",in common ring"+gsymb;
						pStrCount++;
					}
					else if(x.isInRing[j1]){
						int tmp = x.getNonARingIndex(j1);
						int nonArAtomCount = x.nonAring[tmp].length;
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
			else if(x.pg.carboxy[j1]==1400){
				String str2;
				String gsymb = ","+x.getSymbol(j1);	
				if(x.isArAConnectHalogen(j1)) str2="AR-HALOGEN";
				else str2="ALKYL-HALOGEN";
				String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
				if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
				else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
				pType[i1][pStrCount] = chargePrefix+str2+th2+gsymb;
				pStrCount++;
			}
			else if(!x.isArA(j1) && x.sAra[j1]!=1){
				if(x.hconj[j1]==1){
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
				else if(x.pg.carboxy[j1]==1840){
					if(!groupPop[x.pg.groupIndex[j1]]){
						groupPop[x.pg.groupIndex[j1]] = true;
						String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
						if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
						else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
						pType[i1][pStrCount] = chargePrefix+"ETIN"+th2;
						pStrCount++;
						etinCount++;
					}
				}
				else if(x.pg.carboxy[j1]==1700){
					if(!groupPop[x.pg.groupIndex[j1]]){
						groupPop[x.pg.groupIndex[j1]] = true;
						String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
						if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
						else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
						pType[i1][pStrCount] = chargePrefix+"IMIDLIKE"+th2;
						pStrCount++;
					}
				}
				else if(x.pkaBasicType[j1][0]==1){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode) th2 = ",R"+String.valueOf(dist2);
					else if(inSameAraRingAsGroup)  th2 = ","+distanceLabel(dist2);
					pType[i1][pStrCount] = chargePrefix+"ANILINE"+th2;
					pStrCount++;
				}
				else if(dist2>=4){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String gsymb = ","+x.getSymbol(j1);
					if(x.pkaBasicType[j1][0]==1000){
						pType[i1][pStrCount] = chargePrefix+"ALIPHATIC-N"+th2;
						pStrCount++;
					}
					else if(x.pkaBasicType[j1][0]==5){
						pType[i1][pStrCount] = chargePrefix+"IMIDE"+th2;
						pStrCount++;
					}
					else if(x.pkaBasicType[j1][0]==2000){
						pType[i1][pStrCount] = chargePrefix+"P-BASE"+th2;
						pStrCount++;
					}
					else if(cH>0){
						pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
						pStrCount++;
					}
					else if(cH<0){
						pType[i1][pStrCount] = "CHARGE-"+th2+gsymb;
						pStrCount++;
					}
				}
				else if(dist2==3){
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					String str1 = "";
					String gsymb = ","+x.getSymbol(j1);
					if(x.pkaBasicType[j1][0]!=1000 && x.pkaBasicType[j1][0]!=2000){
						if(x.sigmaAtomType[j1]==2){
							if(x.isRingEten(j1, myNonAraRing)){
								pType[i1][pStrCount] = chargePrefix+"EXOCYCLIC-DOUBLE-BOND"+th2;
								pStrCount++;
							}
						}
						else if(cH>0){
							pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
							pStrCount++;
						}
						else if(cH<0){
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
						if(x.pkaBasicType[j1][0]==1000) str1 = "ALIPHATIC-N";
						else if(x.pkaBasicType[j1][0]==2000) str1 = "P-BASE";
						if(assignNitrogenCenter(myNonAraRing, j1)){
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
					String gsymb = ","+x.getSymbol(j1);
					if(x.isTertButylGroup(j1)){
						pType[i1][pStrCount] = "TERT-BUTYL GROUP"+th2;
						pStrCount++;
					}
					else if(x.pkaBasicType[j1][0]==1000){
						pType[i1][pStrCount] = chargePrefix+"ALIPHATIC-N"+th2;
						pStrCount++;
					}
					else if(cH>0){
						pType[i1][pStrCount] = "CHARGE+"+th2+gsymb;
						pStrCount++;
					}
					else if(cH<0){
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
					int mathHit=0;
				int kh = x.atomArray[j1].getAtno();
				switch(kh){
					case 6: if( x.isArA(j1) && araRingPop[largestAraRing[j1]]==1 ){
									mathHit=1;
								}
								if(cH!=0){
									if(cH<0){
										str1=",ARC(-)";
									}
									else if(cH>0){
										str1=",ARC(+)";
									}	
								}
								else if(isHeteroAraRing(j1)||mathHit==1 ){
								}
								else if(inSameAraRingAsGroup && !groupInSameAraRing ){
										String th = ","+distanceLabel(dist2);
										str1 = "PHENYL GROUP";
										pType[i1][pStrCount] = chargePrefix+str1+th;
										pStrCount ++;
										od[popAraRingPopGroup] = groupAraRing;
									    popAraRingPopGroup++;										
								}
								else if(!isSameAraRingAsAny(od, j1) && !groupInAraRing){
									if(dist2==3){
										ualc = 1;
										int h = j1;
									}
									if(dist2==4){
										oct = 1;
										int h = j1;
									}
									if(dist2==2){
										dithion = 1;
										int h = j1;
									}
								}	
							break;
							case 7: 
									if(x.isPyrroleLike(j1) ){
										str1 = ",Pyr-N" ;
									}
									else if(cH>0){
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
					
				if(kh==6&&cH==0){// leave the carbon atoms with no charges
				}
				else{
					String th2 = ",D"+String.valueOf(dist2)+aromaticSuffix;
					if(ringLabelMode){ 
						th2 = ",R"+String.valueOf(dist2);
					}
					else if(inSameAraRingAsGroup){
						if(atomIsAra && groupInSameAraRing)	dist2++;
						th2 = ","+distanceLabel(dist2);				
					}
					if(x.isArA(j1)) str1 = "HETERO"+str1;
					else if(x.sAra[j1]==1) str1 = "SEMI-HETERO"+str1;

					if(cH!=0 && kh==6){
						if(x.isArA(j1)){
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

		if(x.pkaBasicType[i][0]==1000 || x.pkaBasicType[i][0]==2000){
			if(isStrainedAmine(i)) {
			pType[i1][pStrCount ] = chargePrefix+"AMINE in strained ring";
			pStrCount ++;}
			if(x.pkaBasicType[i][3]==2&&x.isInRing[i]&& x.getSpecNonARingIncrement(i)!=0 ){
			pType[i1][pStrCount ] = chargePrefix+"AMINE in pyrrolidine ring";
			pStrCount ++; }
		}

			if(dithion!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D2";
				pStrCount ++; }
			else if(ualc!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D3";
				pStrCount ++; }
			else if(oct!=0){ 
				pType[i1][pStrCount ] = chargePrefix+"AROMATIC GROUP,D4";
				pStrCount ++; }
		if(pStrCount==0){
			pType[i1][pStrCount ] = "CONSTANT";
			pStrCount++;
		}
		pType[i1][pStrCount ] = "END";
		pTypeCount[i1]= pStrCount; 
	}	

	private boolean isAlkylGroup(int j1){
		int myAlkyl = alkylLevel[j1];
		if(alkylLevel[j1] == 0) return false;
		if(x.isArA(j1)) return false;
		for(int ii=0; ii<x.cHtab[j1].length; ii++){
			int xii = x.cHtab[j1][ii];
			if(xii >= y) continue;
			if(x.dist[xii]!=2) continue;
			if(alkylLevel[xii] == 0) continue;
			if(myAlkyl >= alkylLevel[xii] )
					return false;
		}
		return true;
	}
	
	private boolean hasImplicitHydrogen(int fpi){
		for(int i=0;i<x.cHtab[fpi].length;i++){
			int istat=x.cHtab[fpi][i];
			if(istat>=y) return true;
		}
		return false;
	}

	private void assignAlkylLevels(){
		for(int i=0; i<y; i++){
			int atno = x.atomArray[i].getAtno();
			int carbonCount = 0;
			int othCount = 0;
			int implH = 0;
			if(atno==6 && x.hconj[i]!=1 && x.cHtab[i].length==4){
				for(int j=0; j<x.cHtab[i].length; j++){
					int istat=x.cHtab[i][j];
					if(istat < y){
						if(x.atomArray[istat].getAtno()==6)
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

	private boolean hasNonCarbonAraNeighbour(int fpi){
		for(int i=0;i<x.cHtab[fpi].length;i++){
			int istat=x.cHtab[fpi][i];
			if(istat>=y) continue;
			if(x.isArA(istat)){
				if(x.atomArray[istat].getAtno()!=6) 
					return true;
			}
		}
		return false;
	}

	private boolean isShallow(){
		if(araRingDist>1) return false;
		return true;
	}

	private boolean isHeteroAraRing(int i){
		int rePI = largestAraRing[i];
		if(rePI==-1) return false;
		if(hasChargedAraAtom(i)) return true;
		for(int i1=0; i1<x.aAtoms[rePI].length; i1++){
			int k2 = x.aAtoms[rePI][i1];
			if(x.atomArray[k2].getAtno()!=6) return true;
		}
		return false;
	}

	private boolean hasImplicitNeighbour(int fpi){
		for(int i2=0;i2<x.cHtab[fpi].length;i2++){
			if(x.cHtab[fpi][i2]>=y) return true;
		}
		return false;
	}

	private boolean isSameAraRingAsAny(int[] akt,int pl){
		if(inSameAraRingAsGroup || ringLabelMode) return true;
		for(int i=0; akt[i]!=-1; i++){
			if(x.isTheSameAraRing(akt[i], pl) ) return true;
		}
		return false;
	}

	private String distanceLabel(int pl){
		String th="";
	    if(pl==2) th = "ortho";
	    else if(pl==3){
			if(!(atomIsAra||groupInSameAraRing)) th = "ortho";
			else th = "meta";
	    }
	    else if(pl==4){
			if(!(atomIsAra||groupInSameAraRing)) th = "meta";
			else th ="para";
	    }
		else if(pl==5) th ="para";
		else th ="R"+String.valueOf(pl);
		return th;
	}

private boolean assignCarbonCenter(int i, int i1){
  inSameAraRingAsGroup=false;
  ringLabelMode=false;
  groupInSameAraRing = false;
  if(!assignNhAcidCenter(i, i1)) return false;
  
  int m = x.pg.groupIndex[i1];
  araRingDist = 0;
  groupAraRing = -1;
  if(neighbourSmallestRing!=null){
   for(int i2=0;i2<neighbourSmallestRing.length; i2++){
	 int m1 = neighbourSmallestRing[i2];
	 int aLR = neighbourLargestRing[i2];
	 if(m!=-1){
	  for(int i3=0;i3<x.pg.groups[m].length;i3++){
		  int i5 = x.pg.groups[m][i3];
			  for(int i6=0;i6<x.cHtab[i5].length;i6++){
				  int h = x.cHtab[i5][i6];
if(x.isArA(h)){
	if(x.isTheSameAraRing(m1, h)){
		  inSameAraRingAsGroup = true;
		  araRingDist = neighbourDist[i2];
		  if(aLR==m1){
			  groupInSameAraRing = assignPhosphorusCenter(m1, i1);
			  if(x.isArA(i5)) groupAraRing = largestAraRing[i5];
			  return true;
		  }
	}
	else{
	  if(aLR!=m1 && x.isTheSameAraRing(aLR, h)){
		  ringLabelMode=true;
		  inSameAraRingAsGroup=false;
		  araRingDist = neighbourDist[i2];
		  
		  groupInSameAraRing = assignPhosphorusCenter(aLR, i1);
		  if(x.isArA(i5)) groupAraRing = largestAraRing[i5];
		  return true;
	  }
	}
}
			  }
	  }
	 }	  
	 else if(m==-1){
	  for(int i3=0;i3<x.cHtab[i1].length;i3++){
		  int h = x.cHtab[i1][i3];
if(x.isArA(h)){
	if(x.isTheSameAraRing(m1, h)){
		  inSameAraRingAsGroup = true;
		  araRingDist = neighbourDist[i2];
		  if(aLR==m1){
			  groupInSameAraRing = assignPhosphorusCenter(m1, i1);
			  if(x.isArA(i1)) groupAraRing = largestAraRing[i1];
			  return true;
		  }
	}
	else{
	  if(aLR!=m1 && x.isTheSameAraRing(aLR, h)){
		  ringLabelMode=true;
		  inSameAraRingAsGroup=false;
		  araRingDist = neighbourDist[i2];
		  groupInSameAraRing = assignPhosphorusCenter(aLR, i1);
		  if(x.isArA(i1)) groupAraRing = largestAraRing[i1];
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

private boolean assignNhAcidCenter(int i, int i1){
		if(x.isArA(i1)){
			checkGroupInAraRing(i, i1);
			int atno = x.atomArray[i1].getAtno();
			if(x.atomArray[i1].getCharge()!=0) return true;
			else if(atno!=6) return true;
			else if(!groupInAraRing) return true;
		}
		else return true;		
		return false;
}

private boolean checkGroupInAraRing(int i, int i1){
  int m = largestAraRing[i1];
  groupInAraRing=false;

  if(neighbourSmallestRing!=null){
	
   for(int i2=0;i2<neighbourSmallestRing.length; i2++){
	   if(m == neighbourLargestRing[i2]){
		   	groupInAraRing=true;
		   }
	 }
  }
  return groupInAraRing;
}

private boolean hasChargedAraAtom(int i){
	int l = largestAraRing[i];
	if(l!=-1){
	for(int i1=0;i1<x.aAtoms[l].length;i1++){
		int i3 = x.aAtoms[l][i1];
		if(x.atomArray[i3].getCharge()!=0) return true;
		}
	}
	return false;
}

private boolean isStrainedAmine(int i){
	int center = x.getNonARingIndex(i);
	int nr = 0;
	int rs;
	int nArRI=0;
	if(center==-1||x.nonAring.length>=18) {
		if(x.nonAring.length>18) {
			rs=0;
			int atom = 0;
			int[] repi = new int[10];
			for(int i1=0; i1<x.sphereSize; i1++){
				 atom = x.sphere[i1];
				 if(x.dist[atom]==3){ 
					  rs = 0;
					  for(int i4=0;i4<x.cHtab[atom].length;i4++){
				  		 int neigh = x.cHtab[atom][i4];
				  		 if(neigh < x.MOLATOMS && x.dist[neigh]==2){
					   		 rs ++;
				  		 	if(nr==0) repi[rs] = neigh;
					  	 }
					   }
					   if(rs==2) { 
					     if(nr==0) repi[0]=atom;
					     nr++;
					   }	
					  if(rs==3) nr=2;
				  }	
			  }
			  if(nr ==1){
				 for(int i2=0; i2<x.sphereSize; i2++) 
				 { 					
					 atom = x.sphere[i2];
					 if(x.dist[atom]==3 && atom!=repi[0]){
					 	if(x.isRingHidrance(atom, repi)){
						return true;
					}
					 }
				}
			  }
			  else if(nr!=0)	return true;
		}
	}
	else{
		if(x.nonAring.length>3){
			for(int i1=0; i1<x.nonAring[center].length; i1++){
				int atom = x.nonAring[center][i1];
				nArRI+=x.getAllNonAringIndex(atom);
			}
		}
		if(nArRI>16) {
			return true;
		}

		int largestRing = x.getLargestRingIndex(i);
		if(x.nonAring[largestRing].length>10 && x.getACount(largestRing) >= 8){
			return true;
		}
	}
return false;
}

private void collectAraRingNeighbours(int i){
      int m = x.pg.groupIndex[i];
      neighbourSmallestRing=null;
      neighbourLargestRing=null;
      neighbourDist=null;
 
  if( x.isArA(i) && !x.isCrossArA(i) ){
        neighbourSmallestRing = new int[1];
        neighbourLargestRing = new int[1];
        neighbourDist=new int[1]; 
		neighbourSmallestRing[0] = smallestAraRing[i];
		neighbourLargestRing[0] = largestAraRing[i];
		neighbourDist[0] = 0;
		return;
  }
  int arR= 0;
  int neighbourCount=0;
 if(m!=-1){
  for(int i1=0;i1<x.pg.groups[m].length;i1++){
   int i2 = x.pg.groups[m][i1];
   neighbourCount += x.cHtab[i2].length;
  }
 }
 else neighbourCount = x.cHtab[i].length;
  int[] sRing = new int[neighbourCount];
  int[] lRing= new int[neighbourCount];
  int[] dist= new int[neighbourCount];
  int i2;
	if(m!=-1){
	  for(int i1=0;i1<x.pg.groups[m].length;i1++){
	   i2 = x.pg.groups[m][i1];
	   int k1 = x.dist[i2]; 
	   for(int i3=0;i3<x.cHtab[i2].length;i3++){
		  int iarR = x.cHtab[i2][i3];
		  if(x.isArA(iarR)){
			  sRing[arR] = smallestAraRing[iarR];
			  lRing[arR] = largestAraRing[iarR];
			   dist[arR] = k1;
			  arR++; }
	  }
	 }
      }
	else if(m==-1) {
		for(int i1=0;i1< neighbourCount;i1++){
			i2 = x.cHtab[i][i1];
			int k1 = x.dist[i]; 
				if(x.isArA(i2)){
			  		sRing[arR] = smallestAraRing[i2];
			  		lRing[arR] = largestAraRing[i2];
			   		dist[arR] = k1;
			  		arR++; 
				}	
		}
	}
	if(arR!=0){
		 neighbourSmallestRing = new int[arR];
		 neighbourLargestRing = new int[arR];	
		 neighbourDist = new int[arR];
		 	 for(int i1=0;i1<arR; i1++){
		 	   neighbourSmallestRing[i1] = sRing[i1];
			   neighbourLargestRing[i1] =  lRing[i1];
			   neighbourDist[i1] = dist[i1]; 	
		 	}
	}
}

private int findNearestGroupAtom(int j){
  int m = x.pg.groupIndex[j];
  int aHtau = 100;
  groupAtom = j;
  chargePrefix="";

  for(int i=0; i<x.pg.groups[m].length; i++){
    int j1 = x.pg.groups[m][i];
	int aHta = x.dist[j1];
    if(aHta<aHtau && aHta!=0){
      aHtau = aHta;
	  groupAtom = j1;
	}
    if(x.pg.chargeState[j1]==1000) chargePrefix = "CHARGE-,";
	else if(x.pg.chargeState[j1]==900) chargePrefix = "CHARGE+,";
  }
return aHtau;
}

private String findDoubleBondSymbol(int i){
 for(int i6=0;i6<x.cHtab[i].length;i6++){
 	int h = x.cHtab[i][i6];
	if( h >= x.MOLATOMS || x.cHtab[h].length!=1) continue;
	if(assignOhAcidCenter(i, h)) 
		return x.getSymbol(h);
 }
 return "O";
}

private boolean assignOhAcidCenter(int frs, int scnd){
	if(x.mol.getBond(x.bHtab[frs][scnd]).getType()>1) 
		return true;
	else return false;
}

private boolean hasThreeNeighbours(int fpi){
	if( x.isArA(fpi) ) return false;
	if( x.cHtab[fpi].length==3 ) return true;
	return false;
}

public void calcDelocPath(int nitro, int frsAtom, int scndAtom){
	int con=0; 
	int found;
	int j; 
	int hat =0;
	int coun = nitro;
	delocCount = 0;  
	delocInfo = new int[y][3];
	delocPath = new int[y];
	for(int i=0; i<y; i++) delocPath[i] = -1;
	found=1; 
	j=1; int i2 =0; int zepo = y+1;
	while(j < zepo & found!=0){ 
		int som = x.cHtab[coun].length;
		for(int i1=0;i1<som; i1++){
			int i3 = x.cHtab[coun][i1];
			if(con!=0){
			 hat=0;
				if(coun==scndAtom){
					if(i3==frsAtom)hat=1;
				}
			}
			if(  i3 < y && hat==0 && delocInfo[i3][0]!=1 && i3!=nitro && x.delocAble[i3]==1){ 
				delocInfo[i3][0] = 1;
				delocInfo[i3][1] = j;
				delocInfo[i3][2] = coun;
				delocPath[delocCount] = i3; 
				delocCount++;
			}
		}
	if(delocPath[i2]!=-1){
	coun = delocPath[i2]; j = delocInfo[coun][1]+1;
	found=1;
	}
	else found=0;
	i2++;
	if(i2==y) found=0; 
	}

	if(delocCount!=0){
	delocInfo[nitro][0] = 1;
	delocInfo[nitro][1] = 0; }
}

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
		int[] calki = new int[y];
		int[] pomult = new int[y];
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


protected boolean isOddNumber(int a){
	if( (a & 1) == 1) 	return true;
	else 								return false;
}

}
