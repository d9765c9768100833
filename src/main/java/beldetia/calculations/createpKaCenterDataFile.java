package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class writes training lines for each pKa center type into one directory per entry of
 * PKA_TYPES. It fits linear corrections from them and writes tables of predicted pKa values.
 */
public class createpKaCenterDataFile
{
    /**
     * Each name is a directory name and also, prefixed by a center id, the name of the data files
     * in it. getCenterIndex relies on this order.
     */
    public static final String PKA_TYPES[] = {"OHAcpKa.dat", "SHAcpKa.dat", "NHAcpKa.dat", "CHAcpKa.dat", "OBasicpKa.dat",
                                              "SBasicpKa.dat", "NBasicpKa.dat", "PBasicpKa.dat", "CBasicpKa.dat",
                                              "HALOAcpKa.dat"};
    static final int pKaTypeCount = PKA_TYPES.length;

    static final int maxEntries = 1000;

    protected pKaParameters pKapara;

    Molecule mol,
    ionizerMol;

    java.io.PrintWriter mainWriter;

    java.io.PrintWriter design;

    String designString[];

    int[][] designMat;

    /**
     * neg selects acidic pKa values from the Ionizer, and pos selects basic ones.
     */
    final int neg = -1;

    final int pos = 1;

    String fileIn;

    String pKaModelFileName;

    Ionizer Ion;

    File directory;
    String fileName;
    public int mainDirIndex, pKaType;

    int col;

    int Col;

    int Row;

    double[] calcpKa;
    double[] exppKa;
    double[] pkaData;
    int[] cAtomInd;
    double[] parameter;
    double[][] yErrorMatrix;
    double[] centerCalc;
    int[] pKaSign;
    /**
     * When true, the regression target is calculated minus experimental pKa; when false, it is the
     * experimental pKa itself.
     */
    boolean useResidual = true;
    int nCAtoms;
    int nAtoms;
    double partnerDiff;
    double partnerpKa;

    protected createpKaCenterDataFile()
    {
    }

    protected createpKaCenterDataFile(Molecule mol_)
    {
        setMolecule(mol_);
    }

    protected void setMolecule(Molecule mol_)
    {
        this.mol = mol_.cloneMoleculeWithDocument();
    }

    protected void calcpKaCenterDataFile()
    {
        pKapara = new pKaParameters(mol);
        // The ionizable atoms must be set through setIonizableAtoms before this call.
        pKapara.setIonizableAtoms(ionizableCount, ionizableAtoms);
        pKapara.createpKaParamters();
    }

    int ionizableCount = 0;
    int ionizableAtoms[];

    protected void setIonizableAtoms(int count, int[] centerIndex)
    {
        this.ionizableCount = count;
        this.ionizableAtoms = centerIndex;
    }

    int ActMolIndex;

    protected void setActMolIndex(int ActMolIndex)
    {
        this.ActMolIndex = ActMolIndex;
    }

    protected void createpKaCenterDataFile(Molecule Mol2)
    {
        nAtoms = Mol2.getAtomCount();
        // These arrays are sized by nCAtoms, so setpKaExpAtomIdCouples must be called first.
        centerCalc = new double[nCAtoms];
        pKaSign = new int[nCAtoms];
        for (int i = 0; i < nCAtoms; i++) {
            mol = Mol2.cloneMoleculeWithDocument();
            // The first pass sets Ion and the pKaSign of every center, which adjTypes reads. The
            // second pass recomputes centerCalc on the molecule with the other sites charged.
            computeIonizationStates(mol);
            mol = adjTypes(i, mol);
            computeIonizationStates(mol);
            pKapara = new pKaParameters(mol);
            pKapara.createpKaParamters();
            printpKaParameters(i);
        }
    }

    private Molecule adjTypes(int i, Molecule mol2)
    {
        double experimentalpKa = pkaData[i];
        int ci = cAtomInd[i];

        // Carbon centers are used without charging other sites.
        if (mol2.getAtom(ci).getAtno() == 6) {
            return mol2;
        }

        double negATDS = 0;
        double posATDS = 0;
        boolean charged = false;
        int cIndex = 0;
        for (int j = 0; j < nAtoms; j++) {
            if (j != ci) {
                negATDS = Ion.getpKa(j, neg);
                posATDS = Ion.getpKa(j, pos);
                if (Double.isNaN(negATDS) && Double.isNaN(posATDS)) {
                } else {
                    charged = false;
                    cIndex = findExpIndexOfAtom(j);
                    if (cIndex != -1) {
                        if (pKaSign[cIndex] == neg) {
                            // A site with its own experimental pKa uses that value in place of the
                            // prediction for the direction chosen for it.
                            negATDS = pkaData[cIndex];
                        } else if (pKaSign[cIndex] == pos) {
                            posATDS = pkaData[cIndex];
                        }
                    }
                    // A site is deprotonated when its acidic pKa lies more than one unit below the
                    // experimental pKa of center i, for example 4.5 against 9.0. Otherwise it is
                    // protonated when its basic pKa lies more than one unit above. The acidic test
                    // takes precedence.
                    if (!Double.isNaN(negATDS) && (experimentalpKa - negATDS) > 1) {
                        setAtomCharge(mol2.getAtom(j), -1);
                        charged = true;
                    }
                    if (!charged && !Double.isNaN(posATDS) && (experimentalpKa - posATDS) < -1) {
                        setAtomCharge(mol2.getAtom(j), 1);
                        charged = true;
                    }

                }
            }
        }

        return mol2;
    }

    private int findExpIndexOfAtom(int index_)
    {
        int retIndex = -1;
        for (int i = 0; i < this.nCAtoms; i++) {
            if (this.cAtomInd[i] == index_) {
                retIndex = i;
                break;
            }
        }
        return retIndex;
    }

    private void setAtomCharge(MolAtom atom, int charge)
    {
        // A charge of +1 adds one implicit hydrogen, and -1 removes one if there is any. The
        // formal charge is set in both cases.
        int HNum = atom.getImplicitHcount();
        if (charge == 1) {
            atom.setImplicitHcount(HNum + 1);
        } else if (charge == -1 && HNum != 0) {
            atom.setImplicitHcount(HNum - 1);
        }
        atom.setCharge(charge);
    }

    protected void setWorkdirectoryPath(String path)
    {
        this.fileIn = path;
    }

    protected void setpKaModelFileName(String fn)
    {
        this.pKaModelFileName = fn;
    }

    protected void setpKaExpAtomIdCouples(double[][] Mat)
    {
        // Row 0 holds experimental pKa values and row 1 the atom indices. NaN values are dropped
        // and the rest are packed to the front, so only the first nCAtoms entries are valid. For
        // example, {4.2, NaN, 9.1} with atoms {3, 5, 7} gives pkaData {4.2, 9.1} and cAtomInd {3,
        // 7}.
        int nPairs = Mat[0].length;
        pkaData = new double[nPairs];
        cAtomInd = new int[nPairs];
        nCAtoms = 0;
        for (int i = 0; i < nPairs; i++) {
            if (!Double.isNaN(Mat[0][i])) {
                pkaData[nCAtoms] = Mat[0][i];
                cAtomInd[nCAtoms] = (int) Mat[1][i];
                this.nCAtoms++;
            }
        }

    }

    protected void initCenterDirectories()
    {
        for (int i = 0; i < this.pKaTypeCount; i++) {
            String dirName = fileIn + "/" + PKA_TYPES[i];
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    protected void printpKaParameters(int index_)
    {
        for (int c = 0; c < pKapara.centerCount2; c++) {
            // getCenterIndex is evaluated as an argument, so mainDirIndex and pKaType are set
            // before writeFile uses them.
            writeFile(true, c, getCenterIndex(c), index_);

        }
    }

    private void computeIonizationStates(Molecule Mol2)
    {
        Ion = new Ionizer();
        Ion.micropKaCalc = true;
        Ion.setpKaPrefixType(1);
        Ion.setReversStartOrder(true);
        ionizerMol = Mol2.cloneMoleculeWithDocument();
        Ion.setMolecule(ionizerMol);
        Ion.setMspHCalc(false);
        Ion.setAcidicpKaUpperLimit(100);
        Ion.calculatepKa(0);
        Ion.setSymmetryGroupInfo();

        // This marks symmetry-equivalent atoms that are already taken, so that each partner atom
        // is claimed by at most one experimental value.
        int[] changedAtom = new int[nAtoms];
        for (int i = 0; i < nCAtoms; i++) {
            centerCalc[i] = Double.NaN;
            boolean isDiff = false;
            int ci = cAtomInd[i];
            double negATDS = Ion.getpKa(ci, neg);
            double posATDS = Ion.getpKa(ci, pos);
            // 1000 stands for no prediction in that direction.
            double diffN = 1000;
            double diffP = 1000;

            if (!Double.isNaN(negATDS)) {
                diffN = Math.abs(pkaData[i] - negATDS);
                // a symmetry-equivalent atom may match the experimental value better
                int from = findSymmetricPartner(i, diffN, neg);
                if (from != ci) {
                    if (changedAtom[from] != 1) {
                        changedAtom[from] = 1;
                        diffN = this.partnerDiff;
                        negATDS = this.partnerpKa;
                    } else {
                        changedAtom[ci] = 1;
                    }
                } else {
                    changedAtom[ci] = 1;
                }
                isDiff = true;
            }
            if (!Double.isNaN(posATDS)) {
                diffP = Math.abs(pkaData[i] - posATDS);
                int from = findSymmetricPartner(i, diffP, pos);
                if (from != ci) {
                    if (changedAtom[from] != 1) {
                        changedAtom[from] = 1;
                        diffP = this.partnerDiff;
                        posATDS = this.partnerpKa;
                    } else {
                        changedAtom[ci] = 1;
                    }
                } else {
                    changedAtom[ci] = 1;
                }
                isDiff = true;
            }

            if (isDiff) {
                // The direction whose prediction is closer to the experimental value wins, and
                // ties go to the basic one. When neither prediction exists, centerCalc stays NaN
                // and pKaSign keeps its earlier value.
                if (diffN < diffP) {
                    centerCalc[i] = negATDS;
                    pKaSign[i] = neg;
                } else {
                    centerCalc[i] = posATDS;
                    pKaSign[i] = pos;
                }
            }
        }
    }

    private int findSymmetricPartner(int index, double diff, int sign)
    {
        int ci = cAtomInd[index];
        // The center atom itself is returned when the molecule has no symmetry or no equivalent
        // atom matches better.
        int finalIndex = ci;
        if (Ion.isSymmetric()) {
            int siteCount = Ion.getIonizableAtomCount();
            boolean foundSymmAtom = false;
            int groupNo = 0;
            for (int i = 0; i < siteCount && !foundSymmAtom; i++) {
                // Each row of symmetryGroups is {group number, atom index}; this loop finds the
                // row of the center atom.
                if (Ion.symmetryGroups[i][1] == ci) {
                    foundSymmAtom = true;
                    groupNo = i;
                }
            }
            // partnerDiff starts at the caller's difference, and partnerpKa changes only when a
            // better partner is found. Callers read these values only when the returned index
            // differs from the center atom.
            this.partnerDiff = diff;
            if (foundSymmAtom) {
                int group = Ion.symmetryGroups[groupNo][0];
                for (int i = 0; i < siteCount; i++) {
                    if (Ion.symmetryGroups[i][0] == group && i != groupNo) {
                        int symAtomIndex = Ion.symmetryGroups[i][1];
                        double partnerpKa = Ion.getpKa(symAtomIndex, sign);
                        if (!Double.isNaN(partnerpKa)) {
                            double newdiff = Math.abs(pkaData[index] - partnerpKa);
                            if (newdiff < this.partnerDiff) {
                                this.partnerDiff = newdiff;
                                this.partnerpKa = partnerpKa;
                                finalIndex = symAtomIndex;
                            }
                        }
                    }
                }
            }
        }
        return finalIndex;
    }

    private int findExpIndexForAtom(int i)
    {
        for (int j = 0; j < this.nCAtoms; j++) {
            if (cAtomInd[j] == i)
                return j;
        }
        return -1;
    }

    protected void setUnknownpKaParameters()
    {
        for (int i = 0; i < this.PKA_TYPES.length; i++) {
            directory = new File(this.fileIn + "/" + this.PKA_TYPES[i]);
            // list() gives null for a missing directory, so initCenterDirectories must have run
            // first.
            String files[] = directory.list();
            for (int j = 0; j < files.length; j++) {
                this.fileName = files[j];
                if (!this.fileNameOK(fileName)) {
                    continue;
                }
                File file = new File(directory, fileName);
                int nData = 0;
                String lineBuffer = new String();
                try {
                    // The first pass only counts lines, so the arrays can be sized before the
                    // second pass parses them.
                    BufferedReader in = new BufferedReader(new FileReader(file));
                    while ((lineBuffer = in.readLine()) != null) {
                        nData++;
                    }
                    in.close();
                    allocMatrices(nData);
                    in = null;
                    in = new BufferedReader(new FileReader(file));
                    int line = 0;
                    while ((lineBuffer = in.readLine()) != null) {
                        parseDBFile(lineBuffer, line);
                        line++;
                    }
                    in.close();

                    // The header list, the design matrix and the fitted parameters are appended to
                    // the data file itself.
                    this.design = new PrintWriter(new FileOutputStream(file, true));
                    int col = 0;
                    while (!designString[col].equals("")) {
                        design.println(this.designString[col]);
                        col++;
                    }
                    Col = col;
                    Row = countRows(nData);
                    // This header gives the number of rows printed below and the number of
                    // parameter columns.
                    design.println("DESIGN MATRIX" + "\t" + this.Row + "\t" + this.Col);
                    for (int r = 0; r < nData; r++) {
                        if (!Double.isNaN(this.exppKa[r])) {
                            if (!this.useResidual) {
                                design.print(this.exppKa[r] + "\t");
                            } else {
                                // With useResidual the target is calculated minus experimental
                                // pKa; for example, 5.1 - 4.8 = 0.3. The fit therefore yields
                                // corrections rather than pKa values.
                                double residual = this.calcpKa[r] - this.exppKa[r];
                                design.print(residual + "\t");
                            }
                            for (col = 0; col < Col; col++) {
                                design.print(designMat[r][col] + "\t");
                            }
                            design.println();
                        }
                    }
                    // This must run before design is closed, because it prints the fitted
                    // parameters to it.
                    runRegression(nData);
                    design.close();
                } catch (IOException IOe) {
                    System.err.println("Exception reading");
                }
            }
        }
    }
    boolean loocvFlag;

    protected void setLOOCVFlag(boolean loocvFlag)
    {
        this.loocvFlag = loocvFlag;
    }

    // accepts data files whose extension is preceded by a non-digit character
    private boolean fileNameOK(String fileName_)
    {
        int len = fileName_.length();
        // This requires a three-letter extension, so names ending in .datcv are rejected. A center
        // data file such as 12OHAcpKa.dat passes. A fitted-parameter file such as 12.dat fails on
        // the digit before the dot and is never read back as data.
        if (!fileName_.substring(len - 4, len - 3).equals(".")) {
            return false;
        }
        String lastChar = fileName_.substring(len - 5, len - 4);
        try {
            Integer.parseInt(lastChar);
            return false;
        } catch (NumberFormatException nfe) {
            return true;
        }
    }

    protected void setReducedUnknownpKaParameters(int molId)
    {
        for (int i = 0; i < this.PKA_TYPES.length; i++) {
            directory = new File(this.fileIn + "/" + this.PKA_TYPES[i]);
            String files[] = directory.list();
            for (int j = 0; j < files.length; j++) {
                this.fileName = files[j];
                if (this.fileNameOK(fileName)) {
                    File file = new File(directory, fileName);
                    File file2 = new File(directory, fileName + "cv");
                    // This removes the LOOCV parameter file from an earlier fit; for example,
                    // 12OHAcpKa.dat gives 12.datcv. No old result is left behind when the
                    // regression below is skipped.
                    new File(directory, fileName.replace(PKA_TYPES[i], ".datcv")).delete();
                    int nData = 0;
                    String lineBuffer = new String();
                    try {
                        BufferedReader in = new BufferedReader(new FileReader(file));
                        // Lines of the left-out molecule are not counted. Reading stops at the
                        // first line without an integer id before a tab, such as the header and
                        // design-matrix lines that setUnknownpKaParameters appends.
                        while ((lineBuffer = in.readLine()) != null) {
                            int lineMolId = this.parseOutId(lineBuffer);
                            if (lineMolId == -1) {
                                break;
                            }
                            if (lineMolId != molId) {
                                nData++;
                            }
                        }
                        in.close();
                        allocMatrices(nData);
                        in = null;
                        in = new BufferedReader(new FileReader(file));
                        int line = 0;
                        // Row is counted here rather than with countRows, by the same rule: only
                        // lines with a numeric experimental pKa count.
                        this.Row = 0;
                        while ((lineBuffer = in.readLine()) != null) {
                            int lineMolId = this.parseOutId(lineBuffer);
                            if (lineMolId == -1) {
                                break;
                            }
                            if (lineMolId != molId) {
                                parseDBFile(lineBuffer, line);
                                if (!Double.isNaN(this.exppKa[line])) {
                                    this.Row++;
                                }
                                line++;
                            }
                        }
                        in.close();

                        // Unlike the full fit, this output goes to a separate file named with "cv"
                        // appended, and the file is replaced on each call.
                        this.design = new PrintWriter(new FileOutputStream(file2, false));
                        int col = 0;
                        while (!designString[col].equals("")) {
                            design.println(this.designString[col]);
                            col++;
                        }
                        col = 0;
                        while (!designString[col].equals("")) {
                            col++;
                        }
                        Col = col;
                        design.println("DESIGN MATRIX" + "\t" + this.Row + "\t" + this.Col);
                        for (int r = 0; r < nData; r++) {
                            if (!Double.isNaN(this.exppKa[r])) {
                                if (!this.useResidual) {
                                    design.print(this.exppKa[r] + "\t");
                                } else {
                                    double residual = this.calcpKa[r] - this.exppKa[r];
                                    design.print(residual + "\t");
                                }
                                for (col = 0; col < Col; col++) {
                                    design.print(designMat[r][col] + "\t");
                                }
                                design.println();
                            }
                        }
                        runRegression(nData);
                        design.close();
                    } catch (IOException IOe) {
                        System.err.println("Exception reading");
                    }
                }
            }
        }
    }

    private int parseOutId(String lineBuffer)
    {
        // This returns the integer before the first tab, or -1 when there is no tab or that text
        // is not an integer.
        int retVal = -1;
        for (int i = 0; i < lineBuffer.length(); i++) {
            if (!lineBuffer.substring(i, i + 1).equals("\t")) {

            } else {
                String id = lineBuffer.substring(0, i);
                try {
                    retVal = Integer.parseInt(id);
                } catch (NumberFormatException ee) {
                    retVal = -1;
                }
                break;
            }
        }
        return retVal;
    }

    private int countRows(int nLines)
    {
        int nRow = 0;
        for (int i = 0; i < nLines; i++) {
            if (!Double.isNaN(this.exppKa[i])) {
                nRow++;
            }
        }
        return nRow;
    }

    private void allocMatrices(int nData)
    {
        // The column width maxEntries caps the number of distinct parameter types per file.
        // Headers are reset to empty so that none carry over from the previous file.
        designMat = new int[nData][maxEntries];
        exppKa = new double[nData];
        calcpKa = new double[nData];
        designString = new String[maxEntries];
        for (int i = 0; i < maxEntries; i++) {
            designString[i] = new String("");
        }
    }

    // columns: id, experimental pKa, calculated pKa, center type, center index, center id, parameter types...
    private void parseDBFile(String lineBuffer, int row)
    {
        boolean isTab = false;
        int start = 0;
        int count = 0;
        int stop = 0;
        boolean finish = false;
        String elements[] = new String[maxEntries];
        for (int i = 0; i < maxEntries; i++) {
            elements[i] = new String();
        }

        int elem = 0;
        // Fields are found by counting tabs. The id before the first tab is skipped. The text
        // between tabs 1 and 2 is the experimental pKa, and the text between tabs 2 and 3 is the
        // calculated one. Fields 4 to 6 are passed over, and every field after the sixth tab,
        // including the one that ends the line, is a parameter type.
        for (int i = 0; i < lineBuffer.length(); i++) {
            if (lineBuffer.substring(i, i + 1).equals("\t")) {
                isTab = true;
                stop = i;
                count++;
            }
            if (isTab) {
                if (count == 1) {
                    start = stop + 1;
                } else if (count == 2) {
                    String molStr = lineBuffer.substring(start, stop);
                    // A NaN experimental value ends parsing at once. The row then keeps an
                    // all-zero design row and an unset calculated pKa, and it registers no
                    // headers. Such rows are later left out of the design matrix and the fit.
                    if (molStr.equals("NaN")) {
                        this.exppKa[row] = Double.NaN;
                        return;
                    } else {
                        this.exppKa[row] = Double.parseDouble(molStr);
                        start = stop + 1;
                    }
                } else if (count == 3) {
                    String molStr = lineBuffer.substring(start, stop);
                    this.calcpKa[row] = Double.parseDouble(molStr);
                } else if (count == 6) {
                    start = stop + 1;
                    finish = true;
                } else if (count > 6) {
                    elements[elem] = lineBuffer.substring(start, stop);
                    start = stop + 1;
                    elem++;
                }
                isTab = false;
            }
            if (i == lineBuffer.length() - 1 && finish) {
                elements[elem] = lineBuffer.substring(start, i + 1);
                elem++;
            }
        }

        boolean isNA = false;
        for (int i = 0; i < maxEntries && !isNA; i++) {
            if (!elements[i].equals("")) {
                // findColumnOfHeader leaves the column in this.col. An unseen parameter type is
                // added at the first empty header slot, so column order is the order of first
                // appearance in the file.
                if (!findColumnOfHeader(elements[i])) {
                    designString[col] = elements[i];
                }
                // This counts occurrences, so a parameter type listed twice on one line gives 2 in
                // its column.
                this.designMat[row][this.col]++;
            } else {
                isNA = true;
            }
        }
    }

    private boolean findColumnOfHeader(String title)
    {
        // designString is filled from index 0 without gaps, so the first empty string marks the
        // end of the known headers.
        boolean isFound = false;

        this.col = 0;
        for (int i = 0; i < maxEntries; i++) {
            if (designString[i].equals(title)) {
                this.col = i;
                isFound = true;
                break;
            }
            if (designString[i].equals("")) {
                this.col = i;
                isFound = false;
                break;
            }
        }

        return isFound;
    }

    private void writeFile(boolean append, int pos, int cen, int index_)
    {
        // This relies on getCenterIndex having just set mainDirIndex and pKaType for this center.
        // For example, center id 12 of an OH acid goes to fileIn/OHAcpKa.dat/12OHAcpKa.dat.
        String path = fileIn + "/" + PKA_TYPES[mainDirIndex];
        String fileName = String.valueOf(cen) + PKA_TYPES[mainDirIndex];

        File file = new File(path, fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                System.err.println(e);
            }
        }

        design = null;
        try {
            design = new PrintWriter(new FileOutputStream(file, append));
        } catch (IOException e) {
            System.err.println(e);
            return;
        }

        // Real values are written only when this center is the atom of the current experimental
        // pKa and the direction chosen for it matches the family's direction. Every other center
        // gets NaN and is later skipped by the parser.
        if (cAtomInd[index_] == pKapara.centerIndex[pos] && pKaType == this.pKaSign[index_]) {
            design.print(ActMolIndex + "\t"
                    + pkaData[index_]
                    + "\t"
                    + centerCalc[index_]
                    + "\t"
                    + pKapara.centerType[pos] + "\t" + pKapara.centerIndex[pos] + "\t" + cen);
        } else {
            design.print(ActMolIndex + "\t" + "NaN"
                    + "\t" + "NaN" + "\t" + pKapara.centerType[pos] + "\t" + pKapara.centerIndex[pos] + "\t" + cen);
        }
        int col = 0;
        // A center's parameter type list ends with the marker "END".
        while (!pKapara.pType[pos][col].equals("END")) {
            design.print("\t" + pKapara.pType[pos][col]);
            col++;
        }
        design.println();
        design.close();
    }

    protected int getCenterIndex(int pos)
    {
        int t = 0;
        if (pKapara.centerType[pos] == null) {

            return -1;
        }
        // The first seven characters of the type name select the directory in PKA_TYPES and the
        // direction, -1 for acids and +1 for bases. The returned id is the position of the full
        // name in that family's table, or -1. Each mainDirIndex must equal the position of the
        // matching name in PKA_TYPES.
        String s = pKapara.centerType[pos].substring(0, 7);
        if (s.equals("OH-ACID")) {
            mainDirIndex = 0;
            pKaType = -1;
            t = indexOhAcid(pos);
        } else if (s.equals("SH-ACID")) {
            mainDirIndex = 1;
            pKaType = -1;
            t = indexShAcid(pos);
        } else if (s.equals("NH-ACID")) {
            mainDirIndex = 2;
            pKaType = -1;
            t = indexNhAcid(pos);
        } else if (s.equals("XH-ACID")) {
            // XH-ACID centers are written under HALOAcpKa.dat.
            mainDirIndex = 9;
            pKaType = -1;
            t = indexXhAcid(pos);
        } else if (s.equals("CH-ACID")) {
            mainDirIndex = 3;
            pKaType = -1;
            t = indexChAcid(pos);
        } else if (s.equals("N-BASIC")) {
            mainDirIndex = 6;
            pKaType = 1;
            t = indexNBasic(pos);
        } else if (s.equals("P-BASIC")) {
            mainDirIndex = 7;
            pKaType = 1;
            t = indexPBasic(pos);
        } else if (s.equals("S-BASIC")) {
            mainDirIndex = 5;
            pKaType = 1;
            t = indexSBasic(pos);
        } else if (s.equals("O-BASIC")) {
            mainDirIndex = 4;
            pKaType = 1;
            t = indexOBasic(pos);
        } else if (s.equals("C-BASIC")) {
            mainDirIndex = 8;
            pKaType = 1;
            t = indexCBasic(pos);
        } else {
            t = -1;
        }
        return t;
    }

    private int indexOhAcid(int pos)
    {
        int retVal = -1;
        int lenAcidTypes = pKaParameters.PKACENTERS_OH_ACID.length;
        for (int i = 0; i < lenAcidTypes; i++) {
            if (pKaParameters.PKACENTERS_OH_ACID[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexShAcid(int pos)
    {
        int retVal = -1;
        int lenAcidTypes = pKaParameters.PKACENTERS_SH_ACID.length;
        for (int i = 0; i < lenAcidTypes; i++) {
            if (pKaParameters.PKACENTERS_SH_ACID[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexNhAcid(int pos)
    {
        int retVal = -1;
        int lenAcidTypes = pKaParameters.PKACENTERS_NH_ACID.length;
        for (int i = 0; i < lenAcidTypes; i++) {
            if (pKaParameters.PKACENTERS_NH_ACID[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexChAcid(int pos)
    {
        int retVal = -1;
        int lenAcidTypes = pKaParameters.PKACENTERS_CH_ACID.length;
        for (int i = 0; i < lenAcidTypes; i++) {
            if (pKaParameters.PKACENTERS_CH_ACID[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexXhAcid(int pos)
    {
        int retVal = -1;
        int lenAcidTypes = pKaParameters.PKACENTERS_XH_ACID.length;
        for (int i = 0; i < lenAcidTypes; i++) {
            if (pKaParameters.PKACENTERS_XH_ACID[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexNBasic(int pos)
    {
        int retVal = -1;
        int lenBaseTypes = pKaParameters.PKACENTERS_N_BASIC.length;
        for (int i = 0; i < lenBaseTypes; i++) {
            if (pKaParameters.PKACENTERS_N_BASIC[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexOBasic(int pos)
    {
        int retVal = -1;
        int lenBaseTypes = pKaParameters.PKACENTERS_O_BASIC.length;
        for (int i = 0; i < lenBaseTypes; i++) {
            if (pKaParameters.PKACENTERS_O_BASIC[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexPBasic(int pos)
    {
        int retVal = -1;
        int lenBaseTypes = pKaParameters.PKACENTERS_P_BASIC.length;

        for (int i = 0; i < lenBaseTypes; i++) {
            if (pKaParameters.PKACENTERS_P_BASIC[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexSBasic(int pos)
    {
        int retVal = -1;
        int lenBaseTypes = pKaParameters.PKACENTERS_S_BASIC.length;
        for (int i = 0; i < lenBaseTypes; i++) {
            if (pKaParameters.PKACENTERS_S_BASIC[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private int indexCBasic(int pos)
    {
        int retVal = -1;
        int lenBaseTypes = pKaParameters.PKACENTERS_C_BASIC.length;
        for (int i = 0; i < lenBaseTypes; i++) {
            if (pKaParameters.PKACENTERS_C_BASIC[i].equals(this.pKapara.centerType[pos])) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    private void runRegression(int nData)
    {
        // No fit is made when there are no rows or columns, or fewer rows than parameters. No
        // parameter file is written in that case.
        if (this.Row == 0 || this.Col == 0) {
        } else {
            if (this.Row < this.Col) {
            } else {
                LinearFitting lin = new LinearFitting();
                lin.setMultyXYSize(Row, Col);
                int i1 = 0;
                // Rows are fed in the same order and with the same NaN filter as the printed
                // design matrix, so i1 runs from 0 to Row-1.
                for (int r = 0; r < nData; r++) {
                    if (!Double.isNaN(this.exppKa[r])) {
                        if (!this.useResidual) {
                            lin.setYValue(i1, this.exppKa[r]);
                        } else {
                            lin.setYValue(i1, this.calcpKa[r] - this.exppKa[r]);
                        }
                        lin.setMultyXValue(i1, getDesignRow(r));
                        i1++;
                    }
                }
                lin.runMultyRegression();
                parameter = lin.getFittedParameters();
                design.println("PREDICTED PARAMETERS");
                for (int i = 0; i < parameter.length; i++) {
                    // Parameter i belongs to header column i.
                    design.println(designString[i] + " = " + "\t" + parameter[i]);
                }
                writeFittedParameters();
            }
        }
    }

    private void writeFittedParameters()
    {
        String fn = "";
        boolean isOK = false;
        int len = 3;
        int number = 0;
        // the center id is the numeric prefix of the data file name
        while (isOK == false) {
            try {
                // The first three characters are tried, then two, then one. For 7OHAcpKa.dat,
                // "7OH" and "7O" fail and "7" gives 7, so the output is 7.dat, or 7.datcv in LOOCV
                // mode. Ids longer than three digits are read as their first three.
                number = Integer.parseInt(fileName.substring(0, len));
                isOK = true;
            } catch (NumberFormatException ee) {
                len = len - 1;
                isOK = false;
            }
        }
        if (!this.loocvFlag) {
            fn = String.valueOf(number) + ".dat";
        } else {
            fn = String.valueOf(number) + ".datcv";
        }
        File file = new File(directory, fn);
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileOutputStream(file));
        } catch (IOException e) {
            System.err.println(e);
            return;
        }
        for (int i = 0; i < parameter.length; i++) {
            out.println(designString[i] + "\t" + parameter[i]);
        }
        out.close();
    }

    protected void calcPredictedpKa(Molecule mol2, int molId, boolean append)
    {
        Ion = new Ionizer();
        Ion.micropKaCalc = false;
        Ion.setpKaPrefixType(1);
        Ion.setReversStartOrder(true);
        ionizerMol = mol2.cloneMoleculeWithDocument();
        Ion.setMolecule(ionizerMol);
        Ion.setMspHCalc(false);
        Ion.useCorrectionLibrary(true);
        // Predictions here apply the correction library with fileIn as its path.
        Ion.setTemporarypKaDirectionPath(fileIn);
        if(this.loocvFlag)            
            Ion.setLoocvFlag(true);
        Ion.calculatepKa(0);

        int sizeOfl = this.nCAtoms;
        double[] ATDS = new double[sizeOfl];
        int[] changedAtom = new int[mol2.getAtomCount()];
        for (int i = 0; i < sizeOfl; i++) {
            int from = this.cAtomInd[i];
            double basicpKa = Ion.getpKa(from, this.pos);
            double acidicpKa = Ion.getpKa(from, this.neg);
            // 1e+10 marks a missing prediction. A tie, or the case where neither prediction
            // exists, goes to the acidic value, which is NaN when both are missing.
            double diffBasic = 1e+10;
            double diffAcidic = 1e+10;
            if (!Double.isNaN(basicpKa)) {
                diffBasic = Math.abs(basicpKa - pkaData[i]);
                int to = findSymmetricPartner(i, diffBasic, this.pos);
                if (to != from) {
                    if (changedAtom[to] != 1) {
                        changedAtom[to] = 1;
                        diffBasic = this.partnerDiff;
                        basicpKa = this.partnerpKa;
                    } else {
                        changedAtom[from] = 1;
                    }
                } else {
                    changedAtom[from] = 1;
                }
            }
            if (!Double.isNaN(acidicpKa)) {
                diffAcidic = Math.abs(acidicpKa - pkaData[i]);
                int to = findSymmetricPartner(i, diffAcidic, this.neg);
                if (to != from) {
                    if (changedAtom[to] != 1) {
                        changedAtom[to] = 1;
                        diffAcidic = this.partnerDiff;
                        acidicpKa = this.partnerpKa;
                    } else {
                        changedAtom[from] = 1;
                    }
                } else {
                    changedAtom[from] = 1;
                }
            }
            if (diffBasic < diffAcidic) {
                ATDS[i] = basicpKa;
            } else {
                ATDS[i] = acidicpKa;
            }
        }
        File file = null;
        PrintWriter outPKA = null;
        if (!this.loocvFlag) {
            file = new File(fileIn, "/pKaModel.txt");

            try {
                outPKA = new PrintWriter(new FileOutputStream(file, append));
            } catch (IOException e) {
                System.err.println(e);
                return;
            }
            // One line is written per experimental center: molecule id, experimental pKa and
            // predicted pKa.
            for (int i = 0; i < sizeOfl; i++) {
                outPKA.print(molId + "\t" + pkaData[i] + "\t" + ATDS[i]);
                outPKA.println();
            }
            outPKA.close();
        } else if (this.loocvFlag) {
            BufferedReader inpKaModel = null;
            file = new File(fileIn, "/pKaModel.txt");
            File file2 = new File(fileIn, "/" + this.pKaModelFileName);
            try {
                inpKaModel = new BufferedReader(new FileReader(file));
                outPKA = new PrintWriter(new FileOutputStream(file2, append));
                String buffer = null;
                int row = 0;
                // This copies this molecule's lines from pKaModel.txt and appends the LOOCV
                // prediction to each. It assumes the lines appear in the same order as the
                // centers.
                while ((buffer = inpKaModel.readLine()) != null) {
                    int lineMolId = this.parseOutId(buffer);
                    if (lineMolId == molId) {
                        outPKA.print(buffer + "\t" + ATDS[row]);
                        outPKA.println();
                        row++;
                    }
                    if (row == sizeOfl) {
                        break;
                    }
                }
                inpKaModel.close();
                outPKA.close();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        // This leaves this Ionizer with the correction library and LOOCV mode switched off.
        this.Ion.useCorrectionLibrary(false);
        Ion.setLoocvFlag(false);
    }

    private int[] getDesignRow(int row)
    {
        int[] retVal = new int[this.Col];
        for (int i = 0; i < this.Col; i++) {
            retVal[i] = this.designMat[row][i];
        }
        return retVal;
    }
}
