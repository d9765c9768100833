/*
 * Tests HuckelAnalysis on molecules read from SMILES: total pi energy in units of beta, pi and
 * total charge densities, electrophilic and nucleophilic localization energies with their rank
 * orders, and error flags. Each check builds a fresh instance with huckel, runs one calc method,
 * then reads its getters and isResultAvailable.
 */
package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.Smiles;

import org.junit.jupiter.api.Test;

class HuckelAnalysisTest {

    /**
     * Only sets the molecule; no calculation runs until a calc method is called.
     */
    private static HuckelAnalysis huckel(String smiles) throws Exception {
        HuckelAnalysis h = new HuckelAnalysis();
        h.setMolecule(Smiles.read(smiles));
        return h;
    }

    @Test
    void totalPiEnergy() throws Exception {
        // pyrrole: its aromatic N-H takes h = 1.5
        String[] smiles = {"C=C", "C=CC=C", "c1ccccc1", "c1ccc2ccccc2c1", "c1cc[nH]c1"};
        // In beta units: ethylene 2, butadiene 4.472, benzene 8 and naphthalene 13.683; pyrrole's
        // value depends on the nitrogen parameter noted above.
        double[] beta = {2.000, 4.472, 8.000, 13.683, 8.630};
        for (int k = 0; k < smiles.length; k++) {
            HuckelAnalysis h = huckel(smiles[k]);
            h.calcHMOPiEnergy();
            assertTrue(h.isResultAvailable());
            assertEquals(beta[k], h.getTotalPiEnergy(), 1e-3, smiles[k]);
        }
    }

    @Test
    void chargeDensities() throws Exception {
        HuckelAnalysis benzene = huckel("c1ccccc1");
        benzene.calcHMOChargeDensity();
        for (int i = 0; i < 6; i++) {
            // Each benzene carbon carries exactly one pi electron, so its total charge is zero.
            assertEquals(1.0, benzene.getPiCDens()[i], 1e-6);
            assertEquals(0.0, benzene.getTotCDens()[i], 1e-6);
        }
        HuckelAnalysis pyridine = huckel("c1ccncc1");
        pyridine.calcHMOChargeDensity();
        assertTrue(pyridine.isResultAvailable());
        // Index 3 is the ring nitrogen (atoms c, c, c, n), which must carry a clear negative total
        // charge.
        assertTrue(pyridine.getTotCDens()[3] < -0.1);
    }

    @Test
    void electrophilicLocalizationEnergies() throws Exception {
        HuckelAnalysis benzene = huckel("c1ccccc1");
        benzene.calcAtomicElectrophility();
        for (int i = 0; i < 6; i++) {
            assertEquals(2.536, benzene.getElecLocEnergy()[i], 1e-3);
        }
        // naphthalene: atom 9 is C1 (next to the fusion atom 8), atom 0 is C2
        HuckelAnalysis naphthalene = huckel("c1ccc2ccccc2c1");
        naphthalene.calcAtomicElectrophility();
        assertEquals(2.299, naphthalene.getElecLocEnergy()[9], 1e-3);
        assertEquals(2.480, naphthalene.getElecLocEnergy()[0], 1e-3);
        // C1 has the lower localization energy and must rank ahead of C2.
        assertTrue(naphthalene.getElectrophilicOrder()[9] < naphthalene.getElectrophilicOrder()[0]);
    }

    @Test
    void nucleophilicLocalizationEnergies() throws Exception {
        HuckelAnalysis benzene = huckel("c1ccccc1");
        benzene.calcAtomicNucleophility();
        for (int i = 0; i < 6; i++) {
            // Benzene and naphthalene are expected to give the same nucleophilic values as
            // electrophilic ones.
            assertEquals(2.536, benzene.getNucLocEnergy()[i], 1e-3);
        }
        HuckelAnalysis naphthalene = huckel("c1ccc2ccccc2c1");
        naphthalene.calcAtomicNucleophility();
        assertEquals(2.299, naphthalene.getNucLocEnergy()[9], 1e-3);
        assertEquals(2.480, naphthalene.getNucLocEnergy()[0], 1e-3);
        assertTrue(naphthalene.getNucleophilicOrder()[9] < naphthalene.getNucleophilicOrder()[0]);
    }

    @Test
    void chargedResonanceHyperconjugationAndNitrogenPairsGiveResults() throws Exception {
        // nitro: N+ and O- in one pi system (resonance forms); toluene: hyperconjugated methyl;
        // pyrazole and a hydrazone: N-N bonds without a double bond on one N
        for (String smiles : new String[] {"c1ccccc1[N+](=O)[O-]", "Cc1ccccc1", "c1cc[nH]n1", "CC=NN"}) {
            HuckelAnalysis h = huckel(smiles);
            h.calcHMOPiEnergy();
            assertTrue(Double.isFinite(h.getTotalPiEnergy()), smiles);
            h.calcAtomicElectrophility();
            h.calcAtomicNucleophility();
            // Only finiteness at atom 1 is checked, not the values.
            assertTrue(Double.isFinite(h.getElecLocEnergy()[1]) && Double.isFinite(h.getNucLocEnergy()[1]), smiles);
        }
    }

    @Test
    void noPiSystemAndValenceErrors() throws Exception {
        HuckelAnalysis ethane = huckel("CC");
        ethane.calcHMOPiEnergy();
        assertFalse(ethane.isResultAvailable());
        assertTrue(Double.isNaN(ethane.getTotalPiEnergy()));
        ethane.calcAtomicElectrophility();
        assertFalse(ethane.isResultAvailable());
        // A carbon with five carbon neighbours must raise the critical error flag but not the
        // hydrogen valence flag.
        HuckelAnalysis pentavalent = huckel("C(C)(C)(C)(C)C");
        pentavalent.calcHMOPiEnergy();
        assertTrue(pentavalent.getCriticalErrorFlag());
        assertFalse(pentavalent.isResultAvailable());
        assertFalse(pentavalent.getHValenceError());
        // A hydrogen with two bonds is flagged without any calc call, as soon as the molecule is
        // set.
        assertTrue(huckel("C=C[H]C=C").getHValenceError());
    }
}
