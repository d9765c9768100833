/*
 * For each command-line SMILES, parses it into a molecule, then runs three separate calculators on
 * that same molecule and prints Hueckel pi energy, Thole average polarizability and donor/acceptor
 * site counts.
 */
import beldetia.calculations.HuckelAnalysis;
import beldetia.calculations.Interaction;
import beldetia.calculations.TholePolarizability;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads a SMILES from the command line and prints its Hueckel total pi energy, its Thole average
 * polarizability and its hydrogen-bond donor/acceptor site counts.
 */
public class Example {
    public static void main(String[] args) {
        for (String smiles : args) {
            Molecule mol;
            try {
                // An IOException and a null result both lead to the same message below, and that
                // argument is skipped while the remaining ones are still processed.
                mol = new MolImporter(new MolInputStream(new ByteArrayInputStream(smiles.getBytes())), "smiles").read();
            } catch (IOException e) {
                mol = null;
            }
            if (mol == null) {
                System.out.println(smiles + ": cannot read this SMILES");
                continue;
            }
            System.out.println(smiles);

            HuckelAnalysis huckel = new HuckelAnalysis(mol);
            huckel.calcHMOPiEnergy();
            // The energy is formatted only when the analysis reports a result; otherwise fixed
            // text is printed in its place.
            System.out.println("  total pi energy (beta):       "
                + (huckel.isResultAvailable() ? String.format("%.3f", huckel.getTotalPiEnergy()) : "no pi system"));

            // Each calculator is given the molecule, runs its calculation, and only then are its
            // results read.
            TholePolarizability thole = new TholePolarizability();
            thole.setMolecule(mol);
            thole.calcPolTensor();
            System.out.printf("  average polarizability (A^3): %.3f%n", thole.getAveragePolComp());

            Interaction interaction = new Interaction();
            interaction.setMolecule(mol);
            interaction.calcAcceptorDonorCount();
            System.out.println("  donor sites:    " + interaction.getDonorSiteCountOfMicrospecies());
            System.out.println("  acceptor sites: " + interaction.getAcceptorSiteCountOfMicrospecies());
        }
    }
}
