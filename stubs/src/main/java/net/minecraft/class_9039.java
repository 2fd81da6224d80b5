// Stand-in for Minecraft's resource-pack feedback callback (class_9039): told when a pack has loaded
// or failed.
package net.minecraft;

import java.util.UUID;

public interface class_9039 {
    void onFinish(UUID id, boolean loaded);
}
