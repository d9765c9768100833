package beldetia.calculations;

import beldetia.marvin.modules.Hydrogenize;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * This class calculates the molecule polarizability using Thole's iterative
 * dipole-dipole interaction model. 
 * An input molecule is required; its coordinates are used for credible calculations. 
 * Therefore the input molecule should have already be cleaned using appropriate 3D coordinates 
 * before the application of this class (e.g. using the "Clean3D" marvin module). 
 *  
 * This version only calculates the averageMolecularPolarizability and the
 * components of the principal polarizability tensor.  
 */
public class TholePolarizability {
    
    /**
     * The molecule to calculate its polarizability.
     */
    Molecule m;

    /**
     * It's atom number.
     */
    int N;
    
  /**
   * Polarizability of the atom whose diagonal block is being set.
   */
  double D;

  /**
   * Mean of the diagonal elements of the principal polarizability tensor.
   */
  double Pol;

  /**
   * 3*N
   */
  int Dim;

  /**
   * Array of the atoms (converted into 3D coordinates) of the molecule.
   */
  MolAtom[] atoms;

  // Difference vector of two atoms, row permutation and row scaling of the LU decomposition
  double[] diffV = null;
  /**
   * indx records the row swaps of the LU decomposition, and luSolve needs it in the same order.
   */
  int[] indx = null;
  double[] vv = null;

  // Atomic polarizabilities
  double[] A = null;
  // The (3N x 3N) interaction matrix
  double [][] T = null;

  // The 3*3 interaction tensor of an atom pair
  double [][] X = null;
  // The coordinates of the atoms
  double [][] coord = null;
  // The inverse of the T matrix
  double [][] TInvers = null;
  // The sum of each 3*3 blocks in the TInvers matrix
  double [][] SumMatrix = null;

  // Subdiagonal elements used during the diagonalization
  double[] e = null;

  // The three elements of the diagonalized polarizability tensor (PL[0], PL[1], PL[2])
  double[] PL;

  // Proportionality factor of the screening length
  final double a2 = 1.7278;

   /**
   * Is true if a hydrogen atom has more than one neighbour.
   */
  boolean hWrong;
 
  public boolean criticalError;
  
    /**
     * Default constructor.
     */
    public TholePolarizability() {}

    /**
     * Sets the molecule for which the polarizability has to be calculated.
     * The input molecule should have already be cleaned using appropriate 3D
     * coordinates before the application of this class (e.g. using the
     * "Clean3D" marvin module). 
     * @param mol the molecule
     */
    public void setMolecule(Molecule mol) {
        m = mol;
        // The valence check runs on the molecule as given, not on the hydrogenized clone.
        setCriticalErrorFlag();
        // hWrong is only reset here, so it keeps its value across repeated calcPolTensor calls on
        // the same molecule.
        hWrong = false;
    }
    
    /**
     * Returns the molecule of which the polarizability has been calculated.
     * @return the molecule
     */
    public Molecule getMolecule() {
        return m;
    }

    /**
     * Returns true only if m has a serious valence error: any atom with a higher valence than
     * it's being expected, e.g. C with valence 6, H with valence2 or higher, etc.
     * @return value specifying if such an atom exists in m molecule
     */
    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    /**
     * Checks if the atoms in the molecule have the expected valence values.
     * The criticalError value is set to true if it finds anyone with a higher valence value which is not expected.
     */
    protected void setCriticalErrorFlag() {
        criticalError = false;
        int atomCount = m.getAtomCount();
        for(int i = 0; i < atomCount; i++) {
            MolAtom atom = m.getAtom(i);
            // Only atoms already reporting a valence error are checked, and the scan stops at the
            // first critical one.
            if(atom.hasValenceError()) {
                int val = atom.getValence();
                int an = atom.getAtno();
                if(an == 1 && val > 1) {
                    criticalError = true;
                    break;
                } else if(an <= 10 && val > 4) {
                    criticalError = true;
                    break;
                } else if(an > 10 && val > 8) {
                    criticalError = true;
                    break;
                }
            }
        }
    }

    /**
     * Iterative dipole-dipole interaction model.
     * For calculating the Thole's polarizability the following method is used:
     * A 3n X 3n interaction matrix - where n is the number of the atoms of the
     * molecule - is calculated, using the atomic coordinates and polarizabilities.
     * This interaction matrix is inverted.
     * The Thole's polarizability is the sum of the matrix's 3x3 fields.
     * The molecular polarizability is calculated from the Thole's polarizability
     * by diagonalizing the symmetric matrix formed from the Thole polarizability
     * and using the newly formed matrix's diagonal elements.
     */
    public void calcPolTensor() {
        // Prepare the molecule:
        prepareMolecule();
        // Dim depends on N, which prepareMolecule has just set, so this must follow it.
        Dim = 3 * N;

        // Allocate the work arrays.
        diffV = new double[3];
        X = new double[3][3];
        A = new double[N];
        T = new double[Dim][Dim];

        // Assign polarizabilities to each atom.
        assignPolarizabilities();

        // Build the 3N X 3N matrix:
        buildMatrix();

        // invert T matrix with LU decomposition and back substitution:
        invertMatrix();

        // adding up the components Cik
        accumulateSum();

        // calculating the eigenvalues and eigenvectors of the symmetric SumMatrix,
        // using Householder reduction to tridiagonal form.
        diagonalize();

        // calculating the mean of the polarizability tensor components
        // Calculate the final average molecular polarizability.
        Pol = (double) 1/3 * (PL[0] + PL[1] + PL[2]);

    }

    /**
     * Returns the calculated principal polarizability tensor of the molecule.
     * The calcPolTensor() function has to be called before using this function.
     * @return the estimated values of the three principal components of the polarizability matrix
     */
    public double[] getPrincipalPolComp() {
        // Returns the internal array itself, which is null before calcPolTensor has run.
        return PL;
    }
    
    /**
     * Returns the calculated average molecular polarizability.
     * The calcPolTensor() function has to be called before using this
     * function.
     * @return the estimated average molecular polarizability in cubic angstrom
     */
    public double getAveragePolComp() {
        return Pol;
    }
    
    /**
     * Clones the molecule and makes it ready for the polarizability calculation.
     * The molecule has to be hydrogenized and cleaned before the calculation begins.
     * First it checks whether the molecule is hydrogenized. If not, then it adds hydrogens.
     * It checks whether the molecule has three dimensional coordinates. If not, or if
     * hydrogens were added, then it cleans the molecule.
     * Then sets the molecule's atoms to be the atoms of this molecule.
     * Finally stores the atomic coordinates and flags hydrogens with more than one neighbour.
     */
    private void prepareMolecule() {
        // clone starting molecule to avoid modification of original
        Molecule clonem = m.cloneMoleculeWithDocument();
        int dim = clonem.getDim();
        Object[] moduleArgs = new Object[2];

        moduleArgs[0] = clonem;
        moduleArgs[1] = "S3";

        // check whether input is hydrogenized, otherwise hydrogenize:
        boolean isToCleanIfHadImp = false;
        // Added hydrogens make the molecule need cleaning even when it was already 3D; a molecule
        // of dim 2 or less is cleaned in either case.
        if(clonem.hasImplicitH()) {
            clonem =  (Molecule) new Hydrogenize().callback("add", moduleArgs);
            N = clonem.getAtomCount();
            // Keeps Clean3D working on the hydrogenized molecule instead of the earlier clone.
            moduleArgs[0] = clonem;
            if(dim == 3) {
                isToCleanIfHadImp = true;
            }
        } else {
            N = clonem.getAtomCount();
            if(dim == 3) {
               // atoms is set here only for a 3D molecule with explicit hydrogens; every other
               // path sets it after Clean3D.
               atoms = clonem.getAtomArray();
            }
        }

        if(dim <= 2 || isToCleanIfHadImp) {
            // check if 3d equilibrium structure is present, otherwise clean 3d:
            ((MarvinModule)MarvinModule.load("Clean3D",null)).modfunc(moduleArgs);
            atoms = clonem.getAtomArray();
        }
        
        // the molecules coordinates:
        coord = new double[N][3];

        // Store the coordinates of the molecules atoms.
        final int[][] CHtab = clonem.createCHtab();
        for(int i = 0; i < N; i++) {
            coord[i][0] = atoms[i].getX();
            coord[i][1] = atoms[i].getY();
            coord[i][2] = atoms[i].getZ();

                // in case of hydrogenized input check:
            if(atoms[i].getAtno() == 1) {
                // CHtab[i] lists the neighbours of atom i. A hydrogen with more than one neighbour
                // sets the flag, but the calculation still goes on.
                if(CHtab[i].length > 1) {
                    hWrong = true;
                }
            }
        }
    }

    /**
     * Creates the T interaction matrix.
     */
    private void buildMatrix() {
        
      // Constructing a (3N x 3N) matrix. Each matrix element is a tensor.
        // The lower blocks are filled by transposing the upper ones.

        for(int i = 0; i < N; i++) {
            for(int j = 0; j < N; j++) {
                if(i == j) {
                    D = getAlpha(i);
                    setIdentityBlock(i, j);
                } else if(i < j) {
                    // Dij writes the shared X array, so each pair's tensor must be copied into T
                    // before the next pair is computed.
                    Dij(i, j);
                    setInteractionBlock(i, j);
                } else {
                    // For i > j the (j, i) block was already written in an earlier row because j <
                    // i. X is symmetric in m and l, so T comes out symmetric.
                    copyTransposedBlock(i, j);
                }
            }
        }
    }

    /**
     * Simply transposes the (j, i)th block of T matrix into the (i, j)th field.
     * @param i inspecting the (i, j)th block
     * @param j inspecting the (i, j)th block
     */
    private void copyTransposedBlock(int i, int j) {
        int i3 = 3 * i;
        int j3 = 3 * j;

        for(int m = 0; m < 3; m++) {
            for(int l = 0; l < 3; l++) {
                T[i3 + m][j3 + l] = T[j3 + l][i3 + m];
            }
        }
    }

    /**
     * Sets the diagonal (i, i) block: 1 / D on its diagonal, 0 elsewhere.
     * @param i inspecting the (i, i)th block
     * @param j inspecting the (i, i)th block
     */
    private void setIdentityBlock(int i, int j) {
        int i3 = i * 3;
        int j3 = j * 3;

        for(int m = 0; m < 3; m++) {
            for(int l = 0; l < 3; l++) {
                if(m == l) {
                    // The diagonal block holds 1 / alpha of the atom.
                    T[i3 + m][j3 + l] = 1 / D;
                } else {
                    T[i3 + m][j3 + l] = 0;
                }
            }
        }
    }

    /**
     * Copies the interaction tensor X into the (i, j) block of the T matrix.
     * @param i inspecting the (i, j)th block
     * @param j inspecting the (i, j)th block
     */
    private void setInteractionBlock(int i, int j) {
        int i3 = i * 3;
        int j3 = j * 3;

        for(int m = 0; m < 3; m++) {
            for(int l = 0; l < 3; l++) {
                T[i3 + m][j3 + l] = X[m][l];
            }
        }
    }

    /**
     * Returns the reference value of the polarizability for the it atom.
     * @param i the atom's idx in the molecule
     * @return the given atom's polarizability
     */
    private double getAlpha(int i) {
        return A[i];
    }

    /**
     * For each atom the algorithm simply assigns the corresponding atomic polarizability.
     * For other elements a general value is set.
     */
    private void assignPolarizabilities() {
        for(int i = 0; i < N; i++) {
            switch(atoms[i].getAtno()) {
            case 1:
                A[i] = 0.5189963999999999; break; // H
            case 17:
                A[i] = 2.3881688999999997; break; // Cl
            case 6:
                A[i] = 1.5080239199999999; break; // C
            case 7:
                A[i] = 1.12703136; break; // N
            case 8:
                A[i] = 0.9475908; break; // O
            case 9:
                A[i] = 0.43590066; break; // F
            case 16:
                A[i] = 2.92579404; break; // S
            case 53:
                A[i] = 5.07487188; break; // I
            case 35:
                A[i] = 3.35926422; break; // Br
            default:
                // Every element not listed above gets this shared value.
                A[i] = 1.7784; // default
            }
        }

    }

    /**
     * Defines the T ij (i < j) interaction tensor.
     * @param i row index
     * @param j col index
     */
    private void Dij(int i, int j) {

        // Calculating a simple element of T[i][j] for i, j atoms:
        diffVector(i, j);

        double dist = distance(i, j);
        double[] k = Cdamp(i, j, dist);

        // Dividing the products diffV[m] * diffV[l] by r^2 turns them into unit-vector products;
        // the sign of diffV cancels, so the i - j direction doesn't matter. Coincident atoms give
        // dist = 0 and infinite entries.
        double dr2 = 1 / (Math.pow(dist, 2));
        double dr3 = 1 / (Math.pow(dist, 3));

        for(int m = 0; m < 3; m++) {
            for(int l = 0; l < 3; l++) {
                if(m == l) {
                    // X = (k0 / r^3) I - 3 k1 (r r^T) / r^5. Example: two atoms 1.0 apart along x,
                    // beyond the screening length (k0 = k1 = 1), give X = diag(-2, 1, 1).
                    X[m][l] = dr3 * (k[0] - k[1] * dr2 * 3 * diffV[m] * diffV[l]);
                } else {
                  X[m][l] = dr3 * (- k[1] * dr2 * 3 * diffV[m] * diffV[l]);
                }

            }
        }

    }

    /**
     * Defines the k1, k2 coefficients for the given i, j atom pair. Also
     * calculates the scaled distance which is depending on the atomic polarizabilities.
     * @param i the index of the first atom
     * @param j the idx of the 2nd atom
     * @param dist the eucledian distance between the two atoms
     * @return the 2 correction coefficients
     */
    private double[] Cdamp(int i, int j, double dist) {
        /*
         *  Function that sets the damping factors. scalP is the scaled distance.
         */

        double scalP = 0;
        // Screening length a2 * (alpha_i * alpha_j)^(1/6). Example: for two C atoms,
        // (1.50802^2)^(1/6) is about 1.147, so the length is about 1.981.
        double screeningLength = a2 * Math.pow((getAlpha(i) * getAlpha(j)), (double)1/6);

        if(dist < screeningLength) {
            scalP = dist / screeningLength;
        } else {
            scalP = 1;
        }

        // For a C-C pair at 1.54, scalP is about 0.777, so S4 is about 0.78 and S6 about 0.36. At
        // scalP = 1 both factors equal 1, so the damping joins the undamped form at the screening
        // length.
        double S4 = 4 * Math.pow(scalP, 3) - 3 * Math.pow(scalP, 4);
        double S6 = Math.pow(scalP, 4);

        double[] k = new double[2];

        k[0] = S4;
        k[1] = S6;

        return k;
    }

    /**
     * Calculates the distance between the i and j atoms.
     * @param i the index of the first atom
     * @param j the idx of the 2nd atom
     * @return eucledian distance between the two atoms
     */
    private double distance(int i, int j) {
        // Distance between 2 atoms:
        double dx = coord[i][0] - coord[j][0];
        double dy = coord[i][1] - coord[j][1];
        double dz = coord[i][2] - coord[j][2];

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Defines the coordinate components of the i atom minus the j atom.
     * Normalisation isn't important.
     * @param i the index of the first atom
     * @param j the idx of the 2nd atom
     */
    private void diffVector(int i, int j) {
        // diffVector:
        diffV[0] = coord[i][0] - coord[j][0];
        diffV[1] = coord[i][1] - coord[j][1];
        diffV[2] = coord[i][2] - coord[j][2];
    }

    /**
     * Defines the inverted TInvers matrix of T.
     */
    private void invertMatrix() {
        int n = Dim;
        TInvers = new double[n][n];

        double[] co = new double[n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (i == j) {
                    TInvers[i][j] = 1;
                }
            }
        }
        // LU decomposition of matrix T
        luDecompose();
        // Each column of the identity is solved as a right-hand side, so TInvers is filled one
        // column at a time with the inverse of T.
        for (int k = 0; k < n; k++) {
            for (int m = 0; m < n; m++)
                co[m] = TInvers[m][k];
            // back substitution
            luSolve(co);
            for (int j = 0; j < n; j++)
                TInvers[j][k] = co[j];
        }
    }

    /**
     * Defines LU decomposition of matrix T in place.
     */
    private void luDecompose() {

        int i, imax = -1, j, k, n;
        double big, temp, sum, dum;
        n = Dim;
        vv = new double[n];
        indx = new int[n];
        for (i = 0; i < n; i++) {
            big = 0;
            for (j = 0; j < n; j++)
                if (Math.abs(T[i][j]) > big)
                    big = Math.abs(T[i][j]);
            // vv holds the reciprocal of each row's largest magnitude, so pivots are chosen by
            // their size relative to their own row rather than by raw value.
            vv[i] = 1 / big;
        }
        for (j = 0; j < n; j++) {
            for (i = 0; i <= j - 1; i++) {
                sum = T[i][j];
                for (k = 0; k <= i - 1; k++)
                    sum -= T[i][k] * T[k][j];
                T[i][j] = sum;
            }
            big = 0;
            for (i = j; i < n; i++) {
                sum = T[i][j];
                for (k = 0; k <= j - 1; k++)
                    sum -= T[i][k] * T[k][j];
                T[i][j] = sum;
                // The >= lets a later row win a tie, so imax is always set on the first column.
                if ((dum = vv[i] * Math.abs(sum)) >= big) {
                    big = dum;
                    imax = i;
                }
            }
            // The row swap is recorded in indx[j], and luSolve replays the swaps in the same
            // order; vv[j] is not read again, so only vv[imax] needs the moved value.
            if (j != imax) {
                for (k = 0; k < n; k++) {
                    temp = T[imax][k];
                    T[imax][k] = T[j][k];
                    T[j][k] = temp;
                }
                vv[imax] = vv[j];
            }
            indx[j] = imax;
            if (T[j][j] == 0)
                T[j][j] = 0;
            if (j != (n - 1)) {
                // Dividing by the pivot turns the entries below it into the L multipliers; L's
                // unit diagonal is implicit. The last column has no rows below it, which is why it
                // is skipped.
                dum = 1 / (T[j][j]);
                for (i = j + 1; i < n; i++)
                    T[i][j] *= dum;
            }
        }
    }

    /**
     * Solves the system for the given right-hand side in place, using the LU decomposition of T.
     * @param co The column vector on the right-hand side, replaced by the solution
     */
    private void luSolve(double[] co) {
        int i, ii = -1, ip, j, n;
        double sum;
        n = Dim;
        for (i = 0; i < n; i++) {
            ip = indx[i];
            sum = co[ip];
            co[ip] = co[i];
            // ii marks the first nonzero entry of the permuted right-hand side, so forward
            // substitution skips the leading zeros of each identity column.
            if (ii != -1)
                for (j = ii; j <= i - 1; j++)
                    sum -= T[i][j] * co[j];
            else if (sum != 0)
                ii = i;
            co[i] = sum;
        }
        for (i = (n - 1); i >= 0; i--) {
            sum = co[i];
            for (j = i + 1; j < n; j++)
                sum -= T[i][j] * co[j];
            co[i] = sum / T[i][i];
        }
    }

    /**
     * Adds all the 3X3 inverted matrix components for getting the individual elements of the final
     * polarizability tensor.
     * The SumMatrix stores the elements of the polarizability tensor.
     */
    private void accumulateSum() {
        // Allocated fresh, so sums from an earlier call don't carry over.
        SumMatrix = new double[3][3];
        for(int i = 0; i < N; i++) {
            for( int j = 0; j < N; j++) {
                addBlock(i, j);
            }
        }
    }

    /**
     * Adds the i, j th block's elements to the SumMatrix.
     * @param i sums the i, j th block's elements
     * @param j sums the i, j th block's elements
     */
    private void addBlock(int i, int j) {
        int i_3 = i * 3;
        int j_3 = j * 3;
        for(int m = 0; m < 3; m++) {
                for(int l = 0; l < 3; l++) {
                // The molecular tensor is the sum of all N*N 3x3 blocks of the inverse.
                SumMatrix[m][l] += TInvers[i_3 + m][j_3 + l];
            }
        }
    }

    /**
     * Diagonalizes the symmetric matrix and sets the eigenvalues of diagonal matrix,
     * using Householder tridiagonalization followed by the implicit QL method.
     */
    private void diagonalize() {
        int n = 3;
        tridiagonalize(n);
        qlImplicit(n);
        // After this the SumMatrix stores the eigenvectors, the PL array stores the affiliated eigenvalues
    }

    /**
     * Reduces the SumMatrix to tridiagonal form: the diagonal elements are stored
     * in the PL array, the subdiagonal elements in e[] and the transformation in SumMatrix.
     * @param n the dimension of the matrix
     */
    private void tridiagonalize(int n) {
        int l, k, j, i;
        double scale, hh, h, g, f;
        PL = new double[n];
        e = new double[n];
        for (i = n-1;i >= 1;i--) {
           l = i - 1;
           h = scale = 0f;
           if (l > 0) {
                    for (k = 0;k <= l;k++)
                            scale += Math.abs(SumMatrix[i][k]);
                    // A zero scale means the row is already reduced, so no Householder step is
                    // applied.
                    if (scale == 0f)
                            e[i] = SumMatrix[i][l];
                    else {
                            for (k = 0;k <= l;k++) {
                                    SumMatrix[i][k] = SumMatrix[i][k] / scale;
                                    h += SumMatrix[i][k] * SumMatrix[i][k];
                            }
                            f = SumMatrix[i][l];
                            // g takes the sign opposite to f so that f - g adds magnitudes instead
                            // of cancelling.
                            g = f >= 0 ? -Math.sqrt(h) : Math.sqrt(h);
                            e[i] = scale * g;
                            h -= f * g;
                            SumMatrix[i][l] = f - g;
                            f = 0f;
                            for (j = 0;j <= l;j++) {
                                    SumMatrix[j][i] = SumMatrix[i][j] / h;
                                    g = 0f;
                                    for (k = 0;k <= j;k++)
                                            g += SumMatrix[j][k] * SumMatrix[i][k];
                                    for (k = j + 1;k <= l;k++)
                                            g += SumMatrix[k][j] * SumMatrix[i][k];
                                    e[j] = g / h;
                                    f += e[j] * SumMatrix[i][j];
                            }
                            hh = f / (h + h);
                            for (j = 0;j <= l;j++) {
                                    f = SumMatrix[i][j];
                                    e[j] = g = e[j] - hh * f;
                                    for (k = 0;k <= j;k++)
                                            SumMatrix[j][k] -= (f * e[k] + g * SumMatrix[i][k]);
                            }
                    }
           } else
                    e[i] = SumMatrix[i][l];

           // During the first pass PL[i] temporarily holds h. The second pass uses it only as a
           // flag for whether row i had a transformation, then overwrites it with the diagonal
           // element.
           PL[i] = h;
        }
        // Row 0 has no transformation and no subdiagonal entry above it.
        PL[0] = 0f;
        e[0] = 0f;

        for (i = 0;i < n;i++) {
            l = i - 1;
            if (PL[i] != 0f) {
                for (j = 0;j <= l;j++) {
                    g = 0f;
                    for (k = 0;k <= l;k++)
                            g += SumMatrix[i][k] * SumMatrix[k][j];
                    for (k = 0;k <= l;k++)
                            SumMatrix[k][j] -= g * SumMatrix[k][i];
                }
            }
            PL[i] = SumMatrix[i][i];
            SumMatrix[i][i] = 1f;
            for (j = 0;j <= l;j++) {
                SumMatrix[i][j] = 0f;
                SumMatrix[j][i] = 0f;
            }
        }
    }

    /**
     * The procedure qlImplicit() is invoked with the diagonal (PL) and subdiagonal (e) elements of a
     * symmetric tridiagonal matrix (output from tridiagonalize()).
     * On output the elements of PL[] are the eigenvalues and the SumMatrix
     * holds the eigenvectors of the original symmetric matrix.
     * The eigenvalues are unordered.
     * @param n the dimension of the matrix
     */
    private void qlImplicit(int n) {
        int m, j;
        double g, r, s, p, f, dd, c, b;
        // Shifts e down so that e[i] couples PL[i] and PL[i+1], and the last entry is zero.
        for(int i=1; i<n; i++)
                e[i-1] = e[i];
        e[n-1] = 0f;
        for(int l=0; l<n; l++) {
            int iter = 0;
            do {
                for(m=l; m<=n-2; m++) {
                    dd = Math.abs(PL[m]) + Math.abs(PL[m+1]);
                    // A subdiagonal entry too small to change dd in floating point is treated as
                    // zero, which splits the matrix at m.
                    if (Math.abs(e[m])+dd == dd) break;
                }
                // After more than 30 sweeps for one eigenvalue the loop stops and keeps the
                // current values, without signalling it.
                if(m!=l && iter<=30) {
                    iter++;
                    g = (PL[l+1]-PL[l]) / (2f*e[l]);
                    r = Math.sqrt(g*g+1f);
                    // sign(r, g) gives r the sign of g, so g + sign(r, g) never cancels.
                    dd = PL[m]-PL[l]+e[l]/(g+sign(r,g));
                    s = 1f;
                    c = 1f;
                    p = 0f;
                    for(int i=m-1; i>=l; i--) {
                        f = s*e[i];
                        b = c*e[i];
                        // Dividing by the larger of f and dd keeps the rotation's c and s from
                        // overflowing.
                        if (Math.abs(f) >= Math.abs(dd)) {
                            c = dd / f;
                            r = Math.sqrt(c * c + 1f);
                            e[i+1] = f * r;
                            c *= (s = 1f / r);
                        } else {
                            s = f / dd;
                            r = Math.sqrt(s*s+1f);
                            e[i+1] = dd*r;
                            s *= (c = 1f/r);
                        }
                        g = PL[i+1] - p;
                        r = (PL[i]-g)*s+2f*c*b;
                        p = s * r;
                        PL[i+1] = g + p;
                        dd = c*r-b;
                                                        // Loop below can be omitted if eigenvectors not wanted
                        for(int k=0; k<n; k++) {
                            f = SumMatrix[k][i+1];
                            SumMatrix[k][i+1] = s*SumMatrix[k][i]+c*f;
                            SumMatrix[k][i] = c*SumMatrix[k][i]-s*f;
                        }
                    }
                    PL[l] = PL[l] - p;
                    e[l] = dd;
                    e[m] = 0f;
                }
            } while (m != l && iter <= 30);
        }
    }

    /**
     * Transfers the sign of signSource to the magnitude value.
     * @param magnitude the value whose absolute value is used
     * @param signSource the sign we transfer
     * @return the transfered value
     */
    private double sign(double magnitude, double signSource) {
        // A zero signSource yields the positive magnitude.
        if(signSource < 0 ) {
            return -1 * Math.abs(magnitude);
        } else {
            return 1 * Math.abs(magnitude);
        }
    }

    /**
     * Returns true, if there any hydrogen atom with invalid valence.
     * @return hydrogen-valence error flag of the molecule
     */
    public boolean getHValenceError() {
        return hWrong;
    }
}
