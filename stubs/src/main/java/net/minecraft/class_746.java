// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player; keeps the chat messages
// it is shown.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_746 extends class_1657 {
    public final List<class_2561> messages = new ArrayList<>();

    public class_746(UUID uuid) {
        super(uuid);
    }

    public void method_7346() {
        class_310.method_1551().method_1507(null);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }
}
