/*
 * Stand-in for the maker's structure toolkit (not the original): its 3D cleaner, here a small
 * distance-geometry embedding. CDK's 3D builder was tried and gave 1.8 A ring bonds for phenol,
 * so it is not used.
 */
package beldetia.marvin.modules;

import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.openscience.cdk.config.Elements;

/**
 * Gives a molecule (hydrogens explicit) 3D coordinates. Targets: bond lengths from covalent radii,
 * 1-3 distances from the ideal angle of the middle atom (the polygon angle inside a small ring), a
 * lower bound for the other pairs; sp2 atoms lie in the plane of their neighbours (and of the atoms
 * across a double or aromatic bond), sp atoms on a line. The pairs are corrected one by one from a
 * fixed-seed start in 4D whose fourth coordinate is then squeezed out; the best of a few starts is kept.
 */
public class Clean3D extends MarvinModule {
    private static final int ITERATIONS = 600;
    private static final int ATTEMPTS = 10;
    // Correction weights: bonds, 1-3 pairs, other pairs (lower bound only)
    private static final double BOND = 1;
    private static final double ANGLE = 0.5;
    private static final double OTHER = 0.2;
    // Pull of the flat groups: an atom's own plane or line, the plane across a double bond
    private static final double[] PULL = {0.2, 0.02};

    private int n;
    private double[][] target;
    private double[][] weight;
    private double[][] path;
    private List<int[]> flat;

    /**
     * @param args {molecule, options}; the molecule gets its coordinates in place
     * @return the molecule
     */
    public Object modfunc(Object[] args) {
        Molecule mol = (Molecule) args[0];
        n = mol.getAtomCount();
        target = new double[n][n];
        weight = new double[n][n];
        flat = new ArrayList<int[]>();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                target[i][j] = 0.75 * (vdw(mol.getAtom(i)) + vdw(mol.getAtom(j)));
                weight[i][j] = OTHER;
            }
        }
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            int i = mol.indexOf(b.getAtom1());
            int j = mol.indexOf(b.getAtom2());
            target[i][j] = target[j][i] = bondLength(b);
            weight[i][j] = weight[j][i] = BOND;
        }
        // Shortest bond paths: the first estimate of the distances of the other pairs
        path = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                path[i][j] = weight[i][j] == BOND ? target[i][j] : i == j ? 0 : Double.POSITIVE_INFINITY;
            }
        }
        for (int k = 0; k < n; k++) {
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    path[i][j] = Math.min(path[i][j], path[i][k] + path[k][j]);
                }
            }
        }
        double[][] ringAngle = new double[n][n]; // for the two ring neighbours of a ring atom, the polygon angle
        for (int[] ring : mol.getSSSR()) {
            for (int p = 0; p < ring.length; p++) {
                int i = ring[(p + ring.length - 1) % ring.length];
                int j = ring[(p + 1) % ring.length];
                double angle = 180.0 * (ring.length - 2) / ring.length;
                ringAngle[i][j] = ringAngle[j][i] = ringAngle[i][j] > 0 ? Math.min(ringAngle[i][j], angle) : angle;
            }
        }
        for (int c = 0; c < n; c++) {
            MolAtom atom = mol.getAtom(c);
            int[] nb = neighbours(mol, atom);
            double ideal = idealAngle(atom);
            boolean planar = ideal == 120 && nb.length == 3; // its three angles add up to 360
            double ringSum = 0;
            int free = 3;
            for (int p = 0; planar && p < 3; p++) {
                double ring = ringAngle[nb[p]][nb[(p + 1) % 3]];
                ringSum += ring;
                free -= ring > 0 ? 1 : 0;
            }
            for (int p = 0; p < nb.length; p++) {
                for (int q = p + 1; q < nb.length; q++) {
                    int i = nb[p];
                    int j = nb[q];
                    if (weight[i][j] < BOND) {
                        double ring = ringAngle[i][j];
                        double angle = planar ? (ring > 0 ? ring : (360 - ringSum) / free) : ring > 0 ? Math.min(ring, ideal) : ideal;
                        double cos = Math.cos(Math.toRadians(angle));
                        double a = bondLength(atom.getBond(p));
                        double d = bondLength(atom.getBond(q));
                        target[i][j] = target[j][i] = Math.sqrt(a * a + d * d - 2 * a * d * cos);
                        weight[i][j] = weight[j][i] = ANGLE;
                    }
                }
            }
            // Flat groups {atom, plane atoms or line atoms (-1 as the third), kind}
            if (ideal == 180 && nb.length == 2 || planar) {
                flat.add(new int[] {c, nb[0], nb[1], planar ? nb[2] : -1, 0});
            }
            for (int q = 0; planar && q < 3; q++) {
                int type = atom.getBond(q).getType();
                MolAtom next = atom.getBond(q).getOtherAtom(atom);
                boolean across = (type == 2 || type == MolBond.AROMATIC) && next.getBondCount() == 3;
                for (int d : across ? neighbours(mol, next) : new int[0]) {
                    if (d != c) {
                        flat.add(new int[] {d, nb[0], nb[1], nb[2], 1});
                    }
                }
            }
        }
        double[][] best = null;
        double bestError = Double.POSITIVE_INFINITY;
        for (int attempt = 0; attempt < ATTEMPTS && bestError > 0.1; attempt++) {
            double[][] x = embed(attempt);
            double error = 0; // the largest deviation from a bond length or 1-3 distance
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    if (weight[i][j] >= ANGLE) {
                        error = Math.max(error, Math.abs(Math.sqrt(dist2(x[i], x[j])) - target[i][j]));
                    }
                }
            }
            if (error < bestError) {
                best = x;
                bestError = error;
            }
        }
        for (int i = 0; i < n; i++) {
            mol.getAtom(i).setXYZ(best[i][0], best[i][1], best[i][2]);
        }
        mol.setDim(3);
        return mol;
    }

    private double[][] embed(long seed) {
        Random random = new Random(seed);
        double[][] x = new double[n][4];
        for (double[] xi : x) {
            for (int d = 0; d < 4; d++) {
                xi[d] = (random.nextDouble() - 0.5) * 2 * Math.cbrt(n);
            }
        }
        double[] v = new double[4];
        for (int it = 0; it < ITERATIONS; it++) {
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    for (int d = 0; d < 4; d++) {
                        v[d] = x[j][d] - x[i][d];
                    }
                    double r = Math.sqrt(dist2(x[i], x[j]));
                    double t = target[i][j];
                    if (weight[i][j] == OTHER) {
                        if (it < ITERATIONS / 3 && path[i][j] < Double.POSITIVE_INFINITY) {
                            t = Math.max(t, 0.8 * path[i][j]); // first spread the molecule out
                        } else if (r >= t) {
                            continue; // a lower bound that holds
                        }
                    }
                    double f = 0.5 * weight[i][j] * (r - t) / Math.max(r, 1e-6);
                    for (int d = 0; d < 4; d++) {
                        x[i][d] += f * v[d];
                        x[j][d] -= f * v[d];
                    }
                }
            }
            for (int q = 0; it >= ITERATIONS / 2 && q < flat.size(); q++) {
                flatten(x, flat.get(q));
            }
            if (it >= ITERATIONS / 3) {
                for (double[] xi : x) {
                    xi[3] *= 0.9;
                }
            }
        }
        return x;
    }

    private static double dist2(double[] a, double[] b) {
        double s = 0;
        for (int d = 0; d < 4; d++) {
            s += (a[d] - b[d]) * (a[d] - b[d]);
        }
        return s;
    }

    /**
     * Moves atom g[0] towards the plane of atoms g[1..3] (the line of g[1], g[2] when g[3] is -1),
     * the others the opposite way so that their centroid stays.
     */
    private static void flatten(double[][] x, int[] g) {
        int k = g[3] >= 0 ? 3 : 2;
        double[] r = new double[4]; // offset of g[0] from g[1], less its parts along the spanned directions
        double[][] e = new double[k - 1][4];
        for (int d = 0; d < 4; d++) {
            r[d] = x[g[0]][d] - x[g[1]][d];
        }
        for (int q = 0; q < k - 1; q++) {
            for (int d = 0; d < 4; d++) {
                e[q][d] = x[g[q + 2]][d] - x[g[1]][d];
            }
            for (int p = 0; p < q; p++) {
                subtract(e[q], e[p]);
            }
            double len = Math.sqrt(dot(e[q], e[q]));
            if (len < 1e-9) {
                return;
            }
            for (int d = 0; d < 4; d++) {
                e[q][d] /= len;
            }
            subtract(r, e[q]);
        }
        for (int d = 0; d < 4; d++) {
            double shift = PULL[g[4]] * r[d] / (k + 1);
            x[g[0]][d] -= k * shift;
            for (int q = 1; q <= k; q++) {
                x[g[q]][d] += shift;
            }
        }
    }

    /** Removes from a its part along the unit vector e. */
    private static void subtract(double[] a, double[] e) {
        double s = dot(a, e);
        for (int d = 0; d < 4; d++) {
            a[d] -= s * e[d];
        }
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
    }

    private static int[] neighbours(Molecule mol, MolAtom atom) {
        int[] nb = new int[atom.getBondCount()];
        for (int q = 0; q < nb.length; q++) {
            nb[q] = mol.indexOf(atom.getBond(q).getOtherAtom(atom));
        }
        return nb;
    }

    private static double vdw(MolAtom a) {
        Double r = Elements.ofNumber(a.getAtno()).vdwRadius();
        return r == null ? 2 : r;
    }

    /**
     * Sum of the covalent radii, less 0.09 A per unit of electronegativity difference
     * (Schomaker-Stevenson), shortened for double, triple and aromatic bonds.
     */
    private static double bondLength(MolBond b) {
        Elements e1 = Elements.ofNumber(b.getAtom1().getAtno());
        Elements e2 = Elements.ofNumber(b.getAtom2().getAtno());
        double r1 = e1.covalentRadius() == null ? 1.5 : e1.covalentRadius();
        double r2 = e2.covalentRadius() == null ? 1.5 : e2.covalentRadius();
        double en1 = e1.electronegativity() == null ? 0 : e1.electronegativity();
        double en2 = e2.electronegativity() == null ? 0 : e2.electronegativity();
        double single = r1 + r2 - (en1 > 0 && en2 > 0 ? 0.09 * Math.abs(en1 - en2) : 0);
        switch (b.getType()) {
        case 2:
            return 0.87 * single;
        case 3:
            return 0.78 * single;
        case MolBond.AROMATIC:
            return 0.91 * single;
        default:
            return single;
        }
    }

    /**
     * @return 180 for an sp atom, 120 for sp2, 109.5 for sp3 (or more than three neighbours)
     */
    private static double idealAngle(MolAtom a) {
        int doubles = 0;
        boolean triple = false;
        boolean pi = false;
        boolean conjugated = false; // an N next to a double or aromatic bond
        for (int k = 0; k < a.getBondCount(); k++) {
            int type = a.getBond(k).getType();
            doubles += type == 2 ? 1 : 0;
            triple |= type == 3;
            pi |= type >= 2;
            MolAtom other = a.getBond(k).getOtherAtom(a);
            for (int q = 0; a.getAtno() == 7 && q < other.getBondCount(); q++) {
                conjugated |= other.getBond(q).getType() == 2 || other.getBond(q).getType() == MolBond.AROMATIC;
            }
        }
        if (a.getBondCount() <= 2 && (triple || doubles >= 2)) {
            return 180;
        }
        return a.getBondCount() <= 3 && (pi || conjugated) ? 120 : 109.5;
    }
}
