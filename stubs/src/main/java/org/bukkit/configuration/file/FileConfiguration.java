/* Stand-in for the Bukkit API. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection implements Configuration {

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public abstract String saveToString();

    /** Writes the file, creating its missing folders. */
    public void save(File file) throws IOException {
        // A null file throws NullPointerException here; Bukkit throws IllegalArgumentException.
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
