// Stand-in for Minecraft's net.minecraft.server.Main (the game cannot be had here): the console
// server. Arguments are the mod jars; each line read from standard input runs as
// MinecraftServer.execute describes, until "quit".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;

public final class Main {
    private Main() {
    }

    /**
     * Arguments are mod jars here; the game's Main takes server options.
     */
    public static void main(String[] args) throws IOException {
        MinecraftServer.loadMods(Arrays.stream(args).map(Path::of).toList(), System.out::println);
        MinecraftServer server = new MinecraftServer(0L, System.out::println);
        System.out.println("ready: player at 0 64 0, op; type a command or a host command, \"quit\" to stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                server.execute(line);
            }
        }
    }
}
