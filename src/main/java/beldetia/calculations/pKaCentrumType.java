/*
 * Turns a molecule's protonation sites into text labels. A pKa helper is built over a clone of the
 * molecule and marks atoms with integer codes: basic atoms have a non-negative value in column 0
 * of pkaBasicType, and acidic atoms have an acid kind other than -1 in column 5 of pkaAcidType.
 * This class maps those codes to labels taken from the static tables. setMolecule must be called
 * before calcpKaCenters. The calculation counts the centres first, then allocates the parallel
 * arrays centerType and centerIndex and fills them in one pass over the atoms. One atom can
 * produce two entries, a basic one followed by an acid one.
 */
package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Holds the label tables and the state of one run (pka, the molecule pair and the centre arrays).
 * Each calcpKaCenters call builds a new helper and new arrays, replacing what the previous run
 * left.
 */
public class pKaCentrumType {
    /**
     * Labels for OH acid centres, picked by position in assignOhAcidCenter from the code in
     * pkaAcidType column 0. For example, code 8 selects position 10, the aliphatic carboxylic acid
     * label. Position is the mapping, so inserting or reordering entries changes the label that
     * every later code receives.
     */
    public static final String PKACENTERS_OH_ACID[] =
        {
            "OH-ACID,ROH",
            "OH-ACID,PHENOL,HETERO RING",
            "OH-ACID,PHENOL",
            "OH-ACID,BENZOIC ACID,HETERO RING",
            "OH-ACID,BENZOIC ACID",
            "OH-ACID,AR-S(=O)(OH)",
            "OH-ACID,AR-P(=O)(OH)",
            "OH-ACID,AR-C(=S)(OH)",
            "OH-ACID,Ar_S(=O)(=O)OH",
            "OH-ACID,PHENYL-VINIL ALCOHOL",
            "OH-ACID,ALIPHATIC CARBOXYLIC ACID",
            "OH-ACID,ALIPHATIC SULPHINIC AICD , R_S(=O)OH",
            "OH-ACID,ALIPHATIC DIPHOSPHONIC AICD ESTER",
            "OH-ACID,ALIPHATIC PHOSPHINIC AICD , R_P(=O)OH",
            "OH-ACID,ALIPHATIC THIOCARBOXILIC AICD , R_C(=S)OH",
            "OH-ACID,ALIPHATIC SULPHONIC AICD , R_S(=O)(=O)OH",
            "OH-ACID,ALIPHATI VINIL ALCOHOL, in-DELOCABLE RING",
            "OH-ACID,ALIPHATIC VINIL ALCOHOL, in-RING",
            "OH-ACID,ALIPHATIC VINIL ALCOHOL",
            "OH-ACID,AROMATIC PEROXIDE, AR-OOH",
            "OH-ACID,ALIPHATIC PEROXIDE, R-OOH",
            "OH-ACID,a-VINIL CARBOXYLIC ACID, X=Y-COOH",
            "OH-ACID,AROMATIC di-ARSENIC ACID, Ar_As(=O)(OH)2",
            "OH-ACID,ALIPHATIC di-ARSENIC ACID, R_As(=O)(OH)2",
            "OH-ACID,AROMATIC ARSENIC ACID, Ar(R)As(=O)(OH)",
            "OH-ACID,ALIPHATIC ARSENIC ACID, (R2)As(=O)(OH)",
            "OH-ACID,NITRONIC ACID,HNO3",
            "OH-ACID,NITRONIC ACID,HNO2",
            "OH-ACID,ALIPHATIC HYDROXAMIC ACID,RCONHOH",
            "OH-ACID,AROMATIC HYDROXAMIC ACID,AR_NH(OH)COR",
            "OH-ACID,GLYOXIM,R=N-OH",
            "OH-ACID,WATER,H2O",
            "OH-ACID,CARBON ACID,H2CO3",
            "OH-ACID,AROMATIC BORIC ACID,ArB(OH)2",
            "OH-ACID, BORIC ACID,H2BO3",
            "OH-ACID, AROMATIC SULPHONIC ACID,Ar-S(=X)(=O)-OH",
            "OH-ACID, AROMATIC HALO ACID,Ar_Hal(=O)OH",
            "OH-ACID, ALIPHATIC HALO ACID,R_Hal(=O)OH",
            "OH-ACID, PROTONATED AROMATIC NITROACID (I),Ar_N(+)(=S)(OH)",
            "OH-ACID, PROTONATED AROMATIC NITROACID (II) ,Ar_N(+)(=O)(OH)",
            "OH-ACID, PROTONATED ALIPHATIC NITROACID,R-N(+)(=O)(OH)",
            "OH-ACID,  NITRONIC ACID ,R=N(=O)OH ",
            "OH-ACID,OXIM,Ar-=N-OH"
        };

    /**
     * Labels for basic oxygen atoms, indexed by assignOxygenCenter. Most codes from 2000 to 4400
     * map to one position each. Codes 2500, 4000 and 4300 split between two neighbouring positions
     * by the group code.
     */
    public static final String PKACENTERS_O_BASIC[] =
        {
            "O-BASIC,PYRIDINE N-OXIDE",
            "O-BASIC,H2O",
            "O-BASIC,ROH",
            "O-BASIC,PHENYL-OH",
            "O-BASIC,R1-O-R2",
            "O-BASIC,PHENYL-O-PHENYL",
            "O-BASIC,ESTER",
            "O-BASIC,R-N=O",
            "O-BASIC,PHENYL-N-N=O",
            "O-BASIC,PHENYL-N=O",
            "O-BASIC,R-NO2",
            "O-BASIC,PHENYL-NO2",
            "O-BASIC,R-C=O(+H),alpha deloc.",
            "O-BASIC,R-C=O(+H)",
            "O-BASIC,R-COOH"
        };


    /**
     * Labels for basic nitrogen atoms. For code 1000, assignNitrogenCenter chooses between the
     * plain amine labels at positions 19 to 21 and the amidine-type labels at 23 to 25. For code
     * 5, group code 111 picks position 26; any other group code picks 22.
     */
    public static final String PKACENTERS_N_BASIC[] =
        {
            "N-BASIC,IMIDAZOLE",
            "N-BASIC,PYRROLE",
            "N-BASIC,COVALENT-HYDRATION TYPE PYRIDINE",
            "N-BASIC,QUINOLINE TYPE PYRIDINE",
            "N-BASIC,PYRIDINE",
            "N-BASIC,ACCRIDINE TYPE PYRIDINE",
            "N-BASIC,ANILINE,ARNH2",
            "N-BASIC,ANILINE,ARNHR",
            "N-BASIC,ANILINE,ARNR2",
            "N-BASIC, ArNCOR",
            "N-BASIC,RCONHR",
            "N-BASIC,Guanidine",
            "N-BASIC,Ar-Guanidine",
            "N-BASIC,hetero-Ar-Guanidine",
            "N-BASIC,Amidine",
            "N-BASIC,Ar-amidine, Ar-N=CNR",
            "N-BASIC,Ar-amidine, Ar-N=CNR,N is in deloc. ring",
            "N-BASIC,Ar-amidine,hetero_Ar-N=-NR",
            "N-BASIC,amidine,RN=-NHCOR",
            "N-BASIC,PRIMER ALIPHATIC AMINE",
            "N-BASIC,SECUNDER ALIPHATIC AMINE",
            "N-BASIC,TERTIER ALIPHATIC AMINE",
            "N-BASIC,R=NH",
            "N-BASIC,PRIMER ALIPHATIC,AMIDINE TYPE",
            "N-BASIC,SECUNDER ALIPHATIC,AMIDINE TYPE",
            "N-BASIC,TERTIER ALIPHATIC,AMIDINE TYPE",
            "N-BASIC,R=N-X"
        };

    /**
     * Labels for NH acid centres. Positions 9 and 10 hold identical text, so for code 33 both
     * group branches in assignNhAcidCenter give the same label.
     */
    public static final String PKACENTERS_NH_ACID[] =
        {
            "NH-ACID,RNH",
            "NH-ACID,Pyrrole NH",
            "NH-ACID,hetero(Ar)NHR ",
            "NH-ACID,ArNHR",
            "NH-ACID,RCONHR",
            "NH-ACID,ArNHCOR",
            "NH-ACID, ArNH in pyridone ring",
            "NH-ACID, NH in semi aromatic ring",
            "NH-ACID, ArNH in aliphatic keto ring",
            "NH-ACID, R=NH",
            "NH-ACID, R=NH",
            "NH-ACID, R=x-NH",
            "NH-ACID, R=x-NH-x=R",
            "NH-ACID, R-NH"
        };

    /**
     * Labels for CH acid centres. Positions 24 to 30 are not read by index in this class, because
     * the code-70 branch of assignChAcidCenter builds its labels by concatenation. For example,
     * valueofX 1 with group 16 produces the same text as position 24.
     */
    public static final String PKACENTERS_CH_ACID[] =
        {
            "CH-ACID, RCHN(+)=O",
            "CH-ACID, RCH(NO2)",
            "CH-ACID, RCHN",
            "CH-ACID, ArCHN",
            "CH-ACID, RCH(NO2)x",
            "CH-ACID, aromatic CYCLOPENTADIENIL-anion type",
            "CH-ACID, antiaromatic CYCLOALKENE type",
            "CH-ACID, ArCHCOR",
            "CH-ACID, RCOCHR in semi aromatic ring",
            "CH-ACID, RCOCHR in delocable ring",
            "CH-ACID, RCOCHR",
            "CH-ACID, ArCOCHR",
            "CH-ACID, RCOOR",
            "CH-ACID, RCOCH2COR",
            "CH-ACID, Ar-CH-C=N",
            "CH-ACID, Ar-CH-C=O",
            "CH-ACID, GAMMA KETO CH-C=C-C=O",
            "CH-ACID, RNHCO-CH-R, in semi ara ring",
            "CH-ACID, RNHCO-CH-R, in delocable ring",
            "CH-ACID, RCH-N(+)N, DIAZONIUM CATION",
            "CH-ACID, R-CH2-R",
            "CH-ACID, Ar-CH2-Ar",
            "CH-ACID, X-CH2-R",
            "CH-ACID, Ar-CH2-R",
            "CH-ACID, RCH=S, Aldehyde CH in aromatic ring",
            "CH-ACID, RCH=S",
            "CH-ACID, RCH=S, Aldehyde CH in deloc.ring",
            "CH-ACID, RCHC=O",
            "CH-ACID, RCHC=O, Aldehyde CH in aromatic ring",
            "CH-ACID, RCHC=O, Aldehyde CH in deloc.ring",
            "CH-ACID, RCH-C=N",
            "CH-ACID, D-CH-CN",
            "CH-ACID, D2-CH-CN",
            "CH-ACID, XD-CH-CN",
            "CH-ACID, R-CH",
            "CH-ACID, R-CH=CH2",
            "CH-ACID, PYR(+) YLIDE",
            "CH-ACID, N(+)R4 YLIDE",
            "CH-ACID, =O(+)-R YLIDE",
            "CH-ACID, SR3(+) YLIDE",
            "CH-ACID, O=SR3(+) YLIDE",
            "CH-ACID, PR4(+)-C(-) YLIDE",
            "CH-ACID, AsR4(+)-C(-) YLIDE"
        };

    /**
     * Labels for basic phosphorus. Code 2000 picks positions 0 to 2 by degree 1 to 3, and code 1
     * picks position 3 when the group code is below 900.
     */
    public static final String PKACENTERS_P_BASIC[] =
        {
            "P-BASIC,PH3",
            "P-BASIC,RPH2",
            "P-BASIC,PR3",
            "P-BASIC,PHENYL-PHOSPHINE"
        };

    /**
     * Labels for basic sulfur. The order matches the oxygen table up to code 4200, so
     * assignSulfurCenter reuses the oxygen codes. Code 4300 takes position 12 with no group split,
     * and code 4400 takes 13.
     */
    public static final String PKACENTERS_S_BASIC[] =
        {
            "S-BASIC,PYRIDINE N-THIOXIDE",
            "S-BASIC,H2S",
            "S-BASIC,RSH",
            "S-BASIC,PHENYL-SH",
            "S-BASIC,R1-S-R2",
            "S-BASIC,PHENYL-S-PHENYL",
            "S-BASIC,ESTER",
            "S-BASIC,R-N=S",
            "S-BASIC,PHENYL-N-N=S",
            "S-BASIC,PHENYL-N=S",
            "S-BASIC,R-NS2",
            "S-BASIC,PHENYL-NS2",
            "S-BASIC,R-C=SH",
            "S-BASIC,R-CSOH"
        };

    /**
     * Single label for a basic carbon, selected only by code 250 in assignCarbonCenter.
     */
    public static final String PKACENTERS_C_BASIC[] =
        {
            "C-BASIC,Pyrrolle ring"
        };


    /**
     * Labels for SH acid centres. In assignShAcidCenter, codes 9 and 10 both resolve to position
     * 9.
     */
    public static final String PKACENTERS_SH_ACID[] =
        {
            "SH-ACID,RSH",
            "SH-ACID,THIOPHENOL, in HETERO AROMATIC RING",
            "SH-ACID,THIOPHENOL",
            "SH-ACID,THIOBENZOIC ACID,AR_C(=O)SH,in HETERO RING",
            "SH-ACID,THIOBENZOIC ACID,AR_C(=O)SH",
            "SH-ACID,di-THIOBENZOIC ACID,AR_C(=S)SH,in HETERO RING",
            "SH-ACID,di-THIOBENZOIC ACID,AR_C(=S)SH",
            "SH-ACID,ALIPHATIC THIOCARBOXYLIC ACID,R_C(=O)SH",
            "SH-ACID,ALIPHATIC di-THIOCARBOXYLIC ACID,R_C(=S)SH",
            "SH-ACID,ALIPHATIC THIO ACID ,R_X(=O)SH",
            "SH-ACID, THIO ACID ,X(=O)SH",
            "SH-ACID,ALIPHATIC VINIL THIOALCOHOL, in-DELOCABLE RING",
            "SH-ACID,ALIPHATIC VINIL THIOALCOHOL, in-RING",
            "SH-ACID,ALIPHATIC VINIL THIOALCOHOL",
            "SH-ACID, H2S",
            "SH-ACID, H2SO3"
        };

    /**
     * Hydrogen halide labels. Acid codes 1 to 4 map to positions 0 to 3 in the order HF, HCl, HBr,
     * HI.
     */
    public static final String PKACENTERS_XH_ACID[] =
        {
            "XH-ACID, HF",
            "XH-ACID, HCl",
            "XH-ACID, HBr",
            "XH-ACID, HI"
        };


    //constructors

    public pKaCentrumType() {
    }

    /**
     * Recreated by every assignCenters call. Its pkaBasicType, pkaAcidType, atomArray and cHtab
     * arrays are indexed by atom position in mol and supply every code this class reads.
     */
    pKa pka;
    /**
     * Holds the object returned by cloneMoleculeWithDocument; the helper is built over this one,
     * not over the argument.
     */
    protected Molecule mol = null;
    /**
     * Despite its name, this holds the reference passed to setMolecule, not the clone.
     */
    protected Molecule molCopy = null;

    /**
     * Entry k is the label of centre k, and centerIndex[k] is the atom position it belongs to. An
     * entry stays null when no branch of the matching assign method fits the codes.
     */
    protected String[] centerType;
    protected int[] centerIndex;
    /**
     * assignCenters sets atomCount before countCenters reads it. centerCount is the total from
     * countCenters and sizes both centre arrays.
     */
    int atomCount;
    int centerCount;

    //initialize
    public void setMolecule(Molecule mol) {
        // Calculations run on the clone in mol, while molCopy keeps the caller's reference. A null
        // argument throws NullPointerException at the clone call, after molCopy has already been
        // set to null.
        molCopy = mol;
        this.mol = mol.cloneMoleculeWithDocument();
    }

    /**
     * Returns the number of entries from the latest run, or 0 before any run. An atom that is both
     * basic and acidic counts twice.
     */
    protected int getCenterCount() {
        return centerCount;
    }

    //calculation
    protected void calcpKaCenters() {
        // Recomputes everything from mol, so it can run again after setMolecule supplies a new
        // molecule.
        assignCenters();
    }

    private void assignCenters() {
        // Runs the helper's set-up steps, which fill the basic and acid type tables that
        // countCenters and the loop below read.
        pka = new pKa(mol);
        pka.initChargeCalc();
        pka.setBasicAtoms();
        pka.setAcidTypes();
        int acidType;
        // Must be set before countCenters, whose loop runs up to atomCount.
        atomCount = mol.getAtomCount();
        // centerCount1 is the next free slot; it advances once for each entry written.
        int centerCount1 = 0;
        countCenters();
        // Both arrays are sized by the total from countCenters. Example: in three atoms where atom
        // 0 is both basic and acidic, atom 1 is neither and atom 2 is acidic, the size is 3 and
        // centerIndex becomes {0, 0, 2}.
        centerType = new String[centerCount];
        centerIndex = new int[centerCount];
        for (int i = 0; i < atomCount; i++) {
            // The basic test comes first, so an atom that is both basic and acidic gets its basic
            // entry before its acid entry. The element then chooses the method: atomic number 7
            // nitrogen, 15 phosphorus, 8 oxygen, 16 sulfur, 6 carbon.
            if (pka.pkaBasicType[i][0] >= 0) {
                centerIndex[centerCount1] = i;
                int atomAtomicNum = pka.atomArray[i].getAtno();
                if (atomAtomicNum == 7) {
                    assignNitrogenCenter(i, centerCount1);
                    centerCount1++;
                } else if (atomAtomicNum == 15) {
                    assignPhosphorusCenter(i, centerCount1);
                    centerCount1++;
                } else if (atomAtomicNum == 8) {
                    assignOxygenCenter(i, centerCount1);
                    centerCount1++;
                } else if (atomAtomicNum == 16) {
                    assignSulfurCenter(i, centerCount1);
                    centerCount1++;
                } else if (atomAtomicNum == 6) {
                    assignCarbonCenter(i, centerCount1);
                    centerCount1++;
                }
            }
            // Column 5 holds the acid kind, and -1 means the atom is not an acid centre. This test
            // must match the one in countCenters so the number of entries written fits the arrays.
            acidType = pka.pkaAcidType[i][5];
            if (acidType != -1) {
                centerIndex[centerCount1] = i;
                // acid kinds: 1 OH, 2 NH, 3 SH, 4 CH, 5 XH
                if (acidType == 2) {
                    assignNhAcidCenter(i, centerCount1);
                    centerCount1++;
                } else if (acidType == 1) {
                    assignOhAcidCenter(i, centerCount1);
                    centerCount1++;
                } else if (acidType == 3) {
                    assignShAcidCenter(i, centerCount1);
                    centerCount1++;
                } else if (acidType == 4) {
                    assignChAcidCenter(i, centerCount1);
                    centerCount1++;
                } else if (acidType == 5) {
                    assignXhAcidCenter(i, centerCount1);
                    centerCount1++;
                }
            }

        }
    }

    /**
     * Counts entries with the same two tests as assignCenters: one count for a non-negative basic
     * code in column 0 and one for an acid kind other than -1 in column 5.
     */
    private void countCenters() {
        int counter = 0;
        int acidType;
        for (int i = 0; i < atomCount; i++) {
            if (pka.pkaBasicType[i][0] >= 0) {
                counter++;
            }
            acidType = pka.pkaAcidType[i][5];
            if (acidType != -1) {
                counter++;
            }
        }
        centerCount = counter;
    }

    /**
     * Column 0 is the main code, column 1 a group code, column 3 the degree and column 10 a ring
     * code. Example: code 1000 with ring code 31 and degree 2 gives position 24, the secondary
     * amidine-type label. The same atom with ring code 0 gives position 20.
     */
    private void assignNitrogenCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaBasicType[centerno][0];
        int groupType = pka.pkaBasicType[centerno][1];
        int degree = pka.pkaBasicType[centerno][3];
        int ringAromaticity = pka.pkaBasicType[centerno][10];
        if (atomType == 200) {
            centerType[centerCount1] = PKACENTERS_N_BASIC[0];
        } else if (atomType == 250) {
            centerType[centerCount1] = PKACENTERS_N_BASIC[1];
        } else if (atomType == 500) {
            // Code 500 splits by group: 125 gives the covalent-hydration pyridine label, 122 the
            // quinoline type, and any other group plain pyridine.
            if (groupType == 125) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[2];
            } else if (groupType == 122) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[3];
            } else {
                centerType[centerCount1] = PKACENTERS_N_BASIC[4];
            }
        } else if (atomType == 600) {
            centerType[centerCount1] = PKACENTERS_N_BASIC[5];
        } else if (atomType == 1) {
            // Degree 1, 2 or 3 selects the ArNH2, ArNHR or ArNR2 label; any other degree leaves
            // the entry null.
            if (degree == 1) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[6];
            } else if (degree == 2) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[7];
            } else if (degree == 3) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[8];
            }
        } else if (atomType == 0) {
            centerType[centerCount1] = PKACENTERS_N_BASIC[9];
        } else if (atomType == 2) {
            centerType[centerCount1] = PKACENTERS_N_BASIC[10];
        } else if (atomType == 3) {
            // Code 3 reaches the guanidine and amidine labels at positions 11 to 18 through the
            // listed group codes; an unlisted group code leaves the entry null.
            if (groupType == 1) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[11];
            } else if (groupType == 12) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[12];
            } else if (groupType == 14) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[13];
            } else if (groupType == 2) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[14];
            } else if (groupType == 120) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[15];
            } else if (groupType == 121) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[16];
            } else if (groupType == 122) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[17];
            } else if (groupType == 22) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[18];
            }
        } else if (atomType == 1000) {
            boolean amidinTyp = false;
            // Ring codes 31 and 32 switch code 1000 to the amidine-type labels 23 to 25; other
            // ring codes keep the plain amine labels 19 to 21.
            if ((ringAromaticity == 31) || (ringAromaticity == 32)) {
                amidinTyp = true;
            }
            if (degree == 1) {
                if (amidinTyp) {
                    centerType[centerCount1] = PKACENTERS_N_BASIC[23];
                } else {
                    centerType[centerCount1] = PKACENTERS_N_BASIC[19];
                }
            } else if (degree == 2) {
                if (amidinTyp) {
                    centerType[centerCount1] =
                        PKACENTERS_N_BASIC[24];
                } else {
                    centerType[centerCount1] = PKACENTERS_N_BASIC[20];
                }
            } else if (degree == 3) {
                if (amidinTyp) {
                    centerType[centerCount1] = PKACENTERS_N_BASIC[25];
                } else {
                    centerType[centerCount1] = PKACENTERS_N_BASIC[21];
                }
            }
        } else if (atomType == 5) {
            if (groupType == 111) {
                centerType[centerCount1] = PKACENTERS_N_BASIC[26];
            } else {
                centerType[centerCount1] = PKACENTERS_N_BASIC[22];
            }
        }
    }

    /**
     * Only codes 2000 and 1 give a label. A degree outside 1 to 3, or a group code of 900 or more
     * under code 1, leaves the entry null.
     */
    private void assignPhosphorusCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaBasicType[centerno][0];
        int groupType = pka.pkaBasicType[centerno][1];
        int degree = pka.pkaBasicType[centerno][3];
        if (atomType == 2000) {
            if (degree == 1) {
                centerType[centerCount1] = PKACENTERS_P_BASIC[0];
            } else if (degree == 2) {
                centerType[centerCount1] = PKACENTERS_P_BASIC[1];
            } else if (degree == 3) {
                centerType[centerCount1] = PKACENTERS_P_BASIC[2];
            }
        } else if (atomType == 1) {
            if (groupType < 900) {
                centerType[centerCount1] = PKACENTERS_P_BASIC[3];
            }
        }
    }

    /**
     * Maps the oxygen code in column 0 to a label, reading the group code in column 1 only for
     * codes 2500, 4000 and 4300. Example: code 2500 with group 100 gives the H2O label, and any
     * other group gives ROH.
     */
    private void assignOxygenCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaBasicType[centerno][0];
        int groupType = pka.pkaBasicType[centerno][1];

        if (atomType == 2000) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[0];
        } else if (atomType == 2500) {
            if (groupType == 100) {
                centerType[centerCount1] = PKACENTERS_O_BASIC[1];
            } else {
                centerType[centerCount1] = PKACENTERS_O_BASIC[2];
            }
        } else if (atomType == 2600) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[3];
        } else if (atomType == 2700) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[4];
        } else if (atomType == 2800) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[5];
        } else if (atomType == 2900) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[6];
        } else if (atomType == 3000) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[7];
        } else if (atomType == 4000) {
            if (groupType == 100) {
                centerType[centerCount1] = PKACENTERS_O_BASIC[8];
            } else {
                centerType[centerCount1] = PKACENTERS_O_BASIC[9];
            }
        } else if (atomType == 4100) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[10];
        } else if (atomType == 4200) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[11];
        } else if (atomType == 4300) {
            if (groupType == 300) {
                centerType[centerCount1] = PKACENTERS_O_BASIC[12];
            } else {
                centerType[centerCount1] = PKACENTERS_O_BASIC[13];
            }
        } else if (atomType == 4400) {
            centerType[centerCount1] = PKACENTERS_O_BASIC[14];
        }


    }

    /**
     * Uses the same code scheme as assignOxygenCenter but with the sulfur table; only code 2500
     * and code 4000 split by group here.
     */
    private void assignSulfurCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaBasicType[centerno][0];
        int groupType = pka.pkaBasicType[centerno][1];
        if (atomType == 2000) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[0];
        } else if (atomType == 2500) {
            if (groupType == 100) {
                centerType[centerCount1] = PKACENTERS_S_BASIC[1];
            } else {
                centerType[centerCount1] = PKACENTERS_S_BASIC[2];
            }
        } else if (atomType == 2600) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[3];
        } else if (atomType == 2700) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[4];
        } else if (atomType == 2800) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[5];
        } else if (atomType == 2900) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[6];
        } else if (atomType == 3000) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[7];
        } else if (atomType == 4000) {
            if (groupType == 100) {
                centerType[centerCount1] = PKACENTERS_S_BASIC[8];
            } else {
                centerType[centerCount1] = PKACENTERS_S_BASIC[9];
            }
        } else if (atomType == 4100) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[10];
        } else if (atomType == 4200) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[11];
        } else if (atomType == 4300) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[12];
        } else if (atomType == 4400) {
            centerType[centerCount1] = PKACENTERS_S_BASIC[13];
        }


    }

    /**
     * Only code 250 gives a label; any other code leaves the entry null.
     */
    private void assignCarbonCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaBasicType[centerno][0];
        if (atomType == 250) {
            centerType[centerCount1] = PKACENTERS_C_BASIC[0];
        }
    }

    /**
     * Reads the acid codes: column 0 is the main code and column 7 the group code. Code -2 gives
     * the plain RNH label, and code -1 or an unmatched code leaves the entry null.
     */
    private void assignNhAcidCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaAcidType[centerno][0];
        int groupType = pka.pkaAcidType[centerno][7];
        if (atomType < 0) {
            if (atomType == -1) {
                // no center type for this case
            } else if (atomType == -2) {
                centerType[centerCount1] = PKACENTERS_NH_ACID[0];
            }
        } else if (atomType == 0) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[1];
        } else if (atomType == 6) {
            // Group code 10 marks the hetero-aromatic variant of code 6; any other group gives the
            // plain ArNHR label.
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_NH_ACID[2];
            } else {
                centerType[centerCount1] = PKACENTERS_NH_ACID[3];
            }
        } else if (atomType == 17) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[4];
        } else if (atomType == 4) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[5];
        } else if (atomType == 28) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[6];
        } else if (atomType == 29) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[7];
        } else if (atomType == 280) {
            centerType[centerCount1] = PKACENTERS_NH_ACID[8];
        } else if (atomType == 33) {
            if (groupType == 1) {
                centerType[centerCount1] = PKACENTERS_NH_ACID[9];
            } else {
                centerType[centerCount1] = PKACENTERS_NH_ACID[10];
            }
        } else if ((atomType == 30) || (atomType == 31) || (atomType == 32)) {
            if (groupType == 20) {
                centerType[centerCount1] = PKACENTERS_NH_ACID[11];
            } else if (groupType == 25) {
                centerType[centerCount1] = PKACENTERS_NH_ACID[12];
            } else {
                centerType[centerCount1] = PKACENTERS_NH_ACID[13];
            }
        }
    }

    /**
     * The first chain handles codes -2 to 13 except 7, and the second handles 7, 14 to 35 and 39.
     * The sets do not overlap, so at most one label is written. Example: code 1 with group 20
     * gives position 3, the hetero-ring benzoic acid label.
     */
    private void assignOhAcidCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaAcidType[centerno][0];
        int groupType = pka.pkaAcidType[centerno][7];

        if (atomType < 0) {
            if (atomType == -1) {
                // no center type for this case
            } else if (atomType == -2) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[0];
            }

        } else if (atomType == 0) {
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[1];
            } else {
                centerType[centerCount1] = PKACENTERS_OH_ACID[2];
            }
        } else if (atomType == 1) {
            // Groups 10, 20 and 30 all select the hetero-ring benzoic acid label.
            if ((groupType == 10) || (groupType == 20) || (groupType == 30)) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[3];
            } else {
                centerType[centerCount1] = PKACENTERS_OH_ACID[4];
            }
        } else if (atomType == 2) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[5];
        } else if (atomType == 3) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[6];
        } else if (atomType == 4) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[7];
        } else if (atomType == 5) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[8];
        } else if (atomType == 6) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[9];
        } else if (atomType == 8) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[10];
        } else if (atomType == 9) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[11];
        } else if (atomType == 10) {
            if (groupType == 11) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[12];
            } else {
                centerType[centerCount1] = PKACENTERS_OH_ACID[13];
            }
        } else if (atomType == 11) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[14];
        } else if (atomType == 12) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[15];
        } else if (atomType == 13) {
            // For the vinyl alcohol code, group 1 gives the delocalisable-ring label, group 2 the
            // ring label, and anything else the open-chain label.
            if (groupType == 1) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[16];
            } else if (groupType == 2) {
                centerType[centerCount1] = PKACENTERS_OH_ACID[17];
            } else {
                centerType[centerCount1] = PKACENTERS_OH_ACID[18];
            }
        }
        // This is a separate if, not an else-if. Codes handled above fall through untouched
        // because none of them appears in this chain.
        if (atomType == 14) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[19];
        } else if (atomType == 7) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[20];
        } else if (atomType == 15) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[21];
        } else if (atomType == 16) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[22];
        } else if (atomType == 17) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[23];
        } else if (atomType == 18) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[24];
        } else if (atomType == 19) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[25];
        } else if (atomType == 20) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[26];
        } else if (atomType == 21) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[27];
        } else if (atomType == 22) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[28];
        } else if (atomType == 23) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[29];
        } else if (atomType == 24) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[30];
        } else if (atomType == 25) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[31];
        } else if (atomType == 26) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[32];
        } else if (atomType == 27) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[33];
        } else if (atomType == 28) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[34];
        } else if (atomType == 29) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[35];
        } else if (atomType == 30) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[36];
        } else if (atomType == 31) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[37];
        } else if (atomType == 32) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[38];
        } else if (atomType == 33) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[39];
        } else if (atomType == 34) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[40];
        } else if (atomType == 35) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[41];
        } else if (atomType == 39) {
            centerType[centerCount1] = PKACENTERS_OH_ACID[42];
        }


    }

    /**
     * Uses the same column layout as the NH and OH methods. Group code 10 marks the hetero-ring
     * variants for codes 0, 1 and 4.
     */
    private void assignShAcidCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaAcidType[centerno][0];
        int groupType = pka.pkaAcidType[centerno][7];
        if (atomType < 0) {
            if (atomType == -1) {
                // no center type for this case
            } else if (atomType == -2) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[0];
            }
        } else if (atomType == 0) {
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[1];
            } else {
                centerType[centerCount1] = PKACENTERS_SH_ACID[2];
            }
        } else if (atomType == 1) {
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[3];
            } else {
                centerType[centerCount1] = PKACENTERS_SH_ACID[4];
            }
        } else if (atomType == 4) {
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[5];
            } else {
                centerType[centerCount1] = PKACENTERS_SH_ACID[6];
            }
        } else if (atomType == 8) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[7];
        } else if (atomType == 11) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[8];
        } else if ((atomType == 10) || (atomType == 9)) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[9];
        } else if (atomType == 21) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[10];
        } else if (atomType == 13) {
            if (groupType == 1) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[11];
            } else if (groupType == 2) {
                centerType[centerCount1] = PKACENTERS_SH_ACID[12];
            } else {
                centerType[centerCount1] = PKACENTERS_SH_ACID[13];
            }
        } else if (atomType == 25) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[14];
        } else if (atomType == 26) {
            centerType[centerCount1] = PKACENTERS_SH_ACID[15];
        }


    }

    /**
     * Column 0 is the main code and column 7 the group code. Column 9 is a further selector read
     * as valueofX, and neighborCount is the length of this atom's row in pka.cHtab. Code 3 uses
     * group codes 1 to 5 to reach positions 31 to 33 and falls back to position 2.
     */
    private void assignChAcidCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaAcidType[centerno][0];
        int groupType = pka.pkaAcidType[centerno][7];
        int valueofX = pka.pkaAcidType[centerno][9];
        int neighborCount = pka.cHtab[centerno].length;
        if (atomType == 1) {
            if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[0];
            } else {
                centerType[centerCount1] = PKACENTERS_CH_ACID[1];
            }
        } else if (atomType == 3) {
            if ((groupType == 1) || (groupType == 4)) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[31];
            } else if ((groupType == 2) || (groupType == 3)) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[32];
            } else if (groupType == 5) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[33];
            } else {
                centerType[centerCount1] = PKACENTERS_CH_ACID[2];
            }
        } else if (atomType == 4) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[3];
        } else if (atomType == 11) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[4];
        } else if (atomType == 120) {
            // Groups 1 to 3 give the aromatic cyclopentadienyl-anion label; any other group gives
            // the antiaromatic cycloalkene label.
            if ((groupType == 1) || (groupType == 2) || (groupType == 3)) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[5];
            } else {
                centerType[centerCount1] = PKACENTERS_CH_ACID[6];
            }
        } else if (atomType == 65) {
            // Code 65 gets a label only with group code 80; otherwise the entry stays null.
            if (groupType == 80) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[7];
            }
        } else if (atomType == 67) {
            if (groupType == 16) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[8];
            } else if (groupType == 15) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[9];
            } else {
                centerType[centerCount1] = PKACENTERS_CH_ACID[10];
            }
        } else if (atomType == 650) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[11];
        } else if (atomType == 69) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[12];
        } else if (atomType == 100) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[13];
        } else if (atomType == 71) {
            if (valueofX == 5) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[14];
            } else {
                centerType[centerCount1] = PKACENTERS_CH_ACID[15];
            }
        } else if (atomType == 70) {
            // Builds the label from valueofX plus an optional ring suffix chosen by the group
            // code. Example: valueofX 1 with group 16 gives "CH-ACID, RCH=S, Aldehyde CH in
            // aromatic ring". A valueofX outside 1 to 5 with group 0 gives "CH-ACID, RCHC=O".
            String suffix = "";
            if (groupType == 15) {
                suffix = ", Aldehyde CH in deloc.ring";
            } else if (groupType == 16) {
                suffix = ", Aldehyde CH in aromatic ring";
            }
            if (valueofX == 1) {
                centerType[centerCount1] = "CH-ACID, RCH=S" + suffix;
            } else if (valueofX == 2) {
                centerType[centerCount1] = "CH-ACID, RCH=Se" + suffix;
            } else if (valueofX == 3) {
                centerType[centerCount1] = "CH-ACID, RCS=O" + suffix;
            } else if (valueofX == 4) {
                centerType[centerCount1] = "CH-ACID, RCHX=O" + suffix;
            } else if (valueofX == 5) {
                centerType[centerCount1] = "CH-ACID, RCH-C=N" + suffix;
            } else {
                centerType[centerCount1] = "CH-ACID, RCHC=O" + suffix;
            }
        } else if (atomType == 705) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[16];
        } else if (atomType == 101) {
            // Code 101 gets a label only for group 16 or 15; other groups leave the entry null.
            if (groupType == 16) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[17];
            } else if (groupType == 15) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[18];
            }
        } else if (atomType == 510) {
            centerType[centerCount1] = PKACENTERS_CH_ACID[19];
        } else if (atomType == 520) {
            if (groupType == 30) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[20];
            } else if (groupType == 5) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[21];
            } else if (groupType == 20) {
                // For group 20 the neighbour count picks the label: 2 gives position 34, 3 gives
                // 35, and any other count gives 22.
                if (neighborCount == 2) {
                    centerType[centerCount1] = PKACENTERS_CH_ACID[34];
                } else if (neighborCount == 3) {
                    centerType[centerCount1] = PKACENTERS_CH_ACID[35];
                } else {
                    centerType[centerCount1] = PKACENTERS_CH_ACID[22];
                }
            } else if (groupType == 10) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[23];
            }
        } else if (atomType == 522) {
            // Code 522 reads its selector from column 3 instead of column 9. Values 15, 10, 25,
            // 30, 35, 40 and 45 pick positions 36 to 42 in that order, and any other value leaves
            // the entry null.
            valueofX = pka.pkaAcidType[centerno][3];
            if (valueofX == 15) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[36];
            } else if (valueofX == 10) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[37];
            } else if (valueofX == 25) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[38];
            } else if (valueofX == 30) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[39];
            } else if (valueofX == 35) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[40];
            } else if (valueofX == 40) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[41];
            } else if (valueofX == 45) {
                centerType[centerCount1] = PKACENTERS_CH_ACID[42];
            }
        }


    }

    /**
     * Only codes 1 to 4 give a label, in the order of PKACENTERS_XH_ACID; any other code leaves
     * the entry null.
     */
    private void assignXhAcidCenter(int centerno, int centerCount1) {
        int atomType = pka.pkaAcidType[centerno][0];
        if (atomType == 1) {
            centerType[centerCount1] = PKACENTERS_XH_ACID[0];
        } else if (atomType == 2) {
            centerType[centerCount1] = PKACENTERS_XH_ACID[1];
        } else if (atomType == 3) {
            centerType[centerCount1] = PKACENTERS_XH_ACID[2];
        } else if (atomType == 4) {
            centerType[centerCount1] = PKACENTERS_XH_ACID[3];
        }
    }


}
