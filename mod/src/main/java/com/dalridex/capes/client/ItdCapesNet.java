/*
 * Carries the two cape payloads between client and game server: outgoing equip requests hold a
 * single cape id, and incoming sync messages hold JSON that is fed into CapeResolver and
 * CapeCatalog. init registers both payload types and then the sync receiver, so it has to run
 * before sendEquip is used. apply parses the JSON, switches both stores into push mode, begins a
 * snapshot when asked, applies each listed player's cape, and then applies the local player's
 * owned ids either as a baseline or as an update.
 */
package com.dalridex.capes.client;

import com.dalridex.capes.client.gui.CapePickerScreen;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1934;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Связь с игровым сервером: <code>itdcapes:equip</code> (C2S, id плаща; пустой — снять) и
 * <code>itdcapes:sync</code> (S2C, JSON с плащами игроков и владением локального игрока).
 * Любой sync включает push-режим резолвера и каталога.
 */
public final class ItdCapesNet {
    private static final Logger LOGGER = LoggerFactory.getLogger("itdcapes/net");

    /**
     * Crosses the wire as one string; the empty string asks the server to unequip.
     */
    public record EquipPayload(String capeId) implements class_8710 {
        public static final class_8710.class_9154<EquipPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("itdcapes", "equip"));
        /**
         * The string codec builds the record from the wire string and writes it back out through
         * capeId; SyncPayload below uses the same codec for its JSON.
         */
        public static final class_9139<class_2540, EquipPayload> CODEC =
                class_9135.field_48554.method_56432(EquipPayload::new, EquipPayload::capeId);

        @Override
        public class_8710.class_9154<EquipPayload> method_56479() {
            return ID;
        }
    }

    public record SyncPayload(String json) implements class_8710 {
        public static final class_8710.class_9154<SyncPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("itdcapes", "sync"));
        public static final class_9139<class_2540, SyncPayload> CODEC =
                class_9135.field_48554.method_56432(SyncPayload::new, SyncPayload::json);

        @Override
        public class_8710.class_9154<SyncPayload> method_56479() {
            return ID;
        }
    }

    private ItdCapesNet() {
    }

    static void init() {
        // Both types are registered before the receiver, because a receiver can only be attached
        // to a payload id that is already registered.
        PayloadTypeRegistry.playC2S().register(EquipPayload.ID, EquipPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPayload.ID, SyncPayload.CODEC);
        // Fabric calls the receiver on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(SyncPayload.ID, (payload, context) -> apply(payload.json(), context.client()));
    }

    public static void sendEquip(String capeId) {
        ClientPlayNetworking.send(new EquipPayload(capeId));
    }

    public static void sendClear() {
        // Unequipping is just an equip with an empty id; in NetTest, sendEquip("net-a") followed
        // by sendClear sends EquipPayload("net-a") and then EquipPayload("").
        sendEquip("");
    }

    /** Открывает пикер плащей, если локальный игрок в режиме выживания. */
    public static boolean openServerFitting() {
        class_310 mc = class_310.method_1551();
        // Returns false and opens nothing when either client field is null or the game mode is not
        // the survival one (field_9215); NetTest shows field_9220 refused.
        if (mc.field_1724 == null || mc.field_1761 == null || mc.field_1761.method_2920() != class_1934.field_9215) return false;
        mc.method_1507(new CapePickerScreen());
        return true;
    }

    private static void apply(String json, class_310 client) {
        JsonObject sync;
        try {
            sync = ItdCapesClient.GSON.fromJson(json, JsonObject.class);
        } catch (JsonParseException e) {
            LOGGER.warn("Битый sync плащей: {}", e.toString());
            return;
        }
        // Gson gives null for empty input; that case returns before push mode is switched on.
        if (sync == null) return;
        // Push mode is set on every parsed sync, including one with neither capes nor owned.
        CapeResolver.setPushMode(true);
        CapeCatalog.setPushMode(true);
        if (sync.has("capes") && sync.get("capes").isJsonObject()) {
            // In NetTest a snapshot listing only one player leaves only that player in
            // remoteCapes, so a player pushed earlier is dropped.
            if (sync.has("snapshot") && sync.get("snapshot").getAsBoolean()) CapeResolver.beginSnapshot();
            for (Map.Entry<String, JsonElement> e : sync.getAsJsonObject("capes").entrySet()) {
                // A value that is not an object leaves cape null, and that null is still handed to
                // applyRemote for the player.
                CapeData cape = null;
                if (e.getValue().isJsonObject()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    cape = CapeResolver.fromJson(o);
                    // nativeApproved is overwritten only when the key is present; otherwise the
                    // value from fromJson stays.
                    if (cape != null && o.has("nativeApproved")) cape.nativeApproved = o.get("nativeApproved").getAsBoolean();
                }
                CapeResolver.applyRemote(UUID.fromString(e.getKey()), cape);
            }
        }
        // Ownership is keyed by the local player's UUID, so it is skipped while there is no local
        // player.
        if (sync.has("owned") && sync.get("owned").isJsonArray() && client.field_1724 != null) {
            // LinkedHashSet keeps the server's order and drops repeated ids.
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement el : sync.getAsJsonArray("owned")) ids.add(el.getAsString());
            UUID self = client.field_1724.method_5667();
            // A baseline sets the known set without reporting anything; an update then reports
            // only the additions, so baseline [net-a] followed by [net-a, net-b] reports net-b.
            if (sync.has("baseline") && sync.get("baseline").getAsBoolean()) CapeCatalog.applyOwnedBaseline(self, ids);
            else CapeCatalog.applyOwned(self, ids);
        }
    }
}
