// Stand-in for the MCLibs helper library's Debug (a debug line in the server log).
package me.aglerr.mclibs.libs;

public final class Debug {

    private Debug() {
    }

    public static void send(String... messages) {
        for (String message : messages) {
            Common.log("[DEBUG] " + message);
        }
    }
}
