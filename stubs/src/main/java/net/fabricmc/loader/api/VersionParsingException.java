// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}
