// Stand-in for the pipeline server's FastqCsvTrimmer.jar, NOT the real program: written from the
// FastqCSVTrimer job (PreProcessingFastqCSVTrimerJob), with only the options it passes.
package pipelineserver.tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code -output <folder> -fastq <folder> -csv <folder> [-separator TAB|SPACE|SEMICOLON|COLON]
 * [-divide] [-match N] [-start N] [-end N] [-name N] [-extension S] [-max_match N] [-min_match N]
 * [-notrim]}: for each FASTQ (.fastq, .fq) of
 * the FASTQ folder with a BLAT table {@code <B>.<extension>} (default psl) in the CSV folder, B being the
 * FASTQ name without its last extension, trims each read named in the table (column -name, default
 * 10) to the start and end columns (-start, default 12; -end, default 13; 0-based start, end
 * excluded) of its row with the largest match column (-match, default 1) among the rows within
 * -min_match and -max_match; -notrim keeps the reads whole. Writes {@code <folder>/<B>_trimmed.fastq}
 * (all reads), or with -divide {@code <B>_matching.fastq} and {@code <B>_nonmatching.fastq}. Columns
 * are counted from 1 and separated by the -separator (default TAB); rows whose columns are not
 * numbers (headers) are skipped.
 */
public final class FastqCsvTrimmer {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Fastq.options(args);
        int match = column(options, "match", 1);
        int start = column(options, "start", 12);
        int end = column(options, "end", 13);
        int name = column(options, "name", 10);
        int min = Integer.parseInt(options.getOrDefault("min_match", String.valueOf(Integer.MIN_VALUE)));
        int max = Integer.parseInt(options.getOrDefault("max_match", String.valueOf(Integer.MAX_VALUE)));
        String separator = Map.of("SPACE", " ", "SEMICOLON", ";", "COLON", ":").getOrDefault(options.get("separator"), "\t");
        File[] files = new File(options.get("fastq")).listFiles((dir, f) -> f.endsWith(".fastq") || f.endsWith(".fq"));
        Arrays.sort(files);
        for (File fastq : files) {
            String base = Fastq.base(fastq.toPath());
            Path table = Paths.get(options.get("csv"), base + "." + options.getOrDefault("extension", "psl"));
            if (!Files.exists(table)) {
                continue;
            }
            Map<String, int[]> best = new HashMap<>();
            for (String line : Files.readAllLines(table)) {
                String[] cols = line.split(separator);
                try {
                    int[] row = { Integer.parseInt(cols[match].trim()), Integer.parseInt(cols[start].trim()), Integer.parseInt(cols[end].trim()) };
                    if (row[0] >= min && row[0] <= max) {
                        best.merge(Fastq.name(cols[name]), row, (a, b) -> b[0] > a[0] ? b : a);
                    }
                } catch (RuntimeException header) {
                    // not a row of numbers
                }
            }
            List<Fastq> matching = new ArrayList<>();
            List<Fastq> nonmatching = new ArrayList<>();
            List<Fastq> all = new ArrayList<>();
            for (Fastq read : Fastq.read(fastq.toPath())) {
                int[] row = best.get(read.name());
                if (row != null && !options.containsKey("notrim")) {
                    int to = Math.min(row[2], read.seq().length());
                    read = new Fastq(read.header(), read.seq().substring(Math.min(row[1], to), to), read.qual().substring(Math.min(row[1], to), to));
                }
                (row != null ? matching : nonmatching).add(read);
                all.add(read);
            }
            String folder = options.get("output");
            if (options.containsKey("divide")) {
                Fastq.write(Paths.get(folder, base + "_matching.fastq"), matching);
                Fastq.write(Paths.get(folder, base + "_nonmatching.fastq"), nonmatching);
            } else {
                Fastq.write(Paths.get(folder, base + "_trimmed.fastq"), all);
            }
            System.out.println(fastq.getName() + ": " + matching.size() + " reads in " + table.getFileName() + ", " + nonmatching.size() + " not");
        }
    }

    /** The 0-based index of the option's column, given counted from 1. */
    private static int column(Map<String, String> options, String option, int fallback) {
        return Integer.parseInt(options.getOrDefault(option, String.valueOf(fallback))) - 1;
    }
}
