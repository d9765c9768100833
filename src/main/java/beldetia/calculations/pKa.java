/*
 * Finds the acidic and basic centres of a molecule and writes type codes into one row per atom of
 * pkaBasicType and pkaAcidType. Each atom is judged by its element, its hydrogen count net of
 * formal charge, its heavy-neighbour count and its bond types. Both classifiers first call
 * setRings. It runs once per instance, splits the SSSR into aromatic rings (aAtoms) and other
 * rings (nonAring), and fills the per-atom ring arrays. The ring queries below read those arrays,
 * so a classifier must run before them. Neighbour indices at or above MOLATOMS, and -1, read as
 * hydrogen through atno.
 */
package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Acidic and basic centres of a molecule, typed on their skeleton (COO- as COOH, NH3+ as NH2),
 * and the ring and sphere queries of pKaParameters.
 */
public class pKa extends Charge {
    /**
     * One row of 11 slots per atom, filled with -1; setBasicAtoms writes slots 0, 1 and 3.
     */
    int[][] pkaBasicType;
    /**
     * One row of 10 slots per atom, filled with -1; acid writes slots 0, 5 and 7.
     */
    int[][] pkaAcidType;
    /**
     * Null until setRings runs, and that null is the test setRings uses to run only once.
     */
    int[][] aAtoms;
    int[][] nonAring;
    /**
     * True only for atoms of non-aromatic rings; an atom that lies only in aromatic rings stays
     * false.
     */
    boolean[] isInRing;
    /**
     * Set to 1 for each atom of a non-aromatic ring that shares a bond with an aromatic ring, such
     * as the five-membered ring of indane.
     */
    int[] sAra;
    int[] hconj;
    /**
     * 3 when the atom's highest bond is triple, 2 when it is double or aromatic (type 4), and 1
     * when all its bonds are single.
     */
    int[] sigmaAtomType;
    int[] dist;
    int[] sphere;
    int sphereSize;
    /**
     * Counted in setRings; the once-only guard there keeps it from being counted twice.
     */
    private int semiRings;

    /**
     * Ring arrays stay null here and are built by the first classifier call.
     */
    public pKa(Molecule mol) {
        setMolecule(mol);
    }

    /** pkaBasicType[i]: [0] type, [1] group, [3] degree; -1 where i is no base. */
    public void setBasicAtoms() {
        // findSmallestAraRing and isFused below read aAtoms, which setRings builds.
        setRings();
        pkaBasicType = filled(11);
        for (int i = 0; i < MOLATOMS; i++) {
            int[] t = pkaBasicType[i];
            // Subtracting the charge types ions as their neutral skeleton: NH3+ has 3 H and charge
            // +1, which gives nH 2, so it is typed like an amine.
            int z = atno(i), nH = hCount(i) - atomArray[i].getCharge(), heavy = heavyCount(i);
            // A negative count means more positive charge than hydrogens, such as a quaternary N+
            // with no H (0 - 1 = -1); the atom is left untyped.
            if (nH < 0) {
                continue;
            }
            if (z == 7 && isArA(i)) {
                int r = findSmallestAraRing(i);
                // Only pyridine-like nitrogens are taken: no H, two heavy neighbours, and a place
                // in some aromatic ring.
                if (nH > 0 || heavy != 2 || r == -1) {
                    continue;
                }
                // In a five-membered ring the atom is typed 200 only when the ring holds a second
                // nitrogen, as in imidazole; otherwise the row stays -1.
                if (aAtoms[r].length == 5) {
                    if (countAtno(aAtoms[r], 7) > 1) {
                        t[0] = 200;
                    }
                } else {
                    t[0] = 500;
                    if (isFused(aAtoms[r])) {
                        t[1] = 122;
                    }
                }
            } else if (z == 7 && maxBond(i) == 1 && heavy > 0 && heavy + nH == 3 && carbonsOnly(i) && aliphaticOrAryl(i)) {
                t[0] = isAraNB(i) ? 1 : 1000;
                // The degree is the count of heavy neighbours: methylamine 1, trimethylamine 3.
                t[3] = heavy;
            } else if (z == 7 && !isArA(i) && heavy + nH == 2) {
                // A non-aromatic N with two substituents counts only when it has a C=N double
                // bond.
                int c = doubleBonded(i, 6);
                if (c == -1) {
                    continue;
                }
                // Counts the other nitrogens on that carbon that are not doubly bonded to it.
                // Guanidine gives n = 2 and group 1, an amidine gives n = 1 and group 2, and n = 0
                // with carbon-only neighbours is a plain imine, type 5.
                int n = 0;
                for (int j : cHtab[c]) {
                    n += j != i && atno(j) == 7 && bondType(c, j) != 2 ? 1 : 0;
                }
                if (n > 0) {
                    t[0] = 3;
                    t[1] = n == 2 ? 1 : 2;
                } else if (carbonsOnly(i)) {
                    t[0] = 5;
                }
            } else if (z == 15 && maxBond(i) == 1 && heavy + nH == 3 && carbonsOnly(i)) {
                t[0] = 2000;
                // PH3 (heavy 0) gives 1 and PH2R gives 2; both PHR2 and PR3 are capped at 3.
                t[3] = Math.min(heavy + 1, 3);
            } else if (z == 8 && !isArA(i) && maxBond(i) == 1) {
                // Water is typed 2500 with group 100, an alcohol on an sp3 carbon is 2500, and an
                // ether between two sp3 carbons is 2700.
                if (heavy == 0 && nH == 2) {
                    t[0] = 2500;
                    t[1] = 100;
                } else if (heavy == 1 && nH == 1 && isSp3Carbon(heavyNeighbour(i))) {
                    t[0] = 2500;
                } else if (heavy == 2 && isSp3Carbon(heavyNeighbour(i)) && isSp3Carbon(otherHeavyNeighbour(i, heavyNeighbour(i)))) {
                    t[0] = 2700;
                }
            } else if (z == 8 && heavy == 1 && nH == 0 && atno(heavyNeighbour(i)) == 6 && bondType(i, heavyNeighbour(i)) == 2) {
                int c = heavyNeighbour(i);
                // 4400 when the carbon's singly bonded O has no other heavy neighbour (OH or O-).
                // An ester O fails that test and also fails carbonsOnly, so it stays untyped.
                // Ketones and aldehydes get 4300.
                int o = hydroxyO(c, i);
                if (o != -1 && heavyCount(o) == 1) {
                    t[0] = 4400;
                } else if (carbonsOnly(c, i)) {
                    t[0] = 4300;
                }
            }
        }
    }

    /** pkaAcidType[i]: [5] kind (1 OH, 2 NH, 3 SH, 4 CH, 5 XH), [0] type, [7] group; -1 where i is no acid. */
    public void setAcidTypes() {
        // heteroRing, isInRing and isCyclopentadiene read the ring arrays.
        setRings();
        pkaAcidType = filled(10);
        for (int i = 0; i < MOLATOMS; i++) {
            int[] t = pkaAcidType[i];
            int z = atno(i), nH = hCount(i) - atomArray[i].getCharge(), heavy = heavyCount(i);
            // At least one H is needed after the charge correction, so a carboxylate O- (0 H,
            // charge -1, nH 1) is typed as COOH. Ethers and thioethers are skipped.
            if (nH < 1 || (z == 8 || z == 16) && heavy > 1) {
                continue;
            }
            int j = heavy > 0 ? heavyNeighbour(i) : -1;
            if (heavy == 0) {
                // Bare hydrides: water gives x = 1, kind 1, type 25, and H2S gives x = 3, kind 3,
                // type 25. For halides x is 5 to 8, giving kind 5 and type x - 4 (HCl: x = 6, type
                // 2). NH3 and CH4 give 0 and stay untyped.
                int x = z == 8 ? 1 : z == 16 ? 3 : z == 9 ? 5 : z == 17 ? 6 : z == 35 ? 7 : z == 53 ? 8 : 0;
                if (x > 0) {
                    acid(t, x < 5 ? x : 5, x < 5 ? 25 : x - 4, -1);
                }
            } else if ((z == 8 || z == 16) && bondType(i, j) == 1) {
                // ar is an aromatic neighbour of the heavy neighbour j, other than this atom;
                // several branches below pick their type by it.
                int zj = atno(j), ar = arylNeighbour(j, i);
                int kind = z == 8 ? 1 : 3;
                if (zj == 6 && isArA(j)) {
                    acid(t, kind, 0, heteroRing(j) ? 10 : -1);
                } else if (zj == 6 && partner(j, i, 8, 2) != -1) {
                    if (ar != -1) {
                        acid(t, kind, 1, heteroRing(ar) ? 10 : -1);
                    } else {
                        // Thioacids get 8; an OH acid gets 15 when j has another neighbour with a
                        // double bond, and 8 otherwise.
                        acid(t, kind, z == 16 ? 8 : hasDoubleNeighbour(j, i) ? 15 : 8, -1);
                    }
                } else if (zj == 6 && partner(j, i, 16, 2) != -1) {
                    acid(t, kind, ar != -1 ? 4 : 11, -1);
                } else if (zj == 6 && doubleBonded(j, 6) != -1) {
                    // Enol, C=C on the carrying carbon; group 2 when that carbon lies in a
                    // non-aromatic ring.
                    acid(t, kind, 13, isInRing[j] ? 2 : -1);
                } else if (zj == 6 && maxBond(j) == 1) {
                    acid(t, kind, -2, -1);
                } else if (z == 8 && zj == 7 && doubleBonded(j, 6) != -1) {
                    acid(t, kind, 39, -1);
                } else if (z == 8 && zj == 7 && maxBond(j) == 1 && acylNeighbours(j) > 0) {
                    acid(t, kind, arylNeighbour(j, i) != -1 ? 23 : 22, -1);
                } else if (z == 8 && zj == 16 && countDouble(j, 8) > 0) {
                    // Two S=O give 5 (aryl) or 12; one S=O gives 2 (aryl) or 9.
                    acid(t, kind, countDouble(j, 8) > 1 ? (ar != -1 ? 5 : 12) : (ar != -1 ? 2 : 9), -1);
                } else if (z == 8 && zj == 15 && countDouble(j, 8) > 0) {
                    acid(t, kind, ar != -1 ? 3 : 10, -1);
                } else if (z == 8 && zj == 8) {
                    int k = otherHeavyNeighbour(j, i);
                    // O-O bond: 14 when the far oxygen's other heavy neighbour is aromatic, 7
                    // otherwise or when it has none.
                    acid(t, kind, k != -1 && isArA(k) ? 14 : 7, -1);
                } else if (z == 8 && zj == 5) {
                    acid(t, kind, ar != -1 ? 27 : 28, -1);
                }
            } else if (z == 7 && isArA(i)) {
                acid(t, 2, 0, -1);
            } else if (z == 7 && maxBond(i) == 1) {
                int acyl = acylNeighbours(i), ar = arylNeighbour(i, -1);
                // Checked first, so an N carrying both a sulfonyl and an acyl group is typed 30
                // with group 20, not as an imide or amide.
                if (sulfonylNeighbour(i)) {
                    acid(t, 2, 30, 20);
                } else if (acyl > 1) {
                    acid(t, 2, 30, 25);
                } else if (acyl == 1) {
                    acid(t, 2, ar != -1 ? 4 : 17, -1);
                } else if (carbonsOnly(i) && aliphaticOrAryl(i)) {
                    // Aniline-like N gets 6, with group 10 when the aromatic neighbour's ring
                    // holds a heteroatom; an alkylamine N gets -2.
                    acid(t, 2, ar != -1 ? 6 : -2, ar != -1 && heteroRing(ar) ? 10 : -1);
                }
            } else if (z == 6 && !isArA(i) && maxBond(i) == 1) {
                int keto = 0, ester = 0, nitro = 0, cyano = 0;
                for (int k : cHtab[i]) {
                    // Entries at or above MOLATOMS read as hydrogens and cannot activate the
                    // carbon.
                    if (k >= MOLATOMS) {
                        continue;
                    }
                    if (atno(k) == 6 && doubleBonded(k, 8) != -1) {
                        int o = hydroxyO(k, -1);
                        // The acyl carbon counts as an ester when its single O has two heavy
                        // neighbours, and as a ketone when it has no single O and only carbon
                        // heavy neighbours besides the C=O oxygen. A carboxylic acid counts as
                        // neither.
                        if (o != -1 && heavyCount(o) == 2) {
                            ester++;
                        } else if (o == -1 && carbonsOnly(k, doubleBonded(k, 8))) {
                            keto++;
                        }
                    } else if (atno(k) == 7 && countAtno(cHtab[k], 8) == 2 && cHtab[k].length == 3) {
                        nitro++;
                    } else if (atno(k) == 6 && partner(k, -1, 7, 3) != -1) {
                        cyano++;
                    }
                }
                // Priority order. Two carbonyl activators come first: ethyl acetoacetate's CH2 has
                // keto 1 and ester 1, giving type 100. Then come nitro, ketone, ester, nitrile and
                // the cyclopentadiene ring.
                if (keto + ester > 1) {
                    acid(t, 4, 100, -1);
                } else if (nitro > 0) {
                    acid(t, 4, 1, 0);
                } else if (keto > 0) {
                    acid(t, 4, 67, -1);
                } else if (ester > 0) {
                    acid(t, 4, 69, -1);
                } else if (cyano > 0) {
                    acid(t, 4, 3, 0);
                } else if (isCyclopentadiene(i)) {
                    acid(t, 4, 120, 1);
                }
            }
        }
    }

    /**
     * Reads aAtoms, so a classifier must have run.
     */
    int getARingNum() {
        return aAtoms.length;
    }

    /**
     * The first non-aromatic ring in SSSR order that holds i, or -1.
     */
    int getNonARingIndex(int i) {
        for (int r = 0; r < nonAring.length; r++) {
            if (isTheSameRing(r, i)) {
                return r;
            }
        }
        return -1;
    }

    int getLargestRingIndex(int i) {
        int best = -1;
        for (int r = 0; r < nonAring.length; r++) {
            // Strict >, so between equal sizes the earlier ring is kept.
            if (isTheSameRing(r, i) && (best == -1 || nonAring[r].length > nonAring[best].length)) {
                best = r;
            }
        }
        return best;
    }

    /**
     * Atoms of ring r that are flagged aromatic, such as the fusion atoms of indane's
     * five-membered ring.
     */
    int getACount(int r) {
        int n = 0;
        for (int a : nonAring[r]) {
            n += isArA(a) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns how many non-aromatic rings hold i, not a ring index.
     */
    int getAllNonAringIndex(int i) {
        int n = 0;
        for (int r = 0; r < nonAring.length; r++) {
            n += isTheSameRing(r, i) ? 1 : 0;
        }
        return n;
    }

    int getSpecNonARingIncrement(int i) {
        int best = -1;
        for (int r = 0; r < nonAring.length; r++) {
            if (isTheSameRing(r, i) && (best == -1 || nonAring[r].length < nonAring[best].length)) {
                best = r;
            }
        }
        // 1 when the smallest non-aromatic ring holding i has five atoms; 0 otherwise, also when i
        // is in no such ring.
        return best != -1 && nonAring[best].length == 5 ? 1 : 0;
    }

    boolean isTheSameRing(int r, int i) {
        // A -1 ring index gives false, so lookup results can be passed in unchecked.
        return r != -1 && contains(nonAring[r], i);
    }

    boolean isTheSameAraRing(int r, int i) {
        return r != -1 && contains(aAtoms[r], i);
    }

    int findSmallestAraRing(int i) {
        int best = -1;
        for (int r = 0; r < aAtoms.length; r++) {
            // Strict <, so ties keep the first ring; getLargestAraRingIndex uses >= and keeps the
            // last.
            if (contains(aAtoms[r], i) && (best == -1 || aAtoms[r].length < aAtoms[best].length)) {
                best = r;
            }
        }
        return best;
    }

    int getLargestAraRingIndex(int i) {
        int best = -1;
        for (int r = 0; r < aAtoms.length; r++) {
            if (contains(aAtoms[r], i) && (best == -1 || aAtoms[r].length >= aAtoms[best].length)) {
                best = r;
            }
        }
        return best;
    }

    boolean isCrossArA(int i) {
        int n = 0;
        for (int[] ring : aAtoms) {
            n += contains(ring, i) ? 1 : 0;
        }
        // True for atoms shared by two or more aromatic rings, such as naphthalene's fusion atoms.
        return n > 1;
    }

    int getSemiAromaticRingCount() {
        return semiRings;
    }

    /** Bond distances from i into dist[] (-1 unreached); sphere[] the atoms at 1..max, nearest first. */
    void getAtomDistances(int i, int max) {
        dist = new int[MOLATOMS];
        sphere = new int[MOLATOMS];
        java.util.Arrays.fill(dist, -1);
        dist[i] = 0;
        sphereSize = 0;
        // Breadth-first search: sphere is also the queue, and q = -1 stands for the start atom,
        // which is never put in sphere. Atoms at distance max are recorded but not expanded. With
        // max 1, only i's heavy neighbours enter sphere.
        for (int q = -1; q < sphereSize; q++) {
            int a = q < 0 ? i : sphere[q];
            for (int b : cHtab[a]) {
                // Hydrogens (index at or above MOLATOMS) are never entered.
                if (b < MOLATOMS && dist[b] == -1 && dist[a] < max) {
                    dist[b] = dist[a] + 1;
                    sphere[sphereSize++] = b;
                }
            }
        }
    }

    boolean isAraNB(int i) {
        return arylNeighbour(i, -1) != -1;
    }

    boolean isArAConnectHalogen(int i) {
        int z = atno(i);
        return (z == 9 || z == 17 || z == 35 || z == 53) && isAraNB(i);
    }

    /** i is in nonAring[r] and has a double bond leaving that ring. */
    boolean isRingEten(int i, int r) {
        if (!isTheSameRing(r, i)) {
            return false;
        }
        for (int j : cHtab[i]) {
            // Only a double bond to an atom outside ring r counts, so ring C=C bonds are ignored.
            if (j < MOLATOMS && bondType(i, j) == 2 && !contains(nonAring[r], j)) {
                return true;
            }
        }
        return false;
    }

    boolean isTertButylGroup(int i) {
        int n = 0;
        for (int j : cHtab[i]) {
            // Counts neighbours that are carbons with three hydrogens in the neighbour table.
            n += j < MOLATOMS && atno(j) == 6 && hCount(j) == 3 ? 1 : 0;
        }
        return atno(i) == 6 && n == 3;
    }

    boolean isPyrroleLike(int i) {
        // The length counts every table entry, hydrogens included, so an aromatic N-H or N-R gives
        // 3.
        return atno(i) == 7 && isArA(i) && cHtab[i].length == 3;
    }

    /**
     * Reads only slots 1 and 2 of repi.
     */
    boolean isRingHidrance(int a, int[] repi) {
        for (int j : cHtab[a]) {
            if (j == repi[1] || j == repi[2]) {
                return true;
            }
        }
        return false;
    }

    /** Splits the SSSR into fully aromatic and other rings; fills isInRing, sAra, hconj, sigmaAtomType. */
    private void setRings() {
        // Running twice would count semiRings again and replace the arrays that callers hold.
        if (aAtoms != null) {
            return;
        }
        int[][] rings = mol.getSSSR();
        // shared counts the SSSR rings each bond belongs to; a count above 1 marks a fusion bond.
        int[] shared = new int[mol.getBondCount()];
        for (int[] ring : rings) {
            for (int k = 0; k < ring.length; k++) {
                shared[bHtab[ring[k]][ring[(k + 1) % ring.length]]]++;
            }
        }
        // aromatic: aromatic atoms, every bond aromatic or a fusion bond (azulene's is not aromatic)
        int na = 0;
        boolean[] aromatic = new boolean[rings.length];
        for (int r = 0; r < rings.length; r++) {
            aromatic[r] = true;
            for (int k = 0; k < rings[r].length; k++) {
                int u = rings[r][k], v = rings[r][(k + 1) % rings[r].length];
                aromatic[r] &= isArA(u) && (bondType(u, v) == 4 || shared[bHtab[u][v]] > 1);
            }
            na += aromatic[r] ? 1 : 0;
        }
        aAtoms = new int[na][];
        nonAring = new int[rings.length - na][];
        // a and b fill the two arrays in SSSR order.
        for (int r = 0, a = 0, b = 0; r < rings.length; r++) {
            if (aromatic[r]) {
                aAtoms[a++] = rings[r];
            } else {
                nonAring[b++] = rings[r];
            }
        }
        isInRing = new boolean[MOLATOMS];
        sAra = new int[MOLATOMS];
        for (int[] ring : nonAring) {
            boolean semi = false;
            for (int k = 0; k < ring.length; k++) {
                isInRing[ring[k]] = true;
                for (int[] ar : aAtoms) {
                    // A ring is semi-aromatic only when it shares a bond (two consecutive atoms)
                    // with one aromatic ring; a single shared atom is not enough.
                    semi |= contains(ar, ring[k]) && contains(ar, ring[(k + 1) % ring.length]);
                }
            }
            if (semi) {
                semiRings++;
                for (int a : ring) {
                    sAra[a] = 1;
                }
            }
        }
        hconj = new int[MOLATOMS];
        sigmaAtomType = new int[MOLATOMS];
        for (int i = 0; i < MOLATOMS; i++) {
            int m = maxBond(i);
            // Aromatic bonds have type 4, which is above 1, so aromatic atoms get 2.
            sigmaAtomType[i] = m == 3 ? 3 : m > 1 ? 2 : 1;
            hconj[i] = atno(i) == 6 && m == 1 && isAraNB(i) ? 1 : 0;
        }
    }

    private int[][] filled(int width) {
        int[][] t = new int[MOLATOMS][width];
        for (int[] row : t) {
            java.util.Arrays.fill(row, -1);
        }
        return t;
    }

    private static void acid(int[] t, int kind, int type, int group) {
        t[5] = kind;
        t[0] = type;
        t[7] = group;
    }

    private static boolean contains(int[] ring, int i) {
        for (int a : ring) {
            if (a == i) {
                return true;
            }
        }
        return false;
    }

    private int atno(int i) {
        // Out-of-range indices, including -1 from failed lookups, read as hydrogen. Chained helper
        // calls on a -1 result therefore match no heavy element.
        return i < 0 || i >= MOLATOMS ? 1 : atomArray[i].getAtno();
    }

    private int heavyCount(int i) {
        return cHtab[i].length - hCount(i);
    }

    /** Hydrogens of i, implicit or explicit. */
    private int hCount(int i) {
        int n = 0;
        for (int j : cHtab[i]) {
            n += atno(j) == 1 ? 1 : 0;
        }
        return n;
    }

    private int bondType(int i, int j) {
        // A -2 entry reads as a single bond; any other negative entry gives 0.
        return bHtab[i][j] >= 0 ? mol.getBond(bHtab[i][j]).getType() : bHtab[i][j] == -2 ? 1 : 0;
    }

    /** Highest bond type of i (4 aromatic), 1 when it has only single bonds. */
    private int maxBond(int i) {
        int m = 1;
        for (int j : cHtab[i]) {
            m = Math.max(m, bondType(i, j));
        }
        return m;
    }

    private int heavyNeighbour(int i) {
        return otherHeavyNeighbour(i, -1);
    }

    /**
     * The first heavy neighbour in table order, skipping not; -1 when there is none.
     */
    private int otherHeavyNeighbour(int i, int not) {
        for (int j : cHtab[i]) {
            if (j != not && atno(j) != 1) {
                return j;
            }
        }
        return -1;
    }

    /** An aromatic neighbour of i other than not, or -1. */
    private int arylNeighbour(int i, int not) {
        for (int j : cHtab[i]) {
            if (j != not && j < MOLATOMS && isArA(j)) {
                return j;
            }
        }
        return -1;
    }

    /** A neighbour of i with atomic number z bonded by a double bond, or -1. */
    private int doubleBonded(int i, int z) {
        return partner(i, -1, z, 2);
    }

    /** A neighbour of i other than not, with atomic number z, bonded by the given bond type; or -1. */
    private int partner(int i, int not, int z, int type) {
        for (int j : cHtab[i]) {
            if (j != not && atno(j) == z && bondType(i, j) == type) {
                return j;
            }
        }
        return -1;
    }

    private int countDouble(int i, int z) {
        int n = 0;
        for (int j : cHtab[i]) {
            n += atno(j) == z && bondType(i, j) == 2 ? 1 : 0;
        }
        return n;
    }

    private int countAtno(int[] atoms, int z) {
        int n = 0;
        for (int a : atoms) {
            n += atno(a) == z ? 1 : 0;
        }
        return n;
    }

    /** A singly bonded O (OH, O- or OR) of carbon c other than not, or -1. */
    private int hydroxyO(int c, int not) {
        for (int j : cHtab[c]) {
            if (j != not && atno(j) == 8 && bondType(c, j) == 1) {
                return j;
            }
        }
        return -1;
    }

    /** Every heavy neighbour of i other than not is a carbon. */
    private boolean carbonsOnly(int i, int not) {
        for (int j : cHtab[i]) {
            if (j != not && atno(j) != 1 && atno(j) != 6) {
                return false;
            }
        }
        return true;
    }

    private boolean carbonsOnly(int i) {
        return carbonsOnly(i, -1);
    }

    /** No neighbour of i has a double or triple bond to a heteroatom unless it is aromatic (amides, nitriles, amidines are out). */
    private boolean aliphaticOrAryl(int i) {
        for (int j : cHtab[i]) {
            // Aromatic neighbours and hydrogen entries get an empty list and are never inspected.
            // An acetamide N fails because its neighbouring carbon has C=O.
            for (int k : j < MOLATOMS && !isArA(j) ? cHtab[j] : new int[0]) {
                if (atno(k) != 6 && bondType(j, k) > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isSp3Carbon(int j) {
        // -1 reads as hydrogen here, so a missing neighbour gives false.
        return atno(j) == 6 && maxBond(j) == 1;
    }

    /** Carbons bonded to i carrying a C=O (acyl groups). */
    private int acylNeighbours(int i) {
        int n = 0;
        for (int j : cHtab[i]) {
            n += atno(j) == 6 && doubleBonded(j, 8) != -1 ? 1 : 0;
        }
        return n;
    }

    private boolean sulfonylNeighbour(int i) {
        for (int j : cHtab[i]) {
            if (atno(j) == 16 && countDouble(j, 8) == 2) {
                return true;
            }
        }
        return false;
    }

    /** c has a neighbour other than not with a double bond (X=Y-C). */
    private boolean hasDoubleNeighbour(int c, int not) {
        for (int j : cHtab[c]) {
            // maxBond == 2 leaves out aromatic and triple-bonded neighbours.
            if (j != not && j < MOLATOMS && bondType(c, j) == 1 && maxBond(j) == 2) {
                return true;
            }
        }
        return false;
    }

    /** An aromatic ring holding i has a heteroatom. */
    private boolean heteroRing(int i) {
        for (int[] ring : aAtoms) {
            // Pyridine's ring has a nitrogen, so it gives true; benzene gives false.
            if (contains(ring, i) && countAtno(ring, 6) < ring.length) {
                return true;
            }
        }
        return false;
    }

    /** The ring shares an atom with another SSSR ring. */
    private boolean isFused(int[] ring) {
        for (int[][] set : new int[][][] {aAtoms, nonAring}) {
            for (int[] other : set) {
                // Rings are compared by reference, so the ring itself is skipped. A spiro atom
                // also counts as fused.
                if (other != ring) {
                    for (int a : ring) {
                        if (contains(other, a)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** i is the sp3 carbon of a five-membered ring whose other atoms are all doubly or aromatically bonded in it. */
    private boolean isCyclopentadiene(int i) {
        for (int[] ring : nonAring) {
            if (ring.length != 5 || !contains(ring, i)) {
                continue;
            }
            int n = 0;
            for (int a : ring) {
                for (int b : ring) {
                    // n counts the ring atoms other than i that have a bond above single to some
                    // ring atom. In cyclopentadiene the four C=C-C=C atoms give n = 4.
                    if (a != i && bondType(a, b) > 1) {
                        n++;
                        break;
                    }
                }
            }
            if (n == 4) {
                return true;
            }
        }
        return false;
    }
}
