// Stand-in for Minecraft's player-like entity (class_11890): what the player renderer reads.
package net.minecraft;

import java.util.UUID;

public abstract class class_11890 extends class_1309 {
    public boolean invisible;
    public boolean capeVisible = true;
    /** The skin's own (vanilla) cape texture, or null. */
    public class_2960 skinCape;
    public class_1799 chest = class_1799.field_8037;

    protected class_11890(UUID uuid) {
        super(uuid);
    }
}
