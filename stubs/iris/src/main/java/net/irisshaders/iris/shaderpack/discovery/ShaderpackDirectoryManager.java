// Stand-in for Iris's ShaderpackDirectoryManager: the packs in the shaderpacks folder.
package net.irisshaders.iris.shaderpack.discovery;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class ShaderpackDirectoryManager {
    private final Path root;

    public ShaderpackDirectoryManager(Path root) { this.root = root; }

    /** The names of the zip files and folders in the shaderpacks folder, sorted. */
    public List<String> enumerate() throws IOException {
        Files.createDirectories(root);
        try (Stream<Path> files = Files.list(root)) {
            return files.filter(p -> Files.isDirectory(p) || p.getFileName().toString().endsWith(".zip"))
                    .map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}
