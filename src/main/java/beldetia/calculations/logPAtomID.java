/*
 * Classifies every atom of a molecule into one of IDCOUNT numbered fragment types and fits or
 * applies a linear logP model over those fragment counts. Each atom gets a numeric signature built
 * from its implicit hydrogens and the kinds of bonds to its neighbors. Per-element methods map
 * that signature to a fragment ID, and countFragment assigns the atom's hydrogens to a separate
 * ID. In training, each accepted compound becomes one tab-separated row in the regression file.
 * logPRegression fits one coefficient per fragment that any accepted compound uses, and
 * setReducedDesignMatrix repeats the fit with one row left out. The methods pass results through
 * instance fields such as currentAtom, signature, neighborCount, foundFlag and writer, so the
 * order of calls matters.
 */
package beldetia.calculations;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * An instance holds one molecule at a time plus the state of one regression run. The code needs
 * this order: initRegression and createResultFiles first; then setMolecule, setlogP, setmolID and
 * calclogPAtomID for each compound; then logPRegression. For cross-validation, call initCVlogP,
 * then setReducedDesignMatrix once per regression row, then writeCVFile. fragmentUsage is created
 * only in initRegression, so appendRegressionRow fails without it.
 */
public class logPAtomID {

    /**
     * Current molecule; predictLogP replaces it for every SMILES it scores, and isZwitterion swaps
     * in the clone it took before ionization.
     */
    Molecule molecule;
    PolarGroups polarGroups;
    LinearFitting fitting;
    /**
     * Assigned only inside isZwitterion and kept afterwards so getCriticalErrorFlag can read the
     * last pKa run.
     */
    Ionizer ionizer;
    
    /**
     * Number of atoms after hydrogens were implicitized; neighbor indices at or above this value
     * are skipped by every traversal below.
     */
    int atomCount;
    /**
     * chTable[i] lists the indices of atoms bonded to atom i; its length is used as the atom's
     * connection count.
     */
    int[][] chTable;
    /**
     * bhTable[a][b] is the bond index between atoms a and b, passed to molecule.getBond to read
     * the bond type.
     */
    int[][] bhTable;
    MolAtom atoms[];
    
    /**
     * Per-molecule tally indexed by fragment ID 0..IDCOUNT-1. Heavy-atom fragments add 1 per atom;
     * hydrogen fragments add the atom's implicit hydrogen count.
     */
    int[] fragmentCounts;
    /**
     * Across all accepted compounds, how many have a nonzero count for each fragment ID. A nonzero
     * entry is what makes a fragment a regression column.
     */
    int[] fragmentUsage;
    /**
     * Experimental logP of the current compound, written as the third field of its regression row.
     */
    double logP;

    int molID;
    
    //Results
    double [] fittedParameters;
    /**
     * Maps fit column j to fragment ID, in ascending ID order; findParameterIndex inverts it.
     */
    int[] selectedIndices;
    /**
     * Standard error per fitted coefficient, aligned with fittedParameters.
     */
    double[] stdErrors;    
    /**
     * Leave-one-out prediction per regression row, indexed by the row's 0-based position in the
     * file.
     */
    double [] cvPredictions;
    
    //Signature counters
    int carbonSingleCount;
    /**
     * Counts single or double bonds to a non-carbon neighbor (weight 36 in the signature).
     */
    int heteroBondCount;
    int doubleBondCount;
    /**
     * Counts aromatic-type bonds (type 4) to carbon neighbors (weight 1296).
     */
    int aromaticCarbonBondCount;
    /**
     * Counts aromatic bonds to heteroatoms treated as single: two-connected uncharged nitrogen, or
     * neighbors with neither 2 nor 3 connections (weight 7776).
     */
    int heteroSingleCount;
    /**
     * Counts aromatic bonds to three-connected heteroatoms, and to two-connected non-nitrogen
     * heteroatoms that are uncharged or have charge -1 (weight 46656).
     */
    int heteroDoubleCount;
    /**
     * Counts non-double, non-aromatic bonds to carbon neighbors that have an aromatic bond
     * elsewhere (weight 50).
     */
    int aromaticCarbonCount;
    int heteroTripleCount;
    /**
     * Set when any atom fails classification. Only prepareMolecule clears it, so one failing atom
     * marks the whole molecule.
     */
    boolean unknownProblem;
    int implicitHydrogens;
    /**
     * Connection count of currentAtom from chTable. classifyHalogen overwrites it with the count
     * of the halogen's carbon neighbor.
     */
    int neighborCount;
    /**
     * Weighted sum built by computeSignature and read by the classify methods for the same atom.
     */
    int signature;
    
    //for various functions
    int currentAtom;
    /**
     * Mirrors the last boolean result of hasConjugatedHetero or hasPolarDoubleBond; classifyOxygen
     * reads it right after calling hasConjugatedHetero.
     */
    boolean foundFlag;
    /**
     * Shared by every writing method and reopened in each one, so only one output file is open
     * through it at a time.
     */
    PrintWriter writer;

    //Files
    String regressionFileName = null;
    String parameterFileName = null;
    String resultFileName = null;
    String predictedFileName = null;

    /**
     * Size of every fragment-indexed array, so valid fragment IDs run from 0 to 199.
     */
    public final int IDCOUNT = 200;
    /**
     * Rows written by calclogPAtomID in this run; used as the row count of the fit.
     */
    int compoundCount;
    /**
     * Number of fragment IDs with nonzero fragmentUsage, i.e. the number of fit columns once
     * countSelectedFragments has run.
     */
    int parameterCount;
    
    //Set user specified molecule
    public void setMolecule(Molecule mol) {
        // Stores the object returned by cloneMoleculeWithDocument; every later step works on that
        // object, not on mol.
        molecule = mol.cloneMoleculeWithDocument();
    }

    //Get molecule
    public Molecule getMolecule() {
        return molecule;
    }

    public boolean getCriticalErrorFlag() {
        // ionizer is null until isZwitterion has run, so calling this earlier throws
        // NullPointerException.
        return ionizer.pkalc.criticalError;
    }
    
    //Read SMILES from regression data file and predict logP
    private void processRegressionFile() {
        File regressionFile = new File(regressionFileName);
        // Try-with-resources closes the reader even if a row fails to parse.
        try (BufferedReader reader = new BufferedReader(new FileReader(regressionFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                double experimentalLogP = parseExperimentalLogP(line);
                int ID = parseMolId(line);
                // Fields are cut at tab characters: first the ID, second the SMILES, third the
                // experimental logP.
                String smiles = parseSmiles(line);
                // The prediction re-parses and re-classifies the SMILES instead of reading the
                // stored counts, so a SMILES that fails to parse yields NaN.
                double predicted = predictLogP(smiles);               
                // Result lines follow regression-row order; writeCVFile depends on this to pair
                // line i with cvPredictions[i].
                appendResultLine(ID, experimentalLogP, predicted);
                
            } // end while loop
        } catch (IOException e) {
            // An IOException ends the loop; result lines already appended stay in the file.
            System.err.println("Exception reading");
        }
    }

    /**
     * Sums coefficient times count over every fragment the molecule contains. Example: two
     * fragment-1 atoms with coefficient 0.3 and one fragment-24 atom with coefficient 0.2 give
     * 0.8.
     */
    private double predictLogP(String smiles) {
        double sum = 0;
        try {
            MolInputStream in = new MolInputStream(new ByteArrayInputStream(smiles.getBytes()));
            setMolecule(new MolImporter(in, "smiles").read());
            prepareMolecule();
            // unknownProblem is not checked here; an atom that matches no fragment adds no count
            // and so contributes nothing.
            for (int x=0; x<atomCount; x++) {
                classifyAtom(x);
            }
            
            for (int i=0; i<IDCOUNT; i++) {
                if (fragmentCounts[i] != 0)  {
                    // A fragment used by no training compound has no column, gets index -1 and is
                    // left out of the sum.
                    int index = findParameterIndex(i);                 
                    if (index != -1)
                        sum += fittedParameters[index]*fragmentCounts[i];
                }
            }
        } catch (Exception ex) { } 
        // A sum of exactly zero, from a failed parse or from contributions that cancel, is
        // reported as NaN.
        if (sum == 0) {
            return Double.NaN;
        }
        else
            return sum;
    }
    
    /**
     * Builds the per-molecule lookup tables and resets per-molecule state; it must run before any
     * classifyAtom call on a new molecule.
     */
    void prepareMolecule() {
        // Runs first so that the atom count, atom array and neighbor tables read next reflect the
        // molecule after this change.
        molecule.implicitizeHydrogens(511);
        atomCount = molecule.getAtomCount();  
        atoms = molecule.getAtomArray();
        chTable = molecule.createCHtab();
        bhTable = molecule.createBHtab();
        // PolarGroups supplies the carboxy array that classifyNitrogen consults for some nitrogen
        // signatures.
        polarGroups= new PolarGroups(molecule);
        polarGroups.setGroups();
        // The only place fragmentCounts is recreated, so counts from the previous molecule are
        // dropped here.
        fragmentCounts = new int[IDCOUNT];          
        unknownProblem = false;
    }
    
    /**
     * These four names are read only when a method builds a File from them; new File(null) throws
     * NullPointerException, so each must be set before createResultFiles.
     */
    protected void setParameterFileName(String str) {
        parameterFileName = str;
    }
    
    protected void setRegressionFileName(String str) {
        regressionFileName=str;
    }
    
    protected void setResultFileName(String str) {
        resultFileName = str;
    }
    
    protected void setPredictedlogPFileName(String fName) {
        predictedFileName = fName;
    }
    
    /**
     * Must run before the first calclogPAtomID: appendRegressionRow increments fragmentUsage, and
     * countSelectedFragments adds to parameterCount starting from the zero set here.
     */
    protected void initRegression() {
        compoundCount = 0;
        parameterCount=0;
        fragmentUsage = new int [IDCOUNT];      //number of compounds using each fragment ID
    }
    
    /**
     * Opening a FileOutputStream without append truncates or creates the file, so closing it at
     * once leaves the parameter and result files empty.
     */
    protected void createResultFiles(boolean append) {
        File regressionFile = new File(regressionFileName);
        File parameterFile = new File(parameterFileName);
        File resultFile = new File(resultFileName);
        
        try {
            // With append true, existing regression rows are kept; with false, the regression file
            // is emptied too.
            writer = new PrintWriter(new FileOutputStream(regressionFile, append));
            writer.close();
        } catch (IOException iox) {
            // A failure is printed and the remaining files are still attempted.
            System.err.println(iox);
        }
        try {
            writer = new PrintWriter(new FileOutputStream(parameterFile));
            writer.close();
        } catch (IOException iox) {
            System.err.println(iox);
        }

        try {
            writer = new PrintWriter(new FileOutputStream(resultFile));
            writer.close();
        } catch (IOException iox) {
            System.err.println(iox);
        }
    }
    
    private void writeParameterFile() {
        int index;
        File parameterFile = new File(parameterFileName);
        try {
            // Opened without append, so each call rewrites the file completely.
            writer = new PrintWriter(new FileOutputStream(parameterFile));
        } catch (IOException iox) {
            System.err.println(iox);
        }
        for (int i=0; i<IDCOUNT; i++) {
            index = findParameterIndex(i);
            if (index != -1)
                writer.println(fittedParameters[index]);
            else
                writer.println(Double.NaN);
        }    
        writer.close();
    }
    
    /**
     * Opens the result file in append mode on each call and writes
     * "id<TAB>experimental<TAB>predicted", which is the line format writeCVFile extends.
     */
    private void appendResultLine(int molID, double experimentalLogP, double predicted) {
        File resultFile = new File(resultFileName);
        try {
            writer = new PrintWriter(new FileOutputStream(resultFile, true));
        } catch (IOException iox) {
            System.err.println(iox);
        }
        writer.print(molID+"\t");
        writer.print(experimentalLogP + "\t");
        writer.print(predicted);
        writer.println();
        writer.close();
    }
    
    /**
     * Linear search from fragment ID to fit column. With selectedIndices {1, 2, 15}, x = 15
     * returns 2 and x = 3 returns -1.
     */
    private int findParameterIndex(int x) {
        for (int i=0; i<fittedParameters.length; i++) {
            if (selectedIndices[i] == x)
                return i;
        }
        return -1;
    }
    
    /**
     * Writes one regression row: ID, SMILES, experimental logP, then all IDCOUNT counts, each
     * followed by a tab, so the row ends with a tab. It also records which fragments this compound
     * uses.
     */
    private void appendRegressionRow() {
        File regressionFile = new File(regressionFileName);
        try {
            writer = new PrintWriter(new FileOutputStream(regressionFile, true));
        } catch (IOException iox) {
            System.err.println(iox);
        }
        writer.print(molID + "\t");
        // The SMILES is regenerated from the current molecule; isZwitterion has already swapped in
        // its pre-ionization clone.
        writer.print(molecule.toFormat("smiles") + "\t");
        writer.print(logP + "\t");

        for (int i=0; i<IDCOUNT; i++) {
            writer.print(fragmentCounts[i]+"\t");
            if (fragmentCounts[i] != 0) {
                // Increments once per compound, not by the count, so fragmentUsage[i] is the
                // number of compounds containing fragment i.
                fragmentUsage[i]++;
            }        
        }
        writer.println();
        writer.close();
    }
    
    /**
     * Stored value is written by the next appendRegressionRow.
     */
    protected void setlogP(double lP) {
        logP = lP;
    }
    
    protected void setmolID(int ID) {
        molID = ID;
    }
        
    /**
     * Reflects only the molecule most recently passed through prepareMolecule.
     */
    protected boolean isUnknownProblem() {
        return unknownProblem;
    }
    
    /**
     * Classifies the current molecule and writes it as a training row unless an atom is
     * unclassified or the molecule is a zwitterion.
     */
    protected void calclogPAtomID() {
        prepareMolecule();
        
        for (int x=0; x<atomCount; x++) {
            classifyAtom(x);
        }
        
        // One unmatched atom rejects the compound; its partial fragmentCounts are dropped by the
        // next prepareMolecule.
        if (unknownProblem) {
            return;
        }
        
        // The pKa-based check runs only after classification succeeded, so rejected compounds skip
        // the ionizer.
        if (isZwitterion()) {
            return;
        }
        
        // compoundCount is incremented only for compounds that reach appendRegressionRow.
        compoundCount++;
        appendRegressionRow();
    }
    
    /**
     * Runs a pKa calculation on the current molecule and reports whether it has ionizable atoms
     * and is a true zwitterion.
     */
    private boolean isZwitterion() {
        ionizer = new Ionizer();
        // The clone is taken before the ionizer receives the molecule, and both exits put it back.
        // Whatever the calculation does to the object it was given never reaches
        // appendRegressionRow.
        Molecule originalMol = molecule.cloneMoleculeWithDocument();
        
        ionizer.setpKaPrefixType(1);
        ionizer.setMolecule(molecule);
        ionizer.setMspHCalc(true);
        ionizer.calculatepKa(0);
        
        // Both conditions are required; a molecule with no ionizable atoms is never treated as a
        // zwitterion.
        if (ionizer.getIonizableAtomCount() != 0 && ionizer.isTrueZwitterIon()) {             
                molecule = originalMol;
                return true;
        }
        molecule = originalMol;
        return false;
    }
    
    /**
     * Adds to parameterCount rather than assigning it, so the caller must zero it first. Example:
     * usage {0, 3, 0, 1, 0, ...} adds 2.
     */
    private void countSelectedFragments() {
        for (int i=0; i<IDCOUNT; i++) {
            if (fragmentUsage[i] != 0)
                parameterCount++;      
        }
    }

    /**
     * Fits the full model on every row of the regression file. It then writes the parameter file
     * and predicts every row into the result file.
     */
    protected void logPRegression() {        
        LinearFitting fitting = new LinearFitting();
        // Relies on parameterCount being zero on entry, as initRegression leaves it.
        countSelectedFragments();
        // Rows must match the number of lines in the regression file, since n advances once per
        // line read.
        fitting.setMultyXYSize(compoundCount, parameterCount);
        File regressionFile = new File(regressionFileName);
        int n=0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(regressionFile));
            String line;
            while ((line = reader.readLine()) != null) {
                fitting.setYValue(n, parseExperimentalLogP(line));
                // Each line gives one y value and one x vector of parameterCount entries in
                // ascending fragment-ID order.
                fitting.setMultyXValue(n, parseFragmentCounts(line));
                n++;
            } // end while loop
            reader.close();
        } catch (IOException e) {
            System.err.println("Exception reading");
        }
        fitting.runMultyRegression();
        // fittedParameters[j] belongs to the fragment whose ID is selectedIndices[j] once
        // selectFragmentIndices has run.
        this.fittedParameters = fitting.getFittedParameters();
        selectedIndices = new int[fittedParameters.length];       
        stdErrors = new double[fittedParameters.length];
        for (int i=0; i<parameterCount; i++) {
            // Each standard error is the square root of the diagonal entry getCovij(i, i) for
            // column i.
            stdErrors[i] = Math.sqrt(fitting.getCovij(i,i));
        }  
        // Must come before writeParameterFile and processRegressionFile, because both look up
        // coefficients through selectedIndices.
        selectFragmentIndices();
        writeParameterFile();
        // Fills the result file that writeCVFile later extends, one line per regression row.
        processRegressionFile();

    }
    
    /**
     * Prints fragment ID, coefficient and standard error for each fit column to standard error
     * output.
     */
    private void printFittedParameters() {
        for (int i=0; i<fittedParameters.length; i++) {
            System.err.println(selectedIndices[i] + "  " + fittedParameters[i] + "  " + "+-" + stdErrors[i]);
        }
    }
    
    /**
     * Lists used fragment IDs in ascending order, the same order parseFragmentCounts packs
     * columns. Usage nonzero at IDs 1, 2 and 15 gives {1, 2, 15}.
     */
    private void selectFragmentIndices() {
        int count = 0;
        for (int i=0; i < IDCOUNT; i++) {
            if (fragmentUsage[i] != 0) {
                selectedIndices[count] = i;
                count++;
            }
        }
    }
    
    /**
     * Equals the number of fit columns after logPRegression; setReducedDesignMatrix restores it
     * after each leave-one-out fit.
     */
    protected int getFittedParameterCount() {
        return parameterCount;
    }
    
    protected double[] getFittedParameters() { 
        return fittedParameters;
    }

    /**
     * Scans characters and closes a field at each tab; the third closed field is parsed. For
     * "12<TAB>CCO<TAB>-0.31<TAB>0..." the tabs close "12", "CCO", then "-0.31", which is returned.
     */
    private double parseExperimentalLogP(String line) {
        int readStatus=0;
        int fieldStart=0;
        int fieldEnd=0;
        int fieldCount=0;
        String fieldString;
        for (int i=0; i < line.length(); i++) {
            // Single-character substring comparison; only an actual tab character separates
            // fields.
            if (line.substring(i, i+1).equals("\t")) {
                readStatus=1;
                fieldEnd=i;
                fieldCount++;
            }
            if (readStatus!=0) {
                fieldString=line.substring(fieldStart, fieldEnd);
                if (fieldCount==3) {
                    return Double.parseDouble(fieldString);
                }
                else {
                    readStatus=0;
                    fieldStart=fieldEnd+1;
                }
                    
            }
        }
        // Returns 0 for a line with fewer than three tabs, including an empty line.
        return 0;
    }

    /**
     * Same scan as parseExperimentalLogP; returns the text before the second tab, or null when the
     * line has fewer than two tabs.
     */
    private String parseSmiles(String line) {
        int readStatus=0;
        int fieldStart=0;
        int fieldEnd=0;
        int fieldCount=0;
        String fieldString;
        for (int i=0; i < line.length(); i++) {
            if (line.substring(i, i+1).equals("\t")) {
                readStatus=1;
                fieldEnd=i;
                fieldCount++;
            }
            if (readStatus!=0) {
                fieldString=line.substring(fieldStart, fieldEnd);
                if (fieldCount==2) {
                    return fieldString;
                }
                else {
                    readStatus=0;
                    fieldStart=fieldEnd+1;
                }
                    
            }
        }
        return null;
    }

    /**
     * Returns the text before the first tab as an integer, or -1 when the line has no tab. A
     * non-numeric ID throws NumberFormatException.
     */
    private int parseMolId(String line) {
        int readStatus=0;
        int fieldStart=0;
        int fieldEnd=0;
        int fieldCount=0;
        String fieldString;
        for (int i=0; i < line.length(); i++) {
            if (line.substring(i, i+1).equals("\t")) {
                readStatus=1;
                fieldEnd=i;
                fieldCount++;
            }
            if (readStatus!=0) {
                fieldString=line.substring(fieldStart, fieldEnd);
                if (fieldCount==1) {
                    return Integer.parseInt(fieldString);
                }
                else {
                    readStatus=0;
                    fieldStart=fieldEnd+1;
                }
                    
            }
        }
        return -1;
    }

    /**
     * Reads the count fields after the third tab. The field closed by tab k (k ≥ 4) belongs to
     * fragment k-4, and only fragments with nonzero usage are kept, packed in ID order.
     * parameterCount must already equal the number of such fragments.
     */
    private int[] parseFragmentCounts(String line) {
        int readStatus=0;
        int fieldStart=0;
        int fieldEnd=0;
        int fieldCount=0;
        int fragCount=0;
        String fieldString;
        int [] counts = new int[parameterCount];
        
        for (int i=0; i < line.length(); i++) {
            if (line.substring(i, i+1).equals("\t")) {
                readStatus=1;
                fieldEnd=i;
                fieldCount++;
            }
            // Fields 1 to 3 (ID, SMILES, logP) are passed over without being stored, because the
            // condition requires more than three tabs.
            if (readStatus!=0 && fieldCount>3) {
                fieldString=line.substring(fieldStart, fieldEnd);
                // Example: usage nonzero only for IDs 1 and 15 yields a two-element array holding
                // this row's counts of fragment 1 and fragment 15.
                if (fragmentUsage[fieldCount-4] != 0) {
                    counts[fragCount]=Integer.parseInt(fieldString);                   
                    fragCount++;
                }
                readStatus=0;
                fieldStart=fieldEnd+1;                        
            }
            else if (i==line.length()-1){
                fieldString=line.substring(fieldStart, i+1);
                if (fragmentUsage[IDCOUNT]!=0) {
                    counts[fragCount]=Integer.parseInt(fieldString);                
                    fragCount++;
                }                      
            }
        }
        return counts;        
    }      

    /**
     * True when the atom total exceeds three and fragment i appears in at least one training
     * compound.
     */
    private boolean isSelected(int numberOfAllAtoms, int i) {
        if (numberOfAllAtoms > 3 && fragmentUsage[i] != 0)
            return true;
        else
            return false;
    }
    
    /**
     * The array must have at least as many slots as there are regression rows, because
     * setReducedDesignMatrix stores at index dropLine.
     */
    public void initCVlogP(int sample_number) {
        cvPredictions = new double[sample_number];
    }
    /**
     * Leave-one-out step for row dropLine (0-based). It refits without that row, predicts the
     * dropped compound with the reduced model, and restores every field the refit changed.
     */
    public void setReducedDesignMatrix(int dropLine) {
        LinearFitting fitting = new LinearFitting();
        File regressionFile = new File(regressionFileName);
        String line = null;
        double cv_predictedlogP =0;
        int n=0;
        int [] nFrag = new int[parameterCount];
        String smiles=null;
        
        // The backups capture the full-model state that the reduced fit overwrites: column map,
        // usage, counts and coefficients.
        int [] selectedIndices_backup = new int[parameterCount];
        int [] fragmentUsage_backup = new int [IDCOUNT];
        int compoundCount_backup = compoundCount;
        int parameterCount_backup = parameterCount;
        // Keeping a reference is enough because the field is reassigned below, not written into.
        double [] fittedParameters_backup = fittedParameters;
        
        for (int i=0; i<parameterCount; i++) {
            selectedIndices_backup[i] = selectedIndices[i];
        }
        for (int i=0; i<IDCOUNT; i++) {
            fragmentUsage_backup[i] = fragmentUsage[i];
        }
        
        
        try {
            BufferedReader reader = new BufferedReader(new FileReader(regressionFile));
            // Reading dropLine+1 lines leaves line on the dropped row; dropLine 0 reads just the
            // first line.
            for (int i=0; i<dropLine+1; i++)
                line = reader.readLine();
            smiles = parseSmiles(line);
            // nFrag uses the full model's column order, so entry i belongs to fragment
            // selectedIndices_backup[i].
            nFrag = parseFragmentCounts(line);
            // Removing the dropped compound from usage means a fragment only it contains falls to
            // zero and gets no column in the reduced fit.
            for (int i=0; i<nFrag.length; i++) {
                if (nFrag[i] != 0) 
                    fragmentUsage[selectedIndices[i]]--;
            }
            reader.close();

            // Row and column counts for the reduced fit; parameterCount is zeroed because
            // countSelectedFragments adds to it.
            compoundCount = compoundCount - 1;
            parameterCount = 0;
            countSelectedFragments();
            fitting.setMultyXYSize(compoundCount, parameterCount);
        
            reader = new BufferedReader(new FileReader(regressionFile));
            line = "";
            n=0;        
            int dataset_line=0;
            // The dropped row is skipped while n counts only kept rows, so fit rows stay
            // contiguous.
            while ((line = reader.readLine()) != null) {
                if (dataset_line != dropLine) {
                    fitting.setYValue(n, parseExperimentalLogP(line));
                    fitting.setMultyXValue(n, parseFragmentCounts(line));
                    n++;
                }
                dataset_line++;
            } // end while loop
            reader.close();     

            fitting.runMultyRegression();
            fittedParameters = fitting.getFittedParameters();
            // A new column map for the reduced model, which may have fewer columns than the full
            // one.
            selectedIndices = new int[fittedParameters.length]; 
            selectFragmentIndices();        
        
            boolean stopFlag=false;
            // Sums reduced-model coefficients over the dropped compound's fragments, mapping each
            // column back to its fragment ID through the full-model backup.
            for (int i=0; i<nFrag.length && stopFlag == false; i++) {
                if (nFrag[i] != 0) {
                    int index = findParameterIndex(selectedIndices_backup[i]);
                    if (index != -1)
                        cv_predictedlogP += fittedParameters[index]*nFrag[i];
                    else {
                        //reduced model does not have one or more fragment
                        stopFlag = true;
                        // The fallback replaces any partial sum with calcTrueLogP. Example: if
                        // fragment 33 occurs only in the dropped compound, its usage falls from 1
                        // to 0, findParameterIndex gives -1, and the loop stops.
                        cv_predictedlogP = calcTrueLogP(smiles);
                    }
                }              
            }
        } catch (IOException e) {
            System.err.println("Exception reading");
        }
        
        //restore original values
        for (int i=0; i<IDCOUNT; i++) {
            fragmentUsage[i] = fragmentUsage_backup[i];
        }
        selectedIndices = new int [parameterCount_backup];
        for (int i=0; i<parameterCount_backup; i++) {
            selectedIndices[i] = selectedIndices_backup[i];
        }
        compoundCount = compoundCount_backup;
        parameterCount = parameterCount_backup;
        fittedParameters = fittedParameters_backup;
        
        //store cv predicted result
        cvPredictions[dropLine] = cv_predictedlogP;
    }
    
    /**
     * Predicts logP for a SMILES with the logP class's calclogPTrue; any exception, including a
     * parse failure, gives 0.
     */
    private double calcTrueLogP(String smiles) {
        logP calculator = new logP();
 
        try {
            MolInputStream in = new MolInputStream(new ByteArrayInputStream(smiles.getBytes()));
            calculator.setMolecule(new MolImporter(in, "smiles").read());
            return calculator.calclogPTrue();                
        } catch (Exception ex) { 
        }
        return 0;
    }
    
    /**
     * Copies each result line and appends that row's leave-one-out prediction, under a one-line
     * header. The output has columns id, experimental, model and cross-validated logP.
     */
    public void writeCVFile() {
        File resultFile = new File(resultFileName);
        File predictedFile = new File(predictedFileName);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(resultFile));
            // Opened without append, so the predicted file is rewritten on each call.
            writer = new PrintWriter(new FileOutputStream(predictedFile));
            int i = 0;
            String line = "";  
            writer.print("[id]" + "\t");
            writer.print("[exp.logP]" + "\t");
            writer.print("[model logP]" + "\t");
            writer.print("[cv. logP]");
            writer.println();     
            while ((line = reader.readLine()) != null) {
                writer.print(line + "\t");
                // Line i of the result file lines up with cvPredictions[i] because both follow
                // regression-row order.
                writer.print(cvPredictions[i]);
                writer.println();
                i++;
            }
            reader.close();
            writer.close();
        } catch (IOException e) {
            System.err.println("Exception reading");
        }
    }
    
    /**
     * Returns {heavy-atom fragment ID, hydrogen fragment ID}; the second entry stays 0 when the
     * atom has no implicit hydrogens. The effect callers rely on is the increment to
     * fragmentCounts.
     */
    int[] classifyAtom(int i) {
        int[] atomID = new int[2];
        // Must come first: it sets currentAtom, neighborCount and signature, which every classify
        // method reads.
        computeSignature(i);
        int atno = atoms[i].getAtno();
        int iHcount = atoms[i].getImplicitHcount();
            // Atomic numbers 6, 7, 8 and 16 and the four halogens have dedicated tables; every
            // other element goes to classifyOther.
            switch (atno) {
                case 6: 
                    atomID[0] = classifyCarbon(i);
                    break;
                case 7: 
                    atomID[0] = classifyNitrogen(i);
                    break;
                case 8:                     
                    atomID[0] = classifyOxygen(i);
                    break;
                case 9: case 17: case 35: case 53:  //F, Cl, Br, I 
                    atomID[0] = classifyHalogen(i);
                    break;
                case 16: 
                    atomID[0] = classifySulfur(i);
                    break;
                default:                    
                    atomID[0] = classifyOther(i);
            } 
        
             // Hydrogens are classified separately from their heavy atom and add their number to a
             // hydrogen fragment.
             if (iHcount != 0) {
                atomID[1] = countFragment(i, iHcount);
            }    
        
        return atomID;
    }
    
    /**
     * Resets the per-atom counters and rebuilds them from the atom's neighbors, then folds them
     * into one weighted integer.
     */
    private void computeSignature(int i) {       
        currentAtom = i;         
        heteroTripleCount = 0;
        aromaticCarbonCount = 0;
        heteroDoubleCount = 0;
        heteroSingleCount = 0;
        aromaticCarbonBondCount = 0;
        doubleBondCount = 0;
        heteroBondCount = 0;
        carbonSingleCount = 0;

        implicitHydrogens = atoms[i].getImplicitHcount();
        // neighborCount includes neighbor indices at or above atomCount, even though the loop
        // below skips them.
        neighborCount = chTable[i].length;

        for (int j=0; j<chTable[i].length; j++) {
            int neighbor = chTable[i][j];
            if (neighbor<atomCount) {
                    countNeighborBond(neighbor);
            }
        }
        // Worked values: three hydrogens plus one single bond to a non-aromatic carbon give 3 + 6
        // = 9. Three hydrogens plus a single bond to an aromatic-ring carbon give 3 + 50 = 53. One
        // hydrogen plus two aromatic bonds to carbon give 1 + 2592 = 2593.
        signature = 1*implicitHydrogens + 6*carbonSingleCount + 36*heteroBondCount + 216*doubleBondCount
                                + 1296*aromaticCarbonBondCount + 7776*heteroSingleCount + 46656*heteroDoubleCount
                                + 50*aromaticCarbonCount + 150*heteroTripleCount;
    }

    /**
     * Adds one to exactly one counter per neighbor, chosen by the neighbor's element and the bond
     * type between currentAtom and it.
     */
    private void countNeighborBond(int neighbor) {
        int atno = atoms[neighbor].getAtno();
        int bt;
            switch(atno) {
                case 6: 
                    // For a carbon neighbor, type 4 counts as aromatic and type 2 as double. Any
                    // other type, including triple, counts by whether the neighbor carbon has an
                    // aromatic bond anywhere.
                    bt=molecule.getBond(bhTable[currentAtom][neighbor]).getType();
                    if (bt == 4)
                        aromaticCarbonBondCount++;
                    else if (bt == 2)
                        doubleBondCount++;
                    else if (atoms[neighbor].hasAromaticBond())
                        aromaticCarbonCount++;
                    else
                        carbonSingleCount++;                
                    break;
                default:                     
                    // For a non-carbon neighbor, type 4 bonds are split by the neighbor's
                    // connection count and charge, and type 3 counts as triple. Single and double
                    // bonds both fall to heteroBondCount.
                    bt=molecule.getBond(bhTable[currentAtom][neighbor]).getType();
                    if (bt == 4) {
                        if (chTable[neighbor].length == 3)
                            heteroDoubleCount++;
                        else if (chTable[neighbor].length == 2) {
                            // A two-connected aromatic heteroatom with a charge other than 0 or -1
                            // adds to no counter.
                            double neighborCharge = atoms[neighbor].getCharge();
                            if (neighborCharge == 0) {
                                if (atno == 7) 
                                    heteroSingleCount++;
                                else
                                    heteroDoubleCount++;
                            }
                            else if (neighborCharge == -1) {
                                heteroDoubleCount++;
                            }
                        }
                        else
                            heteroSingleCount++;
                    }
                    else if (bt == 3)
                        heteroTripleCount++;
                    else
                        heteroBondCount++;
            }
    }
    
    /**
     * Maps the carbon's signature to a fragment ID through tables keyed by neighbor count.
     * Example: 14, two hydrogens plus two single carbons, gives fragment 2 under four neighbors.
     */
    private int classifyCarbon(int atomIndex){
        switch(neighborCount) {
            case 4: 
                switch(signature) {
                    case 4: 
                    case 9:
                    case 53:
                        fragmentCounts[1]++;
                        return 1;
                    case 14:
                    case 58:
                    case 102:
                        fragmentCounts[2]++;
                        return 2;                                    
                    case 19:
                    case 63:
                    case 107:
                    case 151:
                        fragmentCounts[3]++;
                        return 3;
                    case 24:
                    case 68:
                    case 112:
                    case 156:
                    case 200:
                        fragmentCounts[4]++;
                        return 4;                                   
                    case 39:
                        fragmentCounts[5]++;
                        return 5;
                    case 44:
                    case 88:
                        fragmentCounts[6]++;
                        return 6;
                    case 74:
                        fragmentCounts[7]++;
                        return 7;
                    case 49:
                    case 93:
                    case 137:
                    case 142:
                        fragmentCounts[8]++;
                        return 8;
                    case 79:
                    case 123:
                        fragmentCounts[9]++;
                        return 9;
                    case 109:
                        fragmentCounts[10]++;
                        return 10;
                    case 54:
                    case 98:
                    case 186:
                        fragmentCounts[11]++;
                        return 11;                   
                    case 84:
                    case 128:
                    case 172:
                        fragmentCounts[12]++;
                        return 12;
                    case 114:
                    case 158:
                        fragmentCounts[13]++;
                        return 13;
                    case 144:
                        fragmentCounts[14]++;
                        return 14;
                    default:
                        break;
                }
                //no match, continue with the three-neighbor table
            case 3:
                // Any charged carbon that reaches this point is rejected, whether it has three
                // neighbors or four unmatched ones.
                if (isCharged(currentAtom)) {
                    switch (signature) {
                        case 18:
                        default:
                            unknownProblem = true;
                            return -1;                  
                    }
                }
                switch (signature) {
                    // Example: 218, two hydrogens plus one double bond to carbon (2 + 216), gives
                    // fragment 15.
                    case 38:
                    case 218:
                        fragmentCounts[15]++;
                        return 15;
                    case 223:
                    case 267:
                        fragmentCounts[16]++;
                        return 16;
                    case 228:
                    case 238:
                    case 272:
                    case 316:
                        fragmentCounts[17]++;
                        return 17;
                    case 253:
                        fragmentCounts[18]++;
                        return 18;
                    case 258:
                    case 302:
                        fragmentCounts[19]++;
                        return 19;
                    case 284:
                    case 288:
                        fragmentCounts[20]++;
                        return 20;
                    // 2593, one hydrogen plus two aromatic bonds to carbon, gives fragment 24.
                    case 2593:
                        fragmentCounts[24]++;
                        return 24;
                    case 2598:
                    case 2642:
                    case 3888:
                        fragmentCounts[25]++;
                        return 25;
                    case 2628:
                        fragmentCounts[26]++;
                        return 26;                  
                    case 9073:
                        fragmentCounts[27]++;
                        return 27;
                    case 9078:
                    case 9122:
                    case 10368:
                        fragmentCounts[28]++;
                        return 28;
                    case 9108:
                    case 16848:
                        fragmentCounts[29]++;
                        return 29;                    
                    // 15553, one hydrogen plus two aromatic bonds to heteroatoms counted as single
                    // (1 + 2*7776), gives fragment 30.
                    case 15553:
                    case 93313:
                        fragmentCounts[30]++;
                        return 30;
                    case 15558:
                    case 15602:
                        fragmentCounts[31]++;
                        return 31;
                    case 15588:
                        fragmentCounts[32]++;
                        return 32;  
                    case 47953:
                        fragmentCounts[33]++;
                        return 33;
                    case 47958:
                    case 48002:
                    case 49248:
                        fragmentCounts[34]++;
                        return 34;
                    case 47988:
                        fragmentCounts[35]++;
                        return 35;   
                    case 43:
                        fragmentCounts[36]++;
                        return 36;
                    case 87:
                        fragmentCounts[37]++;
                        return 37;
                    case 48:
                        fragmentCounts[38]++;
                        return 38;
                    case 92:
                    case 122:
                    case 136:
                        fragmentCounts[39]++;
                        return 39;
                    case 73:
                    case 78:
                        fragmentCounts[40]++;
                        return 40;
                    case 108:
                        fragmentCounts[41]++;
                        return 41;
                    case 54433:
                        fragmentCounts[42]++;
                        return 42;
                    case 54438:
                    case 54482:
                    case 55728:
                    case 62208:
                    case 94608:
                        fragmentCounts[43]++;
                        return 43;
                    case 54468:
                        fragmentCounts[44]++;
                        return 44;
                    default:
                        break;
                }
                //no match, continue with the two-neighbor table
            case 2:
                // Example: 151, one hydrogen plus one triple bond to a heteroatom (1 + 150), gives
                // fragment 21 here. The same value under four neighbors would already have
                // returned fragment 3.
                switch (signature) {
                    case 7:            
                    case 151:
                        fragmentCounts[21]++;
                        return 21;
                    case 12:
                    case 56:
                    case 432:
                        fragmentCounts[22]++;
                        return 22;
                    case 48:
                        fragmentCounts[23]++;
                        return 23;
                    case 72:
                    case 156:
                    case 186:
                    case 200:
                        fragmentCounts[40]++;
                        return 40;
                    default:
                        // Every carbon that reaches this table unmatched ends here, including
                        // four- and three-neighbor carbons that fell through.
                        unknownProblem = true;
                        return -1;
                }
            // A carbon with 0, 1 or more than 4 connections has no table.
            default:
                unknownProblem = true;
                return -1;
        }
        
    }
    
    /**
     * Maps the nitrogen's signature to a fragment ID. Charge, a neighboring double-bonded
     * heteroatom and PolarGroups carboxy values can override the plain signature tables.
     */
    private int classifyNitrogen(int atomIndex){
        switch(neighborCount) {
            case 4: 
                // Only signatures 24 and 68 are accepted for charged four-neighbor nitrogens.
                if (isCharged(currentAtom)) {
                    switch (signature) {
                        case 24:
                             fragmentCounts[197]++;
                             return 197;
                        case 68:
                            fragmentCounts[198]++;
                            return 198;
                        default:
                            unknownProblem = true;
                            return -1; 
                    }
                }
                switch (signature) {
                    case 54:
                        // Uncharged four-neighbor nitrogen is accepted only with signature 54 and
                        // a carboxy value of 1200 from PolarGroups.
                        if (polarGroups.carboxy[currentAtom] == 1200) {
                            fragmentCounts[76]++;
                            return 76;
                        }
                        else {
                            unknownProblem = true;
                            return -1;
                        }
                    // Shares the default branch, so signature 2634 is rejected like any unlisted
                    // value.
                    case 2634:

                    default:
                        unknownProblem = true;
                        return -1;
                }          
            case 3:
                // Charged three-neighbor nitrogens are accepted only with signature 228 (fragment
                // 196) or 2598 (fragment 199).
                if (isCharged(currentAtom)) {
                    switch (signature) {
                        case 223:
                        case 267:
                        case 2593:
                        case 9078:
                        case 9108:
                            unknownProblem = true;
                            return -1;                    
                        case 228:
                            fragmentCounts[196]++;
                            return 196;
                        case 2598:
                            fragmentCounts[199]++;
                            return 199;
                        default:
                            unknownProblem = true;
                            return -1;                    
                    }
                }
                // A neighbor reached by a single or aromatic bond carries a double bond to N, O,
                // S, Se or Te. Signature 57 gives fragment 70; every other signature gives 72.
                if (hasConjugatedHetero(currentAtom)) {
                    switch (signature) {
                        case 57:
                            fragmentCounts[70]++;
                            return 70;
                        case 62:
                            fragmentCounts[72]++;
                            return 72;
                        default:
                            fragmentCounts[72]++;
                            return 72;                    
                    }
                }
                
                switch (signature) {
                    case 48:
                        fragmentCounts[72]++;
                        return 72;
                    case 8:
                        fragmentCounts[66]++;
                        return 66;
                    case 13:
                    case 73:
                        fragmentCounts[67]++;
                        return 67;
                    case 18:
                        fragmentCounts[68]++;
                        return 68;
                    case 38:
                    case 52:
                        fragmentCounts[69]++;
                        return 69;
                    case 101:
                    case 106:
                    case 150:
                        fragmentCounts[73]++;
                        return 73;
                    case 87:
                    case 258:
                    case 302:
                        fragmentCounts[78]++;
                        return 78;
                    case 57:
                        fragmentCounts[70]++;
                        return 70;
                    case 62:
                    case 92:
                        fragmentCounts[71]++;
                        return 71;
                    case 78:
                        // The carboxy value 100 selects fragment 77; any other value gives 76.
                        if (polarGroups.carboxy[currentAtom] == 100) {
                            fragmentCounts[77]++;
                            return 77;
                        }
                        fragmentCounts[76]++;
                        return 76;
                    case 108:
                        fragmentCounts[76]++;
                        return 76;
                    case 122:
                        // Both branches count fragment 76, so the carboxy value does not change
                        // the outcome for signature 122.
                        if (polarGroups.carboxy[currentAtom] == 1300) {
                            fragmentCounts[76]++;
                            return 76;
                        }
                        else {
                            fragmentCounts[76]++;
                            return 76;
                        }
                    case 3888:
                    case 54433:
                        fragmentCounts[75]++;
                        return 75;
                    case 2628:
                    case 9108:
                        // For 2628 and 9108, a double-bonded oxygen on the nitrogen itself selects
                        // 76 instead of 75.
                        if (hasDoubleBondedOxygen(currentAtom)) {
                            fragmentCounts[76]++;
                            return 76;
                        }
                        fragmentCounts[75]++;
                        return 75;
                    case 2593:
                    case 2598:
                    case 9073:
                    case 9078:
                    case 9122:
                    case 10368:
                    case 15553:
                    case 15558:
                    case 16848:
                        fragmentCounts[73]++;
                        return 73;

                    default:
                        break;
                }
                //no match, continue with the two-neighbor table
            case 2:          
            // Uncharged three-neighbor nitrogens left unmatched above also arrive here and are
            // looked up in the same table as one- and two-neighbor nitrogens.
            case 1:
                // Every charged nitrogen reaching this point is rejected, whichever signature it
                // has.
                if (isCharged(currentAtom)) {
                    switch (signature) {
                        case 12:
                        case 200:
                        case 2592:
                            unknownProblem = true;
                            return -1;
                        default:
                            unknownProblem = true;
                            return -1;                    
                    }
                }
                if (hasConjugatedHetero(currentAtom)) {
                    fragmentCounts[72]++;
                    return 72;
                }
                // Example: 12, two single bonds to non-aromatic carbon and no hydrogen, gives
                // fragment 74.
                switch (signature) {
                    case 6:
                    case 12:
                    case 42:
                    case 217:
                    case 222:
                    case 252:
                    case 54432:
                        fragmentCounts[74]++;
                        return 74;
                    case 72:
                    case 86:
                        fragmentCounts[78]++;
                        return 78;
                    case 266:                        
                        fragmentCounts[73]++;    
                        return 73;
                    // 2592, two aromatic bonds to carbon and no hydrogen, gives fragment 75.
                    case 2592:
                    case 9072:
                    case 15552:
                    case 47952:
                        fragmentCounts[75]++;
                        return 75;
                    default:
                        unknownProblem = true;
                        return -1;      
                }
            // A nitrogen with zero or more than four connections has no table.
            default:
                unknownProblem = true;
                return -1;                
        }    
        
    }
    
    /**
     * Maps the oxygen's signature to a fragment ID for one- and two-neighbor oxygens;
     * three-neighbor oxygens are rejected outright.
     */
    private int classifyOxygen(int atomIndex){
        switch(neighborCount) {
            case 3:
                unknownProblem = true;
                return -1;
            case 2: 
                switch (signature) {
                    // Signature 7 is one hydrogen plus one single bond to carbon. Conjugation with
                    // a double-bonded heteroatom, or a double bond on the first neighbor, gives
                    // 57; otherwise 56.
                    case 7:
                        // The boolean result is not used directly; foundFlag, set by the same
                        // call, carries the same value.
                        hasConjugatedHetero(currentAtom);
                        if (foundFlag) {
                            fragmentCounts[57]++;
                            return 57;
                        }
                        else if (isCarbonylCarbon(currentAtom)) {
                            fragmentCounts[57]++;
                            return 57;
                        }
                        else {
                            fragmentCounts[56]++;
                            return 56;
                        }
                    case 12:
                        hasConjugatedHetero(currentAtom);
                        if (foundFlag)
                            fragmentCounts[60]++;
                        else
                            fragmentCounts[60]++;
                        return 60;
                    case 42:
                        fragmentCounts[60]++;
                        return 60;
                     case 56:
                        fragmentCounts[60]++;
                        return 60;                        
                     case 72:
                        fragmentCounts[60]++;
                        return 60;
                     case 86:
                        fragmentCounts[60]++;
                        return 60; 
                     case 100:
                        fragmentCounts[60]++;
                        return 60;
                     case 2592:
                        fragmentCounts[60]++;
                        return 60;
                     case 9072:
                        fragmentCounts[60]++;
                        return 60;
                     case 15552:
                        fragmentCounts[60]++;
                        return 60;
                                        
                    case 37:
                        fragmentCounts[57]++;
                        return 57;
                    // 51, one hydrogen plus a single bond to an aromatic-ring carbon (1 + 50),
                    // gives 57.
                    case 51:
                        fragmentCounts[57]++;
                        return 57;
                        
                    default:
                        // Unlisted two-neighbor signatures fall into the one-neighbor table below,
                        // where a charged oxygen is rejected and an uncharged one is looked up
                        // again.
                        if (isCharged(currentAtom)) {
                            switch (signature) {
                                case 217:
                                case 252:
                                    unknownProblem = true;
                                    return -1;
                                default:
                                break;
                            }
                        }
                }
                //no match, continue with the one-neighbor table
            case 1:
                // Every charged oxygen reaching here is rejected, whichever signature it has.
                if (isCharged(currentAtom)) {
                    switch (signature) {
                        case 6:
                        case 36:
                        case 50:
                            unknownProblem = true;
                            return -1;
                        default:
                            unknownProblem = true;
                            return -1;
                    }
                }
                switch (signature) {
                    // 36 is one single or double bond to a non-carbon neighbor; isNitrogenOxide
                    // decides between 61 and 58.
                    case 36:                        
                        if (isNitrogenOxide(currentAtom)) {
                            fragmentCounts[61]++;
                            return 61;
                        }
                        else {
                            fragmentCounts[58]++;
                            return 58;
                        }
                    // 216 is a double bond to carbon with no hydrogen, giving fragment 58.
                    case 216:
                        fragmentCounts[58]++;
                        return 58;
                         
                    default:
                        unknownProblem = true;
                        return -1;
                }            
        }
        // Reached only for oxygens with no connections or more than three.
        unknownProblem = true;
        return -1;
    }
    
    /**
     * Uses only the signature; the neighbor count is not consulted, and any charged sulfur is
     * rejected.
     */
    private int classifySulfur(int atomIndex){
        if (isCharged(currentAtom)) {
            unknownProblem = true;
            return -1;
        }
        switch(signature) {
            // Example: 6, one single bond to carbon and no hydrogen, gives 108; 7 adds one
            // hydrogen and gives 106.
            case 6:
                fragmentCounts[108]++;
                return 108;
            case 7:
                fragmentCounts[106]++;
                return 106;
            case 12:
                fragmentCounts[107]++;
                return 107;
            case 36:
                fragmentCounts[108]++;
                return 108;
            case 42:
                fragmentCounts[107]++;
                return 107;
            case 48:
                fragmentCounts[109]++;
                return 109;                    
            case 51:
                fragmentCounts[111]++;
                return 111;                    
            case 56:
                fragmentCounts[111]++;
                return 111;                    
            case 86:
                fragmentCounts[111]++;
                return 111;
            case 84:
                fragmentCounts[110]++;
                return 110;                  
            case 92:
                fragmentCounts[109]++;
                return 109;
            case 100:
                fragmentCounts[107]++;
                return 107;                    
            case 108:
                fragmentCounts[114]++;
                return 114;                    
            case 114:
                fragmentCounts[112]++;
                return 112;                    
            case 122:
                fragmentCounts[109]++;
                return 109;                    
            case 128:
                fragmentCounts[110]++;
                return 110;            
            case 136:
                fragmentCounts[109]++;
                return 109;                   
            case 144:
                fragmentCounts[110]++;
                return 110;
            case 158:
                fragmentCounts[112]++;
                return 112;
            case 172:
                fragmentCounts[110]++;
                return 110;        
            case 216:
                fragmentCounts[108]++;
                return 108;
            // Two aromatic bonds to carbon (2592) or to heteroatoms give 113.
            case 2592:
            case 9072:
            case 15552:
                fragmentCounts[113]++;
                return 113;
            default:
                unknownProblem = true;
                return -1;

        }
    }
    
    /**
     * Elements outside the dedicated tables: the listed elements all share fragment 130 regardless
     * of bonding. Phosphorus and selenium use signature tables, and anything else is rejected.
     */
    private int classifyOther(int atomIndex){
        switch(atoms[atomIndex].getAtno()) {
            case 5:             //B
            case 11:            //Na
            case 12:            //Mg
            case 13:            //Al
            case 14:            //Si
            case 78:            //Pt
            case 79:            //Au
            case 80:            //Hg
            case 81:            //Tl
            case 82:            //Pb
            case 83:            //Bi
            case 19:            //K
            case 20:            //Ca
            case 24:            //Cr
            case 25:            //Mn
            case 26:            //Fe
            case 27:            //Co
            case 28:            //Ni
            case 29:            //Cu
            case 30:            //Zn
            case 33:            //As
            case 38:            //Sr
            case 47:            //Ag
            case 48:            //Cd
            case 50:            //Sn
            case 51:            //Sb
            case 56:            //Ba
                fragmentCounts[130]++;
                return 130;
            case 15:
                if (isCharged(currentAtom)) {
                    unknownProblem = true;
                    return -1;
                }
                // Example: 144, four single or double bonds to heteroatoms (4*36), gives fragment
                // 117.
                switch (signature) {
                    case 144:
                        fragmentCounts[117]++;
                        return 117;
                    case 18:
                        fragmentCounts[119]++;
                        return 119;
                    case 54:
                        fragmentCounts[116]++;
                        return 116;                   
                    case 108:
                        fragmentCounts[118]++;
                        return 118;
                    case 114:
                        fragmentCounts[120]++;
                        return 120;                   
                    default:
                        unknownProblem = true;
                        return -1;
                }
            case 34:            //Selenium
                // Selenium is never rejected: 215 gives 65 and every other signature gives 64.
                switch(signature) {
                    case 215:
                        fragmentCounts[65]++;
                        return 65;
                    case 2592:
                    case 9072:
                    case 15552:
                        fragmentCounts[64]++;
                        return 64;
                    default:
                        fragmentCounts[64]++;
                        return 64;
                }
            
            default:
                unknownProblem = true;
                return -1;               
        }
    }
    
    /**
     * Returns true when the first listed neighbor is carbon or silicon and has a type-2 bond to
     * any atom; other neighbors are not examined.
     */
    private boolean isCarbonylCarbon(int atomIndex) {
        int neighbor,neighborAtomicNumber, neighborsNeighbor;
        
        neighbor = chTable[atomIndex][0];
        neighborAtomicNumber = atoms[neighbor].getAtno();
        if (neighborAtomicNumber == 6 || neighborAtomicNumber == 14) {
            for (int x=0; x < chTable[neighbor].length; x++) {
                neighborsNeighbor = chTable[neighbor][x];
                if (neighborsNeighbor < atomCount) {
                    if (molecule.getBond(bhTable[neighbor][neighborsNeighbor]).getType() == 2) {    //find double bond
                        int atno = atoms[neighbor].getAtno();        
                        if (atno == 6 || atno == 14)          //if sp2 carbon or silicon
                            return true;
                    }
                }
            }
            //neighbor carbon is not sp2          
            return false;
        }
        return false;
    }
    
    /**
     * Any nonzero formal charge counts, positive or negative.
     */
    private boolean isCharged(int atomIndex) {
        double charge = atoms[atomIndex].getCharge();
        if (charge != 0)
            return true;
        else
            return false;      
    }
    
    /**
     * Picks the halogen's fragment from its first neighbor. A non-carbon neighbor takes the fixed
     * branch; for a carbon neighbor, the choice depends on that carbon's polarity points and
     * connection count.
     */
    private int classifyHalogen(int atomIndex) {
        int atno = atoms[atomIndex].getAtno();
        double atomEn=0;
        int polarNeighborPoints=0;        
        
        try {
            // A halogen with no listed neighbors throws here; the catch leaves polarNeighborPoints
            // at 0, which selects the level-0 fragments.
            int neighbor = chTable[atomIndex][0];
            int neighborAtno = atoms[chTable[atomIndex][0]].getAtno();
            // A halogen on any non-carbon atom gets 85, 90, 95 or 100 without the polarity
            // analysis.
            if (neighborAtno != 6) {
                switch (atno) {
                    case 9:
                        fragmentCounts[85]++;
                        return 85;
                    case 17:
                        fragmentCounts[90]++;
                        return 90;
                    case 35:
                        fragmentCounts[95]++;
                        return 95;
                    case 53:
                        fragmentCounts[100]++;
                        return 100;
                    default:
                        unknownProblem = true;
                        return -1;
                }
            }
            // Overwrites the shared neighborCount with the carbon's connection count;
            // computeSignature resets it for the next atom.
            neighborCount = chTable[neighbor].length;
            atomEn = electronegativity(neighbor);            
            // Polarity is measured on the carbon against the carbon's own electronegativity, so
            // the halogen counts too if electronegOf ranks it higher.
            polarNeighborPoints = countPolarNeighbors(neighbor, atomEn);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            //halogen without heavy atom neighbor
        }
        //unmatched cases fall through to the next polarity level
        switch (polarNeighborPoints) {
            case 0:
                switch (atno) {
                    case 9:
                        fragmentCounts[81]++;
                        return 81;
                    case 17:
                        fragmentCounts[86]++;
                        return 86;
                    case 35:
                        fragmentCounts[91]++;
                        return 91;
                    case 53:
                        fragmentCounts[96]++;
                        return 96;                    
                    default:
                        break;
                }
            // With one point, a carbon with 2 connections gives 85/90/95/100, 3 gives 84/89/94/99,
            // and 4 gives 81/86/91/96. Other connection counts fall into level 2.
            case 1:                                         
                switch (neighborCount) {
                    case 2:
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        } 
                        break;
                    case 3:
                        switch (atno) {
                            case 9:
                                fragmentCounts[84]++;
                                return 84;
                            case 17:
                                fragmentCounts[89]++;
                                return 89;
                            case 35:
                                fragmentCounts[94]++;
                                return 94;
                            case 53:
                                fragmentCounts[99]++;
                                return 99;                            
                        }
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        } 
                        break;
                    case 4:
                        switch (atno) {
                            case 9:
                                fragmentCounts[81]++;
                                return 81;
                            case 17:
                                fragmentCounts[86]++;
                                return 86;
                            case 35:
                                fragmentCounts[91]++;
                                return 91;
                            case 53:
                                fragmentCounts[96]++;
                                return 96;                            
                        }
                        switch (atno) {
                            case 9:
                                fragmentCounts[84]++;
                                return 84;
                            case 17:
                                fragmentCounts[89]++;
                                return 89;
                            case 35:
                                fragmentCounts[94]++;
                                return 94;
                            case 53:
                                fragmentCounts[99]++;
                                return 99;                            
                        }
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        } 
                        break;
                }
            // Two points: 3 connections give 85/90/95/100 and 4 give 82/87/92/97. Example:
            // chlorine on a four-connected carbon with two points gives 87.
            case 2:
                switch (neighborCount) {
                    case 3:
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        }
                        break;
                    case 4:
                        switch (atno) {
                            case 9:
                                fragmentCounts[82]++;
                                return 82;
                            case 17:
                                fragmentCounts[87]++;
                                return 87;
                            case 35:
                                fragmentCounts[92]++;
                                return 92;
                            case 53:
                                fragmentCounts[97]++;
                                return 97;                            
                        }
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        }
                        break;
                }
            // Three points: 3 connections give the 85 series and 4 give 83/88/93/98; other counts
            // fall into level 4.
            case 3:
                switch (neighborCount) {
                    case 3:
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        } 
                        break;
                    case 4:
                        switch (atno) {
                            case 9:
                                fragmentCounts[83]++;
                                return 83;
                            case 17:
                                fragmentCounts[88]++;
                                return 88;
                            case 35:
                                fragmentCounts[93]++;
                                return 93;
                            case 53:
                                fragmentCounts[98]++;
                                return 98;                            
                        }
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                        }
                        break;
                }
            // Level 4 accepts 2 to 4 connections with the 85 series; any other connection count
            // reaches the rejection below.
            case 4:
                switch (neighborCount) {
                    case 2:
                    case 3:
                    case 4:
                        switch (atno) {
                            case 9:
                                fragmentCounts[85]++;
                                return 85;
                            case 17:
                                fragmentCounts[90]++;
                                return 90;
                            case 35:
                                fragmentCounts[95]++;
                                return 95;
                            case 53:
                                fragmentCounts[100]++;
                                return 100;                            
                            default:
                                unknownProblem = true;
                                return -1;
                        }
                }
                break;
        }
        unknownProblem=true;
        return -1;
    }
    
    /**
     * Adds the atom's hydrogen count to one hydrogen fragment, chosen from the atom's polarity and
     * connectivity. Only carbon is analysed; hydrogens on other elements all go to 50.
     */
    private int countFragment(int index, int implicitHcount) {
        int connectivity=chTable[index].length;
        int polarNeighborPoints;
        double atomEn=0;
        
        switch (atoms[index].getAtno()) {
            case 6: 
                // Example: in an acetyl group the methyl carbon's single-bonded neighbor has a
                // double bond to non-aromatic oxygen, so the methyl's three hydrogens add 3 to
                // fragment 51.
                if (hasPolarDoubleBond(index)) {
                    fragmentCounts[51]+=implicitHcount;
                    return 51;
                }
                else {                    
                    atomEn = electronegativity(index);
                    polarNeighborPoints = countPolarNeighbors(index, atomEn);
                    //unmatched cases fall through to the next polarity level
                    switch(polarNeighborPoints) {
                        case 0:
                            switch(connectivity) {
                                case 2:
                                    fragmentCounts[48]+=implicitHcount;
                                    return 47;
                                case 3:
                                    fragmentCounts[47]+=implicitHcount;
                                    return 47;
                                case 4:
                                    // Four-connected, non-polar carbon: heteroatoms two bonds away
                                    // pick 46, 52, 53 or 54, and four or more pick 55.
                                    switch (countHeteroatomsOnNeighbors(index)) {
                                        case 0:
                                            fragmentCounts[46]+=implicitHcount;
                                            return 46;
                                        case 1:
                                            fragmentCounts[52]+=implicitHcount;
                                            return 52;
                                        case 2:
                                            fragmentCounts[53]+=implicitHcount;
                                            return 53;
                                        case 3:
                                            fragmentCounts[54]+=implicitHcount;
                                            return 54;
                                        default:                                    
                                            fragmentCounts[55]+=implicitHcount;
                                            return 55;
                                    }
                                default:
                                    break;
                            }
                        case 1:
                            switch(connectivity) {    
                                case 3:
                                    fragmentCounts[48]+=implicitHcount;
                                    return 48;
                                case 4:
                                    fragmentCounts[47]+=implicitHcount;
                                    return 47;
                                default:                                    
                                    break;
                            }
                        case 2:
                            switch (connectivity) {
                                case 3:
                                    fragmentCounts[49]+=implicitHcount;
                                    return 49;
                                case 4:
                                    fragmentCounts[48]+=implicitHcount;
                                    return 48;
                                default:                                    
                                    break;
                            }                            
                        // Level 3 returns 49 for 2 to 4 connections and 50 otherwise, so no carbon
                        // falls past it.
                        case 3:
                            switch (connectivity) {
                                case 4:
                                    fragmentCounts[49]+=implicitHcount;
                                    return 49;
                                case 3:
                                    fragmentCounts[49]+=implicitHcount;
                                    return 49;
                                case 2:
                                    fragmentCounts[49]+=implicitHcount;
                                    return 49;
                                default:                                    
                                    fragmentCounts[50]+=implicitHcount;
                                    return 50;
                            }                           
                        // Four points (the cap) give fragment 50.
                        default:                                    
                            fragmentCounts[50]+=implicitHcount;
                            return 50;

                    }
                } 
            
            // Reached only by non-carbon atoms, since every carbon path above returns.
            default:                //es posible?
                fragmentCounts[50]+=implicitHcount;
                return 50;                  
        }
        
    }
    
    /**
     * Counts atoms two bonds away with atomic number above 6, excluding the start atom and
     * aromatic sulfur. An atom reachable through two neighbors is counted twice.
     */
    private int countHeteroatomsOnNeighbors(int index) {
        int neighbor, nextNeighbor, atno;
        int heteroCount=0;
        
        for (int x=0; x<chTable[index].length; x++) {
            neighbor = chTable[index][x];
            if (neighbor<atomCount) {
                for (int nx=0; nx<chTable[neighbor].length; nx++) {
                    nextNeighbor = chTable[neighbor][nx];
                    if (nextNeighbor != index && nextNeighbor < atomCount) {
                        atno = atoms[nextNeighbor].getAtno();
                        if (atno > 6) {
                            if (atno == 16) {       //sulfur
                                if (!isAromatic(nextNeighbor)) {
                                    heteroCount++;
                                }
                            }
                            else {
                                heteroCount++;

                            }
                        }
                    }
                }
            }
        }
        return heteroCount;
    }
    
    /**
     * True when a single-bonded carbon or sulfur neighbor has a bond above type 1 to an atom
     * heavier than carbon that isPolarAtom rejects. A non-aromatic carbonyl oxygen qualifies.
     */
    private boolean hasPolarDoubleBond(int index) {
        int neighbor, angularNeighbor;
        int atno=-1;
        
        foundFlag = false;
        for (int x=0; x<chTable[index].length; x++) {
            neighbor=chTable[index][x];
            if (neighbor<atomCount) {
                atno = atoms[neighbor].getAtno();
                int bt=molecule.getBond(bhTable[index][neighbor]).getType();
                // Only single bonds from the start atom are followed, so its own multiple bonds
                // never qualify.
                if ((atno == 6 || atno == 16) && bt == 1) {           //bond to carbon or sulfur
                    for (int y=0; y<chTable[neighbor].length; y++) {
                        angularNeighbor = chTable[neighbor][y];
                        if (angularNeighbor<atomCount) {
                            int bt2=molecule.getBond(bhTable[neighbor][angularNeighbor]).getType();
                            // Type 4 aromatic bonds also pass this test, since only types above 1
                            // are required.
                            if (bt2 > 1) {                          //if is double bond or triple bond
                                if (!isPolarAtom(angularNeighbor)) {
                                    // foundFlag is also set for a non-polar carbon partner, in
                                    // which case the search continues without returning.
                                    foundFlag = true;                                    
                                    if (atoms[angularNeighbor].getAtno() > 6) 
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
     * Only atoms with an aromatic bond can be polar. Aromatic nitrogen depends on its connections
     * and charge; aromatic non-carbon, non-nitrogen atoms are polar.
     */
    private boolean isPolarAtom(int index) {
        int atno;
        if (isAromatic(index)) {
            atno = atoms[index].getAtno();
            if (atno == 7) {                //nitrogen
                int nCharge = atoms[index].getCharge();
                // Two-connected uncharged aromatic N is non-polar. Three-connected is polar unless
                // its charge is +1, and two-connected with charge -1 is polar.
                if (chTable[index].length == 2 && nCharge == 0)          //aromatic N, lone pair is not exposed, N=N
                    return false;
                else if (chTable[index].length == 3) {
                    if (nCharge == 1)
                        return false;
                    return true;
                }
                else if (chTable[index].length == 2 && nCharge == -1)
                    return true;
                else if (hasDoubleBondedOxygen(index))
                    return false;
            }
            else if (atno != 6) {           //aromatic O, S
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    /**
     * True when any neighbor within atomCount is oxygen joined by a type-2 bond.
     */
    private boolean hasDoubleBondedOxygen(int index) {
        int neighbor, bondType, atno;
        for (int x=0; x<chTable[index].length; x++) {
            neighbor = chTable[index][x];
            if (neighbor<atomCount) {                
                atno = atoms[neighbor].getAtno();
                bondType = molecule.getBond(bhTable[index][neighbor]).getType();
                if (atno == 8 && bondType == 2) {           //double bonded oxygen
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Decides whether an oxygen's first neighbor is a nitrogen oxide. An aromatic N with one
     * multiply bonded oxygen qualifies, as does a non-aromatic N with two.
     */
    private boolean isNitrogenOxide(int atomIndex) {
        int neighbor, neighborsNeighbor, atno;
        int oxygenCount=0;
        
        neighbor = chTable[atomIndex][0];
        if (neighbor>=atomCount)
            return false;
        atno = atoms[neighbor].getAtno();        
	if (atno == 7) {                                      //if bonded to nitrogen      
            for (int x=0; x<chTable[neighbor].length; x++) {
                neighborsNeighbor=chTable[neighbor][x];
                if (neighborsNeighbor<atomCount) {
                    int bt=molecule.getBond(bhTable[neighbor][neighborsNeighbor]).getType();
                    // The starting oxygen itself is among the nitrogen's neighbors and counts
                    // whenever its own bond is above type 1.
                    if (bt > 1) {                                   //if is potential oxide
                        if (atoms[neighborsNeighbor].getAtno() == 8)              //bond to oxygen
                            oxygenCount++;
                    }
                }
            } 
            // An aromatic nitrogen whose oxygen count is not 1 falls through to the false return
            // below.
            if (atoms[neighbor].hasAromaticBond()) {
                if (oxygenCount == 1)
                    return true;                    //aromatic nitrogen oxide (as pyridine N-oxide)
            }
            else if (oxygenCount == 2)    
                return true;                        //aliphatic nitro compounds
            else
                return false;
        }
	
        return false;
    }
    
    /**
     * Looks up the electronegativity of the atom's element through MolAtom.electronegOf.
     */
    private double electronegativity(int atomIndex) {
        int atomicNumber = atoms[atomIndex].getAtno();
        return atoms[atomIndex].electronegOf(atomicNumber);
    }
    
    /**
     * Scores bonds to neighbors more electronegative than the atom. Each plain bond adds its type,
     * and aromatic neighbors add 1 or 2. Example: a carboxyl carbon with =O and -OH scores 2 + 1 =
     * 3 if electronegOf ranks oxygen above carbon.
     */
    private int countPolarNeighbors(int index, double index_Ele) {
        int neighborPoints=0;
        int neighborAtno;
        double nEn;
        int refineDoubleOxygen=0;
        
        for (int x=0; x < chTable[index].length; x++) {
            int neighbor = chTable[index][x];
            if (neighbor<atomCount) {
                nEn = electronegativity(neighbor);                    
                if (nEn > index_Ele) {                                  //filter by electronegativity
                    refineDoubleOxygen=0;
                    int bt = molecule.getBond(bhTable[index][neighbor]).getType();
                    if (bt == 4) {                          //bond to aromatic atom
                        neighborAtno = atoms[neighbor].getAtno();
                        if (neighborAtno == 7) {                // aromatic nitrogen    
                            if (hasDoubleBondedOxygen(neighbor))
                                refineDoubleOxygen=1;
                            // A two-connected aromatic nitrogen, or one bearing a double-bonded
                            // oxygen, adds 2; a three-connected one adds 1.
                            if (chTable[neighbor].length == 2 || refineDoubleOxygen == 1)
                                neighborPoints+=2; 
                            else if (chTable[neighbor].length == 3)
                                neighborPoints++;
                        }
                        else if (neighborAtno != 7)         // aromatic O,S
                            neighborPoints++;
                    } 
                    else if (bt != 4) {
                        neighborPoints+=bt;
                    }
                }
            }
        }
        // Example: sulfur with two =O and two -O would score 2 + 2 + 1 + 1 = 6 and is capped to 4,
        // so the switch levels above never see more than 4.
        if (neighborPoints > 4)
            neighborPoints = 4;                 //sulfate, phosphate
        return neighborPoints;
    }
    
    /**
     * Returns true and sets foundFlag when a neighbor reached by a single or aromatic bond has a
     * double bond to N, O, S, Se or Te. Example: an amide nitrogen's carbonyl carbon.
     */
    private boolean hasConjugatedHetero(int index) {
        int neighbor, neighborAtomicNumber, bondType, nnNeighbor;
        
        foundFlag = false;
        for (int x=0; x<chTable[index].length; x++) {
            neighbor = chTable[index][x];
            if (neighbor<atomCount) {
                bondType=molecule.getBond(bhTable[index][neighbor]).getType();
                // The bond back to the start atom is never type 2 on this path, so the start atom
                // cannot satisfy its own test.
                if (bondType == 1 || bondType == 4) {                           //single or aromatic bond to the neighbor
                    for (int nx=0; nx<chTable[neighbor].length; nx++) {
                        nnNeighbor = chTable[neighbor][nx];
                        if (nnNeighbor<atomCount) {                        
                            neighborAtomicNumber=atoms[nnNeighbor].getAtno();
                            switch(neighborAtomicNumber) {
                                case 7:
                                case 8:
                                case 16:            // Sulfur
                                case 34:        //selenium
                                case 52:            //Tellurium
                                    if (molecule.getBond(bhTable[neighbor][nnNeighbor]).getType() == 2) {// if there is a double bond between
                                        foundFlag = true;
                                        return true;                                                            // neighbor and polar atom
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
     * Aromaticity here means the atom has at least one aromatic bond, as reported by
     * MolAtom.hasAromaticBond.
     */
    private boolean isAromatic(int index) {
        if (atoms[index].hasAromaticBond())
            return true;
        else
            return false;
    }
}
