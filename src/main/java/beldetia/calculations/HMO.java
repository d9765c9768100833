/*
 * Runs a Hückel molecular orbital calculation over the pi atoms of a molecule. It builds a
 * parameterised matrix, diagonalises it, fills the orbitals with pi electrons, and derives orbital
 * types, pi energy, per-atom pi densities and net charges. setHMOVariables must run first, because
 * it copies the per-atom arrays and builds the atom, connection and bond tables that every later
 * step reads. calcHMO then maps pi atoms to matrix indices, fixes chargeBalance (optionally by
 * switching to a less charged resonance form), assigns electron counts and fills the matrix with
 * alpha and beta values. It then reduces the matrix to tridiagonal form, solves it by QL iteration
 * and hands the eigenpairs to computeOccupancy. All matrices and eigen arrays are 1-based with
 * index 0 unused; the getters copy them into 0-based or per-atom arrays.
 */
package beldetia.calculations;

import beldetia.marvin.modules.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class HMO {
	/**
	 * Recreated on each lone-pair check in hasLonePairOrCharge.
	 */
	LonePairCounter lonePairCounter;
	private double p1;
	private double p2;
	private double p3;
	private double p4;
	private Tautomerization tautomerization;
	/**
	 * Rebuilt only when a resonance form is adopted, to refresh groupTypes for that form.
	 */
	private PolarGroups polarGroups;
	private Charge charge;
	/**
	 * Square matrix of size piAtomCount+1, 1-based. householderReduce and eigenSolve overwrite it
	 * in place, so after calcHMO its columns hold the eigenvectors rather than the matrix entries.
	 */
	private double[][] hamiltonian;
	/**
	 * 0-based copy of the sorted eigenvectors; column j is orbital j+1.
	 */
	public double[][] EigenVector;
	/**
	 * 1-based eigenvalues, sorted descending by computeOccupancy before any orbital is filled.
	 */
	private double[] eigenValues;
	/**
	 * 0-based copy of the sorted eigenvalues.
	 */
	private double[] realEigenValues;
	/**
	 * Per-atom copies indexed by atom index, filled by setHMOVariables; groupTypes may be replaced
	 * for an adopted resonance form.
	 */
	private int[] hCounts;
	private int[] groupTypes;
	/**
	 * -1 means no recorded partner; any other value is an atom index used as the column of
	 * bondTable.
	 */
	private int[] doubleBondIdx;

	/**
	 * Pi electrons contributed per pi atom, indexed by matrix index (1-based), sized atomCount+1.
	 */
	private int[] piElectrons;
	/**
	 * Net charge per atom index; NaN for atoms outside the pi matrix.
	 */
	private double[] totalCharge;
	/**
	 * 1-based accumulator: negated pi populations during orbital filling, then net charges once
	 * valence counts are added.
	 */
	private double[] orbitalCharges;
	/**
	 * Negated pi population per atom index, NaN for non-pi atoms.
	 */
	private double[] piChargeDensity;
	/**
	 * Count added to the negated population to give the net charge, indexed by matrix index.
	 */
	private int[] valenceElectrons;
	/**
	 * Atom index to 1-based matrix index; 0 marks an atom outside the pi matrix.
	 */
	public int[] map;
	private double[] diagonal;
	private double[] offDiagonal;
	/**
	 * Orbital type code per 1-based orbital, using the HOMO to ANTIBONDING constants.
	 */
	public int[] orbType;
	/**
	 * Electrons placed in each 1-based orbital: 0, 1 or 2.
	 */
	private int[] occupancy;
	/**
	 * Sum of piElectrons plus electronCorrection; recomputed for every calculation.
	 */
	int totalElectrons = 0;
	/**
	 * Set when the last two electrons were split over two degenerate orbitals.
	 */
	boolean radical = false;
	/**
	 * When true, mixed-sign charges trigger the search for a less charged resonance form.
	 */
	boolean takeResonance = false;
	/**
	 * True only after a resonance form was adopted during the current preparation.
	 */
	boolean newResStruct;
	/**
	 * Lets the chargeBalance-specific parameter values apply even when no resonance search runs.
	 */
	boolean allowedResParameters = false;
	/**
	 * mol is the working structure; oMol keeps the original while resonance forms are tried;
	 * resMol is a copy of the adopted form.
	 */
	protected Molecule mol;
	protected Molecule oMol;
	protected Molecule resMol;
	public double piEnergy;
	private boolean hmoCalcType = true;
	/**
	 * False when the matrix would hold fewer than two pi atoms; calcHMO then skips the eigen
	 * steps.
	 */
	protected boolean calcStatus = true;
	/**
	 * 1 selects the ...Type1 parameter methods; 2 selects the ...Type2 methods and the extra
	 * branches that test for 2.
	 */
	private int parameterType = 1;
	/**
	 * Charge summary read by the parameter methods. It is -1 when only negative pi charges occur
	 * and 1 when only positive ones occur. It is 2 when the chosen resonance form still holds both
	 * signs, and 0 otherwise, including mixed signs with no resonance search. The N, O, S and C
	 * branches switch to fixed per-balance values only when it is nonzero and takeResonance or
	 * allowedResParameters is set.
	 */
	int chargeBalance;
	int positiveCount, negativeCount;
	/**
	 * Atom array of the structure the tables were last built from; setHMOVariables and an adopted
	 * resonance form rebuild it together with chTable and bondTable.
	 */
	private MolAtom[] atoms;
	private int electronCorrection = 0;
	/**
	 * Pi-atom list; an atom is in the matrix when its index appears anywhere in this array.
	 */
	private int[] atomIndices;
	/**
	 * bondTable[a][b] gives the bond index between atoms a and b, passed to mol.getBond.
	 */
	private int[][] bondTable;
	/**
	 * chTable[a] lists neighbor indices of atom a; values at or beyond atomCount are handled as
	 * hydrogens throughout.
	 */
	private int[][] chTable;
	private int piAtomCount;

	/**
	 * Number of atoms considered; also the bound above which chTable entries are treated as
	 * hydrogens.
	 */
	private int atomCount;
	/**
	 * Orbital type codes stored in orbType.
	 */
	public final int HOMO = 1;
	public final int LUMO = 2;
	public final int BONDING = 3;
	public final int NONBONDING = 4;
	public final int ANTIBONDING = 5;
	/**
	 * Group-type codes compared against groupTypes entries.
	 */
	private final int type1200 = 1200;
	private final int type1300 = 1300;
	private final int type200 = 200;
	private final int type100 = 100;
	private final int type800 = 800;
	private final int type300 = 300;
	private final int type400 = 400;

	/**
	 * Indexed parameters used by getPairWeight (0 and 4) and by the nitrogen betas of
	 * getBetaParamType2 (1, 2, 3 and 5).
	 */
	final double[] carbonParams = {
			1.80,
			1.20,
			0.90, // 3 degree
			1.00,
			1.60,
			0.90
	// 2 degree aromatic
	};
	/**
	 * Indexed alphas used by getAlphaParamType2: 0 for one-neighbor O in group 1300, and 1 to 4
	 * for the nitrogen cases.
	 */
	final double[] heteroParams = {
			1.60,
			1.50,
			1.80, // 3 degree non-aromatic
			0.70, // double bond
			1.00
	// 2 degree aromatic
	};
	/**
	 * Chooses the isolated-carbon neighbor contribution in getAlpha: 1.00 when set, about 0.245
	 * otherwise.
	 */
	boolean eNuCalc = false;

	public HMO() {
	}

	public HMO(Molecule mol) {
		this.mol = mol;
	}

	public void setMolecule(Molecule mol) {
		this.mol = mol;
	}

	/**
	 * For setting takeResonance variable. If takeResonance is true the
	 * calculation of the semiempirical properties will be done for the major
	 * resonance form of the molecule.
	 * 
	 * @param tr
	 *            true sets the calculation for the molecule's major resonance form
	 */
	protected void setTakeResonance(boolean tr) {
		takeResonance = tr;
	}

	protected void setENuCalc(boolean en) {
		eNuCalc = en;
	}

	/**
	 * Reduction to tridiagonal matrix.
	 * 
	 * @param a
	 *            double[][]
	 * @param d
	 *            double[]
	 * @param e
	 *            double[]
	 */
	private void householderReduce(double[][] a, double[] d, double[] e) {
		int l, k, j, i;
		double scal, hh, h, g, f;
		// The matrix is 1-based, so n is the pi-atom count. Only the diagonal and lower triangle
		// are read; the upper triangle is reused to store Householder vectors.
		int n = a[0].length - 1;

		// Each pass annihilates row i to the left of its subdiagonal, working from the last row
		// up.
		for (i = n; i >= 2; i--) {
			l = i - 1;
			h = scal = 0.0;
			if (l > 1) {
				for (k = 1; k <= l; k++) {
					// Scaling by the row's absolute sum keeps the squared norm from overflowing or
					// underflowing; a zero sum means the row is already reduced and no transform
					// is applied.
					scal += Math.abs(a[i][k]);
				}
				if (scal == 0.0) {
					e[i] = a[i][l];
				} else {
					for (k = 1; k <= l; k++) {
						a[i][k] /= scal;
						h += a[i][k] * a[i][k];
					}
					f = a[i][l];
					// g takes the sign opposite to f so that f - g never cancels.
					g = (f >= 0.0 ? -Math.sqrt(h) : Math.sqrt(h));
					e[i] = scal * g;
					h -= f * g;
					a[i][l] = f - g;
					f = 0.0;
					for (j = 1; j <= l; j++) {
						// u/H is stored in column i for the accumulation pass below.
						a[j][i] = a[i][j] / h;
						g = 0.0;
						for (k = 1; k <= j; k++) {
							g += a[j][k] * a[i][k];
						}
						for (k = j + 1; k <= l; k++) {
							g += a[k][j] * a[i][k];
						}
						e[j] = g / h;
						f += e[j] * a[i][j];
					}
					hh = f / (h + h);
					for (j = 1; j <= l; j++) {
						f = a[i][j];
						e[j] = g = e[j] - hh * f;
						for (k = 1; k <= j; k++) {
							a[j][k] -= (f * e[k] + g * a[i][k]);
						}
					}
				}
			} else {
				e[i] = a[i][l];
			}
			// d[i] temporarily holds H, which is 0 exactly when no transform was applied; the
			// second loop uses it to skip those rows.
			d[i] = h;
		}
		d[1] = 0.0;
		e[1] = 0.0;
		// Accumulates the transforms into a, turning it into the orthogonal matrix eigenSolve
		// starts from, so the returned eigenvectors are in the original atom basis.
		for (i = 1; i <= n; i++) {
			l = i - 1;
			if (d[i] != 0.0) {
				for (j = 1; j <= l; j++) {
					g = 0.0;
					for (k = 1; k <= l; k++) {
						g += a[i][k] * a[k][j];
					}
					for (k = 1; k <= l; k++) {
						a[k][j] -= g * a[k][i];
					}
				}
			}
			// The tridiagonal diagonal is read back before row and column i are reset to identity.
			d[i] = a[i][i];
			a[i][i] = 1.0;
			for (j = 1; j <= l; j++) {
				a[i][j] = a[j][i] = 0.0;
			}
		}
	}

	/**
	 * If parameterType==1, the first parameter set will be used. Otherwise
	 * the second parameter set will be used.
	 * 
	 * @param type
	 *            int
	 */
	public void setRequiredParameterType(int type) {
		parameterType = type;
	}

	public void setHMOCalcType(boolean t) {
		hmoCalcType = t;
	}

	/**
	 * Must be called before calcHMO. It copies the first atomCount entries of each array, so each
	 * array needs at least that many. mol supplies the atom array and tables but not the working
	 * mol, which the constructor or setMolecule sets. Any atomIndices entry equal to an atom index
	 * makes that atom a pi atom. piAtomCount must equal the number of matching atoms, or the
	 * matrix index overflows or leaves rows empty.
	 */
	public void setHMOVariables(int atomCount,
		Molecule mol,
		int[] atomIndices,
		int piAtomCount,
		int[] hCountValues,
		int[] groupTypeValues,
		int[] doubleBondIdx) {

		atoms = mol.getAtomArray();
		chTable = mol.createCHtab();
		bondTable = mol.createBHtab();
		this.atomCount = atomCount;

		hCounts = new int[this.atomCount];
		groupTypes = new int[this.atomCount];
		this.doubleBondIdx = new int[this.atomCount];
		this.atomIndices = new int[this.atomCount];

		for (int i = 0; i < this.atomCount; i++) {
			this.atomIndices[i] = atomIndices[i];
			this.doubleBondIdx[i] = doubleBondIdx[i];
			hCounts[i] = hCountValues[i];
			groupTypes[i] = groupTypeValues[i];
		}
		this.piAtomCount = piAtomCount;

	}

	private void prepareMolecule(Molecule molecule) {
		// Index 0 is unused; rows and columns 1..piAtomCount hold the pi atoms.
		hamiltonian = new double[piAtomCount + 1][piAtomCount + 1];
		map = new int[atomCount];
		int k = 1;
		piEnergy = 0.0;
		// Local counters are copied to the fields only after the loop.
		int negativeCount = 0;
		int positiveCount = 0;
		chargeBalance = 0;
		newResStruct = false;

		/* map the pi atoms to 1-based matrix indices and count their charges */
		for (int i = 0; i < atomCount; i++) {
			// Matrix indices follow ascending atom order, so later walks over atoms in the same
			// order recover map[i] by counting.
			if (indexOfAtom(i) != -1) {
				map[i] = k;
				k++;

				int charge = atoms[i].getCharge();
				if (charge < 0) {
					negativeCount++;
				} else if (charge > 0) {
					positiveCount = positiveCount + 1;
				}
			}
		}
		this.positiveCount = positiveCount;
		this.negativeCount = negativeCount;

		if (negativeCount != 0 || positiveCount != 0) {
			// With both signs present the balance stays 0 unless takeResonance asks for a search.
			// The search may set it to -1, 0, 1 or 2 and replace mol, atoms, tables and
			// groupTypes. Example: one N+ and one O- give both counts 1, so without resonance the
			// balance is 0.
			if (negativeCount != 0 && positiveCount != 0) {
				if (takeResonance) {
					selectResonanceForm();
				}
			} else {
				// One sign only: two cations and no anions give chargeBalance 1.
				if (negativeCount > positiveCount) {
					chargeBalance = -1;
				} else if (positiveCount > negativeCount) {
					chargeBalance = 1;
				}
			}
		}

		// k is now one past the last matrix index.
		updateCalcStatus(k);
		if (calcStatus) {
			// Both steps read chargeBalance and groupTypes, so they must follow the resonance
			// selection above. When fewer than two pi atoms exist, both are skipped and earlier
			// results stay in place.
			assignElectronCounts();
			buildHamiltonian();
		}
	}

	/**
	 * Returns true if the calculation was done for a newly generated major
	 * resonance structure.
	 */
	protected boolean isNewResStrucGenerated() {
		return newResStruct;
	}

	/**
	 * Returns the major resonance structure the calculation was done for, if
	 * one was generated.
	 */
	protected Molecule getNewResStruct() {
		return resMol;
	}

	private void selectResonanceForm() {
		// The original is kept so that mol can be restored on every exit that does not adopt a new
		// form, and again by calcHMO after the calculation.
		oMol = mol.cloneMoleculeWithDocument();
		mol.dearomatize();
		mol.aromatize(2);

		tautomerization = new Tautomerization();
		tautomerization.setMolecule(mol);
		tautomerization.setSymmetryFiltering(false);
		tautomerization.setImplicitizeFlag(false);
		tautomerization.setResonantCalc(true);
		tautomerization.setMajorResonantCalc(true);
		// Enumeration is capped at 200 species; implicitization is off while donor-acceptor
		// couples are created and turned back on afterwards.
		tautomerization.setMaxSpeciesCount(200);
		tautomerization.setCanReso(true);
		tautomerization.createDACouples();
		tautomerization.setResChargeCalc(false);
		tautomerization.setImplicitizeFlag(true);

		int tCount = tautomerization.getTCount();
		tautomerization.setCanReso(false);

		// A single form leaves nothing to choose between.
		if (tCount == 1) {
			mol = oMol;
			return;
		}
		int minChargedCount = 1000;
		int bestIndex = -1;
		int poz = 0;
		int neg = 0;

		// Picks the form with the fewest charged pi atoms among those with no radical on a pi
		// atom; the strict comparison keeps the earliest on ties. Example: counts 2, 0, 0 choose
		// index 1.
		for (int i = 0; i < tCount; i++) {
			mol = tautomerization.getTMolecule(i);

			int tneg = 0;
			int tpoz = 0;
			int tcharge = 0;
			int rad = 0;

			for (int j = 0; j < atomCount; j++) {
				// Only atoms mapped into the matrix are counted, which relies on every form
				// keeping the original atom numbering.
				if (map[j] != 0) {
					MolAtom atom = mol.getAtom(j);
					int charge = atom.getCharge();
					rad += atom.getRadicalCount();
					if (charge != 0) {
						tcharge++;
						if (charge < 0) {
							tneg++;
						} else {
							tpoz++;
						}
					}
				}
			}

			if (tcharge < minChargedCount && rad == 0) {
				minChargedCount = tcharge;
				bestIndex = i;
				poz = tpoz;
				neg = tneg;
			}

		}// for
		if (bestIndex != -1) {
			// If even the best form holds both signs, the original structure is used and
			// chargeBalance 2 selects the mixed-charge parameters.
			if (poz != 0 && neg != 0) {
				mol = oMol;
				chargeBalance = 2;
				return;
			} else {
				if (neg > poz) {
					chargeBalance = -1;
				} else if (poz > neg) {
					chargeBalance = 1;
				} else if (poz == neg) {
					chargeBalance = 0;
				}
			}
			// The adopted form is re-aromatized and its atom array and tables replace the ones
			// from setHMOVariables.
			mol = tautomerization.getTMolecule(bestIndex);
			mol.aromatize(1);

			atoms = mol.getAtomArray();
			chTable = mol.createCHtab();
			bondTable = mol.createBHtab();
			polarGroups = new PolarGroups(mol);

			polarGroups.setGroups();
			// Group types are recomputed for the new form because many alpha and beta branches
			// depend on them.
			for (int i = 0; i < atomCount; i++) {
				groupTypes[i] = polarGroups.carboxy[i];
			}

			newResStruct = true;
			// The copy survives the restoration of mol in calcHMO and is what getNewResStruct
			// returns.
			resMol = mol.cloneMoleculeWithDocument();
		} else {
			mol = oMol;
		}
	}// selectResonanceForm

	/**
	 * Writes alpha on the diagonal and a beta for every bonded pair of pi atoms, visiting each
	 * bond from both ends; unbonded pairs stay 0. householderReduce reads only the lower triangle,
	 * so each pair keeps the value computed while visiting the atom with the larger matrix index.
	 */
	private void buildHamiltonian() {
		for (int i = 0; i < atomCount; i++) {
			if (indexOfAtom(i) == -1) {
				continue;
			}
			hamiltonian[map[i]][map[i]] = getAlpha(i);
			int neighborCount = chTable[i].length;
			for (int j = 0; j < neighborCount; j++) {
				int neighbor = chTable[i][j];
				// Hydrogen-range neighbors and non-pi atoms never enter the matrix.
				if (neighbor >= atomCount
					|| indexOfAtom(neighbor) == -1) {
					continue;
				}
				double betaValue = 1.00;
				// A C–X pair uses X's element parameter from the selected set, whichever end is
				// visited; a pair without carbon goes to getPairWeight.
				if (getSymbol(neighbor).equals("C")
					|| getSymbol(i).equals("C")) {
					if (!getSymbol(neighbor).equals("C")) {
						if (parameterType == 1) {
							betaValue = getBetaParamType1(neighbor);
						} else {
							betaValue = getBetaParamType2(neighbor);
						}
					} else if (!getSymbol(i).equals("C")) {
						if (parameterType == 1) {
							betaValue = getBetaParamType1(i);
						} else {
							betaValue = getBetaParamType2(i);
						}
					} else if (hasIsolatedCarbon(neighbor, i)) {
						betaValue = 0.70;
					} else if (isTripleBond(neighbor, i)) {
						betaValue = 3.00;
					}
				} else {
					betaValue = getPairWeight(neighbor, i);
				}
				hamiltonian[map[i]][map[neighbor]] = betaValue;
			}

		}
	}// buildHamiltonian()

	private boolean hasIsolatedCarbon(int x, int y) {
		if (isIsolatedCarbon(x) || isIsolatedCarbon(y)) {
			return true;
		}
		return false;
	}

	private boolean isTripleBond(int i, int j) {
		if (mol.getBond(bondTable[i][j]).getType() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Beta for a bond between two non-carbon pi atoms, decided by the first matching branch. First
	 * comes the neighbor's own group type (100 or 1300), then a pair where both carry 800, then
	 * the element pairs B–N, S–O and N–N; any other pair gets 1.00. Example: an N–N bond with no
	 * earlier match, no type-400 neighbor and a still-double bond to the recorded partner gives
	 * carbonParams[4] = 1.60.
	 */
	private double getPairWeight(int neighbor, int y) {
		double betaValue = 1.00;

		if (groupTypes[neighbor] == type100
			|| groupTypes[neighbor] == type1300) {
			if (parameterType == 2) {
				return carbonParams[0];
			} else {
				return 0.70;
			}
		} else if (groupTypes[neighbor] == type800
			&& groupTypes[y] == type800) {
			String s1 = getSymbol(neighbor);
			String s2 = getSymbol(y);
			String s1s2 = s1 + s2;
			if (s1s2.equals("SO") || s1s2.equals("OS")) {
				betaValue = 1.20;
			} else if (s1s2.equals("SN") || s1s2.equals("NS")) {
				betaValue = 0.50;
			}
		} else {
			String symb1 = getSymbol(neighbor);
			String symb2 = getSymbol(y);
			String symbs = symb1 + symb2;
			if (symbs.equals("BN") || symbs.equals("NB")) {
				betaValue = 0.80;
			} else if (symbs.equals("SO") || symbs.equals("OS")) {
				betaValue = 1.20;
			} else if (symbs.equals("NN")) {
				if (isType400(neighbor)) {
					betaValue = 4.00;
				} else if (doubleBondIdx[neighbor] != -1 && hasDoubleBondPartner(neighbor)) {
					betaValue = carbonParams[4];
				} else {
					betaValue = 1.40;
				}
			}
		}
		return betaValue;
	}

	/**
	 * Diagonal value for pi atom i. Heteroatoms take their element parameter from the selected
	 * set. Carbon is tested in order. Four neighbors give 1.00 beside a heteroatom, otherwise the
	 * type-1 value regardless of parameterType. Group type 400 gives -0.15. Two neighbors failing
	 * hasNoTripleNeighbors give 1.10 if charged, else 0.10. Otherwise the value comes from the
	 * neighbor loop below, starting at 0.00.
	 */
	private double getAlpha(int i) {
		double alphaValue = 0.00;
		int charge = atoms[i].getCharge();
		if (!getSymbol(i).equals("C")) {
			if (parameterType == 1) {
				alphaValue = getAlphaParamType1(i);
			} else {
				alphaValue = getAlphaParamType2(i);
			}
		} else if (chTable[i].length == 4) {
			if (hasHeteroatomNeighbor(i)) {
				alphaValue = 1.00;
			} else {
				alphaValue = getAlphaParamType1(i);
			}
		} else if (groupTypes[i] == type400) {
			alphaValue = -0.15;
		} else if (chTable[i].length == 2 && !hasNoTripleNeighbors(i, charge)) {
			if (charge != 0) {
				alphaValue = 1.10;
			} else {
				alphaValue = 0.10;
			}
		} else {
			// Heteroatom and isolated-carbon neighbors only raise the value as a running maximum,
			// while a type-400 carbon neighbor assigns 0.15 outright, so the result can depend on
			// neighbor order.
			for (int j = 0; j < chTable[i].length; j++) {
				int neighbor = chTable[i][j];
				if (neighbor >= atomCount) {
					continue;
				}
				if (!getSymbol(neighbor).equals("C")) {
					double HAlpha = 0.00;
					// Heteroatom neighbors contribute only under parameterType 2, and only when
					// they carry group type 1300 or 400, a charge, or a recorded double bond.
					// Their contribution is one tenth of their type-2 alpha. Example: an uncharged
					// one-neighbor O outside known groups, with a recorded double bond and
					// chargeBalance 0, has alpha 1.00 and contributes 0.10.
					if (parameterType == 2) {
						int neighborCharge = atoms[neighbor].getCharge();
						if (groupTypes[neighbor] == type1300) {
							HAlpha = 0.10 * getAlphaParamType2(neighbor);
						} else if (groupTypes[neighbor] == type400) {
							HAlpha = 0.10 * getAlphaParamType2(neighbor);
						} else if (neighborCharge != 0) {
							HAlpha = 0.10 * getAlphaParamType2(neighbor);
						} else if (doubleBondIdx[neighbor] != -1) {
							HAlpha = 0.10 * getAlphaParamType2(neighbor);
						}
					}
					if (HAlpha > alphaValue) {
						alphaValue = HAlpha;
					}
				} else if (isIsolatedCarbon(neighbor)) {
					double HAlpha;
					if (eNuCalc) {
						HAlpha = 1.00;
					} else {
						HAlpha = 0.24499999999999997;
					}
					if (HAlpha > alphaValue) {
						alphaValue = HAlpha;
					}
				} else if (groupTypes[neighbor] == type400) {
					alphaValue = 0.15;
				}
			}
		}
		return alphaValue;
	}

	/**
	 * True when any neighbor below atomCount is neither C nor H.
	 */
	private boolean hasHeteroatomNeighbor(int i) {
		for (int j = 0; j < chTable[i].length; j++) {
			int neighbor = chTable[i][j];
			if (neighbor >= atomCount) {
				continue;
			}

			String neighborSymbol = getSymbol(neighbor);
			if (neighborSymbol.equals("C") || neighborSymbol.equals("H")) {
				continue;
			}
			return true;
		}
		return false;
	}

	protected void setAllowedResParameters(boolean allowed) {
		this.allowedResParameters = allowed;
	}

	/**
	 * Beta for a carbon–heteroatom bond in the first set, chosen by atomic number. I, B, F, Cl, Br
	 * and S get fixed values. N and O depend on charge, neighbor count, radical state and group
	 * type, except that with resonance parameters active each takes one value (N 1.00, O 0.80).
	 * Unlisted elements get 1.00.
	 */
	private double getBetaParamType1(int i) {
		int atno = atoms[i].getAtno();
		int neighbors = chTable[i].length;
		int charge = atoms[i].getCharge();
		int radical = mol.getAtom(i).getRadical();

		switch (atno) {
			case 53:
				return 0.15;
			case 5:
				return 0.70;
			case 9:
				return 0.70;
			case 17:
				return 0.40;
			case 35:
				return 0.30;
			case 16:
				return 0.90;
			case 7:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 1.00;
						case 1:
							return 1.00;
						case 2:
							return 1.00;
					}
				} else {
					// Example: an N+ with group type 400 gets 3.50, an N+ radical 1.00, and any
					// other N+ 2.00.
					if (charge == 1) {
						if (isType400(i)) {
							return 3.50;
						} else if (radical != 0) {
							return 1.00;
						} else {
							return 2.00;
						}
					} else if (neighbors == 3) {
						if (isKnownGroupType(i)) {
							return 0.70;
						} else {
							return 1.00;
						}
					} else if (isKnownGroupType(i)) {
						return 1.00;
					} else if (groupTypes[i] == type400) {
						return 0.70;
					} else {
						return 1.00;
					}
				}
			case 8:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.80;
						case 1:
							return 0.80;
						case 2:
							return 0.80;
					}
				} else {
					if (charge == 1) {
						return 0.80;
					} else if (charge == -1) {
						return 0.80;
					} else if (neighbors == 2) {
						return 0.80;
					} else if (neighbors == 1) {
						if (isKnownGroupType(i)) {
							return 1.00;
						} else {
							return 1.00;
						}
					} else {
						return 0.70;
					}
				}
				return 0.70;
		}
		return 1.00;
	}

	/**
	 * Diagonal value in the first set. For carbon it is also reached from getAlpha for
	 * four-neighbor carbons without heteroatom neighbors. Such a carbon gets 2.00 next to an
	 * isolated carbon, otherwise 0.80, and 0.80 for any nonzero balance with resonance parameters.
	 * Unlisted elements get 0.80.
	 */
	private double getAlphaParamType1(int i) {
		int atno = atoms[i].getAtno();
		int neighbors = chTable[i].length;
		int charge = atoms[i].getCharge();
		int radical = mol.getAtom(i).getRadical();

		switch (atno) {
			case 53:
				return 1.00;
			case 5:
				return -1.00;
			case 9:
				return 3.00;
			case 17:
				return 2.00;
			case 35:
				return 1.50;
			case 16:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 2.00;
						case 1:
							return 1.50;
						case 2:
							return 1.00;
					}
				} else {
					if (isKnownGroupType(i)) {
						return 1.50;
					} else if (charge == -1) {
						return 2.00;
					} else {
						return 1.50;
					}
				}
				return 0.80;
			case 8:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 2.00;
						case 1:
							if (radical != 0) {
								return 1.00;
							}
							return 2.50;
						case 2:
							return 1.00;
					}
				} else {
					if (charge == 1) {
						if (radical != 0) {
							return 1.00;
						}
						return 2.50;
					} else if (neighbors == 2) {
						return 2.00;
					} else if (neighbors == 1) {
						if (isKnownGroupType(i)) {
							return 1.50;
						} else if (charge == -1) {
							return 2.00;
						} else {
							return 1.00;
						}
					} else {
						return 3.00;
					}
				}
				return 3.00;
			case 7:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.50;
						case 1:
							return 0.50;
						case 2:
							return 0.50;
					}
				} else {
					if (charge == 1) {
						if (isType400(i)) {
							return 0.30;
						} else if (isFourCoordinated(i)) {
							return 0.20;
						} else if (radical != 0) {
							return 0.50;
						} else {
							return 2.00;
						}
					} else if (charge == -1) {
						return 0.50;
					} else if (isKnownGroupType(i)) {
						// Known-group nitrogens split by code: 100 or 1300 give 2.00, every other
						// known code 1.25.
						if (groupTypes[i] == type100
							|| groupTypes[i] == type1300) {
							return 2.00;
						} else {
							return 1.25;
						}
					} else if (groupTypes[i] == type400) {
						return 1.00;
					} else if (chTable[i].length == 3 && isAromaticAtom(i)) {
						return 1.50;
					} else {
						return 0.50;
					}
				}
				return 3.00;
			case 6:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.80;
						case 1:
							return 0.80;
						case 2:
							return 0.80;
					}
				} else {
					if (hasIsolatedCarbonNeighbor(i)) {
						return 2.00;
					}
					return 0.80;
				}
		}
		return 0.80;
	}

	private boolean hasIsolatedCarbonNeighbor(int i) {
		for (int j = 0; j < chTable[i].length; j++) {
			int neighbor = chTable[i][j];
			if (neighbor >= atomCount) {
				continue;
			}
			if (isIsolatedCarbon(neighbor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A pi-matrix carbon counts as isolated only with no aromatic bond, no bond above order one,
	 * no charge and no lone pair. Such carbons set adjacent C–C betas to 0.70 and can raise
	 * neighboring alphas.
	 */
	private boolean isIsolatedCarbon(int i) {
		if (indexOfAtom(i) == -1) {
			return false;
		}
		if (!getSymbol(i).equals("C")
			|| mol.getAtom(i).hasAromaticBond()
			|| hasLonePairOrCharge(i)) {
			return false;
		}
		return true;
	}

	/**
	 * Cheap checks run first. The lone-pair counter runs over the whole mol on every call and is
	 * reached only for neutral atoms with single bonds only. Its result is indexed by atom index.
	 */
	private boolean hasLonePairOrCharge(int i) {
		MolAtom atom = mol.getAtom(i);
		if (hasMultipleBond(atom)) {
			return true;
		}
		if (atom.getCharge() != 0) {
			return true;
		}
		lonePairCounter = new LonePairCounter();
		int[] lonePair = (int[]) lonePairCounter.callback("getLonePairCount", mol);

		if (lonePair[i] != 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean hasMultipleBond(MolAtom atom) {
		for (int i = 0; i < atom.getBondCount(); i++) {
			if (atom.getBond(i).getType() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Second-set counterpart of getBetaParamType1 with the same halogen and boron values. It
	 * differs for S (0.20 in a known group, else 0.90) and has finer nitrogen branches that draw
	 * on carbonParams. Unlisted elements get 1.00.
	 */
	private double getBetaParamType2(int i) {
		int atno = atoms[i].getAtno();
		int neighbors = chTable[i].length;
		int charge = atoms[i].getCharge();

		switch (atno) {
			case 53:
				return 0.15;
			case 5:
				return 0.70;
			case 9:
				return 0.70;
			case 17:
				return 0.40;
			case 35:
				return 0.30;
			case 16:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.90;
						case 1:
							return 0.90;
						case 2:
							return 1.00;
						default:
							return 1.00;
					}
				} else {
					if (isKnownGroupType(i)) {
						return 0.20;
					}
					return 0.90;
				}
			case 8:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.80;
						case 1:
							return 0.80;
						case 2:
							return 1.00;
					}
				} else {
					if (charge == 1) {
						return 0.80;
					} else if (charge == -1) {
						return 0.80;
					} else if (neighbors == 2) {
						return 0.80;
					} else if (neighbors == 1) {
						if (isKnownGroupType(i)) {
							return 0.90;
						} else {
							return 1.00;
						}
					} else {
						return 0.70;
					}
				}
				return 0.70;
			case 7:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.20;
						case 1:
							return 1.00;
						case 2:
							return 1.25;
					}
				} else {
					if (charge == 1) {
						if (isAromaticAtom(i)) {
							return 1.20;
						} else if (isFourCoordinated(i)) {
							return 1.00;
						} else if (isType400(i)) {
							return 1.50;
						} else {
							return 0.50;
						}
					} else if (charge == -1) {
						return 0.20;
					} else if (neighbors == 3) {
						if (isKnownGroupType(i)) {
							if (groupTypes[i] == type1300) {
								return carbonParams[1];
							} else {
								return 1.00;
							}
						} else if (isNonAromaticDegreeThree(i)) {
							return carbonParams[2];
						} else if (isAromaticDegreeThree(i)) {
							return 1.00;
						} else {
							return 0.80;
						}
					} else if (isKnownGroupType(i)) {
						return 1.00;
					} else if (groupTypes[i] == type400) {
						return 0.10;
					} else if (doubleBondIdx[i] != -1) {
						if (hasDoubleBondPartner(i)) {
							return carbonParams[3];
						}
						return 0.40;
					} else if (isAromaticDegreeTwo(i)) {
						return carbonParams[5];
					} else {
						return 1.00;
					}
				}
				return 0.70;
		}
		return 1.00;
	}

	/**
	 * Second-set diagonal value for heteroatoms; halogens and boron match the first set, while S,
	 * O and N differ and use heteroParams for several neutral cases.
	 */
	private double getAlphaParamType2(int i) {
		int atno = atoms[i].getAtno();
		int neighbors = chTable[i].length;
		int charge = atoms[i].getCharge();

		switch (atno) {
			case 53:
				return 1.00;
			case 5:
				return -1.00;
			case 9:
				return 3.00;
			case 17:
				return 2.00;
			case 35:
				return 1.50;
			case 16:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 1.50;
						case 1:
							return 1.50;
						case 2:
							return 1.50;
						default:
							return 0.80;
					}
				} else {
					if (isKnownGroupType(i)) {
						return 2.00;
					}
					return 1.50;
				}
			case 8:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 1.50;
						case 1:
							return 1.50;
						case 2:
							return 1.50;
					}
				} else {
					if (charge == 1) {
						return 2.50;
					} else if (neighbors == 2) {
						return 2.00;
					} else if (neighbors == 1) {
						if (isKnownGroupType(i)) {
							if (groupTypes[i] == type1300) {
								return heteroParams[0];
							} else {
								return 1.50;
							}
						} else {
							return 1.00;
						}
					} else {
						return 3.00;
					}
				}
				return 3.00;
			case 7:
				if (chargeBalance != 0
					&& (takeResonance || this.allowedResParameters)) {
					switch (chargeBalance) {
						case -1:
							return 0.00;
						case 1:
							return 1.50;
						case 2:
							return 1.25;
					}
				} else {
					if (charge == 1) {
						if (isAromaticAtom(i)) {
							return 1.50;
						} else if (isFourCoordinated(i)) {
							return 0.20;
						} else if (isType400(i)) {
							return 3.00;
						} else {
							return 2.00;
						}
					} else if (charge == -1) {
						return 0.00;
					} else if (isKnownGroupType(i)) {
						if (groupTypes[i] == type1300) {
							return heteroParams[1];
						} else {
							return 1.25;
						}
					} else if (groupTypes[i] == type400) {
						return 0.80;
					} else if (doubleBondIdx[i] != -1) {
						if (hasDoubleBondPartner(i)) {
							return heteroParams[3];
						}
						return 0.50;
					} else if (isNonAromaticDegreeThree(i)) {
						return heteroParams[2];
					} else if (isAromaticDegreeTwo(i)) {
						return heteroParams[4];
					} else if (isAromaticDegreeThree(i)) {
						return 0.50;
					} else {
						return 0.50;
					}
				}
				return 3.00;
		}
		return 0.80;
	}

	private boolean isAromaticDegreeTwo(int i) {
		if (isAromaticAtom(i) && chTable[i].length == 2) {
			return true;
		}
		return false;
	}

	private boolean isAromaticDegreeThree(int i) {
		if (isAromaticAtom(i) && chTable[i].length == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up the bond to the atom index stored in doubleBondIdx; every caller first checks that
	 * the index is not -1.
	 */
	private boolean hasDoubleBondPartner(int neighbor) {
		if (mol.getBond(bondTable[neighbor][doubleBondIdx[neighbor]]).getType() == 2) {
			return true;
		}
		return false;
	}

	private boolean isNonAromaticDegreeThree(int i) {
		if (!isAromaticAtom(i) && (chTable[i].length == 3)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads aromaticity from the atoms array, which reflects whichever structure last rebuilt it.
	 */
	private boolean isAromaticAtom(int i) {
		if (atoms[i].hasAromaticBond()) {
			return true;
		}
		return false;
	}

	private boolean isType400(int i) {
		if (groupTypes[i] == type400) {
			return true;
		}
		return false;
	}

	private boolean isFourCoordinated(int i) {
		if (chTable[i].length == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Group codes the parameter branches treat as a known group; other codes, including 400, give
	 * false.
	 */
	private boolean isKnownGroupType(int i) {
		switch (groupTypes[i]) {
			case 1:
				return true;
			case 100:
				return true;
			case 200:
				return true;
			case 500:
				return true;
			case 600:
				return true;
			case 700:
				return true;
			case 800:
				return true;
			case 1200:
				return true;
			case 1300:
				return true;
		}
		return false;
	}

	/**
	 * Sets the real eigen values, dropping the unused index 0 of the 1-based
	 * eigenvalue array.
	 */
	private void setRealEigenValues(double[] eigenValues) {
		int arraySize = eigenValues.length;
		realEigenValues = new double[arraySize - 1];
		for (int i = 0; i < arraySize - 1; i++) {
			realEigenValues[i] = eigenValues[i + 1];
		}
	}

	public double[] getRealEigenValue() {
		return realEigenValues;
	}

	/**
	 * k is one past the last assigned matrix index, so k > 2 means at least two pi atoms.
	 */
	private void updateCalcStatus(int k) {
		if (k > 2) {
			calcStatus = true;
		} else {
			calcStatus = false;
		}
	}

	/**
	 * Indices at or beyond atomCount are reported as "H" without touching the atoms array.
	 */
	private String getSymbol(int i) {
		if (i >= atomCount) {
			return "H";
		}
		return atoms[i].getSymbol();
	}

	/**
	 * @param a
	 * @param b
	 * @return abs(a) with the sign of b (positive when b is zero)
	 */
	private double copySignAbs(double a, double b) {
		double c;
		if (b < 0) {
			c = -1.00 * Math.abs(a);
		} else {
			c = 1.00 * Math.abs(a);
		}
		return c;
	}

	/**
	 * Eigenvalues and eigenvectors of a tridiagonal matrix by the QL
	 * algorithm with implicit shifts.
	 * 
	 * @param d
	 *            double[] diagonal, replaced by the eigenvalues
	 * @param e
	 *            double[] off-diagonal
	 * @param z
	 *            double[][] transformation matrix, replaced by the eigenvectors
	 */
	private void eigenSolve(double[] d, double[] e, double[][] z) {
		int m, l, iter, i, N;
		double s, r, p, g, f, dd, c, b;

		N = z[0].length - 1;

		// householderReduce leaves the element linking i-1 and i in e[i]; shifting down makes e[i]
		// link i and i+1, with e[N] zero.
		for (i = 2; i <= N; i++) {
			e[i - 1] = e[i];
		}
		e[N] = 0.0;
		l = 1;
		while (l <= N) {
			iter = 0;
			while (true) {
				// Looks for a negligible off-diagonal element, judged by whether adding it leaves
				// dd unchanged in floating point. The block from l to m is then independent, and m
				// == l means d[l] has converged.
				for (m = l; m <= N - 1; m++) {
					dd = Math.abs(d[m]) + Math.abs(d[m + 1]);
					if (Math.abs(e[m]) + dd == dd) {
						break;
					}
				}
				if (m != l && iter <= 30) {
					iter++;
					// The shift comes from the leading 2×2 block of the current submatrix;
					// copySignAbs gives the denominator the sign that avoids cancellation.
					g = (d[l + 1] - d[l]) / (2.0 * e[l]);
					r = Math.sqrt(g * g + 1.0);
					g = d[m] - d[l] + e[l] / (g + copySignAbs(r, g));

					s = c = 1.0;
					p = 0.0;
					// Plane rotations sweep from m-1 back to l to restore tridiagonal form; the
					// two branches divide by whichever of f and g is larger in magnitude.
					for (i = m - 1; i >= l; i--) {
						f = s * e[i];
						b = c * e[i];
						if (Math.abs(f) >= Math.abs(g)) {
							c = g / f;
							r = Math.sqrt(c * c + 1.0);
							e[i + 1] = f * r;
							s = 1.0 / r;
							c *= s;
						} else {
							s = f / g;
							r = Math.sqrt(s * s + 1.0);
							e[i + 1] = g * r;
							c = 1.0 / r;
							s *= c;
						}
						g = d[i + 1] - p;
						r = (d[i] - g) * s + 2.0 * c * b;
						p = s * r;
						d[i + 1] = g + p;
						g = c * r - b;
						// Each rotation is applied to columns i and i+1 of z, so column j ends as
						// the eigenvector of d[j].
						for (int k = 1; k <= N; k++) {
							f = z[k][i + 1];
							z[k][i + 1] = s * z[k][i] + c * f;
							z[k][i] = c * z[k][i] - s * f;
						}// k
					}// i
					d[l] = d[l] - p;
					e[l] = g;
					e[m] = 0;
				}
				if (m == l) {
					l++;
					break;
				}
			}// while
		}// l
	}// eigenSolve()

	/**
	 * Entry point for one calculation. Results are refreshed only when the molecule has at least
	 * two pi atoms; otherwise the getters return whatever an earlier run left, or null.
	 */
	public void calcHMO(Molecule molecule) {
		prepareMolecule(molecule);
		if (calcStatus) {
			int n = hamiltonian[0].length - 1;
			// Sized n+1 to keep the 1-based layout the solver routines expect.
			eigenValues = new double[n + 1];
			diagonal = new double[n + 1];
			offDiagonal = new double[n + 1];
			householderReduce(hamiltonian, diagonal, offDiagonal);
			// Works in place on the Householder output: the diagonal becomes the unsorted
			// eigenvalues and hamiltonian's columns the eigenvectors.
			eigenSolve(diagonal, offDiagonal, hamiltonian);
			for (int i = 1; i <= n; i++) {
				eigenValues[i] = diagonal[i];
			}
			computeOccupancy(hamiltonian, eigenValues);
		}
		// An adopted resonance form is dropped from mol here; it stays available through
		// getNewResStruct.
		if (newResStruct) {
			mol = oMol;
		}
	}// calcHMO()

	/**
	 * Printing out the matrix in the usual mathematical form.
	 * 
	 * @param arraySize
	 *            int
	 * @param matrix
	 *            double[][]
	 */
	private void printMatrix(int arraySize, double[][] matrix) {
		for (int x = 1; x <= arraySize; x++) {
			for (int j = 1; j <= arraySize; j++) {
				System.out.print(matrix[x][j] + " ");
			}
			System.out.println();
		}
		System.out.println();
	}

	/**
	 * Prints net charges for every atom (NaN outside the pi matrix), then eigenvalue, occupancy
	 * and type for the first orbitals entries, then the pi energy; orbitals must not exceed the
	 * matrix size.
	 */
	public void printResult(int orbitals) {
		System.out.println();
		for (int ii = 1; ii <= atomCount; ii++) {
			System.out.println(ii + "HMO charge  " + totalCharge[ii - 1]);
		}
		System.out.println();
		System.out.println("EIGENVALUE");
		for (int pl = 1; pl <= orbitals; pl++) {
			System.out.print(eigenValues[pl] + " " + "("
				+ occupancy[pl] + ")" + "  ");
			if (orbType[pl] == HOMO) {
				System.out.println("HOMO  ");
			} else if (orbType[pl] == LUMO) {
				System.out.println("LUMO");
			} else if (orbType[pl] == BONDING) {
				System.out.println("BONDING");
			} else if (orbType[pl] == NONBONDING) {
				System.out.println("NONBONDING");
			} else if (orbType[pl] == ANTIBONDING) {
				System.out.println("ANTIBONDING");
			}
		}
		System.out.println();
		if (radical) {
			System.out.println("RADICAL");
		}
		System.out.println();
		System.out.println("PI ENERGY= " + piEnergy);
	}// printResult()

	/**
	 * The given value is ignored; the correction is always reset to zero.
	 * 
	 * @param ec
	 *            int
	 */
	public void setElectronCorrection(int ec) {
		electronCorrection = ec;
		electronCorrection = 0;
	}

	/**
	 * Adjusts the summed pi electrons before orbital filling; a positive value adds electrons.
	 */
	private void applyElectronCorrection() {
		totalElectrons = totalElectrons + electronCorrection;
	}

	/**
	 * Fills the orbitals with the pi electrons and computes the orbital
	 * types, the pi energy and the charges.
	 * 
	 * @param a
	 *            double[][] eigenvectors
	 * @param d
	 *            double[] eigenvalues
	 */
	private void computeOccupancy(double[][] a, double[] d) {
		/* sort eigenvalues in descending order */
		sortEigenPairs(a, d);
		// Both copies are taken after sorting, so realEigenValues and EigenVector share the
		// descending order.
		setRealEigenValues(d);
		storeEigenVector(a);
		int n = a[0].length - 1;
		totalElectrons = 0;
		/* totalElectrons: sum of the pielectrons */
		for (int i = 1; i <= n; i++) {
			// piElectrons is indexed by matrix index, so this sums the counts of all pi atoms.
			totalElectrons = totalElectrons + piElectrons[i];
		}
		applyElectronCorrection();
		orbitalCharges = new double[n + 1];
		occupancy = new int[n + 1];
		orbType = new int[n + 1];
		double pi_e = totalElectrons;
		radical = false;
		piEnergy = 0.00;
		int electrons;
		// Orbitals are filled two electrons at a time from the highest eigenvalue down; a negative
		// eigenvalue marks an antibonding orbital. Example: 6 electrons over 6 orbitals fill
		// orbitals 1–3 with 2 each. pi_e reaches 0 at orbital 3, so 3 is HOMO and 4 is LUMO.
		// Orbitals 5 and 6 become NONBONDING or ANTIBONDING by their eigenvalue.
		for (int x = 1; x <= n; x++) {
			electrons = 0;
			if (pi_e > 0) {
				if ((pi_e - 2.00) >= 0) {
					electrons = 2;
				} else if ((pi_e - 1.00) >= 0) {
					electrons = 1;
				} else {
					electrons = 0;
				}
				/*
				 * two electrons left for degenerate orbitals -> radical
				 */
				if ((x < n) & (pi_e == 2)) {
					// With exactly two electrons left and the next orbital degenerate within 1e-7,
					// each gets one: the next orbital becomes HOMO and radical is set. An odd
					// total instead ends in a singly occupied HOMO without setting radical.
					if (Math.abs(eigenValues[x] - eigenValues[x + 1]) < 1e-07) {
						electrons = 1;
						radical = true;
					}
				}
				pi_e -= electrons;
				// With no pi electrons at all no orbital is marked HOMO, and getHOMOLevel returns
				// 0.
				if (pi_e == 0) {
					orbType[x] = HOMO;
					if (x < n) {
						orbType[x + 1] = LUMO;
					}
				} else if (eigenValues[x] < 0.00) {
					orbType[x] = ANTIBONDING;
				} else {
					orbType[x] = BONDING;
				}
			} else if ((orbType[x] != LUMO) & (orbType[x] != HOMO)
				& (orbType[x] != ANTIBONDING)) {
				// Reached only for empty orbitals; one already marked LUMO keeps that type, the
				// rest are NONBONDING within 1e-8 of zero.
				if (Math.abs(eigenValues[x]) < 1e-08) {
					orbType[x] = NONBONDING;
				} else {
					orbType[x] = ANTIBONDING;
				}
			}
			// Subtracts this orbital's density, occupancy times squared coefficient, from each pi
			// atom; empty orbitals contribute nothing.
			for (int i = 1; i <= n; i++) {
				orbitalCharges[i] -= electrons * a[i][x] * a[i][x];
			}
			// Occupancy-weighted eigenvalue sum in the matrix's units; two electrons at eigenvalue
			// 1.0 add 2.0.
			piEnergy += (electrons * eigenValues[x]);
			occupancy[x] = electrons;
		}

		// Taken before valence counts are added, so piChargeDensity holds the negated pi
		// populations.
		mapOrbitalChargesToAtoms(orbitalCharges);

		for (int i = 1; i <= n; i++) {
			// Net charge is valence count minus pi population: a neutral three-neighbor carbon
			// with count 1 and population 1.0 ends at 0.0.
			orbitalCharges[i] += valenceElectrons[i];
		}
		/* to map onto the original mtx */
		totalCharge = new double[atomCount];
		int matrixIdx = 1;
		// Walking atoms in ascending order reproduces map, because prepareMolecule assigned matrix
		// indices in the same order.
		for (int i = 0; i < atomCount; i++) {
			if (map[i] != 0) {
				totalCharge[i] = orbitalCharges[matrixIdx];
				matrixIdx++;
			} else {
				totalCharge[i] = Double.NaN;
			}// else
		}// for
	}// computeOccupancy()

	public double getPiEnergy() {
		return piEnergy;
	}

	private void mapOrbitalChargesToAtoms(double[] orbitalCharges) {
		piChargeDensity = new double[atomCount];
		int matrixIdx = 1;
		for (int i = 0; i < atomCount; i++) {
			if (map[i] != 0) {
				piChargeDensity[i] = orbitalCharges[matrixIdx];
				matrixIdx++;
			} else {
				piChargeDensity[i] = Double.NaN;
			}// else
		}// for
	}// mapOrbitalChargesToAtoms()

	public double[] getPiChargeDens() {
		return piChargeDensity;
	}// getPiChargeDens()

	/**
	 * Drops row and column 0; EigenVector[i][j] is the coefficient of matrix atom i+1 in orbital
	 * j+1.
	 */
	private void storeEigenVector(double[][] a) {
		int vekSize = a.length;
		EigenVector = new double[vekSize - 1][vekSize - 1];
		for (int i = 0; i < (vekSize - 1); i++) {
			for (int j = 0; j < (vekSize - 1); j++) {
				EigenVector[i][j] = a[i + 1][j + 1];
			}
		}
	}// storeEigenVector()

	public double[][] getEigenVector() {
		return EigenVector;
	}// getEigenVector()

	/**
	 * Transposes EigenVector so each row holds one orbital's coefficients over the pi atoms in
	 * matrix order; returns null before any eigenvectors were stored.
	 */
	public double[][] getHuckelOrbital() {
		double[][] coeff = null;
		if (EigenVector != null) {
			int arrayLength = EigenVector[0].length;
			coeff = new double[arrayLength][arrayLength];
			for (int i = 0; i < arrayLength; i++) {
				for (int j = 0; j < arrayLength; j++) {
					coeff[i][j] = EigenVector[j][i];
				}
			}
		}
		return coeff;
	}// getHuckelOrbital()

	/**
	 * Sorting the eigenvalues in the descending order and saving the
	 * corresponding eigenvectors with the same order
	 * 
	 * @param a
	 *            double[][]
	 * @param d
	 *            double[]
	 */
	private void sortEigenPairs(double[][] a, double[] d) {
		double p;
		int k;
		int n = a[0].length - 1;

		for (int i = 1; i <= n - 1; i++) {
			k = i;
			p = d[i];
			for (int j = i + 1; j <= n; j++) {
				// Selection sort; with >= the last of several equal maxima is picked, and each
				// swap moves the matching eigenvector columns so pairs stay aligned.
				if (d[j] >= p) {
					k = j;
					p = d[j];
				}
			}
			if (k != i) {
				d[k] = d[i];
				d[i] = p;
				for (int j = 1; j <= n; j++) {
					p = a[j][k];
					a[j][k] = a[j][i];
					a[j][i] = p;
				}
			}
		}
	}// sortEigenPairs()

	/**
	 * Sets, per matrix index, the valence count and the pi electrons of each pi atom, by element,
	 * neighbor count, charge, radical state and bond orders. It works on a dearomatized clone so
	 * that bond orders are plain single, double or triple. atoms and chTable still come from the
	 * aromatic structure, and mol is restored at the end.
	 */
	private void assignElectronCounts() {
		valenceElectrons = new int[atomCount + 1];
		piElectrons = new int[atomCount + 1];
		int neighbors;
		String atomSymbol;
		int charge;
		int pi_elec;
		int valence;
		int radicals = 0;

		Molecule aromMol = mol;
		mol = mol.cloneMoleculeWithDocument();
		mol.dearomatize();
		for (int i = 0; i < atomCount; i++) {
			if (map[i] != 0) {
				int mi = map[i];
				/* atoms matching no case below keep zero counts */
				valence = 0;
				pi_elec = 0;
				neighbors = chTable[i].length;
				charge = atoms[i].getCharge();
				radicals = mol.getAtom(i).getRadical();
				atomSymbol = getSymbol(i);
				// Example: a neutral two-neighbor N with one single and one double bond sums to 3
				// and gets 1 and 1; a sum of 4 gives 2 and 2. A neutral three-neighbor N gets 2
				// and 2 unless its sum is 5, which gives 2 and 1.
				if (atomSymbol.equals("N")) {
					if (neighbors == 4) {
						/* N+ */
						valence = 1;
						pi_elec = -1;
					} else if (neighbors == 5 && groupTypes[i] == type1200) {
						valence = 1;
						pi_elec = 1;
					} else if (neighbors == 3) {
						if (charge > 0) {
							if (hasMultipleBondNeighborType(i)) {
								valence = charge + 1;
								pi_elec = 1;
							} else {
								valence = charge;
								pi_elec = 0;
							}
						} else if (charge == 0) {
							int bondSum = getBondOrderSum(i);
							if (bondSum == 5) {
								valence = 2;
								pi_elec = 1;
							} else {
								valence = 2;
								pi_elec = 2;
							}
						}
					} else if (neighbors == 2) {
						if (charge > 0) {
							valence = 1;
							pi_elec = 0;
						} else if (charge == 0) {
							int bondSum = getBondOrderSum(i);
							if (bondSum == 4) {
								valence = 2;
								pi_elec = 2;
							} else {
								valence = 1;
								pi_elec = 1;
							}
						} else if (charge < 0) {
							/* N- */
							valence = 1;
							pi_elec = 2;
						}
					} else if (neighbors == 1 && charge == 0) {
						valence = 1;
						pi_elec = 1;
					}
				} else if (atomSymbol.equals("C")) {
					// Four-neighbor carbon counts 2 and 2, a neutral three-neighbor carbon 1 and
					// 1, and a three-neighbor cation contributes no pi electron.
					if (neighbors == 4) {
						valence = 2;
						pi_elec = 2;
					} else if (neighbors == 3) {
						if (charge == 0) {
							valence = 1;
							pi_elec = 1;
						} else if (charge > 0) {
							valence = charge;
							pi_elec = 0;
						} else if (charge < 0) {
							valence = 1;
							pi_elec = 2;
						}
					} else {
						if (neighbors == 2) {
							if (charge == 0) {
								if (hasNoTripleNeighbors(i, charge)) {
									valence = 2;
									pi_elec = 2;
								} else {
									valence = 1;
									pi_elec = 1;
								}
							} else if (charge > 0) {
								int bondOrderSum = getBondOrderSum(i);
								if (bondOrderSum == 3) {
									valence = 2;
									pi_elec = 1;
								} else if (bondOrderSum == 2) {
									valence = 2;
									pi_elec = 0;
								}
							} else if (charge < 0) {
								int bondOrderSum = getBondOrderSum(i);
								if (bondOrderSum == 3) {
									valence = 0;
									pi_elec = 1;
								}
								if (bondOrderSum == 2) {
									valence = -2;
									pi_elec = 2;
								}
							}
						}
					}
				} else if (atomSymbol.equals("O")) {
					if (neighbors == 1) {
						if (charge == 0) {
							valence = 1;
							pi_elec = 1;
						} else if (charge < 0) {
							valence = 1;
							pi_elec = 2;
						} else if (charge > 0) {
							if (radicals != 0) {
								valence = 1;
								pi_elec = 0;
							} else {
								valence = 2;
								pi_elec = 1;
							}
						}
					} else if (neighbors == 2) {
						if (charge > 0) {
							valence = 2;
							pi_elec = 1;
						} else {
							valence = 2;
							pi_elec = 2;
						}
					}
				} else if (atomSymbol.equals("F")) {
					valence = 2;
					pi_elec = 2;
				} else if (atomSymbol.equals("Cl")) {
					valence = 2;
					pi_elec = 2;
				} else if (atomSymbol.equals("Br")) {
					valence = 2;
					pi_elec = 2;
				} else if (atomSymbol.equals("I")) {
					valence = 2;
					pi_elec = 2;
				} else if (atomSymbol.equals("B")) {
					valence = 0;
					pi_elec = 0;
				} else if (atomSymbol.equals("S")) {
					// Three-neighbor sulfur is split by its double and single bond counts from
					// countBondTypes, where hydrogen neighbors count as single.
					if (neighbors == 1) {
						if (charge == 0) {
							valence = 1;
							pi_elec = 1;
						} else if (charge < 0) {
							valence = 1;
							pi_elec = 2;
						} else if (charge > 0) {
							if (radicals != 0) {
								valence = 1;
								pi_elec = 0;
							} else {
								valence = 2;
								pi_elec = 1;
							}
						}
					} else if (neighbors == 2) {
						if (charge > 0) {
							valence = 2;
							pi_elec = 1;
						} else {
							valence = 2;
							pi_elec = 2;
						}
					} else if (neighbors == 3) {
						int[] bondCounts = countBondTypes(i);
						if (charge > 0) {
							if (bondCounts[0] == 0 && bondCounts[1] == 3) {
								valence = charge;
								pi_elec = 0;
							} else if (bondCounts[0] == 2 && bondCounts[1] == 1) {
								valence = 2 + charge;
								pi_elec = 2;
							} else {
								valence = bondCounts[0] + charge;
								pi_elec = bondCounts[0];
							}// else
						} else if (charge == 0) {
							if (bondCounts[0] == 2 && bondCounts[1] == 1) {
								valence = 2;
								pi_elec = 2;
							} else {
								valence = bondCounts[0];
								pi_elec = bondCounts[0];
							}
						}// else if
					} else {
						int[] bondCounts = countBondTypes(i);
						valence = bondCounts[0] + charge;
						pi_elec = bondCounts[0];
					}
				} else {
					// Any other element contributes 2 and 2 when neutral, otherwise its
					// double-bond count plus charge, with one pi electron per double bond.
					int[] bondCounts = countBondTypes(i);
					if (charge == 0) {
						valence = 2;
						pi_elec = 2;
					} else {
						valence = bondCounts[0] + charge;
						pi_elec = bondCounts[0];
					}
				}// else
				valenceElectrons[mi] = valence;
				piElectrons[mi] = pi_elec;
			}
		}

		// Restores the aromatic structure so later steps see the same bonds as buildHamiltonian.
		mol = aromMol;
		return;
	}// assignElectronCounts()

	/**
	 * True when any bond from x to an atom below atomCount has order above one; during electron
	 * counting it is read on the dearomatized mol.
	 */
	private boolean hasMultipleBondNeighborType(int x) {
		for (int j = 0; j < chTable[x].length; j++) {
			int neighbor = chTable[x][j];
			if (neighbor >= atomCount) {
				continue;
			}
			if (mol.getBond(bondTable[x][neighbor]).getType() > 1) {
				return true;
			}
		}
		return false;
	}

	private boolean hasChargedOrActiveNeighbor(int x) {
		for (int j = 0; j < chTable[x].length; j++) {
			int neighbor = chTable[x][j];
			if (neighbor >= atomCount) {
				continue;
			}
			if (atoms[neighbor].getCharge() > 0) {
				return true;
			}
			if ((chargeBalance == 1 || chargeBalance == 2)
				&& (takeResonance || this.allowedResParameters)) {
				return true;
			}
			if (isConjugatedGroupType(neighbor)) {
				return true;
			}
		}
		return false;
	}

	private boolean isConjugatedGroupType(int i) {

		switch (groupTypes[i]) {
			case 1:
				return true;
			case 100:
				return true;
			case 200:
				return true;
			case 400:
				return true;
			case 500:
				return true;
			case 600:
				return true;
			case 700:
				return true;
			case 800:
				return true;
			case 1200:
				return true;
			case 1300:
				return true;
			case 1400:
				return true;
			case 1700:
				return true;
		}
		return false;
	}

	/**
	 * True only for an uncharged atom with exactly two neighbors, both below atomCount, where
	 * neither bond is triple; a hydrogen neighbor or a charge makes it false.
	 */
	private boolean hasNoTripleNeighbors(int i, int charge) {
		if (chTable[i].length == 2 && charge == 0) {
			int neighborA = chTable[i][0];
			int neighborB = chTable[i][1];
			/*
			 * both neighbors are heavy atoms and neither bond is triple
			 */
			if (neighborA < atomCount && neighborB < atomCount) {
				if (mol.getBond(bondTable[i][neighborA]).getType() != 3
					&& mol.getBond(bondTable[i][neighborB]).getType() != 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sums bond orders over all neighbors, hydrogens included, counting bondTable entries of -2 as
	 * 1. Example: one single and one triple bond sum to 4.
	 */
	private int getBondOrderSum(int i) {
		int neighborCount = chTable[i].length;
		int sum = 0;
		for (int j = 0; j < neighborCount; j++) {
			int neighbor = chTable[i][j];
			if (bondTable[i][neighbor] == -2) {
				sum++;
			} else {
				sum = sum + (mol.getBond(bondTable[i][neighbor])).getType();
			}
		}
		return sum;
	}

	/**
	 * Returns {double bonds, single bonds}; neighbors at or beyond atomCount count as single, and
	 * triple bonds are counted in neither.
	 */
	private int[] countBondTypes(int x) {
		int neighborCount = chTable[x].length;
		int[] bondnumbers = new int[2];

		for (int e = 0; e < neighborCount; e++) {
			int neighbor = chTable[x][e];
			if (neighbor < atomCount) {
				int type = (mol.getBond(bondTable[neighbor][x])).getType();
				if (type == 2) {
					bondnumbers[0]++;
				} else if (type == 1) {
					bondnumbers[1]++;
				}
			} else {
				bondnumbers[1]++;
			}
		}
		return bondnumbers;
	}

	public double[] getTotalCharge() {
		return totalCharge;
	}

	public int[] getMappingVector() {
		return map;
	}

	/**
	 * 1-based index of the orbital marked HOMO, or 0 when none was marked.
	 */
	public int getHOMOLevel() {
		for (int i = 1; i < orbType.length; i++) {
			if (orbType[i] == HOMO) {
				return i;
			}
		}
		return 0;
	}

	public void setP1P2P3P4(double p1, double p2, double p3, double p4) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
	}

	/**
	 * atomIndices contains only piAtoms
	 * 
	 * @param i
	 *            int
	 * @return int
	 */
	private int indexOfAtom(int i) {
		// Linear scan; callers use only the -1 test for pi membership, while matrix positions come
		// from map.
		for (int j = 0; j < atomIndices.length; j++) {
			if (atomIndices[j] == i) {
				return j;
			}
		}
		return -1;
	}

	@SuppressWarnings("unused")
	private int getAtomForMapping(int i) {
		for (int j = 0; j < atomCount; j++) {
			if (map[j] == i) {
				return j;
			}
		}
		return -1;
	}
}
