package beldetia.calculations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/**
 * logP of a molecule: its fragment counts, classified as logPAtomID does, times the parameters
 * logPAtomID fitted (resource logPParameters.dat, one a line, NaN for a fragment without one).
 */
public class logP extends logPAtomID {

    /** Sum over the fragments; NaN when an atom type or a fragment's parameter is not known. */
    public double calclogPTrue() {
        double[] parameters = new double[IDCOUNT];
        try (BufferedReader in = new BufferedReader(new InputStreamReader(logP.class.getResourceAsStream("logPParameters.dat")))) {
            for (int i = 0; i < IDCOUNT; i++) {
                // The resource needs at least IDCOUNT lines. Past the end readLine returns null,
                // and parseDouble then throws.
                parameters[i] = Double.parseDouble(in.readLine());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        prepareMolecule();
        for (int x = 0; x < atomCount; x++) {
            classifyAtom(x);
        }
        double sum = 0;
        for (int i = 0; i < IDCOUNT; i++) {
            // Absent fragments are skipped, so a NaN parameter only spoils the sum when that
            // fragment occurs. NaN * 0 is still NaN.
            if (fragmentCounts[i] != 0) {
                sum += parameters[i] * fragmentCounts[i];
            }
        }
        // A sum of exactly 0 is also reported as NaN.
        return unknownProblem || sum == 0 ? Double.NaN : sum;
    }
}
