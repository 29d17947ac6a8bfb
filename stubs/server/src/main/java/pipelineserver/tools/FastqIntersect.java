// Stand-in for the pipeline server's FastqIntersect.jar, NOT the real program: written from the
// FastqIntersect job (PreProcessingFastqIntersectJob), with only the options it passes.
package pipelineserver.tools;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code [-m] [-n] [-u] -o <folder> -i1 <fastq 1> -i2 <fastq 2> -v}: keeps the mates (same read name,
 * /1 and /2 aside) present in both files, written to {@code <folder>/<B1>_intersect.fastq} and
 * {@code <folder>/<B2>_intersect.fastq} (B: the file name without its last extension), file 2 in
 * file 1's order, or in its own order with -u. -m prints the names of the reads found in one file
 * only, -n writes those reads to {@code <folder>/<B>_nonmatching.fastq}, -v prints the counts.
 */
public final class FastqIntersect {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Fastq.options(args);
        Path in1 = Paths.get(options.get("i1"));
        Path in2 = Paths.get(options.get("i2"));
        List<Fastq> reads1 = Fastq.read(in1);
        List<Fastq> reads2 = Fastq.read(in2);
        Map<String, Fastq> mates = new LinkedHashMap<>();
        reads2.forEach(r -> mates.put(r.name(), r));
        Set<String> names1 = new HashSet<>();
        reads1.forEach(r -> names1.add(r.name()));

        List<Fastq> both1 = reads1.stream().filter(r -> mates.containsKey(r.name())).toList();
        List<Fastq> both2 = options.containsKey("u")
                ? reads2.stream().filter(r -> names1.contains(r.name())).toList()
                : both1.stream().map(r -> mates.get(r.name())).toList();
        List<Fastq> only1 = reads1.stream().filter(r -> !mates.containsKey(r.name())).toList();
        List<Fastq> only2 = reads2.stream().filter(r -> !names1.contains(r.name())).toList();
        String folder = options.get("o");
        Fastq.write(Paths.get(folder, Fastq.base(in1) + "_intersect.fastq"), both1);
        Fastq.write(Paths.get(folder, Fastq.base(in2) + "_intersect.fastq"), both2);
        if (options.containsKey("n")) {
            Fastq.write(Paths.get(folder, Fastq.base(in1) + "_nonmatching.fastq"), only1);
            Fastq.write(Paths.get(folder, Fastq.base(in2) + "_nonmatching.fastq"), only2);
        }
        if (options.containsKey("m")) {
            only1.forEach(r -> System.out.println(in1.getFileName() + "\t" + r.name()));
            only2.forEach(r -> System.out.println(in2.getFileName() + "\t" + r.name()));
        }
        if (options.containsKey("v")) {
            System.out.println(in1.getFileName() + ": " + reads1.size() + " reads, " + only1.size() + " not in " + in2.getFileName());
            System.out.println(in2.getFileName() + ": " + reads2.size() + " reads, " + only2.size() + " not in " + in1.getFileName());
            System.out.println("In both files: " + both1.size());
        }
    }
}
