/*
 * Reads and rewrites replay archives stored as ZIP files holding metadata.json, events.ndjson,
 * optional highlights.json and cameras.json, and binary chunk entries named c<number>.brm. Each
 * static method opens the archive by path and closes it before returning, so no ZipFile stays open
 * between calls. writePostSessionData rebuilds the whole archive in a sibling temp file and then
 * swaps it in for the original.
 */
package com.obtevan.client.format;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Handles reading and writing .brm (ZIP) replay files.
 */
@Environment(EnvType.CLIENT)
public class BrmFile {

    public static BrmMetadata readMetadata(Path brmPath) throws IOException {
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            ZipEntry metaEntry = zip.getEntry("metadata.json");
            // An absent metadata.json gives null rather than an exception, so callers must check
            // the result.
            if (metaEntry == null) return null;
            try (InputStream in = zip.getInputStream(metaEntry)) {
                return BrmMetadata.fromJson(new String(in.readAllBytes()));
            }
        }
    }

    public static String readEvents(Path brmPath) throws IOException {
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            ZipEntry eventsEntry = zip.getEntry("events.ndjson");
            // Unlike the other readers, a missing event log yields an empty string, so callers can
            // treat it as zero events without a null check.
            if (eventsEntry == null) return "";
            try (InputStream in = zip.getInputStream(eventsEntry)) {
                return new String(in.readAllBytes());
            }
        }
    }

    public static String readHighlights(Path brmPath) throws IOException {
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            ZipEntry entry = zip.getEntry("highlights.json");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes());
            }
        }
    }

    public static String readCameras(Path brmPath) throws IOException {
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            ZipEntry entry = zip.getEntry("cameras.json");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes());
            }
        }
    }

    public static byte[] readChunk(Path brmPath, int chunkIndex) throws IOException {
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            // Chunk entries are named by index, so index 3 looks up c3.brm; an absent one returns
            // null.
            ZipEntry entry = zip.getEntry("c" + chunkIndex + ".brm");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }

    public static List<String> listChunks(Path brmPath) throws IOException {
        List<String> chunks = new ArrayList<>();
        try (ZipFile zip = new ZipFile(brmPath.toFile())) {
            var entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // String.matches must cover the whole name, so only c followed by digits and .brm
                // qualifies; names like c1.brm.tmp or snapshot.brm are ignored.
                if (entry.getName().matches("c\\d+\\.brm")) {
                    chunks.add(entry.getName());
                }
            }
        }
        // Sorting is by chunk number, not by string, so "c2.brm" comes before "c10.brm".
        chunks.sort(Comparator.comparingInt(name -> Integer.parseInt(name.substring(1, name.length() - 4))));
        return chunks;
    }

    /**
     * Keeps every other entry and writes the three post-session entries anew; a null argument
     * leaves that entry out, and since its old copy is skipped, null removes it.
     */
    public static void writePostSessionData(Path brmPath, String highlightsJson, String camerasJson, BrmMetadata metadata) throws IOException {
        // Rewrite the ZIP into a temp file, copying all entries and
        // adding the post-session ones.
        Path tempFile = brmPath.resolveSibling(brmPath.getFileName() + ".tmp");

        // The delete and move come after this try block so the source is closed and the
        // ZipOutputStream has written its central directory, leaving the temp archive complete.
        try (ZipFile source = new ZipFile(brmPath.toFile());
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tempFile)))) {

            // Copy existing entries (except ones we'll overwrite)
            var entries = source.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                // Skip entries we're going to rewrite
                if (name.equals("highlights.json") || name.equals("cameras.json") || name.equals("metadata.json")) {
                    // Skipping these three names is required: ZipOutputStream throws a
                    // ZipException if the same entry name is put twice.
                    continue;
                }

                // A fresh ZipEntry carrying only the name lets the stream recompute size, CRC and
                // compression for the copied bytes.
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = source.getInputStream(entry)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }

            // Write updated metadata
            if (metadata != null) {
                out.putNextEntry(new ZipEntry("metadata.json"));
                out.write(metadata.toJson().getBytes());
                out.closeEntry();
            }

            // Write highlights
            if (highlightsJson != null) {
                out.putNextEntry(new ZipEntry("highlights.json"));
                out.write(highlightsJson.getBytes());
                out.closeEntry();
            }

            // Write camera data
            if (camerasJson != null) {
                out.putNextEntry(new ZipEntry("cameras.json"));
                out.write(camerasJson.getBytes());
                out.closeEntry();
            }
        }

        // Replace original with temp file
        Files.delete(brmPath);
        // The original is deleted first because Files.move without REPLACE_EXISTING fails when the
        // target already exists.
        Files.move(tempFile, brmPath);
    }
}
