package beldetia.calculations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * pKa values of the acidic and basic centres of a molecule: the typical value of each centre type
 * (resource pKaBase.dat), optionally corrected by the coefficients createpKaCenterDataFile fits,
 * and the microspecies the centres give at a pH.
 */
public class Ionizer {
    private static final Map<String, Double> BASE = new HashMap<>();

    static {
        // Each line is a centre type and its value, separated by a tab. An IOException makes
        // loading of the class fail.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Ionizer.class.getResourceAsStream("pKaBase.dat")))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                BASE.put(f[0], Double.valueOf(f[1]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    boolean micropKaCalc;
    int aromType = -1;
    pKa pkalc;
    int microSpecCount;
    int[][] symmetryGroups;
    private Molecule mol;
    private boolean mspHCalc;
    private boolean useLibrary;
    private boolean loocv;
    private boolean reversStartOrder;
    private int prefixType;
    private double acidLimit = 20;
    private String libraryPath;
    /** Micro pKa per atom: acid (loses a proton) and base (its conjugate acid), NaN where none. */
    private double[] acid;
    private double[] base;
    private int[] symClass;
    private int[] sites;

    /** Keeps a clone of m with its hydrogens made implicit. */
    public void setMolecule(Molecule m) {
        // Implicitizing hydrogens works on a clone, so the caller's molecule keeps its explicit
        // hydrogens.
        mol = m.cloneMoleculeWithDocument();
        mol.implicitizeHydrogens(511);
    }

    public void setMspHCalc(boolean f) {
        mspHCalc = f;
    }

    public void setpKaPrefixType(int t) {
        prefixType = t;
    }

    public void setReversStartOrder(boolean f) {
        reversStartOrder = f;
    }

    public void setAcidicpKaUpperLimit(double l) {
        acidLimit = l;
    }

    /** With true each centre's value is corrected by the fitted coefficients of its type. */
    public void useCorrectionLibrary(boolean f) {
        useLibrary = f;
    }

    /** The directory createpKaCenterDataFile fitted its coefficients in. */
    public void setTemporarypKaDirectionPath(String p) {
        libraryPath = p;
    }

    /** With true the leave-one-out coefficients (.datcv) are read. */
    public void setLoocvFlag(boolean f) {
        loocv = f;
    }

    /** Acidic values above the upper limit and basic values below basicLowerLimit are dropped. */
    public void calculatepKa(double basicLowerLimit) {
        // Aromatization happens on a second copy, so mol stays as setMolecule left it for later
        // calls.
        Molecule copy = mol.cloneMoleculeWithDocument();
        if (aromType >= 0) {
            copy.aromatize(aromType);
        }
        pKaParameters p = new pKaParameters(copy);
        p.createpKaParamters();
        pkalc = p.pka;
        acid = new double[copy.getAtomCount()];
        base = new double[acid.length];
        Arrays.fill(acid, Double.NaN);
        Arrays.fill(base, Double.NaN);
        createpKaCenterDataFile types = new createpKaCenterDataFile();
        types.pKapara = p;
        for (int c = 0; c < p.centerCount2; c++) {
            // A centre with no type, or a type missing from pKaBase.dat, is skipped and keeps NaN.
            Double value = p.centerType[c] == null ? null : BASE.get(p.centerType[c]);
            if (value == null) {
                continue;
            }
            int index = types.getCenterIndex(c);
            // The fitted correction is subtracted from the base value of the type.
            double v = value - (useLibrary ? correction(types.mainDirIndex, index, p.pType[c]) : 0);
            // A negative pKaType stores an acidic value and a positive one a basic value. A value
            // outside its limit, or a zero type, leaves NaN.
            if (types.pKaType < 0 && v <= acidLimit) {
                acid[p.centerIndex[c]] = v;
            } else if (types.pKaType > 0 && v >= basicLowerLimit) {
                base[p.centerIndex[c]] = v;
            }
        }
        List<Integer> s = new ArrayList<>();
        for (int i = 0; i < acid.length; i++) {
            if (!Double.isNaN(acid[i]) || !Double.isNaN(base[i])) {
                s.add(i);
            }
        }
        // sites holds atom indexes in ascending order. This order is the digit order of the
        // microspecies index.
        sites = s.stream().mapToInt(Integer::intValue).toArray();
        setSymmetryGroupInfo();
        microSpecCount = 0;
        // The count is the product of the state counts: two sites with 2 and 3 states give 6. It
        // stays 0 without mspHCalc, so getMspH returns an empty array.
        if (mspHCalc) {
            microSpecCount = 1;
            for (int a : sites) {
                microSpecCount *= states(a).length;
            }
        }
    }

    /** The sum of the fitted coefficients of the descriptors, 0 without a coefficient file. */
    private double correction(int family, int index, String[] descriptors) {
        // The file is libraryPath/<type directory>/<index>.dat, or .datcv for leave-one-out. A
        // negative index or a missing file gives no correction.
        File f = new File(libraryPath + "/" + createpKaCenterDataFile.PKA_TYPES[family], index + (loocv ? ".datcv" : ".dat"));
        if (index < 0 || !f.exists()) {
            return 0;
        }
        Map<String, Double> coef = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(f))) {
            for (String line; (line = in.readLine()) != null; ) {
                int t = line.lastIndexOf('\t');
                // The descriptor runs up to the last tab, so descriptors may themselves contain
                // tabs.
                coef.put(line.substring(0, t), Double.valueOf(line.substring(t + 1)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        double sum = 0;
        // The descriptor list ends at an "END" entry. Descriptors absent from the file add 0.
        for (int k = 0; !descriptors[k].equals("END"); k++) {
            sum += coef.getOrDefault(descriptors[k], 0.0);
        }
        return sum;
    }

    /**
     * @param sign -1 the acidic pKa of the atom, +1 its basic pKa
     * @return NaN where the atom has none; the macro constant of equivalent centres unless micropKaCalc
     */
    public double getpKa(int atom, int sign) {
        double v = (sign < 0 ? acid : base)[atom];
        if (micropKaCalc || Double.isNaN(v)) {
            return v;
        }
        // n counts the equivalent sites that have a value of this sign, the atom itself included,
        // so n >= 1 and a lone centre is unchanged.
        int n = 0;
        for (int[] g : symmetryGroups) {
            n += g[0] == symClass[atom] && !Double.isNaN((sign < 0 ? acid : base)[g[1]]) ? 1 : 0;
        }
        // This is the statistical correction: two equivalent acids with micro pKa 4.00 give 4.00 -
        // log10(2) = 3.70, and two bases give 4.30.
        return v + sign * Math.log10(n);
    }

    public int getIonizableAtomCount() {
        return sites.length;
    }

    /** Classes of equivalent atoms by iterated neighbour invariants; symmetryGroups[k] = {class, atom}. */
    public void setSymmetryGroupInfo() {
        int n = acid.length;
        symClass = new int[n];
        // A refinement loop. Each key includes the previous class, so classes only split; the loop
        // stops once a round adds no class.
        for (int classes = 0; ; ) {
            String[] key = new String[n];
            for (int i = 0; i < n; i++) {
                List<Integer> nb = new ArrayList<>();
                int h = 0;
                for (int j : pkalc.cHtab[i]) {
                    // Hydrogen neighbours are counted, not classed.
                    if (j >= n) {
                        h++;
                    } else {
                        // Bond type and neighbour class are packed into one int. This is
                        // unambiguous because a class index is below n.
                        nb.add(pkalc.mol.getBond(pkalc.bHtab[i][j]).getType() * n + symClass[j]);
                    }
                }
                nb.sort(null);
                MolAtom a = pkalc.atomArray[i];
                key[i] = symClass[i] + " " + a.getAtno() + " " + a.getCharge() + " " + h + " " + nb;
            }
            List<String> distinct = new ArrayList<>(new TreeSet<>(Arrays.asList(key)));
            for (int i = 0; i < n; i++) {
                // Classes are renumbered each round as positions in the sorted distinct keys.
                symClass[i] = distinct.indexOf(key[i]);
            }
            if (distinct.size() == classes) {
                break;
            }
            classes = distinct.size();
        }
        symmetryGroups = new int[sites.length][];
        for (int k = 0; k < sites.length; k++) {
            symmetryGroups[k] = new int[] {symClass[sites[k]], sites[k]};
        }
    }

    /** @return true if two ionizable atoms are equivalent */
    public boolean isSymmetric() {
        for (int[] g : symmetryGroups) {
            for (int[] h : symmetryGroups) {
                // Reference comparison: each site has its own array, so equal classes on two
                // different sites are found.
                if (g != h && g[0] == h[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return true if an acidic pKa lies below a basic pKa of another atom */
    public boolean isTrueZwitterIon() {
        for (int i : sites) {
            for (int j : sites) {
                // Comparisons with NaN are false, so only an atom with an acidic value against
                // another with a basic value can match.
                if (i != j && acid[i] < base[j]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The charges an ionizable atom takes: +1 protonated, 0 neutral, -1 deprotonated. */
    private int[] states(int a) {
        // An acid-only site takes {0, -1}, a base-only site {1, 0}, and a site with both takes {1,
        // 0, -1}.
        return Double.isNaN(base[a]) ? new int[] {0, -1} : Double.isNaN(acid[a]) ? new int[] {1, 0} : new int[] {1, 0, -1};
    }

    /** Percentages of the microspecies at pH, the sites independent (Henderson-Hasselbalch); they sum to 100. */
    public double[] getMspH(double pH) {
        double[] p = new double[microSpecCount];
        // i is a mixed-radix number with one digit per site, the first site least significant.
        // With 2 and 3 states, i = 3 selects st[1] of each.
        for (int i = 0; i < microSpecCount; i++) {
            p[i] = 100;
            int r = i;
            for (int a : sites) {
                int[] st = states(a);
                double sum = 0;
                double w = 0;
                for (int q : st) {
                    // These are relative weights: protonated 10^(pKb - pH), deprotonated 10^(pH -
                    // pKa), neutral 1. An acid with pKa 4 at pH 7 gives 1 : 1000, which is 99.9 %
                    // anion.
                    double x = q > 0 ? Math.pow(10, base[a] - pH) : q < 0 ? Math.pow(10, pH - acid[a]) : 1;
                    sum += x;
                    // The states of a site are distinct, so exactly one of them supplies w.
                    w = q == st[r % st.length] ? x : w;
                }
                p[i] *= w / sum;
                r /= st.length;
            }
        }
        return p;
    }

    /** Microspecies i: each ionizable atom charged 0 or +-1 with its hydrogens changed to match, same atom order. */
    public Molecule getMspHMolecule(int i) {
        Molecule m = pkalc.mol.cloneMoleculeWithDocument();
        for (int a : sites) {
            int[] st = states(a);
            // The decoding is the same as in getMspH, so molecule i matches percentage i.
            int q = st[i % st.length];
            i /= st.length;
            MolAtom atom = m.getAtom(a);
            // The hydrogen count follows the charge change: going from 0 to -1 removes one H, and
            // going from 0 to +1 adds one.
            atom.setImplicitHcount(atom.getImplicitHcount() - atom.getCharge() + q);
            atom.setCharge(q);
        }
        return m;
    }

    public int[] getSpecialGroups() {
        return pkalc.pg.carboxy;
    }

    public boolean getHValenceError() {
        return pkalc.getHValenceError();
    }
}
