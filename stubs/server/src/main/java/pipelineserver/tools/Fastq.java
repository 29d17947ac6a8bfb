// Stand-in for the pipeline server's FASTQ jars, NOT the real programs: the FASTQ reader and writer
// and the option parsing that FastqCollapser, FastqIntersect, FastqMidCleaner and FastqCsvTrimmer share.
package pipelineserver.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One FASTQ read: its header line (without the @), sequence and qualities. */
record Fastq(String header, String seq, String qual) {

    /** The read's name: the header's first word without a /1 or /2 mate suffix. */
    String name() {
        return name(header);
    }

    static String name(String text) {
        return text.trim().split("\\s")[0].replaceFirst("/[12]$", "");
    }

    /** Reads a four-line-per-read FASTQ file. */
    static List<Fastq> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        List<Fastq> reads = new ArrayList<>();
        for (int i = 0; i + 3 < lines.size(); i += 4) {
            reads.add(new Fastq(lines.get(i).substring(1), lines.get(i + 1), lines.get(i + 3)));
        }
        return reads;
    }

    /** Writes the reads to the file, creating its folder when missing. */
    static void write(Path file, List<Fastq> reads) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Fastq r : reads) {
            text.append('@').append(r.header()).append('\n').append(r.seq()).append("\n+\n").append(r.qual()).append('\n');
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, text);
    }

    /** The file's name without its last extension. */
    static String base(Path file) {
        String name = file.getFileName().toString();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The options: "-x value" as x to value, "-x" alone (before another option or at the end) as x to "". */
    static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            boolean value = i + 1 < args.length && !args[i + 1].startsWith("-");
            options.put(args[i].substring(1), value ? args[++i] : "");
        }
        return options;
    }
}
