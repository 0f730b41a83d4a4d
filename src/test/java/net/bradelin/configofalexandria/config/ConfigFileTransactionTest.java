/*
 * Checks that a ConfigFileTransaction whose writer fails part-way restores every file it touched:
 * an existing file gets its old text back and files it created are removed.
 */
package net.bradelin.configofalexandria.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTransactionTest {
    @TempDir
    Path dir;

    @Test
    void aFailedSaveRollsBackTheFilesAlreadyWritten() throws Exception {
        Path items = dir.resolve("items.json");
        Path created = dir.resolve("new.json");
        Path cache = dir.resolve("cache.json");
        Files.writeString(items, "{ \"old\": true }");
        // The writer throws for cache.json and writes every other path with
        // ItemConfigFiles.writeAtomically, so the commit fails after other staged files may
        // already be on disk.
        ConfigFileTransaction transaction = new ConfigFileTransaction((path, contents) -> {
            if (path.endsWith("cache.json")) throw new IOException("disk full");
            ItemConfigFiles.writeAtomically(path, contents.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        try (transaction) {
            // stage is static and returns true here, inside the open transaction.
            assertTrue(ConfigFileTransaction.stage(items, "{ \"new\": true }"));
            assertTrue(ConfigFileTransaction.stage(created, "{}"));
            assertTrue(ConfigFileTransaction.stage(cache, "{}"));
            // Readers see the staged text before anything is on disk.
            assertEquals("{ \"new\": true }", ConfigFileTransaction.read(items));
            IOException failure = assertThrows(IOException.class, transaction::commit);
            assertTrue(failure.getMessage().contains("disk full. All earlier file changes were rolled back."), failure.getMessage());
        }
        // After the try block closes the transaction, items.json holds its old text, neither new
        // file exists and no transaction is active.
        assertEquals("{ \"old\": true }", Files.readString(items));
        assertFalse(Files.exists(created));
        assertFalse(Files.exists(cache));
        assertFalse(ConfigFileTransaction.active());
    }
}
