/*
 * Stages config file writes for one generation run on the current thread and commits them
 * together, restoring earlier files if any write fails. While a transaction is open, the static
 * helpers read, check and list files through its staged content, and pin the disk state of every
 * path they touch. Commit first verifies every pinned path is unchanged, then rechecks and writes
 * each staged file in order. Rollback restores only files that still hold what this run wrote.
 */
package net.bradelin.configofalexandria.config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A generation run is transactional from planning through effects. Every touched file is read once
 * and checked again immediately before it is written; on failure already-written files are
 * reverted byte-for-byte. Readers are read-your-writes aware, so planning sees the same run's
 * staged content instead of what is still on disk.
 */
final class ConfigFileTransaction implements AutoCloseable {

    /**
     * Writes one staged file on commit; the no-arg constructor uses
     * ItemConfigFiles::writeAtomically, and callers may pass another.
     */
    @FunctionalInterface
    interface Writer {
        void write(Path path, String contents) throws IOException;
    }

    /**
     * Holds one transaction per thread; code that reads or stages on another thread gets plain
     * disk behaviour from the static helpers.
     */
    private static final ThreadLocal<ConfigFileTransaction> CURRENT = new ThreadLocal<>();

    private final Writer writer;
    /**
     * Staged contents by absolute normalized path, in first-staged order, which is the order
     * commit writes them; restaging replaces the text but keeps its position.
     */
    private final Map<Path, String> pending = new LinkedHashMap<>();
    /** Original bytes of every touched path; {@code null} means the file did not exist. */
    private final Map<Path, byte[]> originals = new LinkedHashMap<>();

    ConfigFileTransaction() {
        this(ItemConfigFiles::writeAtomically);
    }

    ConfigFileTransaction(Writer writer) {
        // Nesting is rejected because a second run on the same thread would replace the first in
        // CURRENT.
        if (active()) throw new IllegalStateException("Config generation is already in progress");
        this.writer = writer;
        CURRENT.set(this);
    }

    static boolean active() { return CURRENT.get() != null; }

    static boolean staged(Path file) {
        ConfigFileTransaction txn = CURRENT.get();
        return txn != null && txn.pending.containsKey(file.toAbsolutePath().normalize());
    }

    static boolean stage(Path file, String contents) throws IOException {
        ConfigFileTransaction txn = CURRENT.get();
        if (txn == null) return false;
        Path path = file.toAbsolutePath().normalize();
        // Only the first touch records the original, so a path staged twice still rolls back to
        // its pre-run bytes, not to the first staged text.
        if (!txn.originals.containsKey(path)) {
            txn.originals.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
        }
        txn.pending.put(path, contents);
        return true;
    }

    /** Read-your-writes: staged content wins; untouched files are read from disk and pinned. */
    static String read(Path file) throws IOException {
        ConfigFileTransaction txn = CURRENT.get();
        Path path = file.toAbsolutePath().normalize();
        if (txn != null && txn.pending.containsKey(path)) return txn.pending.get(path);
        if (txn != null) {
            // Untouched files are pinned here; a missing file makes readAllBytes throw rather than
            // pinning absence.
            if (!txn.originals.containsKey(path)) txn.originals.put(path, Files.readAllBytes(path));
            byte[] original = txn.originals.get(path);
            // A null original means exists() earlier pinned this path as absent, so the file
            // appeared after planning began.
            if (original == null) {
                throw new IOException(path + " was created during generation; try again after editing is finished.");
            }
            // A strict decoder reports malformed UTF-8 as an IOException instead of substituting
            // characters.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(original)).toString();
        }
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    /** Consistent with {@link #read}: an absent file may plan as a "create" and is committed as one. */
    static boolean exists(Path file) {
        ConfigFileTransaction txn = CURRENT.get();
        Path path = file.toAbsolutePath().normalize();
        if (txn != null) {
            if (txn.pending.containsKey(path)) return true;
            if (txn.originals.containsKey(path)) return txn.originals.get(path) != null;
            if (!Files.exists(path)) {
                txn.originals.put(path, null); // pin absence so the later create stays conflict-checked
                return false;
            }
        }
        return Files.exists(file);
    }

    /** Files this run has staged directly inside {@code directory}. */
    static List<Path> pendingFiles(Path directory) {
        ConfigFileTransaction txn = CURRENT.get();
        if (txn == null) return List.of();
        Path parent = directory.toAbsolutePath().normalize();
        // Matches only direct children of the directory; files staged in nested subdirectories are
        // excluded.
        return txn.pending.keySet().stream().filter(path -> path.getParent().equals(parent)).toList();
    }

    void commit() throws IOException {
        // Cleared first so that reads during or after commit go to disk and a failed commit leaves
        // no transaction on the thread.
        CURRENT.remove();
        List<Path> written = new ArrayList<>();
        try {
            // Checks every pinned path first, including ones that were only read, so a conflict
            // aborts before anything is written.
            for (var entry : originals.entrySet()) {
                byte[] now = Files.exists(entry.getKey()) ? Files.readAllBytes(entry.getKey()) : null;
                if (!Arrays.equals(now, entry.getValue())) {
                    throw new IOException(entry.getKey() + " changed during generation; no files were changed.");
                }
            }
            for (var entry : pending.entrySet()) {
                // Final check right before this file is written.
                byte[] now = Files.exists(entry.getKey()) ? Files.readAllBytes(entry.getKey()) : null;
                if (!Arrays.equals(now, originals.get(entry.getKey()))) {
                    throw new IOException(entry.getKey() + " changed while files were being saved");
                }
                writer.write(entry.getKey(), entry.getValue());
                written.add(entry.getKey());
            }
        } catch (IOException failure) {
            List<Path> unrestored = new ArrayList<>();
            // Rollback runs newest first; if the third write fails, the second and then the first
            // written file are restored.
            for (int i = written.size() - 1; i >= 0; i--) {
                Path path = written.get(i);
                try {
                    byte[] now = Files.exists(path) ? Files.readAllBytes(path) : null;
                    // A file whose bytes no longer match the staged text was edited by someone
                    // else, so it is listed as unrestored rather than overwritten.
                    if (!Arrays.equals(now, pending.get(path).getBytes(StandardCharsets.UTF_8))) {
                        throw new IOException(path + " was edited after saving; leaving that edit intact");
                    }
                    byte[] original = originals.get(path);
                    // Files that did not exist before the run are deleted instead of rewritten.
                    if (original == null) Files.deleteIfExists(path);
                    else ItemConfigFiles.writeAtomically(path, original);
                } catch (IOException restoreFailure) {
                    failure.addSuppressed(restoreFailure);
                    unrestored.add(path);
                }
            }
            String outcome = unrestored.isEmpty()
                    ? "All earlier file changes were rolled back."
                    : "Could not restore these files; check them before continuing: " + unrestored;
            throw new IOException("Config generation failed: " + failure.getMessage() + ". " + outcome, failure);
        }
    }

    @Override
    public void close() {
        // Without commit, closing discards staged content and nothing is written; after commit it
        // does nothing further.
        CURRENT.remove();
    }
}
