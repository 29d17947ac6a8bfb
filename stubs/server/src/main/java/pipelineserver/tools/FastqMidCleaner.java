// Stand-in for the pipeline server's FastqMidCleaner.jar, NOT the real program: written from the
// FastqMidCleaner job (PreProcessingFastqMidCleanerJob), with only the options it passes.
package pipelineserver.tools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@code -o <folder> -a <adapters> -i <fastq> -m <MID file> -a <adapter>} (the last -a counts): a MID is
 * present in forward mode where the read holds the 5' adapter followed by the MID, in reverse mode
 * where it holds the reverse complement of that. Writes {@code <folder>/<B>_one_mid.fastq} (a MID in
 * forward or reverse mode, not both), {@code <B>_both_mid.fastq} (forward and reverse) and
 * {@code <B>_no_mid.fastq} (none), B being the FASTQ name without its last extension. The MID file
 * holds one sequence a line (FASTA name lines, starting with >, are skipped).
 */
public final class FastqMidCleaner {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Fastq.options(args);
        String adapter = options.get("a").toUpperCase();
        List<String> forward = new ArrayList<>();
        List<String> reverse = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(options.get("m")))) {
            if (!line.isBlank() && !line.startsWith(">")) {
                forward.add(adapter + line.trim().toUpperCase());
                reverse.add(reverseComplement(adapter + line.trim().toUpperCase()));
            }
        }
        List<Fastq> one = new ArrayList<>();
        List<Fastq> both = new ArrayList<>();
        List<Fastq> none = new ArrayList<>();
        Path in = Paths.get(options.get("i"));
        for (Fastq read : Fastq.read(in)) {
            String seq = read.seq().toUpperCase();
            boolean f = forward.stream().anyMatch(seq::contains);
            boolean r = reverse.stream().anyMatch(seq::contains);
            (f && r ? both : f || r ? one : none).add(read);
        }
        String base = Fastq.base(in);
        Fastq.write(Paths.get(options.get("o"), base + "_one_mid.fastq"), one);
        Fastq.write(Paths.get(options.get("o"), base + "_both_mid.fastq"), both);
        Fastq.write(Paths.get(options.get("o"), base + "_no_mid.fastq"), none);
        System.out.println(in.getFileName() + ": " + one.size() + " with one MID, " + both.size()
                + " with MIDs in forward and reverse mode, " + none.size() + " without a MID");
    }

    private static String reverseComplement(String seq) {
        StringBuilder rc = new StringBuilder();
        for (int i = seq.length() - 1; i >= 0; i--) {
            rc.append("TGCAN".charAt(Math.max(0, "ACGTN".indexOf(seq.charAt(i)))));
        }
        return rc.toString();
    }
}
