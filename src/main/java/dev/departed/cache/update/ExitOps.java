package dev.departed.cache.update;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Self-contained child JVM (no mod classes): waits for the game's PID to exit,
 * then drains the ops file (MOVE / SWAP / DELETE), then optionally launches a
 * follow-up process from an argfile, with retries throughout.
 *
 *   args: 0=parentPid 1=opsFile 2=javaExe 3=argFile 4=workDir
 */
public final class ExitOps {
    /**
     * 120 attempts at 250 ms each give every file operation about 30 seconds to get past locks the
     * exiting game may still hold.
     */
    private static final int ATTEMPTS = 120;
    private static final long RETRY_MS = 250;

    public static void main(String[] args) throws Exception {
        long pid = Long.parseLong(args[0]);
        Path ops = Path.of(args[1]);

        // Wait for the game to fully exit (locks released). Give up after 10 min
        // and skip the pass entirely.
        Optional<ProcessHandle> parent = ProcessHandle.of(pid);
        if (parent.isPresent()) {
            try {
                // Waits at most 10 minutes; a timeout or any other failure exits without touching
                // the ops file, so the queued operations remain for a later pass.
                parent.get().onExit().get(10, TimeUnit.MINUTES);
            } catch (Exception deadOrHung) {
                return;
            }
        }

        // A missing ops file means there is nothing to apply, but the relaunch below still runs.
        List<String> lines = Files.exists(ops)
                ? Files.readAllLines(ops, StandardCharsets.UTF_8)
                : List.of();
        for (String line : lines) {
            String[] p = line.split("\t");
            try {
                // Lines are tab-separated, and the field count must match the verb exactly;
                // unknown or malformed lines are ignored.
                if (p[0].equals("MOVE") && p.length == 3) {
                    retryMove(Path.of(p[1]), Path.of(p[2]));
                } else if (p[0].equals("SWAP") && p.length == 4) {
                    // The new jar is moved into place only once the old one is confirmed gone, so
                    // the two copies never coexist in the mods dir.
                    if (retryDelete(Path.of(p[1]))) retryMove(Path.of(p[2]), Path.of(p[3]));
                } else if (p[0].equals("DELETE") && p.length == 2) {
                    retryDelete(Path.of(p[1]));
                }
            } catch (Exception ignored) {
            }
        }
        // Removed whatever happened to each line, so failed operations are not retried.
        Files.deleteIfExists(ops);

        // Relaunch via an @argfile so the command line stays short; output is
        // discarded so the child is not tied to this process's streams.
        if (args.length >= 5) {
            Path classArgs = Path.of(args[3]);
            try {
                new ProcessBuilder(args[2], "@" + classArgs)
                        .directory(new File(args[4]))
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start();
                // The argfile is deleted in the finally block, so the child must be given time to
                // read it first.
                Thread.sleep(15000);
            } finally {
                Files.deleteIfExists(classArgs);
            }
        }
    }

    private static boolean retryMove(Path src, Path dst) throws InterruptedException {
        for (int i = 0; i < ATTEMPTS; i++) {
            try {
                // A missing source fails at once without retrying; only exceptions such as locks
                // are retried.
                if (!Files.exists(src)) return false;
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Exception locked) {
                Thread.sleep(RETRY_MS);
            }
        }
        return false;
    }

    private static boolean retryDelete(Path file) throws InterruptedException {
        for (int i = 0; i < ATTEMPTS; i++) {
            try {
                Files.deleteIfExists(file);
                return true; // deleted, or was already gone
            } catch (Exception locked) {
                Thread.sleep(RETRY_MS);
            }
        }
        return false;
    }
}
