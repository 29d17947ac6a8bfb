// Stand-in for the pipeline server, used for tries and tests of the client. NOT the real server:
// commands run directly with bash (no screen/qsub/sbatch wrapping), processes are read from /proc.
package pipelineserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

/** Runs account commands and lists the processes they started. */
final class Processes {

    /** Environment variable marking processes started through the command page. */
    static final String MARKER = "PIPELINE_ACCOUNT";

    private Processes() {}

    /**
     * Runs {@code bash -c command} in the account's home, with the helper folder (if set) first on PATH,
     * and returns its stdout+stderr. The output goes to a temp file, so background children that keep
     * it open cannot hold up the reply.
     */
    static String run(String command, String user, File home, String helpers) throws IOException, InterruptedException {
        Path out = Files.createTempFile("pipeline-stub-", ".out");
        try {
            ProcessBuilder pb = new ProcessBuilder("bash", "-c", command)
                    .directory(home)
                    .redirectErrorStream(true)
                    .redirectOutput(out.toFile())
                    .redirectInput(new File("/dev/null"));
            Map<String, String> env = pb.environment();
            env.put("HOME", home.getPath());
            env.put("USER", user);
            env.put("LOGNAME", user);
            env.put(MARKER, user);
            if (helpers != null) {
                env.put("PATH", helpers.trim() + ":" + env.get("PATH"));
            }
            Process p = pb.start();
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                p.destroyForcibly();
                throw e;
            }
            return new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        } finally {
            Files.deleteIfExists(out);
        }
    }

    /**
     * Processes of the account (environment holds PIPELINE_ACCOUNT=user, plus their descendants), without
     * this JVM. {@code ps}-like lines "PID TIME COMMAND" or, for slurm, squeue-like
     * "ID PARTITION NAME USER ST TIME NODES NODELIST" lines.
     */
    static String query(String user, String programName, boolean slurm) throws IOException {
        long self = ProcessHandle.current().pid();
        String marker = MARKER + "=" + user;
        TreeSet<Long> pids = new TreeSet<>();
        try (DirectoryStream<Path> proc = Files.newDirectoryStream(Paths.get("/proc"), "[0-9]*")) {
            for (Path d : proc) {
                long pid = Long.parseLong(d.getFileName().toString());
                if (pid != self && Arrays.asList(new String(read(d.resolve("environ")), StandardCharsets.UTF_8)
                        .split("\0")).contains(marker)) {
                    pids.add(pid);
                    ProcessHandle.of(pid).ifPresent(h -> h.descendants().forEach(c -> pids.add(c.pid())));
                }
            }
        }
        pids.remove(self);
        boolean filter = programName != null && !programName.isEmpty() && !programName.equals(user);
        StringBuilder sb = new StringBuilder();
        Instant now = Instant.now();
        for (long pid : pids) {
            String cmd = commandLine(pid);
            if (cmd.isEmpty() || (filter && !cmd.contains(programName))) {
                continue; // gone, zombie, or not the program asked for
            }
            Optional<ProcessHandle.Info> info = ProcessHandle.of(pid).map(ProcessHandle::info);
            if (slurm) {
                Duration run = info.flatMap(ProcessHandle.Info::startInstant)
                        .map(s -> Duration.between(s, now)).orElse(Duration.ZERO);
                String name = cmd.split(" ", 2)[0];
                sb.append(pid).append(" batch ").append(name).append(' ').append(user)
                        .append(" R ").append(slurmTime(run)).append(" 1 localhost\n");
            } else {
                Duration cpu = info.flatMap(ProcessHandle.Info::totalCpuDuration).orElse(Duration.ZERO);
                sb.append(pid).append(' ').append(psTime(cpu)).append(' ').append(cmd).append('\n');
            }
        }
        return sb.toString();
    }

    private static byte[] read(Path p) {
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            return new byte[0]; // process ended or not readable
        }
    }

    private static String commandLine(long pid) {
        byte[] b = read(Paths.get("/proc", String.valueOf(pid), "cmdline"));
        return new String(b, StandardCharsets.UTF_8).replace('\0', ' ').trim();
    }

    /** Like ps's TIME column: [DD-]HH:MM:SS. */
    static String psTime(Duration d) {
        long s = d.getSeconds();
        long days = s / 86400;
        String hms = String.format("%02d:%02d:%02d", (s / 3600) % 24, (s / 60) % 60, s % 60);
        return days > 0 ? days + "-" + hms : hms;
    }

    /** Like squeue's TIME column: [D-][H:]M:SS. */
    static String slurmTime(Duration d) {
        long s = Math.max(0, d.getSeconds());
        long days = s / 86400, h = (s / 3600) % 24, m = (s / 60) % 60;
        if (days > 0) {
            return String.format("%d-%02d:%02d:%02d", days, h, m, s % 60);
        }
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s % 60) : String.format("%d:%02d", m, s % 60);
    }
}
