// Stand-in for the pipeline server's FastqCollapser.jar, NOT the real program: written from the
// FastqCollapser job (PreProcessingFastqCollapserJob), with only the options it passes.
package pipelineserver.tools;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code -o <folder> -i1 <fastq> [-i2 <mate fastq>]}: keeps the first read of each sequence (of each
 * pair of sequences, for mates) and writes {@code <folder>/<name before the first dot>_collapsed.<last extension>}
 * for each input.
 */
public final class FastqCollapser {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Fastq.options(args);
        Path in1 = Paths.get(options.get("i1"));
        Path in2 = options.containsKey("i2") ? Paths.get(options.get("i2")) : null;
        List<Fastq> reads1 = Fastq.read(in1);
        List<Fastq> reads2 = in2 == null ? null : Fastq.read(in2);
        List<Fastq> kept1 = new ArrayList<>();
        List<Fastq> kept2 = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < reads1.size(); i++) {
            if (seen.add(reads1.get(i).seq() + (in2 == null ? "" : " " + reads2.get(i).seq()))) {
                kept1.add(reads1.get(i));
                if (in2 != null) {
                    kept2.add(reads2.get(i));
                }
            }
        }
        Fastq.write(collapsed(options.get("o"), in1), kept1);
        if (in2 != null) {
            Fastq.write(collapsed(options.get("o"), in2), kept2);
        }
        System.out.println(reads1.size() + " reads, " + kept1.size() + " kept after collapsing");
    }

    private static Path collapsed(String folder, Path in) {
        String name = in.getFileName().toString();
        return Paths.get(folder, name.split("\\.")[0] + "_collapsed." + name.substring(name.lastIndexOf('.') + 1));
    }
}
