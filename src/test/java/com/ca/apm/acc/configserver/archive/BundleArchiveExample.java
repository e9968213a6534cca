package com.ca.apm.acc.configserver.archive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Example: makes a new bundle from an existing one and prints what it holds.
 * Arguments: a bundle .tar.gz, then any number of -NAME (remove entry NAME) and NAME=CONTENT
 * (replace, or add, entry NAME).
 */
public class BundleArchiveExample {

    public static void main(final String[] args) throws Exception {
        final Set<String> removals = new HashSet<>();
        // Keeps argument order, which is the order new names are appended to the bundle.
        final Map<String, String> updates = new LinkedHashMap<>();
        // args[0] names the source bundle, so the options start at index 1.
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                removals.add(args[i].substring(1));
            } else {
                // Every argument not starting with '-' must hold '='. NAME ends at the first one,
                // so CONTENT may itself contain '='.
                final int eq = args[i].indexOf('=');
                updates.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }

        final File created = new BundleArchiveWriter(new File(args[0]))
            .create(removals, StandardCharsets.UTF_8, updates);
        try (BundleArchive bundle = new BundleArchive(created)) {
            while (bundle.getNextEntry()) {
                System.out.println(bundle.getCurrentEntryName() + " (" + bundle.getCurrentEntrySize()
                    + " bytes): " + bundle.currentEntryAsString());
            }
        }
        System.out.println("New bundle: " + created.getPath());
    }
}
