// A 1.16.1 server for the refusal test: the 1.16.5 stand-in under the package name v1_16_R1.
package org.bukkit.craftbukkit.v1_16_R1;

public class CraftServer extends org.bukkit.craftbukkit.v1_16_R3.CraftServer {
}
